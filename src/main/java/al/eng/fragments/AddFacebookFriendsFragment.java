/*
 * Shows the signed-in user's Facebook friends in a list and lets them invite the ones they select.
 * The user is parsed from JSON in the activity intent. Tapping the connect button creates the
 * Facebook helper. After a successful login the helper fetches friends, who are turned into User
 * objects and shown. The list is then sent to UserCommunicator with the user's session string and
 * token, and onGotFacebookFriendOnWineoox replaces it with the server's reply. A search view
 * filters the list by name, and the full list is kept in a backup while a filtered result is on
 * screen.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.UserCommunicator;
import al.eng.adapters.FriendListViewAdapter;
import al.eng.interfaces.FacebookListener;
import al.eng.interfaces.UserInterface;
import al.eng.model.StatesAndCityModel;
import al.eng.model.User;
import al.eng.utils.FacebookLoginHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.wineoox.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AddFacebookFriendsFragment extends Fragment implements FacebookListener, UserInterface,
        SearchView.OnQueryTextListener {

    View rootView;
    ListView listViewFriends;
    FriendListViewAdapter friendsAdapter;
    FacebookLoginHelper fbHelper;
    TextView btnConnect;
    RelativeLayout linAddFacebookFriends;
    /**
     * The signed-in user; its session name, id and token go with the friend-list request, and it
     * is also handed to the adapter.
     */
    User userPassed;
    UserCommunicator userCommunicator;
    /**
     * The list the adapter was built over in onCreateView; it is filled in place by the Facebook
     * and server callbacks.
     */
    ArrayList<User> userList;

    SearchView mSearchView;
    MenuItem findFriendsMenuItem;
    /**
     * The last query that passed the length check; it is reset to empty when the search is undone.
     */
    String stringLastSearched;
    /**
     * Copy of the full list taken at the first search that matched something; it is null before
     * that and again after a short query restores it.
     */
    ArrayList<User> userListBkp;
    /**
     * True while a filtered result is on screen. It decides whether a new search reads the backup
     * and whether shortening the query restores the full list.
     */
    boolean searchFoundItems = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_friends_facebook, container, false);
        // Without this call onCreateOptionsMenu is not invoked, so the search and invite items
        // would never appear.
        setHasOptionsMenu(true);
        // Expects the user as JSON in the intent extra "usr". Gson returns null if the extra is
        // absent.
        userPassed = new Gson().fromJson(getActivity().getIntent().getStringExtra("usr"), User.class);
        listViewFriends = (ListView) rootView.findViewById(R.id.listFacebookFriends);
        userList = new ArrayList<User>();

        friendsAdapter = new FriendListViewAdapter(getActivity(), R.layout.list_item_friend_follow,
                userList, userPassed);
        // Makes the adapter's own clear and add calls refresh the list view, which the search code
        // depends on.
        friendsAdapter.setNotifyOnChange(true);
        listViewFriends.setAdapter(friendsAdapter);

        userCommunicator = new UserCommunicator(getActivity());
        // Registers this fragment to receive onGotFacebookFriendOnWineoox once
        // getFacebookFriendOnWineoox has a reply.
        userCommunicator.setFacebookFriendOnWineooxListener(AddFacebookFriendsFragment.this);

        linAddFacebookFriends = (RelativeLayout) rootView.findViewById(R.id.lin_invite_facebook_friends);
        btnConnect = (TextView) rootView.findViewById(R.id.btn_connect_with_facebook_to_get_friends);
        // Facebook setup starts only on this tap. Until then fbHelper stays null, which is why the
        // lifecycle forwards below test it first.
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializeFacebook();
            }
        });

        return rootView;
    }

    /**
     * Creates the helper on demand, with this fragment as its host and as the listener for
     * onFacebookLoginListener and onFriendListRetrived.
     */
    private void initializeFacebook() {
        fbHelper = new FacebookLoginHelper(this, AddFacebookFriendsFragment.this);
        fbHelper.setFacebookListener(this);
    }

    /**
     * Lifecycle events reach the helper only once it exists; before the connect tap there is
     * nothing to forward to.
     */
    @Override
    public void onResume() {
        if (fbHelper != null) {
            fbHelper.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (fbHelper != null) {
            fbHelper.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (fbHelper != null) {
            fbHelper.onStop();
        }
        super.onStop();
    }

    /**
     * Gives the helper the activity result so the Facebook login flow can complete. Results that
     * arrive before the helper exists go only to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fbHelper != null) {
            fbHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu so that only this fragment's search and invite
        // items show.
        menu.clear();
        inflater.inflate(R.menu.fragment_add_facebook_friends_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search_friends);
        mSearchView = (SearchView) searchItem.getActionView();
        setupSearchView(searchItem);
        findFriendsMenuItem = menu.findItem(R.id.menu_item_invite_friends);
        super.onPrepareOptionsMenu(menu);
    }

    private void setupSearchView(MenuItem searchItem) {

        // Here isAlwaysExpanded returns false, so the else branch runs: the search shows as an
        // action item that collapses and expands on tap.
        if (isAlwaysExpanded()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                    MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);


    }

    /**
     * Hook a subclass can override to keep the search view expanded.
     */
    protected boolean isAlwaysExpanded() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {

            case R.id.menu_item_invite_friends:
                // Invites only when the adapter reports at least one selected user; otherwise a
                // toast asks the user to select friends.
                if (friendsAdapter.getSelectedInviteUser().size() > 0) {
                    fbHelper.inviteSelectedFriends(friendsAdapter.getSelectedInviteUser());
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_friend_selected_fb),
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    public void onFacebookLoginListener(boolean logedIn, GraphUser responseGraphUser) {
        // Friends are requested only after a successful login. A failed login leaves the connect
        // panel as it was.
        if (logedIn) {
            fbHelper.requestFacebookFriends();
        }
    }

    @Override
    public void onFriendListRetrived(List<GraphUser> graphUserRetrivedList) {

        // A null list is ignored, so the connect panel and the current list stay unchanged.
        if (graphUserRetrivedList != null) {
            linAddFacebookFriends.setVisibility(View.GONE);
            userList.clear();
            // Each Facebook friend becomes a User with its id, name and a large-picture address
            // built from that id. If MalformedURLException is thrown, the user is still added,
            // just without a picture.
            for (int i = 0; i < graphUserRetrivedList.size(); i++) {
                User newUser = new User();
                newUser.setFacebookId(graphUserRetrivedList.get(i).getId());
                newUser.setUserName(graphUserRetrivedList.get(i).getName());
                try {
                    URL profPictUrl = new URL("http://graph.facebook.com/"
                            + graphUserRetrivedList.get(i).getId() + "/picture?type=large");
                    newUser.setProfilepicture(profPictUrl.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                userList.add(newUser);
            }
            // The raw Facebook list is shown first, then sent with a "name=id" session string and
            // the token. The reply arrives in onGotFacebookFriendOnWineoox.
            friendsAdapter.notifyDataSetChanged();
            userCommunicator.getFacebookFriendOnWineoox(userList,
                    userPassed.getSession_name() + "=" + userPassed.getSessionId(),
                    userPassed.getToken());
        }
    }

    @Override
    public void onResetPasswordResult(int responseCode) {

    }

    @Override
    public void onRegisterUser(User usrMod) {

    }

    @Override
    public void onGetUserProfileData(User usrMod) {

    }

    @Override
    public void onChangeUserPass(int responseCode) {

    }

    @Override
    public void onChangeUserDetailListener(int responseCode) {

    }

    @Override
    public void onGotStates(ArrayList<StatesAndCityModel> state) {

    }

    @Override
    public void onGotCity(ArrayList<StatesAndCityModel> cityes) {

    }

    @Override
    public void onGotFacebookFriendOnWineoox(ArrayList<User> usersOnWineoox) {
        // Replaces the contents with the server's answer by clearing and refilling userList in
        // place, then refreshes the adapter.
        userList.clear();
        userList.addAll(usersOnWineoox);
        friendsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGotGoogleFriendOnWineoox(ArrayList<User> usersOnWineoox) {

    }

    @Override
    public boolean onQueryTextSubmit(String queryTextSubmited) {
        // Queries of three characters or fewer are refused with a toast. For example, "ann" is
        // rejected and "anna" runs.
        if (queryTextSubmited.length() > 3) {
            stringLastSearched = queryTextSubmited;
            String searchedStr;

            ArrayList<User> searchedList = new ArrayList<User>();
            // While a search is shown, the next one looks through the full list in the backup.
            ArrayList<User> searchedIn = searchFoundItems ? userListBkp : userList;

            // Case-insensitive substring match on the user name. For example, the query "ANNA"
            // lowercases to "anna" and matches "Joanna Smith".
            for (int i = 0; i < searchedIn.size(); i++) {
                searchedStr = searchedIn.get(i).getUserName().toLowerCase();
                if (searchedStr.contains(queryTextSubmited.toLowerCase())) {
                    searchedList.add(searchedIn.get(i));
                }
            }
            // If nothing matches, the list on screen stays and no backup is taken.
            if (searchedList.size() > 0) {
                // The first search takes the backup before the adapter is cleared, so it holds the
                // full list.
                if (!searchFoundItems)
                    userListBkp = (ArrayList<User>) userList.clone();
                searchFoundItems = true;

                friendsAdapter.clear();

                for (int i = 0; i < searchedList.size(); i++) {
                    friendsAdapter.add(searchedList.get(i));
                }

            }

            mSearchView.setVisibility(View.INVISIBLE);
            mSearchView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getActivity(), getString(R.string.not_enough_string_for_search),
                    Toast.LENGTH_LONG).show();
        }
        // Returning true tells the SearchView the query was handled, so it takes no default action
        // of its own.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText != null) {
            // Undoes a search once the text drops to three characters or fewer while a filtered
            // result shows. For example, deleting "anna" down to "ann" brings the full list back
            // from the backup.
            if (newText.length() <= 3 && searchFoundItems) {
                searchFoundItems = false;
                stringLastSearched = "";

                friendsAdapter.clear();
                // userList now refers to a new copy of the backup. The backup is then cleared and
                // the adapter is refilled item by item from that copy.
                userList = (ArrayList<User>) userListBkp.clone();
                userListBkp = null;

                for (int i = 0; i < userList.size(); i++) {
                    friendsAdapter.add(userList.get(i));
                }
            }
        }
        return true;
    }


}
