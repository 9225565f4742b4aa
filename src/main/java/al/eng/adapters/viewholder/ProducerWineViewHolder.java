/*
 * Holds the views of one wine row on a producer page and forwards taps on the whole row to a
 * listener that is set after construction. While no listener is set, taps are ignored.
 */
package al.eng.adapters.viewholder;

import al.eng.interfaces.OnClickRecycleView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wineoox.R;

public class ProducerWineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView wineName, wineRating, wineNrRating, grapeType, wineType, wineYear;
    public RatingBar wineRatingBar;

    /**
     * Package-private and null until setOnClickRecycleView runs. The null check in onClick depends
     * on that.
     */
    OnClickRecycleView mOnClickRecycleView;

    public void setOnClickRecycleView(OnClickRecycleView mOnClickRecycleView) {
        this.mOnClickRecycleView = mOnClickRecycleView;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickRecycleView != null) {
            // getAdapterPosition gives the row's current place in the adapter, which can be
            // NO_POSITION (-1) while a data change is still waiting for layout.
            mOnClickRecycleView.onClickItem(v, getAdapterPosition());
        }
    }

    public ProducerWineViewHolder(View itemView) {
        super(itemView);
        // Registering the listener before the lookups is harmless, because onClick reads only the
        // listener field and the position.
        itemView.setOnClickListener(this);

        wineName = (TextView) itemView.findViewById(R.id.wineName);
        wineRating = (TextView) itemView.findViewById(R.id.wineRating);
        wineNrRating = (TextView) itemView.findViewById(R.id.txt_wine_nr_rating_venue);
        grapeType = (TextView) itemView.findViewById(R.id.grapeType);
        wineType = (TextView) itemView.findViewById(R.id.wineType);
        wineYear = (TextView) itemView.findViewById(R.id.wineYear);
        wineRatingBar = (RatingBar) itemView.findViewById(R.id.wineRatingBar);

    }
}
