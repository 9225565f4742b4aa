/*
 * Declares an empty class whose instances carry no data; only the type itself is distinguishable.
 */
package al.eng.event;

public class ProducerDetailChange {
    public ProducerDetailChange() {

    }
}
