/*
 * Applies the Roboto Light font from assets to every instance.
 */
package al.eng.utils.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Roboto Light (assets/fonts/Roboto-Light.ttf).
 */
public class TextRobotoLight extends TextView {

    public TextRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The typeface is read from assets again for each new view.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
    }
}
