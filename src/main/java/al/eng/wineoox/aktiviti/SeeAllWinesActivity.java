/*
 * Shows a titled screen for a list of wines and picks the title from which extra the starting
 * intent carries. onCreate reads the extras first, then initViews finds the toolbar and title
 * view, and renderViews sets up the action bar and writes the title. Analytics tracking follows
 * the visible lifetime, and the up arrow acts as back.
 */
package al.eng.wineoox.aktiviti;

import al.eng.utils.BaseActivity;
import al.eng.utils.textview.TextOratorStdMedium;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.wineoox.R;

public class SeeAllWinesActivity extends BaseActivity {

    /**
     * Intent extra keys; onCreate checks only whether a key is present, never its value.
     */
    public static final String LOAD_TASTED_WINES = "tasted_wines";
    public static final String LOAD_FAVORITE_WINES = "favorite_wines";
    public static final String RATED_WINES = "rated_wines";
    boolean showTastedWines, showFavoriteWines;

    private Toolbar mToolbar;

    private TextOratorStdMedium titleSeeAllWinesActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_see_all_wines);

	// hasExtra tests the key alone, so an extra set to false still counts as present.
	showTastedWines = getIntent().hasExtra(LOAD_TASTED_WINES);
	showFavoriteWines = getIntent().hasExtra(LOAD_FAVORITE_WINES);

	// initViews must run before renderViews, which uses the toolbar and title view it finds.
	initViews();
	renderViews();
    }

    private void initViews() {
	mToolbar = (Toolbar) findViewById(R.id.activity_see_all_wines_toolbar);
	mToolbar.setVisibility(View.VISIBLE);
	titleSeeAllWinesActivity = (TextOratorStdMedium) findViewById(R.id.title);
    }

    private void renderViews() {
	mToolbar.setTitle("");
	setSupportActionBar(mToolbar);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	// Hides the logo and the built-in title, since the layout's own title view shows the text.
	getSupportActionBar().setDisplayUseLogoEnabled(false);
	getSupportActionBar().setDisplayShowTitleEnabled(false);

	// Favorite wins when both extras are present; with neither, the rated-wines title is shown.
	if (showFavoriteWines) {
	    titleSeeAllWinesActivity.setText(getString(R.string.txt_wines_favorite_nr));
	} else if (showTastedWines) {
	    titleSeeAllWinesActivity.setText(getString(R.string.txt_wines_tasted_nr));
	} else {
	    titleSeeAllWinesActivity.setText(getString(R.string.ratedWines));
	}
    }

    @Override
    protected void onStart() {
	super.onStart();
	// Starts analytics tracking, and onStop ends it, for the span the screen is visible.
	EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
	super.onStop();
	EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	    case android.R.id.home:
		onBackPressed();
		return true;
	    default:
		return super.onOptionsItemSelected(item);
	}
    }
}
