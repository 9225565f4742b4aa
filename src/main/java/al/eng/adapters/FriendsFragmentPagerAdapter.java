package al.eng.adapters;

import al.eng.fragments.AddFacebookFriendsFragment;
import al.eng.fragments.AddGoogleFriendsFragment;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.wineoox.R;

import java.util.ArrayList;

/**
 * Two-tab pager for finding Facebook and Google friends. PagerSlidingTabStrip draws each tab from
 * getCustomTabView.
 */
public class FriendsFragmentPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

	private FragmentActivity fragAct;
	private ArrayList<String> pageTitles;
	public AddGoogleFriendsFragment gFragment;
	private Typeface tf;
	
	/**
	 * Icons are indexed by tab position, in the same order as pageTitles and the cases in getItem.
	 */
	int[] arrayIcons = new int[] {
	        R.drawable.trova_amici_facebook,
	        R.drawable.google_icon
	    };
	
	public FriendsFragmentPagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		this.fragAct = activity;
		pageTitles = new ArrayList<>();
		pageTitles.add(fragAct.getResources().getString(R.string.title_add_facebook_friends));
		pageTitles.add(fragAct.getResources().getString(R.string.title_add_google_friends));
        // tf is an instance field, so the font is loaded once for each adapter.
        if(tf==null){
            tf= Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        }

	}

	@Override
	public int getCount() {
		// This must match the sizes of pageTitles and arrayIcons, because getPageTitle and
		// getCustomTabView index them by position.
		return 2;
	}

	@Override
	public Fragment getItem(int pos) {
		Fragment fragment = null;
		switch (pos) {
		case 0:
			fragment = new AddFacebookFriendsFragment();
			fragment.setArguments(null);
			break;
		case 1:
			// The Google fragment is kept so the host can reach it through getGFragment().
			// FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for
			// that position; a restored one is kept by instantiateItem.
			gFragment = new AddGoogleFriendsFragment();
			gFragment.setArguments(null);
			fragment = gFragment;
			break;
		// Any other position yields null; getCount keeps the pager from asking for one.
		default:
			break;
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pos) {
		Object fragment = super.instantiateItem(container, pos);
		if (pos == 1) gFragment = (AddGoogleFriendsFragment) fragment;
		return fragment;
	}
	
	
	@Override
	public CharSequence getPageTitle(int pos) {		
		return pageTitles.get(pos);
	}

	public AddGoogleFriendsFragment getGFragment() {
		return gFragment;
	}

	@Override
	public View getCustomTabView(ViewGroup parent, int position) {
        LinearLayout tab = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_tab, parent, false);
        ((ImageView) tab.findViewById(R.id.image)).setImageResource(arrayIcons[position]);
            tab.findViewById(R.id.name).setVisibility(View.VISIBLE);
            ((TextView) tab.findViewById(R.id.name)).setText(pageTitles.get(position));
            ((TextView) tab.findViewById(R.id.name)).setTextColor(tab.getResources().getColor(R.color.gri_1));
            ((TextView) tab.findViewById(R.id.name)).setTypeface(tf);
	    return tab;
	}
}
