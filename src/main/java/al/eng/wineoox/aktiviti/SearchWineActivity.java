/*
 * Hosts the wine search screen. It installs a toolbar as the action bar, gives it a shared
 * transition name, and adds a SearchWineFragment into the container only on first creation.
 * Leaving the screen by up arrow or back key first hides the soft keyboard.
 */
package al.eng.wineoox.aktiviti;

import al.eng.fragments.SearchWineFragment;
import al.eng.utils.BaseActivity;
import al.eng.utils.Functions;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.wineoox.R;

public class SearchWineActivity extends BaseActivity {

    /**
     * Transition name given to the toolbar so another screen can pair one of its views with it in
     * a shared-element animation.
     */
    public final static String TOOLBAR_TRANSITION = "TOOLBAR_TRANSITION";

    private Toolbar mToolbar;

    /**
     * Builds an explicit intent for this screen with no extras.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, SearchWineActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_wine);
        initViews();
        afterViews(savedInstanceState);
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.tlb_producer_act);
    }

    private void afterViews(Bundle savedInstanceState) {
        setupActionBar();
        ViewCompat.setTransitionName(mToolbar, TOOLBAR_TRANSITION);

        // On recreation the fragment manager restores the existing fragment, so adding one only
        // when there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, SearchWineFragment.newInstance()).commit();
        }
    }

    private void setupActionBar() {
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	    case android.R.id.home:
		// Elevation exists only from Lollipop on; it is set to zero before going back.
		if (Functions.hasLollipop()) {
		    mToolbar.setElevation(0);
		}
		onBackPressed();
		break;
	    default:
		break;
	}
	// Returns false for every item, home included, without calling the superclass.
	return false;
    }

    @Override
    public void onBackPressed() {
        InputMethodManager inputManager = (InputMethodManager) SearchWineActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view the token passed is null. HIDE_NOT_ALWAYS leaves open a keyboard
        // that was shown with SHOW_FORCED.
        inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
    }

}
