// Stand-in for the Maps utility IconGenerator: draws its content view, and the text if given, into a bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

public class IconGenerator {

    private final Context context;
    private View content;

    public IconGenerator(Context context) {
        this.context = context;
    }

    public void setContentView(View view) {
        content = view;
    }

    public Bitmap makeIcon() {
        return makeIcon(null);
    }

    /**
     * Draws the text in white over a custom content view, whereas the library only sets it into
     * that view's amu_text TextView. Without a content view it is a plain TextView, not the
     * library's bubble.
     */
    public Bitmap makeIcon(CharSequence text) {
        View v = content;
        if (v == null) {
            TextView tv = new TextView(context);
            tv.setText(text);
            v = tv;
            text = null;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        v.measure(spec(lp == null ? 0 : lp.width), spec(lp == null ? 0 : lp.height));
        int w = Math.max(1, v.getMeasuredWidth());
        int h = Math.max(1, v.getMeasuredHeight());
        v.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        if (text != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(h / 3f);
            canvas.drawText(text.toString(), w / 2f, h / 2f + paint.getTextSize() / 3, paint);
        }
        if (text != null) LABELS.put(bitmap, text.toString());
        return bitmap;
    }

    private static final Map<Bitmap, String> LABELS = new WeakHashMap<Bitmap, String>();

    /** The text drawn into an icon this made (a cluster's count), so the map stand-in can show it; else null. */
    public static String label(Bitmap icon) {
        return LABELS.get(icon);
    }

    private static int spec(int size) {
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
