/*
 * Hosts the recommendation screen: a ViewPager of tabs filled by a pager adapter, a search item in
 * the options menu and a filter button. The adapter is given this fragment, and the tab strip is
 * bound to the pager after the pager has its adapter. The options menu is cleared and rebuilt here
 * each time it is created; tapping the filter button opens the wine filter activity. The user is
 * read from the activity's "usr" extra as JSON when the fragment is created.
 */
package al.eng.fragments;

import al.eng.adapters.RecommendationFragmentPagerAdapter;
import al.eng.model.User;
import al.eng.wineoox.aktiviti.WineFilterActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.wineoox.R;

/**
 * Listens for clicks itself; only the filter button is handled.
 */
public class RecommendationFragment extends Fragment implements View.OnClickListener {
    private RecommendationFragmentPagerAdapter recommendationFragmentPagerAdapter;
    private PagerSlidingTabStrip tabs;
    private ViewPager recommendationViewPager;

    private ActionBar actionBar;
    private SearchView mSearchView;
    private ImageButton filterButton;
    private String userPassedStr;
    private User userPassed;

    private String wineTypeLastSelected = "";
    private String wineStringLastSearched = "";
    private View rootView;

    /**
     * Arguments are set to an empty Bundle, so getArguments is not null.
     */
    public static RecommendationFragment newInstance() {
        RecommendationFragment recommendationFragment = new RecommendationFragment();
        Bundle mBundle = new Bundle();
        recommendationFragment.setArguments(mBundle);
        return recommendationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment build the options menu in onCreateOptionsMenu.
        setHasOptionsMenu(true);

        userPassedStr = getActivity().getIntent().getStringExtra("usr");
        userPassed = new Gson().fromJson(userPassedStr, User.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recommendation, container, false);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        filterButton = (ImageButton) rootView.findViewById(R.id.filterButton);
        filterButton.setOnClickListener(this);

        // Takes this fragment, not the activity.
        recommendationFragmentPagerAdapter = new RecommendationFragmentPagerAdapter(this);
        recommendationViewPager = (ViewPager) rootView.findViewById(R.id.pager_recommandation);
        recommendationViewPager.setAdapter(recommendationFragmentPagerAdapter);
        // Keeps up to three pages on each side of the current one alive.
        recommendationViewPager.setOffscreenPageLimit(3);
        tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs_fragment_recommandation);
        tabs.setViewPager(recommendationViewPager);
        tabs.notifyDataSetChanged();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from earlier menus from piling up when this one is rebuilt.
        menu.clear();
        MenuItem searchItem;
        inflater.inflate(R.menu.menu_recommendation, menu);
        searchItem = menu.findItem(R.id.action_search_recommandation);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Setup is skipped if the menu item has no action view.
        if (mSearchView != null) {
            setupSearchView(searchItem);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setupSearchView(MenuItem searchItem) {
        // isAlwaysExpanded is false here, so the search item shows as an icon if there is room and
        // collapses its action view.
        if (isAlwaysExpanded()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.filterButton:
                // Builds the intent with WineFilterActivity.newInstance and starts it from this
                // fragment.
                startActivity(WineFilterActivity.newInstance(this.getActivity()));
                break;
        }
    }
}
