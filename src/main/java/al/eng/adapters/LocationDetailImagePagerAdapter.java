/*
 * Shows each photo URL as a full-size, center-cropped ImageView in a ViewPager and loads the
 * bitmaps through LoadImageUtil. The page object is the view itself: instantiateItem adds and
 * returns it, destroyItem removes it, and isViewFromObject compares the two by identity. A tap
 * starts PhotoCoverWine with that page's URL under "image_url".
 */
package al.eng.adapters;

import al.eng.utils.LoadImageUtil;
import al.eng.wineoox.aktiviti.PhotoCoverWine;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages a venue's photos, one ImageView per URL. A tap opens the photo full screen.
 */
public class LocationDetailImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> photos;
    private LoadImageUtil loadImageUtil;

    public LocationDetailImagePagerAdapter(Context context, ArrayList<String> photos) {
        this.mContext = context;
        this.photos = photos;
        this.loadImageUtil = new LoadImageUtil(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem is never asked for a position.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The URL is final so that the click listener keeps this page's URL.
        final String url = photos.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PhotoCoverWine.class);
                i.putExtra("image_url", url);
                mContext.startActivity(i);
            }
        });
        loadImageUtil.loadBitmapToImageView(imageView, url);
        // MATCH_PARENT in both directions makes each photo fill the whole page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
