package al.eng.fragments;

import al.eng.interfaces.ScrollTabHolder;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the producer screen's tabs. The host activity is set as mScrollTabHolder, so each tab can
 * report its list scrolls to the shared header.
 */
public abstract class ProducerTabHolderFragment extends BaseFragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(RecyclerView recyclerView, int pagePosition) {
    }
}
