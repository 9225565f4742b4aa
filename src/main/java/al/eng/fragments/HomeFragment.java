/*
 * Shows the logged-in user's post timeline as a paged pull-to-refresh list, using the user read as
 * JSON from the hosting activity's "usr" intent extra. Requests go through a PostsComunicator that
 * answers through gotPosts. onResume and onRefresh request page 0, and the scroll listener
 * requests later pages; the addingOtherPage flag tells gotPosts whether to replace or append.
 * listOfPosts is shared with the adapter, so each change to it is followed by an adapter notify
 * call. A null first page shows an empty-state layout, chosen by network state, and the options
 * menu opens search, profile, friends, profile-editing and settings screens.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.PostsComunicator;
import al.eng.adapters.TimeLineRVAdapter;
import al.eng.interfaces.GetPostDataListener;
import al.eng.interfaces.PauseOnScrollListenerRV;
import al.eng.model.TimelinePostModel;
import al.eng.model.User;
import al.eng.wineoox.aktiviti.CapturePhotoActivity;
import al.eng.wineoox.aktiviti.EditUserProfileData;
import al.eng.wineoox.aktiviti.FriendsActivity;
import al.eng.wineoox.aktiviti.MyProfileActivity;
import al.eng.wineoox.aktiviti.SearchWineActivity;
import al.eng.wineoox.aktiviti.UserSettingActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wineoox.R;

import java.util.LinkedList;

public class HomeFragment extends Fragment implements GetPostDataListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created in onCreateView and handed to the adapter, so gotPosts changes this same list in
     * place and then notifies the adapter instead of replacing it.
     */
    private LinkedList<TimelinePostModel> listOfPosts;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mTimeLineRV;
    private TimeLineRVAdapter mTimeLineAdapter;
    private SwipeRefreshLayout mPullRefreshLayout;
    private ImageLoader imageLoader;
    /**
     * Index of the last requested page: 0 for the first, raised by one before each next-page
     * request, and set back to 0 by onResume and onRefresh.
     */
    private int pageCounter = 0;
    /**
     * True while a next-page request is outstanding; it blocks further scroll requests and makes
     * gotPosts append. It is cleared when gotPosts gets that reply, or by onRefresh.
     */
    private boolean addingOtherPage;
    private PostsComunicator postsComunicator;
    /**
     * Raw JSON of the user as received; userPassed is parsed from the same string, and this text
     * is passed unchanged to the adapter and the capture screen.
     */
    private String userPassedStr;
    User userPassed;
    private PauseOnScrollListenerRV pauseOnScrollListenerRV;
    private SearchView mSearchView;
    View rootView;

    /**
     * The arguments bundle stays empty; the fragment takes its data from the hosting activity's
     * intent instead.
     */
    public static HomeFragment newInstance() {
        HomeFragment mHomeFragment = new HomeFragment();
        Bundle mBundle = new Bundle();

        mHomeFragment.setArguments(mBundle);
        return mHomeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the activity's intent must carry extras holding a "usr" JSON string. If
        // there are no extras, getExtras() returns null and this line throws.
        userPassed = new Gson().fromJson(getActivity().getIntent().getExtras()
                .getString("usr"), User.class);
        userPassedStr = getActivity().getIntent().getExtras()
                .getString("usr");
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_pull_to_refresh_list_view,
                container, false);
        mPullRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swiperefresh);
        mTimeLineRV = (RecyclerView) rootView
                .findViewById(R.id.mTimeLineRV);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mTimeLineRV.setLayoutManager(mLayoutManager);
        mPullRefreshLayout.setOnRefreshListener(this);
        mPullRefreshLayout.setColorSchemeResources(R.color.kuqe,
                R.color.jeshile);
        listOfPosts = new LinkedList<TimelinePostModel>();

        mTimeLineAdapter = new TimeLineRVAdapter(listOfPosts,userPassedStr,getActivity());
        mTimeLineRV.setAdapter(mTimeLineAdapter);
        // Row change animations last 400 ms.
        mTimeLineRV.getItemAnimator().setChangeDuration(400);
        mTimeLineRV.setHasFixedSize(true);
        imageLoader = ImageLoader.getInstance();
        pauseOnScrollListenerRV = new PauseOnScrollListenerRV(imageLoader, true, true, onScrollListener);
        // The button belongs to the activity's layout, not this fragment's. onScrollListener
        // reaches the list only by being passed to the button's attachment, which forwards scroll
        // events to it.
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_recognize);
        fab.attachToRecyclerView(mTimeLineRV,null,onScrollListener);
        // One communicator is kept across view recreations, but the listener is registered again
        // each time so that replies reach this fragment.
        if (postsComunicator == null) {
            postsComunicator = new PostsComunicator(getActivity());
        }
        postsComunicator.setListenerPost(this);

        rootView.findViewById(R.id.error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the onResume logic, which reloads only when the list is empty or
                // the no-post layout is showing.
                onResume();
            }
        });

        rootView.findViewById(R.id.first_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), CapturePhotoActivity.class);
                i.putExtra("usr", userPassedStr);
                // The user JSON goes to the capture screen with request code 1.
                startActivityForResult(i, 1);
            }
        });

        rootView.findViewById(R.id.invite_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson g = new Gson();
                Intent i = new Intent(getActivity().getApplicationContext(),
                        FriendsActivity.class);
                i.putExtra("usr", g
                        .toJson(userPassed));
                startActivity(i);
                // After the friends screen starts, this hides whichever empty-state layout matches
                // the current network state, and shows the button when connected.
                if (isInternetConnected(getActivity())) {
                    rootView.findViewById(R.id.no_post_inTime_Line_layout).setVisibility(View.GONE);
                    FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_recognize);
                    fab.show();
                } else {
                    rootView.findViewById(R.id.first_no_post_inTime_Line_layout).setVisibility(View.GONE);
                }
            }
        });

        return rootView;
    }

    // Requests the next page once the last item of the timeline becomes visible.
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Fires when the last adapter position is visible and no page request is pending. An
            // empty adapter (both sides -1, RecyclerView.NO_POSITION) requests nothing, so the
            // first page is not raced by a second one.
            if (!addingOtherPage && mTimeLineAdapter.getItemCount() > 0 && ((LinearLayoutManager)mLayoutManager).findLastVisibleItemPosition() == mTimeLineAdapter.getItemCount()-1){
                pageCounter++;
                addingOtherPage = true;
                // The first argument is a cookie-style "name=id" string built from the session
                // name and id; the page index follows, then the token.
                postsComunicator.getPostsFromServer(userPassed.getSession_name()
                        + "=" + userPassed.getSessionId(), pageCounter, userPassed.getToken());
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only on first display or after the empty state was shown. Otherwise a resume
        // keeps the loaded posts and the scroll position.
        if (listOfPosts.isEmpty() || rootView.findViewById(R.id.no_post_inTime_Line_layout).getVisibility() == View.VISIBLE) {
            if (isInternetConnected(getActivity())) {
                rootView.findViewById(R.id.no_post_inTime_Line_layout).setVisibility(View.GONE);
                FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_recognize);
                fab.show();
            } else {
                rootView.findViewById(R.id.first_no_post_inTime_Line_layout).setVisibility(View.GONE);
            }
            // Posted to the view's queue so the indicator is turned on after the current layout
            // pass rather than during it.
            mPullRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshLayout.setRefreshing(true);
                }
            });
            pageCounter = 0;
            postsComunicator.getPostsFromServer(userPassed.getSession_name()
                    + "=" + userPassed.getSessionId(), pageCounter, userPassed.getToken());
        }
    }

    @Override
    public void gotPosts(LinkedList<TimelinePostModel> posts) {
        // A reply that arrives after the fragment has left its activity has no screen to update.
        if (getActivity() == null) return;
        if (posts != null) {
            // No next page was pending, so this is a page-0 reply, and it replaces the whole list.
            if (!addingOtherPage) {
                listOfPosts.clear();
                for (TimelinePostModel post : posts) {
                    listOfPosts.add(post);
                }
                mTimeLineAdapter.notifyDataSetChanged();
            } else {
                // Example: with 20 posts shown and a 10-post page, the page is appended at index
                // 20 and rows 20 to 29 are announced as inserted, so only those rows animate in.
                int oldSize = listOfPosts.size();
                listOfPosts.addAll(listOfPosts.size(),posts);
                mTimeLineAdapter.notifyItemRangeInserted(oldSize,posts.size());
                addingOtherPage = false;
            }
        } else if (!addingOtherPage) {
            // A null first page shows the empty state. When connected, the no-post layout is shown
            // and the button hidden; offline, the first-use layout is shown.
            if (isInternetConnected(getActivity())) {
                rootView.findViewById(R.id.no_post_inTime_Line_layout).setVisibility(View.VISIBLE);
                FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_recognize);
                fab.hide();
            } else {
                rootView.findViewById(R.id.first_no_post_inTime_Line_layout).setVisibility(View.VISIBLE);
            }
                // This runs on every null first page; setOnClickListener replaces any listener set
                // before, so clicks do not stack.
                LinearLayout addFriendsLayout = (LinearLayout) rootView.findViewById(R.id.lin_add_friends_timeline);

            addFriendsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens friends with the user JSON, then hides the empty state and shows the
                    // button again.
                    Gson g = new Gson();
                    Intent i = new Intent(getActivity().getApplicationContext(),
                            FriendsActivity.class);
                    i.putExtra("usr", g
                            .toJson(userPassed));
                    startActivity(i);
                    rootView.findViewById(R.id.no_post_inTime_Line_layout).setVisibility(View.GONE);
                    FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_recognize);
                    fab.show();
                }
            });

        } else {
            // A null next page (no more posts, or a failed request) only clears the flag, so
            // scrolling can request again.
            addingOtherPage = false;
        }
        // Every branch that passes the activity check ends here, so the indicator started by
        // onResume or by a pull stops whatever the outcome.
        mPullRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 0, and its result replaces the list.
        pageCounter = 0;
        addingOtherPage = false;
        postsComunicator.getPostsFromServer(userPassed.getSession_name()
                + "=" + userPassed.getSessionId(), pageCounter, userPassed.getToken());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the shared menu before this fragment's own menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.fragment_home_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search_wine);
        // The search item's action view is set up only when the inflated menu contains it.
        if (searchItem != null) {
            mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            setupSearchView();
        }
        super.onPrepareOptionsMenu(menu);
    }

    private void setupSearchView() {

        mSearchView.setSubmitButtonEnabled(false);
        // Keeps the field expanded instead of collapsed to an icon.
        mSearchView.setIconifiedByDefault(false);
        // The hint is rendered as small grey HTML text.
        mSearchView.setQueryHint(Html.fromHtml("<small><font color = #929292>"
                + getResources().getString(R.string.search_wine) + "</font></small>"));
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchActivity();

            }
        });

        final SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        theTextArea.setTextColor(getResources().getColor(R.color.zeze_1));
        theTextArea.setHintTextColor(getResources().getColor(R.color.gri_2));
        // The text field takes no focus, so a tap opens the search screen through its click
        // listener instead of showing a keyboard.
        theTextArea.setFocusable(false);
        theTextArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchActivity();
            }
        });
    }

    private void startSearchActivity(){
        Intent mIntent = SearchWineActivity.newIntent(getActivity());
        // A scene transition pairs mSearchView with a view that has the name "TOOLBAR_TRANSITION"
        // in the started screen.
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(getActivity(), mSearchView, "TOOLBAR_TRANSITION");
        ActivityCompat.startActivity(getActivity(), mIntent, options.toBundle());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Each case passes the user on as "usr" JSON, except profile editing, which copies all of the
     * original intent extras. Unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOptionSelected = true;
        switch (item.getItemId()) {
            case R.id.action_profile:
                Gson gsonProfile = new Gson();
                Intent profileIntent = MyProfileActivity.newIntent(getActivity());
                profileIntent.putExtra("usr",
                        gsonProfile.toJson(userPassed));
                startActivity(profileIntent);
                break;
            case R.id.action_friends:
                Gson gsonFriends = new Gson();
                Intent friendsIntent = new Intent(
                        getActivity().getApplicationContext(),
                        FriendsActivity.class);
                friendsIntent.putExtra("usr",
                        gsonFriends.toJson(userPassed));
                startActivity(friendsIntent);
                break;
            case R.id.action_user_profile:
                Intent mIntent = new Intent(getActivity(), EditUserProfileData.class);
                mIntent.putExtras(getActivity().getIntent().getExtras());
                startActivity(mIntent);
                break;
            case R.id.settings:
                Gson gson = new Gson();
                Intent intent = new Intent(
                        getActivity().getApplicationContext(),
                        UserSettingActivity.class);
                intent.putExtra("usr",
                        gson.toJson(userPassed));
                startActivity(intent);
                break;
            default:
                isOptionSelected = super.onOptionsItemSelected(item);
                break;
        }
        return isOptionSelected;
    }

    /**
     * Returns true only when Wi-Fi or mobile data reports connected; other network types count as
     * offline. getNetworkInfo returns null for a type the device lacks, hence the null checks.
     */
    public static boolean isInternetConnected(Context ctx) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Check for network connections
        if ((wifi != null && wifi.isConnected())
                || (mobile != null && mobile.isConnected()))
            return true;
        else
            return false;
    }

}
