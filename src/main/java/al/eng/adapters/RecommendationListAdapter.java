/*
 * Fills a ListView of recommended wines with the view-holder pattern: each row is inflated once,
 * its child views are cached in a tag, and reused rows are only rebound. Each row shows the wine
 * name parsed from HTML, the winery, the year, a 1-based rank and an up or down trend arrow.
 */
package al.eng.adapters;

import al.eng.model.WineModel;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wineoox.R;

import java.util.LinkedList;

public class RecommendationListAdapter extends ArrayAdapter<WineModel> {
    LinkedList<WineModel> items;
    Context context;

    /**
     * items is the same list handed to the base class, so getView reads the entries that getCount
     * counts.
     */
    public RecommendationListAdapter(Context context, int resource, LinkedList<WineModel> items) {
        super(context, resource, items);
        this.items = items;
        this.context= context;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null parent means layout parameters from the row's root are not applied.
            rowView = inflater.inflate(R.layout.wine_item_preview, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.wineName = (TextView) rowView.findViewById(R.id.preview_wine_name);
            viewHolder.wineryName = (TextView) rowView.findViewById(R.id.preview_winery_name);
            viewHolder.year = (TextView) rowView.findViewById(R.id.preview_year);
            viewHolder.winePosition = (TextView) rowView
                    .findViewById(R.id.txt_number_of_wine_classification);
            viewHolder.imgvWineTrend = (ImageView) rowView.findViewById(R.id.imgv_wine_trend);

            rowView.setTag(viewHolder);
        }

        // Any convertView was inflated by this method earlier, so its tag already holds a
        // ViewHolder.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Html.fromHtml turns markup or entities in the name into styled text.
        holder.wineName.setText( new SpannableString(Html.fromHtml(items.get(position).getNameOfWine())));

        // Blank fallbacks matter because a recycled row would otherwise keep the previous wine's
        // winery.
        if( items.get(position).getWinery() != null) {
            holder.wineryName.setText( items.get(position).getWinery());
        } else {
            holder.wineryName.setText("");
        }

        // A year of zero or less is treated as unknown and shown blank.
        if( items.get(position).getYear() > 0) {
            holder.year.setText("" + items.get(position).getYear());
        } else {
            holder.year.setText("");
        }
        // The rank comes from list position: position 0 shows "1.", position 9 shows "10.".
        holder.winePosition.setText("" + (position + 1) + ".");
        // A false trend shows the red down arrow, so every row shows one of the two arrows.
        if (items.get(position).isWineRecommanditionTrendUp()) {
            holder.imgvWineTrend.setImageResource(R.drawable.green_arrow_up);
        } else {
            holder.imgvWineTrend.setImageResource(R.drawable.red_arrow_down);
        }

        return rowView;
    }

    class ViewHolder {
        public TextView wineName;
        public TextView wineryName;
        public TextView year;
        public TextView winePosition;
        public ImageView imgvWineTrend;
    }
}
