/*
 * Draws at most four child drawables into tiles of its own bounds, each clipped to its tile. Alpha
 * and colour filter are passed to every child in the list. Each child's own bounds supply the
 * aspect used for scaling, and empty bounds count as 1px so the division never uses zero.
 */
package al.eng.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Tiles up to four drawables in its bounds: one fills them, two split them left and right, three
 * take the left half and the two right quarters, four take the quarters. Each drawable is scaled
 * to cover its tile and cropped around its centre.
 */
public class MultiDrawable extends Drawable {

    private final List<Drawable> drawables;

    public MultiDrawable(List<Drawable> drawables) {
        this.drawables = drawables;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawables after the fourth are not drawn; an empty list draws nothing.
        int count = Math.min(drawables.size(), 4);
        Rect bounds = getBounds();
        float halfWidth = bounds.width() / 2f;
        float halfHeight = bounds.height() / 2f;
        for (int i = 0; i < count; i++) {
            RectF tile;
            if (count == 1) {
                // Tiles are computed from (0,0) and moved into place by the offset below.
                tile = new RectF(0, 0, bounds.width(), bounds.height());
            } else if (count == 2) {
                tile = new RectF(i * halfWidth, 0, (i + 1) * halfWidth, bounds.height());
            } else if (count == 3 && i == 0) {
                tile = new RectF(0, 0, halfWidth, bounds.height());
            } else if (count == 3) {
                // With three drawables, i=1 takes the top right quarter and i=2 the bottom right
                // one.
                tile = new RectF(halfWidth, (i - 1) * halfHeight, bounds.width(), i * halfHeight);
            } else {
                // i%2 picks the column and i/2 the row; for example, i=3 is right column, bottom
                // row.
                tile = new RectF((i % 2) * halfWidth, (i / 2) * halfHeight, (i % 2 + 1) * halfWidth, (i / 2 + 1) * halfHeight);
            }
            tile.offset(bounds.left, bounds.top);

            Drawable drawable = drawables.get(i);
            Rect own = drawable.getBounds();
            // The larger ratio fills the tile. For example, a 50x100 tile and a 100x100 drawable
            // give max(0.5, 1) = 1, cropping 25px from each side.
            float scale = Math.max(tile.width() / Math.max(1, own.width()), tile.height() / Math.max(1, own.height()));
            canvas.save();
            canvas.clipRect(tile);
            canvas.translate(tile.centerX(), tile.centerY());
            canvas.scale(scale, scale);
            // The drawable's centre lands on the tile centre; the canvas operations apply to the
            // drawing in reverse order.
            canvas.translate(-own.exactCenterX(), -own.exactCenterY());
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Every drawable in the list gets the alpha, including any beyond the fourth.
        for (Drawable drawable : drawables) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable drawable : drawables) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the children are.
        return PixelFormat.TRANSLUCENT;
    }
}
