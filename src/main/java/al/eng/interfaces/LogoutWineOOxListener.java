/*
 * A logout result: a boxed Boolean, which may be null, and a message.
 */
package al.eng.interfaces;

public interface LogoutWineOOxListener {

    void getLogoutWineOOxCallback(Boolean loggedOut, String msg);
}
