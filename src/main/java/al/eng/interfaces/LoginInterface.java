/*
 * A single callback that passes a User together with a JSONObject request.
 */
package al.eng.interfaces;

import al.eng.model.User;

import org.json.JSONObject;

public interface LoginInterface {

    void onUserLogin(User user, JSONObject request);
}
