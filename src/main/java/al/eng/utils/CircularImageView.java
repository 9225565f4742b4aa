package al.eng.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image view clipped to an oval (a circle when the view is square).
 */
public class CircularImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
    }
}
