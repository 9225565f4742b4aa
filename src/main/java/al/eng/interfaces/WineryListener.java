/*
 * Winery callbacks: one ProducerModel profile, and a linked list of all producers.
 */
package al.eng.interfaces;

import al.eng.model.ProducerModel;

import java.util.LinkedList;

public interface WineryListener {

    void onWineryProfileRetrived(ProducerModel producer);

    void onAllProducersRetrived(LinkedList<ProducerModel> producers);
}
