/*
 * Shows a list of Twitter users fetched through TwitterHelper. The helper is created along with
 * the view, with this fragment as its host and listener, and every activity result is forwarded to
 * it. A successful login triggers getTwitterFollowerList. Each returned twitter4j user is then
 * converted to an app User, and the adapter is refreshed. No search and no server request happen
 * here.
 */
package al.eng.fragments;

import al.eng.adapters.FriendListViewAdapter;
import al.eng.interfaces.TwitterHelperListener;
import al.eng.model.User;
import al.eng.utils.TwitterHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.wineoox.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AddTwitterHelperFriendsFragment extends Fragment implements TwitterHelperListener {

    View rootView;
    ListView listViewFriends;
    FriendListViewAdapter friendsAdapter;
    ArrayList<User> userList;
    private TwitterHelper tweetHelper;
    private User userPassed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_friends_twitter, container, false);
        // Expects the user as JSON in the intent extra "usr"; it is passed to the adapter.
        userPassed = new Gson().fromJson(getActivity().getIntent().getStringExtra("usr"), User.class);
        listViewFriends = (ListView) rootView.findViewById(R.id.listTwitterFriends);
        userList = new ArrayList<User>();
        friendsAdapter = new FriendListViewAdapter(getActivity(), R.layout.list_item_friend_follow,
                userList, userPassed);
        listViewFriends.setAdapter(friendsAdapter);
        // The helper exists from view creation on, so onActivityResult forwards to it without a
        // null check.
        tweetHelper = new TwitterHelper(AddTwitterHelperFriendsFragment.this);
        tweetHelper.setTweetFriendListListener(this);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        tweetHelper.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onTwitterLogin(boolean logedIn) {
        // The list is requested only after a successful login.
        if (logedIn) {
            tweetHelper.getTwitterFollowerList();
        }
    }


    @Override
    public void onTwitterFriendListRetrived(List<twitter4j.User> twitterUserRetrivedList) {
        // Clears earlier results, so each retrieval replaces the whole list.
        userList.clear();
        for (int i = 0; i < twitterUserRetrivedList.size(); i++) {
            al.eng.model.User newUser = new al.eng.model.User();
            // Stores the numeric Twitter id, turned into a string, in the Facebook id field.
            newUser.setFacebookId(twitterUserRetrivedList.get(i).getId()+"");
            newUser.setUserName(twitterUserRetrivedList.get(i).getName());
            // A malformed image URL is only logged; the user is still added, without a picture.
            try {
                URL profPictUrl = new URL(twitterUserRetrivedList.get(i).getBiggerProfileImageURL());
                newUser.setProfilepicture(profPictUrl.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            userList.add(newUser);
        }
        // The adapter was built over userList, so refreshing it shows the rebuilt entries.
        friendsAdapter.notifyDataSetChanged();
    }

}
