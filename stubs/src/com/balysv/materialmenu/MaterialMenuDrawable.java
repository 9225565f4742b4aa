// Stand-in for MaterialMenuDrawable: draws its icon state (burger, arrow, x, check) as lines, switching without animation.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        private final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState state = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.dp * density);
    }

    public void setIconState(IconState state) {
        this.state = state;
        invalidateSelf();
    }

    /**
     * Unlike the library, which animates the change from the current icon to the new one, this
     * stub switches at once, exactly as setIconState does.
     */
    public void animateIconState(IconState state) {
        setIconState(state);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float s = Math.min(b.width(), b.height());
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float l = cx - s * 0.35f;
        float r = cx + s * 0.35f;
        float d = s * 0.25f;
        switch (state) {
            case BURGER:
                canvas.drawLine(l, cy - d, r, cy - d, paint);
                canvas.drawLine(l, cy, r, cy, paint);
                canvas.drawLine(l, cy + d, r, cy + d, paint);
                break;
            case ARROW:
                canvas.drawLine(l, cy, r, cy, paint);
                canvas.drawLine(l, cy, l + d, cy - d, paint);
                canvas.drawLine(l, cy, l + d, cy + d, paint);
                break;
            case X:
                canvas.drawLine(l, cy - (r - l) / 2, r, cy + (r - l) / 2, paint);
                canvas.drawLine(l, cy + (r - l) / 2, r, cy - (r - l) / 2, paint);
                break;
            case CHECK:
                canvas.drawLine(l, cy, cx - s * 0.1f, cy + d, paint);
                canvas.drawLine(cx - s * 0.1f, cy + d, r, cy - d, paint);
                break;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
