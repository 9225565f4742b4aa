/*
 * Holds the views of one timeline post: wine image, wine name, author, time, rating, comment, and
 * like, comment and buy actions. Six of these views register the holder as their click listener.
 * Each tap passes the tapped view and the adapter position to the listener given to the
 * constructor, so the listener tells the actions apart by view id.
 */
package al.eng.adapters.viewholder;

import al.eng.interfaces.OnClickRecycleView;
import al.eng.utils.RoundedImageView;
import al.eng.utils.SquareImageView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wineoox.R;

import it.dex.movingimageviewlib.DexMovingImageView;

public class TimeLineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Same type as the imported DexMovingImageView, written with its full name.
     */
    public it.dex.movingimageviewlib.DexMovingImageView wineImg;
    public TextView wineryWineName, userNameDescr, likeBtn, postTime, likeTxt, ratingTxt, commentBtn, commentDescr, buyBtn;
    public RatingBar userRate;
    public RoundedImageView userImg;
    public SquareImageView wineBackground;
    public ProgressBar wineImageProgressBar;
    private OnClickRecycleView mOnClickRecycleView;

    public TimeLineViewHolder(View rowView, OnClickRecycleView mOnClickRecycleView) {
        super(rowView);
        this.mOnClickRecycleView = mOnClickRecycleView;

        wineImg = (DexMovingImageView) rowView.findViewById(R.id.wineImg);
        wineryWineName = (TextView) rowView.findViewById(R.id.wineryWineName);
        userImg = (RoundedImageView) rowView.findViewById(R.id.userImg);
        userNameDescr = (TextView) rowView.findViewById(R.id.userNameDescr);
        postTime = (TextView) rowView.findViewById(R.id.postTime);
        ratingTxt = (TextView) rowView.findViewById(R.id.ratingTxt);
        commentDescr = (TextView) rowView.findViewById(R.id.commentDescr);
        userRate = (RatingBar) rowView.findViewById(R.id.userRate);
        likeTxt = (TextView) rowView.findViewById(R.id.likeTxt);
        likeBtn = (TextView) rowView.findViewById(R.id.likeBtn);
        commentBtn = (TextView) rowView.findViewById(R.id.commentBtn);
        buyBtn = (TextView) rowView.findViewById(R.id.buyBtn);
        wineImageProgressBar = (ProgressBar) rowView.findViewById(R.id.wineImageProgressBar);

        // Must run after the lookups, because it calls setOnClickListener on the fields those
        // lookups fill.
        setupOnClickListeners();
    }

    private void setupOnClickListeners() {
        wineImg.setOnClickListener(this);
        userImg.setOnClickListener(this);
        userNameDescr.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The row position comes from the adapter at tap time. It can be NO_POSITION (-1) while a
        // data change is still pending layout.
        mOnClickRecycleView.onClickItem(v, getAdapterPosition());
    }

}
