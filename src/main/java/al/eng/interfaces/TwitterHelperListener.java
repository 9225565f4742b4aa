/*
 * Twitter callbacks: the login outcome, and a list of twitter4j users.
 */
package al.eng.interfaces;

import java.util.List;

public interface TwitterHelperListener {

    void onTwitterLogin(boolean loggedIn);

    void onTwitterFriendListRetrived(List<twitter4j.User> friends);
}
