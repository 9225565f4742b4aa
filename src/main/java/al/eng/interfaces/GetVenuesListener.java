/*
 * Receives MapCommunicator's venues. Null means none were found or the request failed.
 */
package al.eng.interfaces;

import al.eng.model.LocationModel;

import java.util.LinkedList;

public interface GetVenuesListener {

    void onVenuesDataRecieved(LinkedList<LocationModel> venues);
}
