package al.eng.wineoox.aktiviti;

import al.eng.fragments.TutorialFragment;
import al.eng.utils.BaseActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.wineoox.R;

/**
 * First-run introduction: six TutorialFragment pages; the last one leads to the login.
 */
public class TutorialActivity extends BaseActivity {

    private static final int PAGES = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        ViewPager pager = (ViewPager) findViewById(R.id.pager_tutorial);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TutorialFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return PAGES;
            }
        });
    }
}
