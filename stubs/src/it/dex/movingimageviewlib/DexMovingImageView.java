// Stand-in for DexMovingImageView: a plain ImageView without the panning effect.
package it.dex.movingimageviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DexMovingImageView extends ImageView {

    public DexMovingImageView(Context context) {
        super(context);
    }

    public DexMovingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
