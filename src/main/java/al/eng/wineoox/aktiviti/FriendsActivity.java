/*
 * Shows a user's friends in tabbed pages. The user arrives as a JSON string in the "usr" extra, a
 * FriendsFragmentPagerAdapter supplies the pages, and a PagerSlidingTabStrip bound to the
 * ViewPager provides the tabs. The toolbar serves as the action bar, with an Up arrow that acts
 * like Back. Activity results with code 7812 are passed on to the adapter's getGFragment fragment.
 */
package al.eng.wineoox.aktiviti;

import al.eng.adapters.FriendsFragmentPagerAdapter;
import al.eng.model.User;
import al.eng.utils.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.wineoox.R;

public class FriendsActivity extends BaseActivity {
	private User userPassed;

	private FriendsFragmentPagerAdapter friendsPagerAdapter;
	private ViewPager friendsViewPager;

	private Toolbar tlbFriendActivity;
	private TextView txtFriendsActivityTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);

		Gson g = new Gson();
		// Gson returns null for a null string, so a missing extra leaves userPassed null.
		userPassed = g.fromJson(getIntent().getStringExtra("usr"), User.class);

		// finish() does not return from onCreate, so the pager and toolbar below are still set up
		// before the activity closes.
		if (userPassed == null)
			finish();

		friendsPagerAdapter = new FriendsFragmentPagerAdapter(this);
		friendsViewPager = (ViewPager) findViewById(R.id.pager_friends);
		friendsViewPager.setAdapter(friendsPagerAdapter);
		// Keeps up to three pages on each side of the current one alive, so switching tabs does
		// not recreate their fragments.
		friendsViewPager.setOffscreenPageLimit(3);

		tlbFriendActivity = (Toolbar) findViewById(R.id.tlb_friends_invite_activity);
		txtFriendsActivityTitle = (TextView) findViewById(R.id.txt_friends_invite_activity_title);

		// Blanked so the toolbar shows no built-in title; the layout has a separate title
		// TextView.
		tlbFriendActivity.setTitle("");
		setSupportActionBar(tlbFriendActivity);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(friendsViewPager);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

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
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button

		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only this request code goes to the fragment; every result still reaches super below.
		if (requestCode == 7812) {
			friendsPagerAdapter.getGFragment().onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
