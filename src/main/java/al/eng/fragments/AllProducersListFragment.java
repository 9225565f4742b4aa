/*
 * Shows a paged, searchable list of wine producers fetched through ProducerCommunicator, with
 * pull-to-refresh and a search box in the options menu. The user arrives as JSON in the activity's
 * "usr" extra and supplies the session string sent with each request. Requests go out via
 * getAllProducers, and the answer comes back in onAllProducersRetrived, which replaces the list
 * or, when addingOtherPage is set, appends to it. The first page loads on resume. "See all" loads
 * the next page and switches on lazy loading, after which reaching the last row asks for the
 * following page.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.ProducerCommunicator;
import al.eng.adapters.AllProducersListAdapter;
import al.eng.interfaces.OnClickRecycleView;
import al.eng.interfaces.WineryListener;
import al.eng.model.ProducerModel;
import al.eng.model.User;
import al.eng.wineoox.aktiviti.ProducerActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.wineoox.R;

import java.util.LinkedList;

public class AllProducersListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        SearchView.OnQueryTextListener, WineryListener, OnClickRecycleView,
        View.OnClickListener {


    /**
     * Parsed from the "usr" extra in onCreateView; its session name and id form the "name=id"
     * string sent with each request.
     */
    private User userPassed;
    private String userPassedStr;
    private String producerSearchText;
    private View rootView;
    private SwipeRefreshLayout allProducersPullToRefresh;
    private RecyclerView allProducersRecycleView;
    private AllProducersListAdapter allProducersListAdapter;
    private LinearLayoutManager layoutManager;
    private TextView txtSeeAll;
    private ProducerCommunicator producerCommunicator;

    /**
     * This is the instance the adapter displays, so row positions from item clicks index straight
     * into it.
     */
    private LinkedList<ProducerModel> listOfProducers;


    private SearchView mSearchView;
    /**
     * Text of the last accepted search; empty means no filter. Paging and refresh reuse it so
     * later pages stay within the same search.
     */
    private String producerStringLastSearched = "";
    private String wineType; // (optional) string - Filter by wine type.
    /**
     * Zero-based page index sent with itemsPerPage; it is reset to 0 for a new search or refresh
     * and incremented before each appended page.
     */
    private int page = 0;
    private int itemsPerPage = 20;
    /**
     * Tells onAllProducersRetrived to append the next response instead of replacing the list; it
     * is cleared once that response arrives.
     */
    private boolean addingOtherPage = false;
    /**
     * Off until "See all" is tapped; only then does scrolling to the end fetch more pages, and
     * nothing in this class turns it off again.
     */
    private boolean isLazyLoadingActive = false;
    /**
     * Set by reloadProducers while its request is pending and cleared when the answer arrives;
     * while set, scrolling and "See all" start no new page, and a pull-to-refresh only clears it.
     */
    private boolean dontCallOnRefresh;
    private RecyclerView.OnScrollListener onScrollListener;


    public AllProducersListFragment() {

    }

    /**
     * The arguments are an empty Bundle; the fragment reads what it needs from the hosting
     * activity's intent instead.
     */
    public static AllProducersListFragment newInstance() {

        AllProducersListFragment allProducersListFragment = new AllProducersListFragment();
        Bundle mBundle = new Bundle();
        allProducersListFragment.setArguments(mBundle);

        return allProducersListFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_producers, container, false);

        // Without this, onCreateOptionsMenu is not called and the search item never appears.
        setHasOptionsMenu(true);
        userPassedStr = getActivity().getIntent().getStringExtra("usr");
        // If the extra is missing, Gson returns null and the first request throws on
        // userPassed.getSession_name().
        userPassed = new Gson().fromJson(userPassedStr, User.class);

        // Order matters: renderViews needs the RecyclerView from loadViews, and loadListeners
        // needs the adapter and layout manager those two create.
        loadViews();
        renderViews();
        loadListeners();

        return rootView;
    }

    public void loadViews() {

        allProducersRecycleView = (RecyclerView) rootView.findViewById(R.id.rcl_all_producer_frag);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        allProducersRecycleView.setLayoutManager(layoutManager);

        allProducersPullToRefresh = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swiperefresh_all_producer_frag);

        allProducersPullToRefresh
                .setColorSchemeResources(R.color.kuqe, R.color.jeshile);

        allProducersPullToRefresh.setOnRefreshListener(this);
        // Moves the spinner's resting position 24 dp down, converted to pixels for this screen's
        // density.
        allProducersPullToRefresh
                .setProgressViewOffset(
                        false,
                        0,
                        (int) TypedValue
                                .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        24,
                                        getResources().getDisplayMetrics()));
        // The spinner shows from the start because onResume requests the first page right away;
        // the response turns it off.
        allProducersPullToRefresh.setRefreshing(true);

        txtSeeAll = (TextView) rootView.findViewById(R.id.txt_see_all_all_producers_fragment);

    }

    private void loadListeners() {

        this.onScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!dontCallOnRefresh) {
                    if (isLazyLoadingActive) {
                        // Fires when the last adapter row is visible: with 20 rows loaded, last
                        // visible position 19 equals 20 - 1, so the next page is requested. The
                        // outer dontCallOnRefresh check keeps repeated scroll events from
                        // resending while a page is pending.
                        if (layoutManager.findLastVisibleItemPosition() == allProducersListAdapter.getItemCount() - 1) {
                            page++;
                            addingOtherPage = true;
                            reloadProducers(producerStringLastSearched);
                        }
                    }

                }

            }


        };

        allProducersRecycleView.setOnScrollListener(onScrollListener);


        // The hosting activity's layout must contain this button, otherwise attachToRecyclerView
        // is called on null.
        final FloatingActionButton fabRecognize = (FloatingActionButton) getActivity().findViewById(R.id.fab_recognize);
        //attach scroll functionality to hide fab recognize when user scrolls through the list with the help of onScrollListener above
        fabRecognize.attachToRecyclerView(allProducersRecycleView, null, onScrollListener);


        txtSeeAll.setOnClickListener(this);
        // Row clicks come back to onClickItem.
        allProducersListAdapter.setOnClickRecycleView(this);

    }

    private void renderViews() {

        // The adapter keeps this same LinkedList instance, so the clear and addAll calls below
        // change what it shows, and notifyDataSetChanged must follow them. A new view starts
        // with an empty list, so it loads from page 0 again.
        this.listOfProducers = new LinkedList<>();
        this.page = 0;

        allProducersListAdapter = new AllProducersListAdapter(listOfProducers, getActivity());
        allProducersRecycleView.setAdapter(allProducersListAdapter);


        // The communicator reports results to this fragment through the WineryListener callbacks
        // below.
        this.producerCommunicator = new ProducerCommunicator(getActivity());
        this.producerCommunicator.setWineryComunicatorListener(this);


    }


    @Override
    public void onResume() {

        super.onResume();

        // Loads only while nothing is shown, so pages already loaded are kept when the user comes
        // back, e.g. from a producer.
        if (listOfProducers.isEmpty())
            reloadProducers(producerStringLastSearched);

    }


    /*******************************************************************************************
     * SEARCH VIEW & QUERY
     ******************************************************************************************/


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the whole menu first, so repeated calls don't stack duplicate items.
        menu.clear();
        inflater.inflate(R.menu.menu_all_producers_fragment, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search_all_producers);
        if (searchItem != null) {
            mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            setupSearchView(searchItem);
        }
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(this);
        }


        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setupSearchView(MenuItem searchItem) {
        // isAlwaysExpanded returns false here, so the search box collapses into an action icon
        // shown when there is room; a subclass can override it to keep the field open.
        if (isAlwaysExpanded()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
                    | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }


    public void reloadProducers(String producerSearchText) {

        // Marks a request as pending; onAllProducersRetrived clears it.
        dontCallOnRefresh =true;

        // Setting the spinner from code does not call onRefresh, so this only shows progress.
        if (!allProducersPullToRefresh.isRefreshing()) {
            allProducersPullToRefresh.setRefreshing(true);
        }

        // Sends the search text, wineType, two empty strings, the page and page size, and the
        // session as "name=id"; the answer is handled in onAllProducersRetrived.
        this.producerCommunicator.getAllProducers(producerSearchText, wineType, "", "", page, itemsPerPage, userPassed.getSession_name() +"="+ userPassed.getSessionId());
    }

    @Override
    public boolean onQueryTextSubmit(String queryTextSubmited) {

        // Needs at least four characters: "Rose" searches, while "Red" only shows the toast.
        if (queryTextSubmited.length() > 3) {
            this.producerStringLastSearched = queryTextSubmited;
            // A new search starts from page 0 and replaces the current list rather than appending
            // to it.
            this.page = 0;
            this.addingOtherPage = false;
            reloadProducers(producerStringLastSearched);

            mSearchView.setVisibility(View.INVISIBLE);
            mSearchView.setVisibility(View.VISIBLE);

        } else {
            Toast.makeText(getActivity(), getString(R.string.not_enough_string_for_search),
                    Toast.LENGTH_LONG).show();
        }

        // Returning true tells SearchView the submit was handled, so it performs no default action
        // of its own.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        //reset the search string when the query has 3 characters or fewer
        if (newText != null) {
            // Only the stored search text is reset. page is kept; a refresh starts again from page
            // 0 without a filter.
            if (newText.length() <= 3) {
                this.producerStringLastSearched = "";
            }
        }

        return true;
    }

    @Override
    public void onRefresh() {

        // A swipe while a reloadProducers request is pending starts nothing and only clears the
        // flag. Otherwise it refetches page 0 of the last search with an empty wine type; this
        // path leaves dontCallOnRefresh unset, so paging stays possible meanwhile.
        if(!dontCallOnRefresh){
            this.page = 0;
            this.producerCommunicator.getAllProducers(producerStringLastSearched,
                    "", "",
                    "", page, itemsPerPage, userPassed.getSession_name() +"="+ userPassed.getSessionId());
            this.addingOtherPage = false;
        }else{
            dontCallOnRefresh =false;
        }

    }

    /*******************************************************************************************
     * COMUNICATOR LISTENERS
     ******************************************************************************************/

    @Override
    public void onWineryProfileRetrived(ProducerModel producerModel) {
        //Dont implement this here
    }

    @Override
    public void onAllProducersRetrived(LinkedList<ProducerModel> listOfProducersRetrived) {

        // Cleared even when the list is null; a null list leaves the shown rows as they are and
        // the spinner running.
        dontCallOnRefresh = false;
        if (listOfProducersRetrived != null) {
            // A fresh load or search replaces the rows, and a follow-up page is appended: 20 rows
            // plus a 20-row page 1 gives 40.
            if (!addingOtherPage) {
                //clear when search is new or the user come first time to the page.DOnt clear if is scrool down


                this.listOfProducers.clear();
            } else {
                this.addingOtherPage = false;
            }


            this.listOfProducers.addAll(listOfProducersRetrived);
            // The adapter shares this list, so it must be told that the data changed.
            allProducersListAdapter.notifyDataSetChanged();
            allProducersPullToRefresh.setRefreshing(false);

        }

    }

    /*******************************************************************************************
     * ONCLICK LISTENERS INTERFACE
     ******************************************************************************************/

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.txt_see_all_all_producers_fragment:
                // onClick on See all: enable lazy loading and load the next page
                if (!dontCallOnRefresh) {

                    txtSeeAll.setVisibility(View.INVISIBLE);
                    // Drops the refresh layout's bottom margin and keeps the other three.
                    RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) allProducersPullToRefresh.getLayoutParams();
                    mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 0);
                    allProducersPullToRefresh.setLayoutParams(mlp);

                    this.isLazyLoadingActive = true;

                    // From the first page this asks for page 1 and appends it.
                    this.page++;
                    this.addingOtherPage = true;
                    reloadProducers(producerStringLastSearched);
                }
                break;
        }

    }

    @Override
    public void onClickItem(View v, int position) {

        // position indexes the same list the adapter shows, so it matches the clicked row.
        startProducerActivity(v, this.listOfProducers.get(position));
    }


    /*******************************************************************************************
     * OTHER FUNCTIONALITY
     ******************************************************************************************/

    private void startProducerActivity(View v, ProducerModel producerModel) {

        Gson g = new Gson();
        Intent i = new Intent(this.getActivity().getApplicationContext(), ProducerActivity.class);
        // Passes the user JSON on under "usr", the key this fragment reads, plus the producer's
        // winery id.
        i.putExtra("usr", g.toJson(userPassed));
        i.putExtra("winery_id", producerModel.getWineryId());

        // Shared-element transition from the clicked row; the target activity's view must carry
        // the same transition name for it to animate.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this.getActivity(), v, getString(R.string.transition_allproductorslistfragment_productorsacitivty));

        ActivityCompat.startActivity(this.getActivity(), i, options.toBundle());
    }
}
