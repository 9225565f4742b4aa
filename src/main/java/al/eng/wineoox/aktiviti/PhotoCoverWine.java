/*
 * Shows a wine cover photo. The URL from the required "image_url" extra is logged and then loaded
 * into the ImageView through LoadImageUtil in WINE_PHOTO mode, and the action bar Up button closes
 * the screen.
 */
package al.eng.wineoox.aktiviti;

import al.eng.utils.BaseActivity;
import al.eng.utils.LoadImageUtil;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import com.wineoox.R;

public class PhotoCoverWine extends BaseActivity{
    ImageView imgView;
    String imageUrl;
    LoadImageUtil loadImageUtil_cover,loadImageUtil_profil;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_wine_activity);
        loadImageUtil_cover = new LoadImageUtil(this, LoadImageUtil.WINE_PHOTO);
        imgView=(ImageView) findViewById(R.id.img_Cover_Photo_Wine);
        imageUrl=getIntent().getExtras().getString("image_url");
        Log.e("mData Cover",""+imageUrl);
        loadImageUtil_cover.loadBitmapToImageView(imgView, imageUrl);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish() follows onBackPressed so the screen closes even if back handling does
                // not end it.
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
