/*
 * Binds LocationModel venues into rows built from the item_venue layout, the same row layout that
 * AdapterWhereToFind fills from ModelWinePlace. getView inflates a new row for each call, finds
 * its three text views and fills in the venue name, the check-in count followed by the localized
 * checkins label, and the total wine count.
 */
package al.eng.adapters;

import al.eng.model.LocationModel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wineoox.R;

import java.util.LinkedList;

public class AdapterSetWhereToFind extends ArrayAdapter<LocationModel>
{
	/**
	 * Holds the venue that getView bound last; every call overwrites it.
	 */
	LocationModel item;
	LinkedList<LocationModel> items;
	Activity act;
	public AdapterSetWhereToFind(Activity actParent, int resource,
			LinkedList<LocationModel> items) 
	{
		super(actParent, resource, items);
		this.items = items;
		act = actParent;
	}
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
		LayoutInflater vi = (LayoutInflater)act.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.item_venue, null);
		item = items.get(position);
			 TextView tvVenueName = (TextView)v.findViewById(R.id.tv_venue_name);
			 TextView tvVenueCheckins = (TextView)v.findViewById(R.id.tv_venue_checkins);
			 TextView tvVenueTotWines = (TextView)v.findViewById(R.id.tv_venue_count_wines);
		         
		 tvVenueName.setText(item.getLocationName());
		 // getWineCount() holds the venue's check-in count, shown as in AdapterWhereToFind.
		 tvVenueCheckins.setText(item.getWineCount() + " " + act.getString(R.string.checkins));
		 // Concatenating with an empty string turns the total into text first, because setText
		 // given a bare int would look it up as a string resource id.
		 tvVenueTotWines.setText(item.getTotalWines()+"");
    	
    	return v;
    }

}
