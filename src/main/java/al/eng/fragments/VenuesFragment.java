/*
 * Hosts two child pages in a JazzyViewPager with a horizontal flip effect: the venue list at 0 and
 * the map at 1. A static field keeps one shared instance, and onDestroy clears it. changePage
 * switches between the two pages, and the list page calls it on item taps. onPageSelected shows
 * the action bar's up arrow only on the map page.
 */
package al.eng.fragments;

import al.eng.model.User;
import al.eng.utils.FlipAnimation;
import al.eng.utils.jazzyviewpager.JazzyViewPager;
import al.eng.wineoox.aktiviti.HomeActivity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.wineoox.R;

public class VenuesFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private View rootView;
    /**
     * Held statically. Once created, newInstance returns this same fragment rather than a new one,
     * until it is destroyed.
     */
    private static VenuesFragment venuesFragment;
    private User userPassed;
    private JazzyViewPager mJazzyViewPager;
    private VenuesMapFragment venuesMapFragment;
    private VenuesListFragment venuesListFragment;
    private Handler handler;
    private FlipAnimation flipAnimation;
    private FlipAnimation backFlip;
    private boolean showingBack;

    /**
     * The arguments bundle is set only when the instance is first made. Later calls return that
     * same object until onDestroy clears the field.
     */
    public static VenuesFragment newInstance() {
        if (venuesFragment == null) {
            venuesFragment = new VenuesFragment();
            Bundle mBundle = new Bundle();
            venuesFragment.setArguments(mBundle);
        }
        return venuesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mData = getActivity().getIntent().getExtras().getString("usr");
        Gson g = new Gson();
        userPassed = g.fromJson(mData, User.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_venues, container, false);
        mJazzyViewPager = (JazzyViewPager) rootView.findViewById(R.id.jazzy_pager);
        // The child fragment manager makes the pages children of this fragment, so the list page
        // can reach it through getParentFragment.
        VenuePageAdapter mVenuePageAdapter = new VenuePageAdapter(getChildFragmentManager());
        mJazzyViewPager.setAdapter(mVenuePageAdapter);
        mJazzyViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.FlipHorizontal);
        mJazzyViewPager.setOnPageChangeListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next host activity gets a new fragment, not this one with the old views.
        if (venuesFragment == this) venuesFragment = null;
    }

    /**
     * Page 0 moves to 1, and any other page moves to 0, with animation. This does nothing if
     * called before onCreateView has created the pager.
     */
    public synchronized void changePage() {
        if (mJazzyViewPager != null) {
            if (mJazzyViewPager.getCurrentItem() == 0) {
                mJazzyViewPager.setCurrentItem(1, true);
            } else {
                mJazzyViewPager.setCurrentItem(0, true);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The host must be a HomeActivity with a support action bar, or these casts fail.
        if (position == 1) {
            ((HomeActivity) getActivity()).setShowHomeAsUpButton(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class VenuePageAdapter extends FragmentPagerAdapter {

        public VenuePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment mFragment;
            switch (position) {
                case 0:
                    mFragment = VenuesListFragment.newInstance();
                    break;
                case 1:
                    mFragment = VenuesMapFragment.newInstance();
                    break;
                // This is unreachable while getCount returns 2.
                default:
                    mFragment = VenuesMapFragment.newInstance();
                    break;
            }
            return mFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a page fragment that already exists. Each page object is
            // then registered with the pager so its flip effect can find the page by position.
            Object obj = super.instantiateItem(container, position);
            mJazzyViewPager.setObjectForPosition(obj, position);
            return obj;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page owns a view only if it is that fragment's root view. This relies on every
            // page object being a Fragment.
            return object != null && ((Fragment) object).getView() == view;
        }
    }
}
