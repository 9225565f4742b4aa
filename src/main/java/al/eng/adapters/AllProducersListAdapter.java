/*
 * Drives a RecyclerView of producers, where each row shows the winery name, the wine count, the
 * average rating as text and as stars, and the winery image. onCreateViewHolder inflates
 * all_producers_list_item and hands the current click listener to the new holder. onBindViewHolder
 * then fills that holder from the ProducerModel at its position, with LoadImageUtil putting the
 * image into its view. The item count follows the size of the producer list passed to the
 * constructor.
 */
package al.eng.adapters;

import al.eng.adapters.viewholder.AllProducerViewHolder;
import al.eng.interfaces.OnClickRecycleView;
import al.eng.model.ProducerModel;
import al.eng.utils.LoadImageUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wineoox.R;

import java.util.LinkedList;

public class AllProducersListAdapter extends RecyclerView.Adapter<AllProducerViewHolder> {

    public static SparseArray<Bitmap> photoCache = new SparseArray<Bitmap>(1);
    private OnClickRecycleView mOnClickRecycleView;
    // List of the producers shown
    private LinkedList<ProducerModel> items;
    private Activity act;
    /**
     * Created once with the activity and reused for every row's image load.
     */
    private LoadImageUtil mLoadImageUtil;



    // Constructor of the class
    public AllProducersListAdapter(LinkedList<ProducerModel> producerList, Activity act) {
        items = producerList;
        this.act = act;
        mLoadImageUtil = new LoadImageUtil(act);
    }

    // get the size of the list
    @Override
    public int getItemCount() {
        return items.size();
    }

    // specify the row layout file and click for each row
    @Override
    public AllProducerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.all_producers_list_item, parent, false);
        AllProducerViewHolder vh = new AllProducerViewHolder(rowView);
        // The listener is copied into the holder when the holder is created, so
        // setOnClickRecycleView must be called before the RecyclerView creates holders; holders
        // made earlier keep the listener they were given.
        vh.setOnClickRecycleView(mOnClickRecycleView);
        // Return the View Holder
        return vh;
    }

    // load data in each row element
    @Override
    public void onBindViewHolder(AllProducerViewHolder holder, int position) {
        ProducerModel currentProducer = items.get(position);

        holder.txtProducerName.setText(currentProducer.getWineryName());

        // Rows are recycled, so both branches set the visibility of the count and its label. A
        // count of 0 hides both, and a count of 5 shows "5" with the label.
        if (currentProducer.getNrWines() > 0) {
            holder.txtNrWines.setText("" + currentProducer.getNrWines());
            holder.txtNrWines.setVisibility(View.VISIBLE);
            holder.txtWinesStatic.setVisibility(View.VISIBLE);
        }else {
            holder.txtNrWines.setVisibility(View.GONE);
            holder.txtWinesStatic.setVisibility(View.GONE);
        }

        holder.txtRatingAverage.setText("" + currentProducer.getAverageRating());

        // The stars show the average, like the text beside them.
        holder.userRate.setRating((float) currentProducer.getAverageRating());

        mLoadImageUtil.loadBitmapToImageView(holder.producerImg, currentProducer.getWineryImage(), null);
    }

    public OnClickRecycleView getOnClickRecycleView() {
        return mOnClickRecycleView;
    }

    public void setOnClickRecycleView(OnClickRecycleView mOnClickRecycleView) {
        this.mOnClickRecycleView = mOnClickRecycleView;
    }
}
