/*
 * Wine callbacks: onWineProfile is overloaded for ModelWine and WineModel, and a third passes
 * recommendations.
 */
package al.eng.interfaces;

import al.eng.model.ModelWine;
import al.eng.model.WineModel;

import java.util.LinkedList;

public interface WineListener {

    void onWineProfile(ModelWine wine);

    void onWineProfile(WineModel wine);

    void gotWineRecomandation(LinkedList<WineModel> wines);
}
