/*
 * Passes a list of users from a friend search, with its page number.
 */
package al.eng.interfaces;

import al.eng.model.User;

import java.util.ArrayList;

public interface GetSearchedFriends {

    void onReceivedSearchedFriendsList(ArrayList<User> users, int page);
}
