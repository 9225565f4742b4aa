/*
 * Two callbacks that each pass a user list: followers and following.
 */
package al.eng.interfaces;

import al.eng.model.User;

import java.util.ArrayList;

public interface GetFollowersFollowing {

    void gotFollowers(ArrayList<User> users);

    void gotFollowing(ArrayList<User> users);
}
