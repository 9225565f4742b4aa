/*
 * Passes producer wines together with a filter parameter and a page number.
 */
package al.eng.interfaces;

import al.eng.model.ProducerWineModel;

import java.util.LinkedList;

public interface GetProducerWines {

    void onGetWineryWines(LinkedList<ProducerWineModel> wines, String filterParameter, int page);
}
