/*
 * Shows one wine category as a paged list, with search and sort in the options menu,
 * pull-to-refresh and more rows loaded on scroll. Requests go through reloadWines, or straight to
 * the communicator on a pull, and send a category, search text, ordering, page and a session
 * cookie built from the user passed to the activity. Replies arrive in gotWineRecomandation, which
 * replaces or extends the one list the adapter shows. The page counter, the append flag and the
 * pending flag are shared by every path, so a reply must come back before scroll paging or "See
 * all" can fire again.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.WineComunicator;
import al.eng.adapters.RecommendationListAdapter;
import al.eng.interfaces.WineListener;
import al.eng.model.ModelWine;
import al.eng.model.User;
import al.eng.model.WineModel;
import al.eng.wineoox.aktiviti.ActivityWineProfile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.wineoox.R;

import java.util.LinkedList;

/**
 * Serves as its own listener for list taps, communicator replies, pull refresh, search input and
 * scrolling; the scroll listener is attached only once paging starts.
 */
public class RecomandationListFragment extends Fragment implements AdapterView.OnItemClickListener, WineListener,
        SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, AbsListView.OnScrollListener {
    private WineComunicator wineComunicator;
    /**
     * JSON of the signed-in user from the activity's "usr" extra; the parsed user's session name
     * and id form the cookie sent with each request.
     */
    private String userPassedStr;
    private User userPassed;

    private View rootView;
    private SwipeRefreshLayout recommendationPullRefresh;
    private ListView recommendationListView;
    private RecommendationListAdapter myRecommendationAdapter;
    /**
     * Backs the adapter; a fresh result is written into this same instance with clear and addAll,
     * so the adapter keeps showing it.
     */
    private LinkedList<WineModel> listOfWines;
    private SearchView mSearchView;
    private TextView txtBestWines, txtBestWinesDescription, txtSeeAll;

    /**
     * True from the moment a request is sent until its reply arrives; while set, "See all" and
     * scroll paging do nothing and a pull refresh only clears it.
     */
    private boolean dontCallOnRefresh;
    /**
     * Category id from the fragment arguments; "12" picks the red heading, "11" the white one, and
     * any other value the generic one.
     */
    private String wineTypeLastSelected = "";
    /**
     * Last submitted search text, kept only if longer than 3 characters and emptied once the typed
     * text drops to 3 or fewer.
     */
    private String wineStringLastSearched = "";
    /**
     * Sort field and direction chosen in the menu, null when none is set; both are passed to the
     * communicator unchanged.
     */
    private String orderingBy;
    private String orderingByAscDesc;

    /**
     * Zero-based page index sent with every request. A submitted search or a sort resets it to 0.
     * "See all" and scrolling to the end add 1.
     */
    private int page = 0;
    /**
     * Rows asked for per page.
     */
    private int itemsPerPage = 20;
    /**
     * True while a request for the next page is pending, so its reply is appended instead of
     * replacing the list.
     */
    private boolean addingOtherPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called on this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recommandation_list, container, false);

        userPassedStr = getActivity().getIntent().getStringExtra("usr");
        // The arguments must hold "categorisation_type"; a null value would fail at the
        // equalsIgnoreCase check below.
        wineTypeLastSelected = this.getArguments().getString("categorisation_type");
        userPassed = new Gson().fromJson(userPassedStr, User.class);

        txtBestWines = (TextView) rootView.findViewById(R.id.txt_best_wines);
        txtBestWinesDescription = (TextView) rootView.findViewById(R.id.txt_best_wines_descr);
        String wineTypeName = "";

        if (wineTypeLastSelected.equalsIgnoreCase("12")) wineTypeName = getString(R.string.red_whine);
        else if (wineTypeLastSelected.equalsIgnoreCase("11")) wineTypeName = getString(R.string.white_whine);
        else wineTypeName = getString(R.string.other_whine);
        txtBestWines.setText(getString(R.string.best_wines_of_moment1) + " " + wineTypeName + " " + getString(R.string.best_wines_of_moment2));
        txtBestWinesDescription.setText(getString(R.string.best_wines_of_moment_sub1) + " " + wineTypeName + " " + getString(R.string.best_wines_of_moment_sub2));

        recommendationPullRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        recommendationPullRefresh.setColorSchemeResources(R.color.kuqe, R.color.jeshile);
        recommendationListView = (ListView) rootView.findViewById(R.id.recommendation_pull_refresh_list);
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_recognize);
        fab.attachToListView(recommendationListView);
        recommendationPullRefresh.setOnRefreshListener(this);
        recommendationPullRefresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // Shows the spinner before the first request, which is sent from onResume.
        recommendationPullRefresh.setRefreshing(true);

        registerForContextMenu(recommendationListView);
        //wine comunicator
        wineComunicator = new WineComunicator(getActivity());
        wineComunicator.setWineListener(this);

        listOfWines = new LinkedList<WineModel>();
        // The adapter and this fragment share listOfWines, so every change to it is followed by
        // notifyDataSetChanged.
        myRecommendationAdapter = new RecommendationListAdapter(getActivity(), R.layout.wine_item_preview, listOfWines);
        recommendationListView.setAdapter(myRecommendationAdapter);

        recommendationListView.setOnItemClickListener(this);

        txtSeeAll = (TextView) rootView.findViewById(R.id.txt_classification_see_all);
        txtSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request is pending, so one tap cannot ask for two pages.
                if (!dontCallOnRefresh) {
                    // Hides the link and zeroes the list's bottom margin so the list takes the
                    // space the link used.
                    txtSeeAll.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) recommendationPullRefresh.getLayoutParams();
                    mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 0);
                    recommendationPullRefresh.setLayoutParams(mlp);

                    // From here on, reaching the end of the list loads further pages through
                    // onScroll.
                    recommendationListView.setOnScrollListener(RecomandationListFragment.this);
                    page += 1;
                    addingOtherPage = true;
                    reloadWines(wineTypeLastSelected, wineStringLastSearched, orderingBy, orderingByAscDesc);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the stored category, search and ordering from the first page. The reply
        // replaces the list unless a page append is pending.
        page = 0;
        reloadWines(wineTypeLastSelected, wineStringLastSearched, orderingBy, orderingByAscDesc);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem searchItem = menu.findItem(R.id.action_search_recommandation);
        if (searchItem != null) {
            mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            setupSearchView(searchItem);
        }

        if (mSearchView != null)
            mSearchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setupSearchView(MenuItem searchItem) {
        if (isAlwaysExpanded()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }


    public void reloadWines(String wineType, String wineSearchText, String orderingBy, String orderingByAscDesc) {
        // Marks a request as pending; cleared in gotWineRecomandation.
        dontCallOnRefresh = true;
        // Re-attaches scroll paging in case an earlier empty reply detached it.
        if (addingOtherPage)
            recommendationListView.setOnScrollListener(this);
        if (!recommendationPullRefresh.isRefreshing()) {
            recommendationPullRefresh.setRefreshing(true);
        }

        // The last argument is the session cookie, "name=id"; a session name "S" with id "42"
        // gives "S=42".
        wineComunicator.getWineWithType(wineType, wineSearchText, orderingBy, orderingByAscDesc, -1, page, itemsPerPage,
                userPassed.getSession_name() + "=" + userPassed.getSessionId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            case R.id.action_latest: {
                item.setChecked(true);
                // Each sort choice keeps the current category and search and reloads the new
                // ordering from its first page.
                orderingBy = "field_year_value";
                orderingByAscDesc = "DESC";
                page = 0;
                reloadWines(wineTypeLastSelected, wineStringLastSearched, orderingBy, orderingByAscDesc);
                return true;
            }

            case R.id.action_oldest: {
                item.setChecked(true);
                orderingBy = "field_year_value";
                orderingByAscDesc = "ASC";
                page = 0;
                reloadWines(wineTypeLastSelected, wineStringLastSearched, orderingBy, orderingByAscDesc);
                return true;
            }

            case R.id.action_AverageRating: {
                item.setChecked(true);
                orderingBy = "field_rating_rating";
                orderingByAscDesc = "DESC";
                page = 0;
                reloadWines(wineTypeLastSelected, wineStringLastSearched, orderingBy, orderingByAscDesc);
                return true;
            }

            case R.id.action_wine_name: {
                item.setChecked(true);
                orderingBy = "title_field_value";
                orderingByAscDesc = null;
                page = 0;
                reloadWines(wineTypeLastSelected, wineStringLastSearched, orderingBy, orderingByAscDesc);
                return true;
            }

            case R.id.action_created_date: {
                item.setChecked(true);
                orderingBy = "created";
                orderingByAscDesc = null;
                page = 0;
                reloadWines(wineTypeLastSelected, wineStringLastSearched, orderingBy, orderingByAscDesc);
                return true;
            }

            case R.id.action_none: {
                orderingBy = null;
                orderingByAscDesc = null;
                item.setChecked(true);
                page = 0;
                reloadWines(wineTypeLastSelected, wineStringLastSearched, orderingBy, orderingByAscDesc);
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String queryTextSubmited) {
        // Needs at least 4 characters: "rosé" is searched, "red" only shows the toast.
        if (queryTextSubmited.length() > 3) {
            wineStringLastSearched = queryTextSubmited;
            page = 0;
            addingOtherPage = false;
            // Searches across all categories by passing an empty category, while
            // wineTypeLastSelected stays as it was for later reloads.
            reloadWines("", wineStringLastSearched, orderingBy, orderingByAscDesc);
            // Hiding and then showing the search view again.
            mSearchView.setVisibility(View.INVISIBLE);
            mSearchView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getActivity(), getString(R.string.not_enough_string_for_search), Toast.LENGTH_LONG).show();
        }
        // Returns true in both branches, so the search view does no default submit handling.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Dropping below 4 characters removes the stored search, so the next reload from paging,
        // sorting or resume lists the category without it.
        if (newText != null && newText.length() <= 3) {
            wineStringLastSearched = "";
        }
        return true;
    }

    /**
     * Left empty; profile replies are not used by this list.
     */
    @Override
    public void onWineProfile(ModelWine wineMod) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bnd = new Bundle();
        Intent i = new Intent(getActivity(), ActivityWineProfile.class);
        i.putExtras(bnd);
        // Position indexes listOfWines directly, which matches the adapter because both share the
        // same list.
        i.putExtra("wineId", listOfWines.get(position).getWineId());
        getActivity().startActivity(i);
    }

    @Override
    public void gotWineRecomandation(LinkedList<WineModel> wineModels) {
        // Reply received, so the pending flag is cleared before anything else.
        dontCallOnRefresh = false;
        // A null or empty reply leaves the list as it is and stops scroll paging. A page past the
        // end is taken back, so later requests ask for the last page again.
        if (wineModels != null && wineModels.size() > 0) {
            // A new first page replaces the list; a next page is appended and ends the append.
            if (!addingOtherPage)
                listOfWines.clear();
            else
                addingOtherPage = false;
            listOfWines.addAll(wineModels);
            myRecommendationAdapter.notifyDataSetChanged();
            recommendationPullRefresh.setRefreshing(false);
        } else {
            // An empty reply means no more rows, so scroll paging stops until "See all" or a paged
            // reload attaches it again.
            recommendationListView.setOnScrollListener(null);
            recommendationPullRefresh.setRefreshing(false);
            if (addingOtherPage) {
                // If page 2 comes back empty, page returns to 1.
                page -= 1;
                addingOtherPage = false;
            }
        }
    }

    /**
     * Left empty, like the ModelWine overload.
     */
    @Override
    public void onWineProfile(WineModel wineModel) {

    }

    @Override
    public void onRefresh() {
        // Re-requests the first page. A pull made while a request is pending only clears the
        // pending flag.
        if (!dontCallOnRefresh) {
            page = 0;
            // Goes to the communicator without reloadWines, so the pending flag stays false; the
            // reply still lands in gotWineRecomandation, which stops the spinner.
            wineComunicator.getWineWithType(wineTypeLastSelected, wineStringLastSearched, orderingBy, orderingByAscDesc, -1, page, itemsPerPage,
                    userPassed.getSession_name() + "=" + userPassed.getSessionId());
        } else dontCallOnRefresh = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible: 20 rows with the first visible at 14 and 6 shown
        // gives 14 + 6 = 20, so page goes up by 1.
        if (!dontCallOnRefresh && (totalItemCount == firstVisibleItem + visibleItemCount)) {
            page += 1;
            addingOtherPage = true;
            reloadWines(wineTypeLastSelected, wineStringLastSearched, orderingBy, orderingByAscDesc);
        }
    }
}
