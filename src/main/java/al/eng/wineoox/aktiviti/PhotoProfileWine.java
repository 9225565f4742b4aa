/*
 * Shows a wine's photo full-screen with pinch-zoom from PhotoViewAttacher. The wine comes as JSON
 * in the "wineProfile" extra; without it the screen closes at once. LoadImageUtil reports back
 * through the LoadImageListener callbacks, which refresh the attacher so zooming matches the new
 * image. The toolbar shows the wine name and a menu icon that animates from an arrow to an X after
 * 400 ms, and back to an arrow on Back.
 */
package al.eng.wineoox.aktiviti;

import al.eng.interfaces.LoadImageListener;
import al.eng.model.ModelWine;
import al.eng.model.User;
import al.eng.utils.BaseActivity;
import al.eng.utils.LoadImageUtil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.wineoox.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoProfileWine extends BaseActivity implements LoadImageListener {

    private Toolbar toolbar;
    private TextView mTitle;
    private MaterialMenuDrawable materialMenu;
    private LoadImageUtil loadImageUtil;
    private ImageView imgViewProfile;
    private PhotoViewAttacher mAttacher;

    private Gson gson;
    private User userPassed;
    private ModelWine wine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow();
        }

        setContentView(R.layout.photo_profile_wine);
        initView();

        gson = new Gson();
        userPassed = gson.fromJson(getIntent().getStringExtra("usr"), User.class);

        String wineDataPassed = getIntent().getStringExtra("wineProfile");

        // Both null and empty extras take the finish branch.
        if (wineDataPassed != null && !wineDataPassed.isEmpty()) {
            wine = gson.fromJson(wineDataPassed, ModelWine.class);
            loadImageUtil = new LoadImageUtil(this, LoadImageUtil.WINE_PHOTO);
            imgViewProfile = (ImageView) findViewById(R.id.img_Profile_Photo_Wine);
            loadImageUtil.setLoadImageListener(this);
            // A null photo URL is replaced by an empty string before loading. The attacher is
            // created after loading starts, so both load callbacks check it for null.
            loadImageUtil.loadBitmapToImageView(imgViewProfile, wine.getUrlWinePhoto() != null ? wine.getUrlWinePhoto() : "");
            mAttacher = new PhotoViewAttacher(imgViewProfile);
        } else {
            // No wine data was passed, so there is nothing to show
            finish();
            // Returning here keeps afterViews from running, since it reads the wine's name.
            return;
        }

        afterViews();
    }

    private void initView(){
        toolbar = (Toolbar) findViewById(R.id.tlb_wineoox_wine_profile);
        mTitle = (TextView) findViewById(R.id.txt_wine_acitivity_title);
    }

    private void afterViews() {
        // The toolbar title is cleared so only the custom mTitle view shows the wine name.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        mTitle.setText(wine.getWineName());
        materialMenu = new MaterialMenuDrawable(this, Color.GRAY, MaterialMenuDrawable.Stroke.THIN);
        toolbar.setNavigationIcon(materialMenu);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                materialMenu.animateIconState(MaterialMenuDrawable.IconState.X);
            }
        };
        // The Handler is created on the main thread, so the icon animates from arrow to X there
        // 400 ms after setup.
        handler.postDelayed(r, 400);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The icon is animated back to the arrow after super.onBackPressed() has started closing
        // the screen.
        materialMenu.animateIconState(MaterialMenuDrawable.IconState.ARROW);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onImageLoaded(String imageUri, View view, Bitmap loadedImage) {
        // After a successful load the attacher is refreshed so its zoom and pan match the new
        // bitmap.
        if (mAttacher != null){
            mAttacher.update();
        }
    }

    @Override
    public void onImageLoadingFailed(String imageUri, View view, String failReason) {
        // After a failed load the attacher is refreshed too, so it fits whatever drawable the view
        // now holds.
        if (mAttacher != null){
            mAttacher.update();
        }
    }
}
