/*
 * Supplies the three pages of a producer screen to a ViewPager and draws each tab of a
 * PagerSlidingTabStrip as an icon above a label. getItem builds a details, wines or news fragment
 * from one shared Bundle, records it in a position-keyed map of ScrollTabHolder, and hands it the
 * scroll listener if one has been set. setTabHolderScrollingContent must therefore run before the
 * pager requests pages, or the fragments get no listener. getScrollTabHolders exposes the map so
 * the host can reach each page's scroll handling.
 */
package al.eng.adapters;

import al.eng.fragments.ProducerDetailsFragment;
import al.eng.fragments.ProducerNewsFragment;
import al.eng.fragments.ProducerTabHolderFragment;
import al.eng.fragments.ProducerWinesFragment;
import al.eng.interfaces.ScrollTabHolder;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.wineoox.R;

public class ProducerPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider{


    private ScrollTabHolder mListener;
    /**
     * Must equal the length of arrayIcons and arrayName, since getCustomTabView indexes both by
     * the same position.
     */
    private final int pageCount = 3;

    private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;

    /**
     * Both arrays follow the order of the getItem cases: index 0 details, 1 bottles, 2 news.
     */
    int [] arrayIcons = {R.drawable.detagli_icon,R.drawable.bottiglie_icon,R.drawable.news_icon};
    int [] arrayName = {R.string.details,R.string.bottle,R.string.news};
    /**
     * The same Bundle instance is passed to every page's newInstance.
     */
    private Bundle fragmentBundle;


    public ProducerPagerAdapter(FragmentManager fm, Bundle b) {
        super(fm);
        fragmentBundle = b;
        mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
    }

    /**
     * Only pages built after this call receive the listener; fragments already created keep what
     * they had.
     */
    public void setTabHolderScrollingContent(ScrollTabHolder listener) {
        mListener = listener;
    }

    /**
     * FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
     * position, so the map fills as pages are first built.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment ;
        switch (position){
            case 0:
                fragment = ProducerDetailsFragment.newInstance(position,fragmentBundle);
                // The casts require each page class to implement ScrollTabHolder and extend
                // ProducerTabHolderFragment, otherwise a ClassCastException is thrown here or on
                // the next line.
                mScrollTabHolders.put(position, (ScrollTabHolder) fragment);
                if (mListener != null) {((ProducerTabHolderFragment)fragment).setScrollTabHolder(mListener); }
                break;
            case 1:
                fragment = ProducerWinesFragment.newInstance(position,fragmentBundle);
                mScrollTabHolders.put(position, (ScrollTabHolder) fragment);
                if (mListener != null) {((ProducerTabHolderFragment)fragment).setScrollTabHolder(mListener); }
                break;
            case 2:
                fragment = ProducerNewsFragment.newInstance(position,fragmentBundle);
                mScrollTabHolders.put(position, (ScrollTabHolder) fragment);
                if (mListener != null) {((ProducerTabHolderFragment)fragment).setScrollTabHolder(mListener); }

                break;
            default:
                // Positions beyond 0..2 yield null; getCount keeps the pager inside that range.
                fragment = null;

        }
        return fragment;

    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The base PagerAdapter returns null, so the tabs carry no text title and their look comes
        // from getCustomTabView.
        return super.getPageTitle(position);
    }

    /**
     * Filled on the first tab build and reused for the remaining tabs.
     */
    private Typeface tf;

    @Override
    public View getCustomTabView(ViewGroup parent, int position) {
        LinearLayout tab = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_tab, parent, false);
        ((ImageView) tab.findViewById(R.id.image)).setImageResource(arrayIcons[position]);

        tab.findViewById(R.id.name).setVisibility(View.VISIBLE);
        ((TextView) tab.findViewById(R.id.name)).setText(arrayName[position]);
        ((TextView) tab.findViewById(R.id.name)).setTextColor(tab.getResources().getColor(R.color.gri_1));

        // Lazy loading reads the font asset once instead of once per tab.
        if(tf == null) {
            tf = Typeface.createFromAsset(tab.getContext().getAssets(), "fonts/Roboto-Medium.ttf");
        }
        ((TextView) tab.findViewById(R.id.name)).setTypeface(tf);


        return tab;
    }
    /**
     * Returns the live map, so entries appear only as getItem builds pages.
     */
    public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return mScrollTabHolders;
    }

}
