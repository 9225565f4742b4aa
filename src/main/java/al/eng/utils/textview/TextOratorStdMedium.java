/*
 * Applies the Orator Std Medium font from assets to every instance.
 */
package al.eng.utils.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Orator Std Medium (assets/fonts/OratorStd-Medium.ttf).
 */
public class TextOratorStdMedium extends TextView {

    public TextOratorStdMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each instance loads the typeface from assets anew, since nothing here caches it.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/OratorStd-Medium.ttf"));
    }
}
