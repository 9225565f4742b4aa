/*
 * Provides three tabs of recommendation lists inside a parent fragment, each a
 * RecomandationListFragment that differs only in its "categorisation_type" argument. The child
 * FragmentManager ties the pages to the parent fragment, and the tab titles are read from
 * resources once in the constructor.
 */
package al.eng.adapters;

import al.eng.fragments.RecomandationListFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.wineoox.R;

import java.util.ArrayList;

public class RecommendationFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment frag;
    private ArrayList<String> pageTitles;

    public RecommendationFragmentPagerAdapter(Fragment frag) {
        super(frag.getChildFragmentManager());
        this.frag = frag;
        pageTitles = new ArrayList<>();
        // The title order must match the getItem cases: position 0 red, 1 white, 2 other.
        pageTitles.add(this.frag.getResources().getString(R.string.red_whine));
        pageTitles.add(this.frag.getResources().getString(R.string.white_whine));
        pageTitles.add(this.frag.getResources().getString(R.string.other_whine));
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * FragmentStatePagerAdapter may destroy and rebuild pages, so each call creates a new fragment
     * with a fresh Bundle; arguments set through setArguments survive fragment recreation.
     */
    @Override
    public Fragment getItem(int pos) {
        Fragment fragment;
        Bundle recoFragmentBundle = new Bundle();
        switch (pos) {
            case 0:
                recoFragmentBundle.putString("categorisation_type", "12");
                fragment = new RecomandationListFragment();
                fragment.setArguments(recoFragmentBundle);
                break;
            case 1:
                recoFragmentBundle.putString("categorisation_type", "11");
                fragment = new RecomandationListFragment();
                fragment.setArguments(recoFragmentBundle);
                break;
            case 2:
                recoFragmentBundle.putString("categorisation_type", "26");
                fragment = new RecomandationListFragment();
                fragment.setArguments(recoFragmentBundle);
                break;
            default:
                // Null for any position outside 0..2, which getCount keeps the pager from
                // requesting.
                fragment = null;

        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // A position outside 0..2 throws IndexOutOfBoundsException.
        return pageTitles.get(pos);
    }

}
