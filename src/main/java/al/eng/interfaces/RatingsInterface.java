/*
 * Declares no methods, so implementing it adds no behavior to a class.
 */
package al.eng.interfaces;

public interface RatingsInterface {
}
