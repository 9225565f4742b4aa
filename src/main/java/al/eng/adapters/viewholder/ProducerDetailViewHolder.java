/*
 * Holds the views of one user comment row on a producer page and reports taps on the whole row.
 * The listener is given to the constructor and called for each tap with the row view and its
 * position.
 */
package al.eng.adapters.viewholder;

import al.eng.interfaces.OnClickRecycleView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.wineoox.R;

public class ProducerDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
    public RoundedImageView userImg;
    public TextView userName, userComment, postTime;
    public RelativeLayout producerLayout;

    private OnClickRecycleView mOnClickRecycleView;

    public ProducerDetailViewHolder(View itemView,OnClickRecycleView mOnClickRecycleView) {
        super(itemView);
        this.mOnClickRecycleView = mOnClickRecycleView;

        producerLayout = (RelativeLayout) itemView.findViewById(R.id.producerLayout);
        userImg = (RoundedImageView) itemView.findViewById(R.id.userImg);
        userName = (TextView) itemView.findViewById(R.id.userName);
        userComment = (TextView) itemView.findViewById(R.id.userComment);
        postTime = (TextView) itemView.findViewById(R.id.postTime);

        // Runs after the constructor stores the listener, so a tap can never arrive before a
        // listener has been assigned.
        setupOnClickListeners();
    }

    private void setupOnClickListeners() {
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    // The position lets the listener find which comment was tapped among the rows the adapter
    // shows.
    mOnClickRecycleView.onClickItem(v, getPosition());
    }
}
