package al.eng.adapters;

import al.eng.fragments.AllProducersListFragment;
import al.eng.fragments.HomeFragment;
import al.eng.fragments.RecommendationFragment;
import al.eng.fragments.VenuesFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.wineoox.R;

/**
 * The four home pages: timeline, recommendations, producers and venues. getItem returns the same
 * instances every time, because HomeActivity sets the options-menu flag on them.
 */
public class HomePagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

    private final Fragment[] pages;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        pages = new Fragment[]{HomeFragment.newInstance(), RecommendationFragment.newInstance(),
                AllProducersListFragment.newInstance(), VenuesFragment.newInstance()};
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a recreation the fragment manager hands back its restored page instead of calling
        // getItem; keeping that one makes getItem return the page that is really shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages[position] = fragment;
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // A page's child fragments (the venues list and map) add their menus even while another
        // page is shown, so only the shown page's visible child keeps its menu.
        for (Fragment page : pages) {
            if (!page.isAdded()) continue;
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child != null) child.setMenuVisibility(page == object && child.getUserVisibleHint());
            }
        }
    }

    @Override
    public View getCustomTabView(ViewGroup parent, int position) {
        TextView tab = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(com.astuetz.pagerslidingtabstrip.R.layout.psts_tab, parent, false);
        tab.setText(parent.getResources().getStringArray(R.array.home_title_strings_array)[position]);
        return tab;
    }
}
