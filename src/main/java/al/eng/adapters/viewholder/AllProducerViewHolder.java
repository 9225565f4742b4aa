/*
 * Holds the views of one producer row in a list and forwards taps on the whole row to a click
 * listener. The constructor looks up each child view once by id, so binding code can write
 * straight to the public fields. The listener is supplied after construction through the setter.
 * Until then, taps are ignored.
 */
package al.eng.adapters.viewholder;

import al.eng.interfaces.OnClickRecycleView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wineoox.R;

import it.dex.movingimageviewlib.DexMovingImageView;

public class AllProducerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView txtProducerName, txtRatingAverage, txtNrWines, txtWinesStatic;
    public RatingBar userRate;
    public DexMovingImageView producerImg;


    /**
     * Null until setOnClickRecycleView is called. Can be replaced at any time, so a recycled
     * holder reports to whichever listener was set last.
     */
    public OnClickRecycleView mOnClickRecycleView;

    public void setOnClickRecycleView(OnClickRecycleView mOnClickRecycleView) {
        this.mOnClickRecycleView = mOnClickRecycleView;
    }

    public AllProducerViewHolder(View rowView) {
        super(rowView);

        producerImg = (DexMovingImageView) rowView.findViewById(R.id.imgv_cover_photo_item_all_producers_fragment);
        txtProducerName = (TextView) rowView.findViewById(R.id.txt_producer_name_item_all_producers_fragment);
        txtRatingAverage = (TextView) rowView.findViewById(R.id.txt_rating_avg_item_all_producers_fragment);
        userRate = (RatingBar) rowView.findViewById(R.id.rate_producer_item_all_producers_fragment);
        txtNrWines = (TextView) rowView.findViewById(R.id.txt_nr_wines_item_all_producers_fragment);
        txtWinesStatic = (TextView) rowView.findViewById(R.id.txt_wines_item_all_producers_fragment);

        rowView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    if(mOnClickRecycleView != null){
        // Sends the tapped row view and this holder's position, so one listener can serve every
        // row.
        mOnClickRecycleView.onClickItem(v, getPosition());
       }
    }
}
