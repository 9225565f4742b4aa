package al.eng.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's rounded image view. It is makeramen's, so casts to either class work on the same view.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
