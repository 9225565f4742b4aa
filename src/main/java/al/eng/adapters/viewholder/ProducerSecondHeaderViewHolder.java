/*
 * Holds the producer information section of a detail page together with an awards carousel. The
 * constructor looks up the text and image views and builds an AwardsPagerAdapter from the given
 * award images and fragment manager. It sets that adapter on the pager with a depth page
 * transformer and then links the page indicator to the pager. The name, address and expand views
 * all send their clicks here, but only the expand text is passed on to the listener with the
 * holder position.
 */
package al.eng.adapters.viewholder;

import al.eng.adapters.AwardsPagerAdapter;
import al.eng.interfaces.OnClickRecycleView;
import al.eng.utils.CirclePageIndicator;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.wineoox.R;

import java.util.ArrayList;

public class ProducerSecondHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView mapImageView;
    public TextView producerName, producerAddressSitePhone, producerDescr, expandTxt, awardsTxt;
    public ViewPager awardsPager;
    public CirclePageIndicator awardsIndicator;
    /**
     * Created once per holder, so the award pages come from the list that was passed when this
     * holder was built.
     */
    public AwardsPagerAdapter mAwardsPagerAdapter;
    public View dividerAwards;

    public OnClickRecycleView mOnClickRecycleView;

    public ProducerSecondHeaderViewHolder(View itemView, OnClickRecycleView mOnClickRecycleView, ArrayList<String> awardsImages, FragmentManager fragmentManager) {
        super(itemView);

        this.mOnClickRecycleView = mOnClickRecycleView;

        mapImageView = (ImageView) itemView.findViewById(R.id.mapImageView);
        producerName = (TextView) itemView.findViewById(R.id.producerName);
        producerAddressSitePhone = (TextView) itemView.findViewById(R.id.producerAddressSitePhone);
        producerDescr = (TextView) itemView.findViewById(R.id.producerDescr);
        expandTxt = (TextView) itemView.findViewById(R.id.expandTxt);

        awardsPager = (ViewPager) itemView.findViewById(R.id.awardsImages);
        awardsIndicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);

        // Built before the pager and indicator are wired, because both steps below need a pager
        // that already has its adapter.
        mAwardsPagerAdapter = new AwardsPagerAdapter(fragmentManager, awardsImages);
        awardsPager.setAdapter(mAwardsPagerAdapter);
        // The false flag keeps the normal drawing order of pages while the depth transformer
        // animates swipes.
        awardsPager.setPageTransformer(false, new DepthPageTransformer());

        // Called after setAdapter so the indicator is tied to a pager that already holds the award
        // pages.
        awardsIndicator.setViewPager(awardsPager);

        awardsTxt = (TextView) itemView.findViewById(R.id.awardsTxt);
        dividerAwards = itemView.findViewById(R.id.dividerAwards);

        producerName.setOnClickListener(this);
        producerAddressSitePhone.setOnClickListener(this);
        expandTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps on producerName and producerAddressSitePhone also arrive here but match no case, so
        // they do nothing.
        switch (v.getId()) {
            case R.id.expandTxt:
                mOnClickRecycleView.onClickItem(v, getPosition());
                break;
        }
    }
}
