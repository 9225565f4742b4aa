/*
 * Declares no methods, so implementing it adds no behavior and it serves only as a marker type.
 */
package al.eng.interfaces;

public interface LocationsWineListener {
}
