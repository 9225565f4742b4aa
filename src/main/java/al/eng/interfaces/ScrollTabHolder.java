/*
 * Two methods: adjustScroll takes a height, and onScroll takes a RecyclerView and a page position.
 */
package al.eng.interfaces;

import android.support.v7.widget.RecyclerView;

public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight);

    void onScroll(RecyclerView recyclerView, int pagePosition);
}
