package al.eng.adapters;

import al.eng.model.User;

import android.content.Context;

import java.util.ArrayList;

/**
 * Grid of users' pictures; UserProfileImagesAdapter already draws User cells.
 */
public class AllFriendsImagesAdapter extends UserProfileImagesAdapter {

    public AllFriendsImagesAdapter(Context c, ArrayList<User> users) {
        super(c, users);
    }
}
