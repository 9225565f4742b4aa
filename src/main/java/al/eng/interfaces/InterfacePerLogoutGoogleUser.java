/*
 * A single callback with no arguments, named uBeLogout, that carries no data.
 */
package al.eng.interfaces;

public interface InterfacePerLogoutGoogleUser {

    void uBeLogout();
}
