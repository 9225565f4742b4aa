package al.eng.wineoox.aktiviti;

import al.eng.fragments.MyProfileFragment;
import al.eng.utils.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.wineoox.R;

/**
 * Hosts MyProfileFragment, which reads "usr" from this activity's intent and handles Up itself.
 */
public class MyProfileActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, MyProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tlb_my_profile_act);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container_my_profile, MyProfileFragment.newInstance()).commit();
        }
    }
}
