/*
 * Shows a producer's wines in a RecyclerView whose position 0 is an empty header row, with its top
 * padding setting the space above the wines. The constructor inserts a header model at the front
 * of the caller's list, so that list is changed and each wine sits one index later.
 * getItemViewType sends position 0 to the header layout and every other position to the wine
 * layout. Wine rows report clicks back to this adapter, which opens the wine profile for the
 * clicked row.
 */
package al.eng.adapters;

import al.eng.adapters.viewholder.ProducerHeaderViewHolder;
import al.eng.adapters.viewholder.ProducerWineViewHolder;
import al.eng.interfaces.OnClickRecycleView;
import al.eng.model.ProducerWineModel;
import al.eng.wineoox.aktiviti.ActivityWineProfile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wineoox.R;

import java.util.LinkedList;

public class ProducerWineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnClickRecycleView {

    private LinkedList<ProducerWineModel> wineList;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * addFirst mutates the list passed in: a list of 3 wines becomes 4 entries, with the wines at
     * 1..3. The adapter keeps that same list reference.
     */
    public ProducerWineAdapter(LinkedList<ProducerWineModel> wineList) {
        addItemHeader(0,wineList);
        this.wineList = wineList;
    }

    /**
     * viewType comes from getItemViewType, so only the two constants arrive normally; any other
     * value throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder vh;
            if (viewType == TYPE_HEADER) {
                View rowViewH = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.producer_detail_header, viewGroup, false);
                vh = new ProducerHeaderViewHolder(rowViewH);
            } else if (viewType == TYPE_ITEM) {
                View rowView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.producer_wine_item, viewGroup, false);
                ProducerWineViewHolder vhI = new ProducerWineViewHolder(rowView);
                // The adapter itself receives the row clicks through onClickItem.
                vhI.setOnClickRecycleView(this);
                vh = vhI;
            }else {
                throw new RuntimeException("there is no type that matches the type "+viewType+" + make sure your using types correctly");
            }
            return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ProducerHeaderViewHolder){
            ProducerHeaderViewHolder holderH = (ProducerHeaderViewHolder) holder;
            // Only position 0 is a header. After changeHeaderHeight(240), this row gets a top
            // padding of 240 pixels.
            holderH.mRelativeLayout.setPadding(0, wineList.get(position).getmHeaderHeight(), 0, 0);
        }else if(holder instanceof  ProducerWineViewHolder){
            ProducerWineViewHolder holderI = (ProducerWineViewHolder) holder;
            holderI.wineName.setText(wineList.get(position).getWineName());
            // String concatenation turns the numeric rating into text for the label.
            holderI.wineRating.setText(""+wineList.get(position).getWineRating());
            holderI.wineRatingBar.setRating(wineList.get(position).getWineRating());
            // A wine with 37 ratings shows "(37)".
            holderI.wineNrRating.setText("("+wineList.get(position).getWineNrRatings()+")");

            holderI.grapeType.setText(wineList.get(position).getGrapeType());
            // Without a type, the text and left drawable are cleared, so a recycled row does not
            // keep the previous wine's type.
            if( wineList.get(position).getWineType()!=null){
                holderI.wineType.setText( wineList.get(position).getWineType());
                holderI.wineType.setCompoundDrawablesWithIntrinsicBounds(wineList.get(position).getWineTypeImage(),0, 0, 0);
            }else{
                holderI.wineType.setText("");
                holderI.wineType.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
            }
            holderI.wineYear.setText(wineList.get(position).getWineYear());

        }
    }

    @Override
    public int getItemCount() {
        return wineList.size();
    }

    /**
     * With one header and 3 wines (size 4), position 0 is TYPE_HEADER and positions 1 to 3 are
     * TYPE_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position){
            case 0:
                return TYPE_HEADER;
            default:
                return TYPE_ITEM;
        }
    }

    /**
     * Relies on index 0 holding the header model added by the constructor; notifyItemChanged(0)
     * rebinds just that row.
     */
    public void changeHeaderHeight(int headerHeight){
        wineList.get(0).setmHeaderHeight(headerHeight);
        notifyItemChanged(0);
    }

    public void addItemHeader(int headerHeight,LinkedList<ProducerWineModel> list){
        list.addFirst( new ProducerWineModel(headerHeight));
    }

    @Override
    public void onClickItem(View v, int position) {
        Intent i = new Intent(v.getContext(),ActivityWineProfile.class);
        // The id is stored as a String and parsed to an int for the "wineId" extra; a non-numeric
        // id throws NumberFormatException.
        i.putExtra("wineId",Integer.parseInt(wineList.get(position).getWineId()));
        v.getContext().startActivity(i);

    }
}
