/*
 * Shows a user's timeline posts in a RecyclerView with pull-to-refresh, and loads more pages as
 * the list is scrolled to its end. onCreate reads the signed-in user and the profile name from the
 * host activity's intent. onCreateView builds the list, an adapter over listOfPosts and a
 * PostsComunicator whose results come back through gotPosts. onResume and onRefresh request page 0
 * and the scroll listener requests the next page. gotPosts replaces or appends depending on
 * addingOtherPage, which also stops the scroll listener from asking again while a page is pending.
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

/**
 * RecyclerView with Pull to Refresh using Google's
 * {@link SwipeRefreshLayout}.
 */
public class PostedFragment extends Fragment implements GetPostDataListener, SwipeRefreshLayout.OnRefreshListener {

    public static String TAG_POSTED_FRAGMENT="TAG_POSTED_FRAGMENT";
    View rootView;
    private ImageLoader imageLoader;
    private PauseOnScrollListenerRV pauseOnScrollListenerRV;

    /**
     * Signed-in user decoded from the intent's "usr" JSON; its session name, session id and token
     * go with every posts request, and it is forwarded to the friends screens.
     */
    User userPassed;
    private String userName;
    /**
     * Name whose posts are requested, settled in onCreate from the intent's "username" extra.
     */
    private String userNamePassed;
    /**
     * Raw "usr" JSON, handed unchanged to the adapter.
     */
    private String userPassedStr;
    private boolean myProfileOrNot;
    private PostsComunicator postsComunicator;


