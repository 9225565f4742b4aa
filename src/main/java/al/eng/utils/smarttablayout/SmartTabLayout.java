/*
 * Holds its tab TextViews in one horizontal LinearLayout inside the scroll view and rebuilds them
 * all on each setFilterTabs. A click first restyles every tab through selectTab and then, if a
 * listener is set, reports the tab's position and current text. selectTab also scrolls so the
 * chosen tab sits near the middle.
 */
package al.eng.utils.smarttablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of text tabs. A click selects the tab and hands its text to the listener as the
 * filter parameter.
 */
public class SmartTabLayout extends HorizontalScrollView {

    public interface OnTextItemClickListener {
        void onTextClick(int position, String filterParameter);
    }

    private final LinearLayout tabStrip;
    private OnTextItemClickListener onTextItemClickListener;

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width when there are too few tabs to scroll.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTextItemClickListener(OnTextItemClickListener listener) {
        onTextItemClickListener = listener;
    }

    /**
     * Replaces the tabs with the given texts and selects the first one.
     */
    public void setFilterTabs(String[] tabs) {
        tabStrip.removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.length; i++) {
            // A copy per tab, so each click listener reports its own index.
            final int position = i;
            final TextView tab = new TextView(getContext());
            tab.setText(tabs[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                    if (onTextItemClickListener != null) {
                        onTextItemClickListener.onTextClick(position, tab.getText().toString());
                    }
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // With an empty array there is no child 0, and selectTab skips the scroll because
        // getChildAt returns null.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Centers the tab: with left 400, view width 300 and tab width 100, it scrolls to 400
            // - 100 = 300.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }
}
