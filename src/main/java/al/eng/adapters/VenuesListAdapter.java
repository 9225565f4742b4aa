/*
 * Shows LocationModel venues in a list that uses the map_item_preview row layout. Each new row's
 * child views are looked up once and kept in a ViewHolder stored as the row's tag, and every
 * getView call refills name, category, distance, open hours, wine count and rating from the item
 * at that position. The same items list is passed to ArrayAdapter, so the adapter's count and this
 * method read the same data.
 */
package al.eng.adapters;

import al.eng.model.LocationModel;
import al.eng.utils.Functions;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wineoox.R;

import java.text.DecimalFormat;
import java.util.LinkedList;

public class VenuesListAdapter extends ArrayAdapter<LocationModel> {
    Context context;
    LinkedList<LocationModel> items;
	/**
	 * Scratch text, overwritten on every getView call before it is shown.
	 */
	String distance;

	String location;

    public VenuesListAdapter(Context context, int resourceId,
                           LinkedList<LocationModel> items) {
        super(context, resourceId, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // Reuse existing row views
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the row's root layout parameters from XML are not resolved
            // against the list.
            row = inflater.inflate(R.layout.map_item_preview, null);

            // Cache views in the tag for reuse later
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.txtVenueName = (TextView) row.findViewById(R.id.venue_name);
            viewHolder.txtVenueType = (TextView) row.findViewById(R.id.txt_type_venue);
            viewHolder.txtDistanceFromMeVenue = (TextView) row.findViewById(R.id.txt_distance_venue);
	        viewHolder.txtNrWinesVenue = (TextView) row.findViewById(R.id.txt_wine_nr_venue);
            viewHolder.ratingBarVenue = (RatingBar) row.findViewById(R.id.rating_bar_venue);
            viewHolder.txtVenueRating = (TextView) row.findViewById(R.id.venue_rating);
	        viewHolder.txtWineNrRatingVenue = (TextView) row.findViewById(R.id.txt_wine_nr_rating_venue);
	        viewHolder.txtWorkTime = (TextView) row.findViewById(R.id.txt_work_time_venue);

            row.setTag(viewHolder);
        }

        // Every row has a ViewHolder tag at this point, either set just above or carried by the
        // recycled row.
        ViewHolder holder = (ViewHolder) row.getTag();

	    holder.txtNrWinesVenue.setText(items.get(position).getTotalWines()+"");

        holder.txtVenueName.setText(items.get(position).getLocationName());
        // The bold font is created from assets again on every bind.
        Functions.setFontForAllViewsInHierarchy(holder.txtVenueName, Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold.ttf"));

        if(items.get(position).getLocationCategory()!=null){
            holder.txtVenueType.setText(items.get(position).getLocationCategory());
        }

	    if(items.get(position).getDistanceFromMe()>0){
		    // The "####" pattern has no fraction digits or grouping, so the distance is rounded to
		    // a whole number; 1234.6 becomes "1235 m  " with two trailing spaces, and a distance
		    // of zero or less gives an empty string.
		    DecimalFormat df=new DecimalFormat("####");
		    distance=df.format(items.get(position).getDistanceFromMe())+" m  ";
	    } else{
		    distance="";
	    }

        holder.txtDistanceFromMeVenue.setText(distance);
	    holder.txtWorkTime.setText(items.get(position).getOpenHours());
        // The stars show the rating, and the text beside them shows it in full.
        holder.ratingBarVenue.setRating((float) items.get(position).getRating());
        holder.txtVenueRating.setText(items.get(position).getRating()+"");

        return row;
    }

    /**
     * Being static, the holder keeps no reference to the adapter and only holds the row's child
     * views.
     */
    static class ViewHolder {
	    public TextView txtVenueName;

	    public TextView txtVenueType;
	    public TextView txtNrWinesVenue;
	    public TextView txtDistanceFromMeVenue;

	    public TextView txtWineNrRatingVenue;

        public RatingBar ratingBarVenue;
        public TextView txtVenueRating;

	    public TextView txtWorkTime;
    }
}
