/*
 * Shows one page of award images, up to four per page, from a shared list of image strings.
 * newInstance stores the page position and the whole list in the arguments, onCreate reads them
 * back, and initViews loads that page's slice through LoadImageUtil.
 */
package al.eng.fragments;

import al.eng.utils.LoadImageUtil;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wineoox.R;

import java.util.ArrayList;

public class AwardsImageFragment extends Fragment {

    private static final String PAGE_POSITION_KEY = "P_P_KEY";
    private static final String PAGE_IMAGES = "P_I";
    private int position;
    private LoadImageUtil mLoadImageUtil;
    private String[] arrayImages;

    public static AwardsImageFragment newInstance(int position, ArrayList<String> images) {
        AwardsImageFragment fragment = new AwardsImageFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt(PAGE_POSITION_KEY, position);
        // The list is stored as a String array in the arguments, so it is restored after the
        // fragment is recreated. images must not be null.
        mBundle.putStringArray(PAGE_IMAGES, images.toArray(new String[images.size()]));
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come only from newInstance; if the fragment is made another way,
        // getArguments returns null and this line throws.
        position = getArguments().getInt(PAGE_POSITION_KEY);
        arrayImages = getArguments().getStringArray(PAGE_IMAGES);
        mLoadImageUtil = new LoadImageUtil(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.awards_image_fragment, container, false);
        initViews(mView);
        return mView;
    }

    private void initViews(View mView) {
        ImageView imageView1 = (ImageView) mView.findViewById(R.id.imageView1);
        ImageView imageView2 = (ImageView) mView.findViewById(R.id.imageView2);
        ImageView imageView3 = (ImageView) mView.findViewById(R.id.imageView3);
        ImageView imageView4 = (ImageView) mView.findViewById(R.id.imageView4);

        // Page n starts at image 4n. With 10 images, position 2 gives firstIndex 8, so images 8
        // and 9 fill the first two views and the other two keep whatever the layout shows.
        final int firstIndex = position * 4;

        // The nested checks stop at the end of the array, so a short last page never reads past
        // it.
        if (arrayImages.length > firstIndex) {
            mLoadImageUtil.loadBitmapToImageView(imageView1, arrayImages[firstIndex]);
            if (arrayImages.length > firstIndex + 1) {
                mLoadImageUtil.loadBitmapToImageView(imageView2, arrayImages[firstIndex + 1]);
                if (arrayImages.length > firstIndex + 2) {
                    mLoadImageUtil.loadBitmapToImageView(imageView3, arrayImages[firstIndex + 2]);
                    if (arrayImages.length > firstIndex + 3) {
                        mLoadImageUtil.loadBitmapToImageView(imageView4, arrayImages[firstIndex + 3]);
                    }
                }
            }
        }
    }

}
