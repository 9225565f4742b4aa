/*
 * Hosts the main screen: a tab strip over a non-swipeable pager. The selected page decides the
 * title text, which fragment adds options-menu items, and whether the Up arrow appears. The
 * signed-in user comes in as JSON in the "usr" extra. Both the raw string and the parsed User are
 * kept and exposed through getters, and the raw string is handed on when the floating button opens
 * photo capture. The selected tab survives recreation under the "tab" key, which is written in
 * onSaveInstanceState and read back in onCreate.
 */
package al.eng.wineoox.aktiviti;

import al.eng.adapters.HomePagerAdapter;
import al.eng.model.User;
import al.eng.utils.BaseActivity;
import al.eng.utils.GooglePlayServicesCheck;
import al.eng.utils.NonSwipeableViewPager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.plotprojects.retail.android.Plot;
import com.wineoox.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
    private FloatingActionButton fabRecognize;
	
	private User userPassed;

	private String userPassedStr;
	
	private TextView titleHomeActivity;

	private boolean showHomeAsUpButton;

	public HomePagerAdapter homePagerAdapter;

	private NonSwipeableViewPager mViewPager;

	private PagerSlidingTabStrip tabs;

	private String[] mTitleArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		
		Plot.init(this);
		
		Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.tlb_wineoox_login);
		mActionBarToolbar.setTitle("");
		setSupportActionBar(mActionBarToolbar);
		// The toolbar's own title stays hidden; titleHomeActivity below shows the page title
		// instead.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		titleHomeActivity = (TextView) findViewById(R.id.txt_home_acitivity_title);

		// User connected
		userPassedStr = getIntent().getStringExtra("usr");
		Gson gson = new Gson();
		userPassed = gson.fromJson(userPassedStr, User.class);

		if (GooglePlayServicesCheck.checkGooglePlayServicesAvailable(getApplicationContext(), this)) {

		}

		mViewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
		homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(homePagerAdapter);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(this);

		mTitleArray = getResources().getStringArray(R.array.home_title_strings_array);
		// Blanks the first page's entry so that page shows no title text; the other entries are
		// used as loaded from resources.
		mTitleArray[0] = "";

		if (savedInstanceState != null) {
			// Restores the page index saved under "tab" before the title and menus are set, so
			// both match the restored page.
			mViewPager.setCurrentItem(savedInstanceState.getInt("tab"));
		}

		titleHomeActivity.setText(mTitleArray[mViewPager.getCurrentItem()]);

		// Applies the same menu setup that onPageSelected does, for the page shown at start.
		invalidateFragmentMenus(mViewPager.getCurrentItem());
		
		fabRecognize = (FloatingActionButton) findViewById(R.id.fab_recognize);
		fabRecognize.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Get an Analytics tracker to report app starts and uncaught exceptions
		// etc.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its fonts to every view this activity
		// inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// These checks only log; a missing user, an id of 0 or a missing string does not stop the
		// screen.
		if (userPassed == null)
			Log.e(" onResume userPassed", " --- ");

		if (userPassed != null && userPassed.getUserId() == 0)
			Log.e("  onResume  getUserId ", " --- ");

		if (userPassedStr == null)
			Log.e("onResume userPassedStr", " --- ");

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", mViewPager.getCurrentItem());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		invalidateFragmentMenus(position);

		titleHomeActivity.setText(mTitleArray[position]);

		// Page 3 alone can show the Up arrow, and only when showHomeAsUpButton was set true; every
		// other page hides it.
		if (position == 3) {

			getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUpButton);

		} else {

			getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		}

	}

	/**
	 * Takes effect on the next onPageSelected call; it does not change the action bar right away.
	 */
	public void setShowHomeAsUpButton(boolean showHomeAsUpButton) {
		this.showHomeAsUpButton = showHomeAsUpButton;
	}

	// Only the fragment of the selected page contributes to the options menu
	private void invalidateFragmentMenus(int position) {
		for (int i = 0; i < homePagerAdapter.getCount(); i++) {
			homePagerAdapter.getItem(i).setHasOptionsMenu(i == position);
		}
		// Rebuilds the options menu so the change in which fragment contributes items shows at
		// once.
		supportInvalidateOptionsMenu();
	}

	public User getUserPassed() {
		return userPassed;
	}

	public String getUserPassedStr() {
		return userPassedStr;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fab_recognize:
			
			Intent i = new Intent(this, CapturePhotoActivity.class);
			// Passes the unparsed JSON string, so CapturePhotoActivity receives the user in the
			// same "usr" form this activity got it.
			i.putExtra("usr", userPassedStr);
			startActivityForResult(i, 1);
			
		break;
		}
		
	}
	
}
