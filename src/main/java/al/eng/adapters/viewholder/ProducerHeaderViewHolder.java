/*
 * Holds the header row of a producer detail list and exposes its container layout, looked up once
 * by id.
 */
package al.eng.adapters.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.wineoox.R;

public class ProducerHeaderViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout mRelativeLayout;

    public ProducerHeaderViewHolder(View itemView) {
        super(itemView);

        mRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.detailHeaderContainer);

    }
}
