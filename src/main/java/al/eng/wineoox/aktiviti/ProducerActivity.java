package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.ProducerCommunicator;
import al.eng.adapters.ProducerPagerAdapter;
import al.eng.bus.BusProvider;
import al.eng.dialogs.ProducerPostDialog;
import al.eng.event.PostDialog;
import al.eng.interfaces.GetProducerProfile;
import al.eng.interfaces.ScrollTabHolder;
import al.eng.model.ProducerModel;
import al.eng.model.User;
import al.eng.utils.BaseActivity;
import al.eng.utils.LoadImageUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.wineoox.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Producer profile: a header that follows the scroll of the three tabs below it, a follow button,
 * and the image pick results for the news post dialog.
 */
public class ProducerActivity extends BaseActivity implements ScrollTabHolder, GetProducerProfile,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    public ProducerCommunicator producerCommunicator;
    public static boolean isProducerAdmin;

    private String wineryId, cookie, token;
    private String wineryName = "";
    private String newsText = "";
    private boolean isFollowing;

    private ViewPager mViewPager;
    private ProducerPagerAdapter mPagerAdapter;
    private PagerSlidingTabStrip tabs;
    private RelativeLayout producerHeader;
    private ImageView imgCover;
    private TextView txtName, txtFollowers, txtWines, followBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_producer);

        User userPassed = new Gson().fromJson(getIntent().getStringExtra("usr"), User.class);
        if (userPassed == null) {
            finish();
            return;
        }
        wineryId = String.valueOf(getIntent().getIntExtra("winery_id", 0));
        cookie = userPassed.getSession_name() + "=" + userPassed.getSessionId();
        token = userPassed.getToken();
        isProducerAdmin = false;
        producerCommunicator = new ProducerCommunicator(this);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tlb_producer_activity);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        producerHeader = (RelativeLayout) findViewById(R.id.producer_header);
        imgCover = (ImageView) findViewById(R.id.img_producer_cover);
        txtName = (TextView) findViewById(R.id.txt_producer_name);
        txtFollowers = (TextView) findViewById(R.id.txt_producer_followers);
        txtWines = (TextView) findViewById(R.id.txt_producer_wines);
        followBtn = (TextView) findViewById(R.id.btn_follow_producer);
        followBtn.setOnClickListener(this);

        Bundle b = new Bundle();
        b.putString("winery_id", wineryId);
        b.putString("token", token);
        b.putString("cookie", cookie);
        mPagerAdapter = new ProducerPagerAdapter(getSupportFragmentManager(), b);
        mPagerAdapter.setTabHolderScrollingContent(this);

        mViewPager = (ViewPager) findViewById(R.id.pager_producer);
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount() - 1);
        mViewPager.setAdapter(mPagerAdapter);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_producer);
        tabs.setViewPager(mViewPager);
        tabs.setOnPageChangeListener(this);

        // The profile is asked for once the pages exist, since its answers reach them on the bus.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                producerCommunicator.setGetWineryprofile(ProducerActivity.this);
                producerCommunicator.getProducerProfile(wineryId, cookie, token);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onGetWineryProfile(ProducerModel producerModel) {
        if (producerModel == null) {
            finish();
            return;
        }
        isProducerAdmin = producerModel.isAdmin();
        isFollowing = producerModel.isFollowing();
        if (producerModel.getWineryName() != null) {
            wineryName = producerModel.getWineryName();
        }
        txtName.setText(wineryName);
        txtFollowers.setText(getString(R.string.producer_followers_nr, producerModel.getNrFollowers()));
        txtWines.setText(getString(R.string.producer_wines_nr, producerModel.getNrWines()));
        new LoadImageUtil(this).loadBitmapToImageView(imgCover, producerModel.getWineryImage());
        setFollowText();
        followBtn.setVisibility(View.VISIBLE);
        // The news page may have had its first answer before this one, and it shows the post
        // footer only to admins.
        View newsFooter = findViewById(R.id.quick_return_footer_news);
        if (newsFooter != null) {
            newsFooter.setVisibility(isProducerAdmin ? View.VISIBLE : View.GONE);
        }

        // Page 0 of the comments is added after the profile entry, and the model then goes to
        // ProducerDetailsFragment on the bus.
        producerCommunicator.getProducerComments(wineryId, cookie, token, producerModel, 0);
    }

    private void setFollowText() {
        if (isFollowing) {
            followBtn.setText("- " + getString(R.string.following));
        } else {
            followBtn.setText("+ " + getString(R.string.follow_user));
        }
        followBtn.setBackgroundResource(isFollowing ? R.drawable.btn_following_shape : R.drawable.btn_follow_shape);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_follow_producer) {
            isFollowing = !isFollowing;
            producerCommunicator.followUnFollowProducer(wineryId,
                    isFollowing ? ProducerCommunicator.FOLLOW_PRODUCER : ProducerCommunicator.UNFOLLOW_PRODUCER,
                    cookie, token);
            setFollowText();
        }
    }

    @Override
    public void onScroll(RecyclerView recyclerView, int pagePosition) {
        if (mViewPager.getCurrentItem() != pagePosition) {
            return;
        }
        View firstRow = recyclerView.getLayoutManager().findViewByPosition(0);
        int scrollY = firstRow == null ? producerHeader.getHeight() : -firstRow.getTop();
        producerHeader.setTranslationY(Math.max(-scrollY, tabs.getHeight() - producerHeader.getHeight()));
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffsetPixels == 0) {
            return;
        }
        int visibleHeader = (int) (producerHeader.getHeight() + producerHeader.getTranslationY());
        SparseArrayCompat<ScrollTabHolder> holders = mPagerAdapter.getScrollTabHolders();
        for (int i = 0; i < holders.size(); i++) {
            if (holders.keyAt(i) != mViewPager.getCurrentItem()) {
                holders.valueAt(i).adjustScroll(visibleHeader);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Subscribe
    public void onPostDialog(PostDialog postDialog) {
        newsText = postDialog.getNewsText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ProducerPostDialog.CAMERA_REQUEST && requestCode != ProducerPostDialog.GALLERY_REQUEST) {
            return;
        }
        String imagePath = "";
        if (resultCode == RESULT_OK && data != null) {
            try {
                // The camera was started without an output file, so it answers with its thumbnail,
                // or with the picture's uri as a gallery does.
                if (requestCode == ProducerPostDialog.CAMERA_REQUEST && data.getExtras() != null
                        && data.getExtras().get("data") instanceof Bitmap) {
                    imagePath = saveCameraImage((Bitmap) data.getExtras().get("data"));
                } else {
                    imagePath = resolveGalleryImage(data.getData());
                }
            } catch (Exception e) {
                e.printStackTrace();
                imagePath = "";
            }
        }
        new ProducerPostDialog(this, imagePath, newsText, wineryId, wineryName);
    }

    private String saveCameraImage(Bitmap bitmap) throws Exception {
        File file = new File(getCacheDir(), "producer_news_image.jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    private String resolveGalleryImage(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(getCacheDir(), "producer_news_image.jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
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
