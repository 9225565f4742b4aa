/*
 * A single callback that passes one ProducerModel as a winery profile.
 */
package al.eng.interfaces;

import al.eng.model.ProducerModel;

public interface GetProducerProfile {

    void onGetWineryProfile(ProducerModel producer);
}
