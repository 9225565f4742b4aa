/*
 * Shows the followers or followed users of a user in a grid, or the users found by a name search,
 * page by page. The user, caller tag, name and id are read from the hosting activity's intent.
 * loadData sends one request at a time and registers a Reply that remembers the refresh count, so
 * replies to requests older than the latest refresh are dropped. Fresh replies reach renderViews,
 * which appends rows or shows the empty view. Scrolling to the end loads the next page, while
 * submitting, closing the search or pulling to refresh starts over from page 0.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.UserCommunicator;
import al.eng.adapters.AllFriendsImagesAdapter;
import al.eng.interfaces.GetFollowersFollowing;
import al.eng.interfaces.GetSearchedFriends;
import al.eng.model.User;
import al.eng.utils.Functions;
import al.eng.utils.textview.TextOratorStdMedium;
import al.eng.wineoox.aktiviti.UserActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wineoox.R;

import java.util.ArrayList;

/**
 * This Class handle all the functionality related to showing all followers
 * and all following
 * */
public class SeeAllFriendsFragment extends Fragment implements
        AdapterView.OnItemClickListener, GetFollowersFollowing, SearchView.OnQueryTextListener, AbsListView.OnScrollListener, GetSearchedFriends, SwipeRefreshLayout.OnRefreshListener,
		android.support.v7.widget.SearchView.OnCloseListener {
    public static String TAG_SEEALLFRIENDS_FRAGMENT = "TAG_SEEALLFRIENDS_FRAGMENT";
    /**
     * Passed to getUserFollowers when the list shows followers.
     */
    private String userId;
    /**
     * Passed to getUserFollowing when the caller tag is "allFriends".
     */
    private String userName;

    private GridView mFriendsGridView;
    /**
     * Created lazily by loadData and shared with the adapter, which renderViews creates over this
     * same list.
     */
    private ArrayList<User> followersArrayList;
	private AllFriendsImagesAdapter mAllFriendsImagesAdapter;
	/**
	 * The caller tag from the intent, which picks following ("allFriends") or followers.
	 */
	private String mCalledFrom;
	private User userLoggedIn;
	private RelativeLayout noFriends;
	private TextOratorStdMedium titleSeeAllFriends;
	private SearchView mSearchView;

	private SwipeRefreshLayout allFriendsPullToRefresh;

	/**
	 * Empty means no search is active, so loadData fetches followers or following instead.
	 */
	private String userStringLastSearched = "";
	/**
	 * Zero-based page; a refresh resets it and a scroll load increments it before the request.
	 */
	private int page = 0;
	/**
	 * Allows one request at a time, but a refresh always sends its own. It is set in loadData and
	 * cleared by a refresh and in renderViews on every response not dropped as stale.
	 */
	boolean isCallingServer = false;
	/**
	 * Counts refreshes. A reply to a request sent before the latest refresh belongs to the old
	 * list and is dropped.
	 */
	int refreshes = 0;

	/** Passes a reply on only while no refresh has started since its request. */
	private class Reply implements GetFollowersFollowing, GetSearchedFriends {
		/**
		 * Copies the counter when the Reply is built, which happens right after each request in
		 * loadData.
		 */
		final int refresh = refreshes;
		@Override
		public void gotFollowers(ArrayList<User> users) { if (refresh == refreshes) SeeAllFriendsFragment.this.gotFollowers(users); }
		@Override
		public void gotFollowing(ArrayList<User> users) { if (refresh == refreshes) SeeAllFriendsFragment.this.gotFollowing(users); }
		@Override
		public void onReceivedSearchedFriendsList(ArrayList<User> users, int page) { if (refresh == refreshes) SeeAllFriendsFragment.this.onReceivedSearchedFriendsList(users, page); }
	}
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SeeAllFriendsFragment.
     */
	public static SeeAllFriendsFragment newInstance() {
        // The arguments bundle stays empty; all input is read from the activity's intent in
        // onCreate.
        SeeAllFriendsFragment fragment = new SeeAllFriendsFragment();
        Bundle mBundle = new Bundle();

        fragment.setArguments(mBundle);
        return fragment;
    }

    public SeeAllFriendsFragment() {
		// Required empty public constructor
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Every extra is read from the hosting activity's intent, so that activity must supply
		// "usr" as user JSON and the other keys.
		String mData = this.getActivity().getIntent().getExtras().getString("usr");
		mCalledFrom = this.getActivity().getIntent().getExtras().getString("calledFrom");
		Gson g = new Gson();
		userLoggedIn = g.fromJson(mData, User.class);
        userName = this.getActivity().getIntent().getExtras().getString("username");
        userId = this.getActivity().getIntent().getExtras().getString("userID");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_see_all_friends, container, false);
        mFriendsGridView = (GridView) rootView.findViewById(R.id.grid_friends_activity);
		titleSeeAllFriends = (TextOratorStdMedium) rootView.findViewById(R.id.txt_see_all_friends_activity);
		noFriends = (RelativeLayout) rootView.findViewById(R.id.no_friends_see_all_activity);
		allFriendsPullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_all_friends_activity);
		allFriendsPullToRefresh.setColorSchemeResources(R.color.kuqe,R.color.jeshile);
		allFriendsPullToRefresh.setOnRefreshListener(this);
		allFriendsPullToRefresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        allFriendsPullToRefresh.setRefreshing(true);
		// Starts the first request, for page 0 of followers or following, since no search has been
		// entered yet.
		loadData(true);
        return rootView;
    }

    
    /**
     * Render views
     */
	private void renderViews(ArrayList<User> users) {
		// Built on the first response only; later calls reuse it because the list it draws is
		// changed in place.
		if(mAllFriendsImagesAdapter==null)
			mAllFriendsImagesAdapter = new AllFriendsImagesAdapter(getActivity(), followersArrayList);
		
		mFriendsGridView.setAdapter(mAllFriendsImagesAdapter);
		mFriendsGridView.setOnItemClickListener(this);

		// Example: page 0 returns 12 users, so 12 are appended and paging by scroll starts.
		if(users!=null && users.size()>0)
		{
			followersArrayList.addAll(users);
			mAllFriendsImagesAdapter.notifyDataSetChanged();
			mFriendsGridView.setOnScrollListener(this);
			Functions.setViewGoneAndVisible(noFriends, mFriendsGridView);
		}
		else
		{
			// An empty page after earlier rows means the end was reached: the rows stay and paging
			// stops.
			if(followersArrayList.size()>0)
			{
				mFriendsGridView.setOnScrollListener(null);
			}
			else
			{
				// Nothing was ever loaded, so the empty-state view takes the grid's place.
				followersArrayList.clear();
				mAllFriendsImagesAdapter.notifyDataSetChanged();
				Functions.setViewGoneAndVisible(mFriendsGridView, noFriends);
			}
		}
		// Cleared only here or by a refresh, so a dropped stale reply cannot release the lock.
		isCallingServer = false;
		allFriendsPullToRefresh.setRefreshing(false);
	}

	/**
	 * Load the searched users, or the followers / following when nothing is searched
	 */
	private void loadData(boolean refresh) {

		// A new communicator is made per call, and each gets its own Reply listener.
		UserCommunicator userCommunicator = new UserCommunicator(getActivity());
		if (followersArrayList == null)
			followersArrayList = new ArrayList<>();

		if(refresh)
		{
			page = 0;
			// Old rows are removed at once, before the new reply arrives.
			followersArrayList.clear();
			// A refresh always asks again; a reply still pending is dropped when it comes.
			refreshes++;
			isCallingServer = false;
		}
		else
			page++;

			// A non-empty search string takes priority over followers or following.
			if (userStringLastSearched != null && !userStringLastSearched.isEmpty()) {
				if(isCallingServer)
					return;

				isCallingServer = true;
				// Sent with the session cookie "name=id", the user's token, the search text and
				// the page.
				userCommunicator.searchForFriends(userLoggedIn.getSession_name() + "=" + userLoggedIn.getSessionId(), userLoggedIn.getToken(), userStringLastSearched, page);
				userCommunicator.setGetSearchedFriends(new Reply());
			} else {
				if(isCallingServer)
					return;

				isCallingServer = true;
				// Compared with "allFriends" to choose following by name; anything else, null
				// included, asks for followers by id.
				if (mCalledFrom != null && mCalledFrom.equals("allFriends"))
					userCommunicator.getUserFollowing(userLoggedIn, userName, page);
				else
					userCommunicator.getUserFollowers(userLoggedIn, userId, page);

				userCommunicator.setGetFollowersFollowing(new Reply());
			}
			allFriendsPullToRefresh.setRefreshing(true);

	}

	// ************* search starts here ***************** //
	private void setupSearchView(MenuItem searchItem) {
        // isAlwaysExpanded returns false here, so the search item collapses into the action bar
        // unless a subclass returns true.
        if (isAlwaysExpanded()) {
			mSearchView.setIconifiedByDefault(false);
        } else {
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                    MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

		mSearchView.setQueryHint(getString(R.string.search_name_find_friends));
		mSearchView.setOnQueryTextListener(this);
	  	mSearchView.setSubmitButtonEnabled(true);
    }
	
    protected boolean isAlwaysExpanded() {
     return false;
    }

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Needs at least 3 characters; example: "Ann" searches, "An" only shows a toast.
		if(query.length()>2)
		{
			userStringLastSearched = query;
			page = 0;
			// The refresh resets the page, empties the grid and drops replies to older requests.
			loadData(true);
			mSearchView.setVisibility(View.INVISIBLE);
			mSearchView.setVisibility(View.VISIBLE);
		}
		else
			Toast.makeText(getActivity().getApplicationContext(), getString(R.string.not_enough_string_for_search), Toast.LENGTH_LONG).show();
		
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to SearchView's default handling; no request is sent until
		// submit.
		return false;
	}

	@Override
	public boolean onClose() {
		// Clearing the text makes the next load fetch followers or following again.
		userStringLastSearched = "";
		page = 0;
		loadData(true);
		return true;
	}
	// ************* search ends here ***************** //
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Starts from the activity's own extras, so UserActivity gets the same keys plus the
		// tapped user's id.
		Bundle mBundleFriends = this.getActivity().getIntent().getExtras();
    	Intent mIntentFriends = new Intent(getActivity(),
    			UserActivity.class);
        mBundleFriends.putString("user_x_id",""+followersArrayList.get(position).getUserId());
        mIntentFriends.putExtras(mBundleFriends);
        startActivity(mIntentFriends);
	}
    
    //====================================== ActionBar ========================= // 
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears the existing items first, so only this fragment's search menu is shown.
        menu.clear();
        inflater.inflate(R.menu.search_friend, menu);

		final MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) searchItem.getActionView();
		mSearchView.setOnCloseListener(this);
		// A collapsible action view never calls onClose, so collapsing the search item closes it.
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) { return true; }
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) { return onClose(); }
		});
		setupSearchView(searchItem);
        
        super.onPrepareOptionsMenu(menu);
    }

	@Override
	public void gotFollowers(ArrayList<User> users) {
		// The listener is removed before rendering; renderViews attaches it again only when new
		// rows arrived.
		mFriendsGridView.setOnScrollListener(null);
		renderViews(users);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void gotFollowing(ArrayList<User> users) {
		mFriendsGridView.setOnScrollListener(null);
		renderViews(users);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads the next page when the last cell is visible, rows exist and no request is pending.
		// Example: 20 cells, first visible 14, 6 visible gives 20 == 20.
		if(!isCallingServer && followersArrayList != null && followersArrayList.size() > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount){
			loadData(false);
		}
	}

	@Override
	public void onReceivedSearchedFriendsList(ArrayList<User> users, int pageOfFriendsList)
	{
		mFriendsGridView.setOnScrollListener(null);
		renderViews(users);
	}

	@Override
	public void onRefresh()
	{
		// A pull-to-refresh reloads from page 0 while keeping any active search text.
		loadData(true);
	}
}
