/*
 * Builds its rows in code from a list of FilterItemModel objects and keeps them in step with that
 * list in both directions. A header click toggles visibility of every child after the header, and
 * new rows take the current expanded state, so rebuilding the list keeps the section open or
 * closed. getSelectedItems reads the models rather than the views, so it reflects every check made
 * since the last setExpandableItems.
 */
package al.eng.utils.expandableview;

import al.eng.model.FilterItemModel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A header that shows or hides a list of checkable rows. Each row is bound to a FilterItemModel:
 * it starts checked from filterBoolean, and checking it writes filterBoolean back. The header is
 * child 0 and the rows follow it as children 1..n.
 */
public class ExpandableLayout extends LinearLayout {

    private final TextView header;
    /**
     * Starts false, so rows stay hidden until the header is clicked or show is called.
     */
    private boolean expanded;
    private final int padding;
    private int rowDrawableId;
    private ArrayList<FilterItemModel> items = new ArrayList<>();

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12dp in pixels; at density 2.0 this is 24px, and rows use half of it (12px) vertically.
        padding = (int) (12 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setPadding(padding, padding, padding, padding);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        setExpanded(true);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Starts at 1 so the header itself is never hidden.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    public void setHeaderText(int resId) {
        header.setText(resId);
    }

    /**
     * Sets the icon drawn at the start of each row.
     */
    public void setRowDrawableID(int resId) {
        // Stored so rows created later by setExpandableItems get the same icon.
        rowDrawableId = resId;
        for (int i = 1; i < getChildCount(); i++) {
            ((CheckBox) getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(rowDrawableId, 0, 0, 0);
        }
    }

    public void setExpandableItems(ArrayList<FilterItemModel> expandableItems) {
        // The list is kept, not copied, so row listeners update the caller's own models.
        items = expandableItems;
        // Drops the old rows but keeps the header; with only the header present the count is 0 and
        // nothing is removed.
        removeViews(1, getChildCount() - 1);
        for (final FilterItemModel item : items) {
            CheckBox row = new CheckBox(getContext());
            row.setText(item.getFilterName());
            row.setChecked(item.isFilterBoolean());
            row.setCompoundDrawablesWithIntrinsicBounds(rowDrawableId, 0, 0, 0);
            row.setCompoundDrawablePadding(padding);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setFilterBoolean(isChecked);
                }
            });
            // Matches the section's current state so a rebuilt list does not flash open.
            row.setVisibility(expanded ? VISIBLE : GONE);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public ArrayList<FilterItemModel> getSelectedItems() {
        ArrayList<FilterItemModel> selected = new ArrayList<>();
        for (FilterItemModel item : items) {
            // Models come back in list order; an empty or unchecked list gives an empty result.
            if (item.isFilterBoolean()) {
                selected.add(item);
            }
        }
        return selected;
    }
}