    /**
     * Callback from PostsComunicator. A null list on a first-page load shows the empty-state
     * layout with an add-friends link; a null list during paging only ends that page load. The
     * refresh spinner is stopped on every path.
     */
    @Override
    public void gotPosts(LinkedList<TimelinePostModel> posts) {
        if(posts!=null) {
            // First page or refresh: the posts are copied into the existing list rather than
            // swapping the reference, because the adapter was built around this same LinkedList
            // object.
            if(!addingOtherPage) {
                listOfPosts.clear();
                for (TimelinePostModel post:posts){
                    listOfPosts.add(post);
                }
            }else{
                listOfPosts.addAll(listOfPosts.size(),posts);
                // Clearing the flag lets a later scroll to the bottom request another page.
                addingOtherPage=false;
            }
            // Full rebind, used for both replace and append.
            mTimeLineAdapter.notifyDataSetChanged();
        }else{
            if(!addingOtherPage) {
                rootView.findViewById(R.id.no_post_inTime_Line_layout).setVisibility(View.VISIBLE);
                LinearLayout addFriendsLayout = (LinearLayout) rootView.findViewById(R.id.lin_add_friends_timeline);
                addFriendsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the friends screen with the same user JSON and hides the
                        // empty-state layout before leaving.
                        Gson g = new Gson();
                        Intent i = new Intent(getActivity().getApplicationContext(), FriendsActivity.class);

                        i.putExtra("usr", g.toJson(userPassed));
                        startActivity(i);
                        rootView.findViewById(R.id.no_post_inTime_Line_layout).setVisibility(View.GONE);

                    }
                });

            }else{
                // Nothing came back for the next page; clearing the flag lets a later scroll to
                // the end try again with the following page number.
                addingOtherPage=false;
            }
        }
        mPullRefreshLayout.setRefreshing(false);
    }
    /**
     * Arguments stay empty; everything the fragment needs is read from the host activity's intent
     * in onCreate.
     */
    public static PostedFragment newInstance() {
        PostedFragment fragment = new PostedFragment();
        Bundle mBundle = new Bundle();
        fragment.setArguments(mBundle);
        return fragment;
    }

    private SwipeRefreshLayout mPullRefreshLayout;
    private TimeLineRVAdapter mTimeLineAdapter;

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mTimeLineRV;
    private LinkedList<TimelinePostModel> listOfPosts;
    /**
     * True from a next-page request until its gotPosts callback, where it selects append over
     * replace.
     */
    private boolean addingOtherPage;
    /**
     * Page index of the most recent request, 0 for the first page.
     */
    private int pageCounter=0;
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Fires only when no page is pending, the list isn't empty and the last row is on
            // screen; with 20 posts that is position 19, after which pageCounter goes from 0 to 1
            // and page 1 is requested.
            if (!addingOtherPage && mTimeLineAdapter.getItemCount() > 0 && ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition() == mTimeLineAdapter.getItemCount() - 1){
                pageCounter++;
                addingOtherPage=true;
                postsComunicator.getPostsThatUserLikedAndCreated(userPassed.getSession_name() + "=" + userPassed.getSessionId(), userPassed.getToken(), userNamePassed,2,pageCounter);
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's intent must carry both the "usr" and "username" extras; they are read
        // unconditionally.
        userPassed = new Gson().fromJson(getActivity().getIntent().getExtras().getString("usr"), User.class);
        userPassedStr = getActivity().getIntent().getExtras().getString("usr");
        setHasOptionsMenu(true);
        userName= getActivity().getIntent().getExtras().getString("username");
        userNamePassed=userPassed.getUserName();
        // With own name alpha and extra beta, requests use beta; equal names keep the own name, so
        // userNamePassed always ends up equal to userName.
        if(!userName.equals(userNamePassed)){
            userNamePassed=userName;
        }


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_pull_to_refresh_list_view, container, false);
        mPullRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        mTimeLineRV = (RecyclerView) rootView.findViewById(R.id.mTimeLineRV);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mTimeLineRV.setLayoutManager(mLayoutManager);
        mPullRefreshLayout.setOnRefreshListener(this);
        mPullRefreshLayout.setColorSchemeResources(R.color.kuqe, R.color.jeshile);
        listOfPosts = new LinkedList<TimelinePostModel>();
        // The adapter holds listOfPosts itself, which is why gotPosts edits this list in place.
        mTimeLineAdapter = new TimeLineRVAdapter(listOfPosts, userPassedStr, getActivity());
        mTimeLineRV.setAdapter(mTimeLineAdapter);
        imageLoader = ImageLoader.getInstance();
        pauseOnScrollListenerRV = new PauseOnScrollListenerRV(imageLoader, true, true, onScrollListener);
        // The button lives in the activity's layout, and attachToRecyclerView is the only place
        // here where onScrollListener is connected to the list, so paging depends on this call.
        FloatingActionButton fabBtn = (FloatingActionButton) getActivity().findViewById(R.id.fab_recognize);
        fabBtn.attachToRecyclerView(mTimeLineRV, null, onScrollListener);
        // Created once per fragment instance; the listener is set again each time a view is
        // created.
        if(postsComunicator==null){
            postsComunicator =new PostsComunicator(getActivity());
        }
        postsComunicator.setListenerPost(this);
        rootView.findViewById(R.id.error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry reuses onResume's reload, which only fires when the list is empty or the
                // empty-state layout is showing.
                onResume();
            }
        });


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Returning to a screen that already lists posts keeps them without a new request.
        if(listOfPosts.isEmpty()||rootView.findViewById(R.id.no_post_inTime_Line_layout).getVisibility()==View.VISIBLE) {
            rootView.findViewById(R.id.no_post_inTime_Line_layout).setVisibility(View.GONE);
            // setRefreshing is posted to the layout's message queue so it runs after the current
            // pass rather than during it.
            mPullRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshLayout.setRefreshing(true);
                }
            });
            pageCounter=0;
            postsComunicator.getPostsThatUserLikedAndCreated(userPassed.getSession_name() + "=" + userPassed.getSessionId(), userPassed.getToken(), userNamePassed,2,pageCounter);
        }
    }
    @Override
    public void onRefresh() {
        // A pull-to-refresh starts from the first page again. gotPosts then replaces the list
        // because addingOtherPage is cleared here, even while a next page is pending.
        pageCounter=0;
        addingOtherPage=false;
        postsComunicator.getPostsThatUserLikedAndCreated(userPassed.getSession_name() + "=" + userPassed.getSessionId(), userPassed.getToken(), userNamePassed,2,pageCounter);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens the all-friends screen with the user JSON, the profile name and the userID
        // taken from the host intent.
        switch (item.getItemId()) {
            case R.id.action_search:
                Gson gson = new Gson();
                Intent i = new Intent(getActivity().getApplicationContext(), SeeAllFriendsActivity.class);
                i.putExtra("usr", gson.toJson(userPassed));
                i.putExtra("calledFrom", "allFriends").putExtra("username", userName).putExtra("userID", getActivity().getIntent().getStringExtra("userID"));
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
