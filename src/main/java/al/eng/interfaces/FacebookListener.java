/*
 * Facebook callbacks: the login outcome with its GraphUser, and a retrieved friend list.
 */
package al.eng.interfaces;

import com.facebook.model.GraphUser;

import java.util.List;

public interface FacebookListener {

    void onFacebookLoginListener(boolean loggedIn, GraphUser graphUser);

    void onFriendListRetrived(List<GraphUser> friends);
}
