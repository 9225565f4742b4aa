/*
 * A single callback that passes a latitude and a longitude as doubles.
 */
package al.eng.interfaces;

public interface GotLocationData {

    void gotLocationData(double latitude, double longitude);
}
