/*
 * Lists posts for the user named in the activity intent's "username" extra, fetched page by page
 * through PostsComunicator.getPostsThatUserLikedAndCreated with a fixed argument of 1. It uses the
 * same pull-to-refresh list as the home timeline. onResume and onRefresh request page 0, scrolling
 * to the last row requests the next page, and addingOtherPage tells gotPosts whether to replace or
 * append. A null first page shows an empty-state layout that links to the friends screen. The
 * fragment inflates no menu of its own; onOptionsItemSelected handles only a search item, which
 * opens a friends listing for the viewed user.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.PostsComunicator;
import al.eng.adapters.TimeLineRVAdapter;
import al.eng.interfaces.GetPostDataListener;
import al.eng.interfaces.PauseOnScrollListenerRV;
import al.eng.model.TimelinePostModel;
import al.eng.model.User;
import al.eng.wineoox.aktiviti.FriendsActivity;
import al.eng.wineoox.aktiviti.SeeAllFriendsActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class LikedFragment extends Fragment implements GetPostDataListener,
        SwipeRefreshLayout.OnRefreshListener{
    private LinkedList<TimelinePostModel> listOfPosts;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mTimeLineRV;
    private TimeLineRVAdapter mTimeLineAdapter;
    private SwipeRefreshLayout mPullRefreshLayout;
    private ImageLoader imageLoader;
    private int pageCounter = 0;
    /**
     * Set while a next page is pending; it stops further scroll requests and makes gotPosts
     * append.
     */
    private boolean addingOtherPage;
    private PostsComunicator postsComunicator;
    /**
     * userNamePassed is the name sent with every request. userName is the raw "username" extra,
     * which is also forwarded by the search menu item.
     */
    private String userPassedStr,userNamePassed, userName;
    User userPassed;
    private PauseOnScrollListenerRV pauseOnScrollListenerRV;
    View rootView;
    boolean myProfileOrNot;
    public static String TAG_LIKED_FRAGMENT = "TAG_LIKED_FRAGMENT";
    public static LikedFragment newInstance() {
        LikedFragment fragment = new LikedFragment();
        Bundle mBundle = new Bundle();

        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userPassed = new Gson().fromJson(getActivity().getIntent().getExtras()
                .getString("usr"), User.class);
        userPassedStr = getActivity().getIntent().getExtras()
                .getString("usr");
        // Precondition: "username" must be present, because the equals call below would throw on
        // null.
        userName = getActivity().getIntent().getExtras().getString(
                "username");
        userNamePassed = userPassed.getUserName();
        // The net effect is that userNamePassed always ends up equal to userName; the logged-in
        // name only seeds the comparison.
        if (!userName.equals(userNamePassed)) {
            userNamePassed = userName;
        }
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
        imageLoader = ImageLoader.getInstance();
        pauseOnScrollListenerRV = new PauseOnScrollListenerRV(imageLoader, true, true, onScrollListener);
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_recognize);
        // The paging listener gets scroll events only through the button library's forwarding, in
        // the same way as on the home timeline.
        fab.attachToRecyclerView(mTimeLineRV,null,onScrollListener);

        if (postsComunicator == null) {
            postsComunicator = new PostsComunicator(getActivity());
        }
        postsComunicator.setListenerPost(this);

        rootView.findViewById(R.id.error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResume();
            }
        });



        return rootView;
    }

    // Requests more posts once the last item of the list becomes visible.
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // An empty adapter never triggers a request. Otherwise, seeing the last row with
            // nothing pending requests the next page.
            if (!addingOtherPage && mTimeLineAdapter.getItemCount() > 0 && ((LinearLayoutManager)mLayoutManager).findLastVisibleItemPosition() == mTimeLineAdapter.getItemCount()-1){
                pageCounter++;
                addingOtherPage = true;
                // The page index comes last here, after the fixed 1, unlike the home feed request.
                postsComunicator.getPostsThatUserLikedAndCreated(userPassed.getSession_name()
                        + "=" + userPassed.getSessionId(), userPassed.getToken(), userNamePassed, 1, pageCounter);
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the home timeline, no network check is made; the no-post layout is simply hidden
        // before reloading.
        if (listOfPosts.isEmpty() || rootView.findViewById(R.id.no_post_inTime_Line_layout).getVisibility() == View.VISIBLE) {
            rootView.findViewById(R.id.no_post_inTime_Line_layout).setVisibility(View.GONE);
            mPullRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshLayout.setRefreshing(true);
                }
            });
            pageCounter = 0;
            postsComunicator.getPostsThatUserLikedAndCreated(userPassed.getSession_name() + "=" + userPassed.getSessionId(), userPassed.getToken(), userNamePassed, 1, pageCounter);
        }
    }

    @Override
    public void gotPosts(LinkedList<TimelinePostModel> posts) {
        if (posts != null) {
            // A page-0 reply replaces the list.
            if (!addingOtherPage) {
                listOfPosts.clear();
                for (TimelinePostModel post : posts) {
                    listOfPosts.add(post);
                }
            } else {
                // A next-page reply is appended to the end, and the flag is cleared so scrolling
                // can request again.
                listOfPosts.addAll(listOfPosts.size(),posts);
                addingOtherPage = false;
            }
            // Both branches rebind every row instead of announcing only the inserted range.
            mTimeLineAdapter.notifyDataSetChanged();
        } else if (!addingOtherPage) {
            // The empty state is shown whatever the network state.
            rootView.findViewById(R.id.no_post_inTime_Line_layout).setVisibility(View.VISIBLE);
            LinearLayout addFriendsLayout = (LinearLayout) rootView.findViewById(R.id.lin_add_friends_timeline);

            addFriendsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Gson g = new Gson();
                    Intent i = new Intent(getActivity().getApplicationContext(),
                            FriendsActivity.class);
                    i.putExtra("usr", g
                            .toJson(userPassed));
                    startActivity(i);
                    rootView.findViewById(R.id.no_post_inTime_Line_layout).setVisibility(View.GONE);
                }
            });
        } else {
            // A null next page only clears the flag, so reaching the end again retries the
            // request.
            addingOtherPage = false;
        }
        // Every branch ends here, so the refresh indicator always stops.
        mPullRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Restarts at page 0, and its result replaces the list even while a next page is pending.
        pageCounter = 0;
        addingOtherPage = false;
        postsComunicator.getPostsThatUserLikedAndCreated(userPassed.getSession_name() + "=" + userPassed.getSessionId(), userPassed.getToken(), userNamePassed, 1, pageCounter);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already added to the shared menu and inflates none in their place.
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOptionSelected = true;
        switch (item.getItemId()) {
            case R.id.action_search:

                Gson gson = new Gson();
                Intent intent = new Intent(
                        getActivity().getApplicationContext(),
                        SeeAllFriendsActivity.class);
                intent.putExtra("usr",
                        gson.toJson(userPassed));
                // Forwards "calledFrom" as "allFriends", the viewed username and the activity's
                // own "userID" extra.
                intent.putExtra("calledFrom", "allFriends").putExtra("username", userName).putExtra("userID", getActivity().getIntent().getStringExtra("userID"));
                startActivity(intent);

                break;
            default:
                isOptionSelected = super.onOptionsItemSelected(item);
                break;
        }
        return isOptionSelected;
    }

}
