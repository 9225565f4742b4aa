package al.eng.wineoox.aktiviti;

import al.eng.fragments.SeeAllFriendsFragment;
import al.eng.utils.BaseActivity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.wineoox.R;

/**
 * Hosts SeeAllFriendsFragment, which reads this intent's extras and shows its own title.
 */
public class SeeAllFriendsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all_friends);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tlb_see_all_friends_activity);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_see_all_friends, SeeAllFriendsFragment.newInstance(),
                            SeeAllFriendsFragment.TAG_SEEALLFRIENDS_FRAGMENT).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
