/*
 * A click callback for a list item that passes the clicked view and its position.
 */
package al.eng.interfaces;

import android.view.View;

public interface OnClickRecycleView {

    void onClickItem(View v, int position);
}
