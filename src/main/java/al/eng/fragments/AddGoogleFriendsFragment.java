/*
 * Shows the user's Google friends in a list and lets them invite the ones they select through a
 * Google+ share intent. The sign-in helper is built in onCreate. The connect button asks it to
 * connect, handing over the connect panel and the hidden list. After login, the helper fetches
 * friends, who are shown and then sent with the user's session string and token. The server's
 * reply replaces the list. A search view filters by name exactly as in the Facebook fragment. On
 * destroy, the helper is signed out if the passed user has no Google id.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.UserCommunicator;
import al.eng.adapters.FriendListViewAdapter;
import al.eng.interfaces.GoogleListener;
import al.eng.interfaces.UserInterface;
import al.eng.model.StatesAndCityModel;
import al.eng.model.User;
import al.eng.utils.GoogleSignInHelper;

import android.content.Intent;
import android.net.Uri;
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

import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.wineoox.R;

import java.util.ArrayList;

public class AddGoogleFriendsFragment extends Fragment implements View.OnClickListener, GoogleListener,
        UserInterface, SearchView.OnQueryTextListener {

    private GoogleSignInHelper mGoogleHelper;
    private boolean mSignInClicked;
    /**
     * Activity results with this request code are passed on to the sign-in helper; any other code
     * goes only to the superclass.
     */
    private static final int RC_SIGN_IN = 7812;

    /**
     * Same value as Activity.RESULT_OK.
     */
    private int RESULT_OK = -1;

    private boolean mIntentInProgress;
    View rootView;
    TextView btnConnect;
    RelativeLayout linAddGoogleFriends;
    /**
     * The signed-in user parsed from the intent; its session name, id and token go with the
     * friend-list request.
     */
    private User userPassed;

    ArrayList<User> userList;
    FriendListViewAdapter friendsAdapter;
    ListView listViewFriends;

    UserCommunicator userCommunicator;

    SearchView mSearchView;
    MenuItem findFriendsMenuItem;
    String stringLastSearched;
    /**
     * Full list saved at the first search that matched; it is null before that and after a short
     * query restores it.
     */
    ArrayList<User> userListBkp;
    /**
     * True while a filtered result shows; it selects the backup as the source for the next search.
     */
    boolean searchFoundItems = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built before any view exists, so the connect button can use it at any
        // time. This fragment receives its login and friend-list callbacks.
        mGoogleHelper = new GoogleSignInHelper(getActivity());
        mGoogleHelper.setGoogleListener(this);
        mGoogleHelper.buildGoogleApiClient();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_friends_google, container, false);

        // Required so onCreateOptionsMenu runs and the search and invite items appear.
        setHasOptionsMenu(true);

        userPassed = new Gson().fromJson(getActivity().getIntent().getStringExtra("usr"), User.class);
        linAddGoogleFriends = (RelativeLayout) rootView.findViewById(R.id.lin_invite_google_friends);
        btnConnect = (TextView) rootView.findViewById(R.id.btn_connect_with_google_to_get_friends);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the connect panel and the list to the helper. listViewFriends is read at
                // tap time, by which point it has already been assigned below.
                mGoogleHelper.connectToGetData(linAddGoogleFriends, listViewFriends);
            }
        });

        listViewFriends = (ListView) rootView.findViewById(R.id.listGoogleFriends);
        // The list stays hidden until the user connects; the connect panel shows in its place.
        listViewFriends.setVisibility(View.GONE);

        userList = new ArrayList<User>();

        friendsAdapter = new FriendListViewAdapter(getActivity(), R.layout.list_item_friend_follow,
                userList, userPassed);
        listViewFriends.setAdapter(friendsAdapter);

        return rootView;
    }

    /**
     * Required by View.OnClickListener; the connect button uses its own anonymous listener
     * instead.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

        if (requestCode == RC_SIGN_IN) {
            mGoogleHelper.onActivityResult(requestCode, responseCode, intent);
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onGoogleFriendListRetrived(ArrayList<User> userModelGoogle) {
        // The Google friends are shown right away. A new UserCommunicator is created on each
        // retrieval and sends the list with a "name=id" session string and the token. The reply
        // comes back through onGotGoogleFriendOnWineoox.
        userList.clear();
        userList.addAll(userModelGoogle);

        friendsAdapter.notifyDataSetChanged();

        userCommunicator = new UserCommunicator(getActivity());
        userCommunicator.setGoogleFriendOnWineooxListener(AddGoogleFriendsFragment.this);
        userCommunicator.getGoogleFriendOnWineoox(userList,
                userPassed.getSession_name() + "=" + userPassed.getSessionId(),
                userPassed.getToken());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.fragment_add_facebook_friends_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search_friends);
        mSearchView = (SearchView) searchItem.getActionView();
        setupSearchView(searchItem);
        findFriendsMenuItem = menu.findItem(R.id.menu_item_invite_friends);
        // Calls the prepare hook of the superclass after the items are set up.
        super.onPrepareOptionsMenu(menu);
    }

    private void setupSearchView(MenuItem searchItem) {

        if (isAlwaysExpanded()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                    MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {

            case R.id.menu_item_invite_friends:
                Intent shareIntent = null;
                ArrayList<Person> recipients = new ArrayList<Person>();
                // Each selected user becomes a share recipient made from its Google id and name.
                // An empty selection still builds and opens the share with no recipients.
                ArrayList<User> list = friendsAdapter.getSelectedInviteGoogleUser();
                for (User user : list) {
                    recipients.add(PlusShare.createPerson(user.getGoogleId(), user.getUserName()));
                }
                shareIntent = new PlusShare.Builder(getActivity())
                        .setType("text/plain")
                        .setText(getResources().getString(R.string.facebook_invite_message))
                        .setRecipients(recipients)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.wineoox"))
                        .getIntent();

                // Request code 0 differs from RC_SIGN_IN, so the share's result is not forwarded
                // to the helper.
                startActivityForResult(shareIntent, 0);
                retVal = true;
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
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

    }

    @Override
    public void onGotGoogleFriendOnWineoox(ArrayList<User> usersOnWineoox) {
        // Clears and refills userList in place with the server's answer, then refreshes the
        // adapter.
        userList.clear();
        userList.addAll(usersOnWineoox);

        friendsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Signs out of Google only when the passed user has no Google id; a user with a linked id
        // stays signed in.
        if (userPassed.getGoogleId() == null) {
            mGoogleHelper.logout();
        }
    }

    @Override
    public void onGoogleLogin(Person person, String mail) {
        // Friends are requested as soon as login reports a person; the person and mail themselves
        // are not used here.
        mGoogleHelper.requestListOfFriendsFromGoogle();
    }

    @Override
    public boolean onQueryTextSubmit(String queryTextSubmited) {
        // Queries must be longer than three characters; shorter ones only show a toast.
        if (queryTextSubmited.length() > 3) {
            stringLastSearched = queryTextSubmited;
            String searchedStr;

            ArrayList<User> searchedList = new ArrayList<User>();
            // While a search is shown, the next one looks through the full list in the backup.
            ArrayList<User> searchedIn = searchFoundItems ? userListBkp : userList;

            for (int i = 0; i < searchedIn.size(); i++) {
                searchedStr = searchedIn.get(i).getUserName().toLowerCase();
                if (searchedStr.contains(queryTextSubmited.toLowerCase())) {
                    searchedList.add(searchedIn.get(i));
                }
            }
            // The screen changes only when something matched; with no match the current list and
            // any backup stay as they are.
            if (searchedList.size() > 0) {
                // The first search copies the backup before the adapter is cleared, so it holds
                // the full list.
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
        // True marks the query as handled, so the SearchView does nothing further with it.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText != null) {
            // Shortening the text to three characters or fewer after a successful search restores
            // the full list from the backup. For example, going from "mark" to "mar" restores it.
            if (newText.length() <= 3 && searchFoundItems) {
                searchFoundItems = false;
                stringLastSearched = "";

                friendsAdapter.clear();
                // userList becomes a new copy of the backup, the backup is dropped, and the
                // adapter is refilled from the copy.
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
