package al.eng.wineoox.aktiviti;

import al.eng.fragments.LikedFragment;
import al.eng.fragments.PostedFragment;
import al.eng.fragments.SeeAllFriendsFragment;
import al.eng.fragments.SeeAllWinesFragment;
import al.eng.utils.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.wineoox.R;

/**
 * Shows one of a user's social lists. The intent carries one marker extra whose value equals its
 * key, and that marker picks the fragment; the fragments read the remaining extras themselves.
 */
public class UserSocialTabsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_social_tabs);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tlb_user_social_tabs);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        findViewById(R.id.fab_recognize).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.txt_user_social_tabs_title);

        String tag;
        Fragment fragment;
        if (hasMarker(LikedFragment.TAG_LIKED_FRAGMENT)) {
            tag = LikedFragment.TAG_LIKED_FRAGMENT;
            fragment = LikedFragment.newInstance();
            title.setText(R.string.label_liked_posts);
        } else if (hasMarker(PostedFragment.TAG_POSTED_FRAGMENT)) {
            tag = PostedFragment.TAG_POSTED_FRAGMENT;
            fragment = PostedFragment.newInstance();
            title.setText(R.string.label_posts);
        } else if (hasMarker(SeeAllFriendsFragment.TAG_SEEALLFRIENDS_FRAGMENT)) {
            tag = SeeAllFriendsFragment.TAG_SEEALLFRIENDS_FRAGMENT;
            fragment = SeeAllFriendsFragment.newInstance();
        } else if (hasMarker(SeeAllWinesFragment.TAG_SEEALLWINES_FRAGMENT)) {
            tag = SeeAllWinesFragment.TAG_SEEALLWINES_FRAGMENT;
            fragment = SeeAllWinesFragment.newInstance();
            title.setText(R.string.ratedWines);
        } else {
            finish();
            return;
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_user_social_tabs, fragment, tag).commit();
        }
    }

    private boolean hasMarker(String marker) {
        return marker.equals(getIntent().getStringExtra(marker));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_recognize) {
            Intent i = new Intent(this, CapturePhotoActivity.class);
            i.putExtra("usr", getIntent().getStringExtra("usr"));
            startActivityForResult(i, 1);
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
