/*
 * Draws one circle per page of the bound ViewPager and fills the circle at currentPage. It
 * registers itself as the pager's page-change listener. Selection events update currentPage and
 * trigger a redraw, and every page event is forwarded to an optional outer listener. The page
 * count is read from the pager's adapter on each measure and draw, so after an adapter change
 * notifyDataSetChanged must run to resize and repaint. All sizes derive from radius: each circle
 * is two radii wide, followed by a one-radius gap.
 */
package al.eng.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of the bound pager, with the current page's circle filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * 4dp in pixels; circle size, stroke width and spacing all follow from it.
     */
    private final float radius;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, at density 2 the radius is 8px and the stroke width is 8/3, about 2.67px.
        radius = 4 * getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(0xFF9E9E9E);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF616161);
    }

    /**
     * Zero when no pager or adapter is bound, so onDraw then draws nothing.
     */
    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // The row is count*3-1 radii wide. For example, 3 pages at radius 8 give (9-1)*8 = 64px,
        // plus padding and 1.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + (count * 3 - 1) * radius + 1);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        // resolveSize lets an EXACTLY spec override the wanted size and caps it at an AT_MOST
        // limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float rowWidth = (count * 3 - 1) * radius;
        // left is the first circle's centre: the row is centred in the padded area, then moved
        // right by one radius. For example, width 100, no padding, 3 pages and radius 8 give
        // (100-64)/2+8 = 26, so the centres fall at 26, 50 and 74.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * 3 * radius;
            canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager is skipped, so this indicator is never added twice as its
        // listener.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Detaches from the previous pager so its page events no longer move this indicator.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // Takes the pager's current page so the first draw matches it.
        currentPage = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Applied after binding, so pager and indicator agree on the start page.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // currentPage is also set and redrawn here, besides in onPageSelected.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // A layout pass is needed because the measured width depends on the page count.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes reach the indicator through this callback, which moves the filled circle.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
