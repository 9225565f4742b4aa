/*
 * Holds a producer footer row whose click handler opens a ProducerPostDialog. This happens only
 * when the tapped view has the addReview id and its label equals the addReview string, ignoring
 * case.
 */
package al.eng.adapters.viewholder;

import al.eng.dialogs.ProducerPostDialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wineoox.R;

public class ProducerFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView addReviewTxt;

    public ProducerFooterViewHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void onClick(View v) {

        // Any other label on the same id falls through without action.
        if (v.getId() == R.id.addReview && ((TextView)v).getText().toString().equalsIgnoreCase(v.getResources().getString(R.string.addReview))) {
            new ProducerPostDialog(v.getContext());
        } else if (v.getId() == R.id.addReview) {

        }


    }
}
