/*
 * Shows a wine filter fragment in one container and, once that fragment reports a choice through
 * onOpenWineFilterShowFragment, replaces it with a result fragment built from the
 * SelectedFilterModel. The done button is visible only while the filter fragment is shown.
 * onCreate hides it again after recreation if the container already holds the result. Taps on the
 * button are not handled here; they are posted as the clicked View for bus subscribers.
 */
package al.eng.wineoox.aktiviti;

import al.eng.bus.BusProvider;
import al.eng.fragments.WineFilterActionFragment;
import al.eng.fragments.WineFilterResultFragment;
import al.eng.interfaces.OnOpenWineFilterShowFragmentListener;
import al.eng.model.SelectedFilterModel;
import al.eng.utils.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.wineoox.R;

/**
 * Wine filter: the filter fragment first, then its result. The toolbar's done button reaches the
 * filter fragment on the bus.
 */
public class WineFilterActivity extends BaseActivity implements OnOpenWineFilterShowFragmentListener, View.OnClickListener {

    /**
     * Setting the content view inflates the layout anew, so onCreate restores this button's hidden
     * state from which fragment the container holds.
     */
    private View doneFilterBtn;

    /**
     * Only builds the Intent; the caller starts it.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, WineFilterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wine_filter);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tlb_wine_filter_activity);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        doneFilterBtn = findViewById(R.id.doneFilterBtn);
        doneFilterBtn.setOnClickListener(this);

        // On recreation the fragment manager has already restored whichever fragment was showing,
        // so only the button's state needs restoring.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_wine_filter, WineFilterActionFragment.newInstance()).commit();
        } else if (getSupportFragmentManager().findFragmentById(R.id.container_wine_filter) instanceof WineFilterResultFragment) {
            doneFilterBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked View itself is the event, so bus subscribers receive a View; doneFilterBtn
        // is the only view this activity registers.
        BusProvider.getInstance().post(v);
    }

    @Override
    public void onOpenWineFilterShowFragment(SelectedFilterModel selectedFilterModel) {
        // The filter fragment is replaced with no back-stack entry, so back leaves the activity
        // instead of returning to the filter.
        doneFilterBtn.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_wine_filter, WineFilterResultFragment.newInstance(selectedFilterModel)).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
