/*
 * Keeps how far the footer is hidden in mFooterDiffTotal, updates it from each scroll delta and
 * mirrors it into the footer's translationY. Registered extra listeners get every event before the
 * footer logic runs. Only the footer is moved, and the HEADER type or a missing footer turns
 * movement off. Instances are made only through Builder.
 */
package al.eng.interfaces;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick-return footer for a RecyclerView: the footer slides out while the list scrolls down and
 * back in while it scrolls up; when snappable, an idle list settles it fully in or out.
 */
public class QuickReturnRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Only HEADER changes the behavior here. Every other value moves the footer.
     */
    public enum QuickReturnViewType {HEADER, FOOTER, BOTH, GOOGLE_PLUS, TWITTER}

    private static final long SNAP_DURATION_MS = 100;

    private final QuickReturnViewType mQuickReturnViewType;
    private final View mFooter;
    /**
     * The distance in pixels that hides the footer fully. With the Builder default of 0 the footer
     * never moves.
     */
    private final int mMinFooterTranslation;
    private final boolean mIsSnappable;
    private final List<RecyclerView.OnScrollListener> mExtraOnScrollListenerList = new ArrayList<>();
    /**
     * Always between -mMinFooterTranslation and 0. Its negation is the footer's current
     * translation.
     */
    private int mFooterDiffTotal = 0;

    private QuickReturnRecyclerViewOnScrollListener(Builder builder) {
        mQuickReturnViewType = builder.mQuickReturnViewType;
        mFooter = builder.mFooter;
        mMinFooterTranslation = builder.mMinFooterTranslation;
        mIsSnappable = builder.mIsSnappable;
    }

    public void registerExtraOnScrollListener(RecyclerView.OnScrollListener listener) {
        mExtraOnScrollListenerList.add(listener);
    }

    private boolean movesFooter() {
        return mFooter != null && mQuickReturnViewType != QuickReturnViewType.HEADER;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Extra listeners are told first, whether or not the footer moves.
        for (RecyclerView.OnScrollListener listener : mExtraOnScrollListenerList) {
            listener.onScrollStateChanged(recyclerView, newState);
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE && mIsSnappable && movesFooter()) {
            int hidden = -mFooterDiffTotal;
            // With a minimum of 120 the half is 60, by integer division. Idle at 50 hidden slides
            // the footer back to 0, and at 90 it slides fully out to 120. At 0 or at 120 nothing
            // happens.
            if (hidden > 0 && hidden < mMinFooterTranslation / 2) {
                mFooter.animate().translationY(0).setDuration(SNAP_DURATION_MS);
                // Setting the total to match the snapped position makes later scrolls continue
                // from there.
                mFooterDiffTotal = 0;
            } else if (hidden >= mMinFooterTranslation / 2 && hidden < mMinFooterTranslation) {
                mFooter.animate().translationY(mMinFooterTranslation).setDuration(SNAP_DURATION_MS);
                mFooterDiffTotal = -mMinFooterTranslation;
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        for (RecyclerView.OnScrollListener listener : mExtraOnScrollListenerList) {
            listener.onScrolled(recyclerView, dx, dy);
        }
        if (movesFooter()) {
            // With a minimum of 120, starting from 0: dy 50 gives -50 and a translation of 50.
            // Another dy 100 is clamped at -120. A dy of -30 then gives -90.
            mFooterDiffTotal = Math.min(Math.max(mFooterDiffTotal - dy, -mMinFooterTranslation), 0);
            mFooter.setTranslationY(-mFooterDiffTotal);
        }
    }

    public static class Builder {
        private final QuickReturnViewType mQuickReturnViewType;
        private View mFooter = null;
        /**
         * Stays 0 unless set, which keeps the footer fixed.
         */
        private int mMinFooterTranslation = 0;
        private boolean mIsSnappable = false;

        public Builder(QuickReturnViewType quickReturnViewType) {
            mQuickReturnViewType = quickReturnViewType;
        }

        public Builder footer(View footer) {
            mFooter = footer;
            return this;
        }

        public Builder minFooterTranslation(int minFooterTranslation) {
            mMinFooterTranslation = minFooterTranslation;
            return this;
        }

        public Builder isSnappable(boolean isSnappable) {
            mIsSnappable = isSnappable;
            return this;
        }

        public QuickReturnRecyclerViewOnScrollListener build() {
            return new QuickReturnRecyclerViewOnScrollListener(this);
        }
    }
}
