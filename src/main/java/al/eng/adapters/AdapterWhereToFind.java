/*
 * Fills item_venue rows from ModelWinePlace entries, showing the venue name, its check-in count
 * followed by the localized checkins label, and its wine count. Each getView call inflates a fresh
 * row and reads the entry at that position from the constructor's list, which the ArrayAdapter
 * superclass also counts.
 */
package al.eng.adapters;

import al.eng.model.ModelWinePlace;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wineoox.R;

import java.util.ArrayList;

public class AdapterWhereToFind extends ArrayAdapter<ModelWinePlace>
{
	ModelWinePlace item;
	ArrayList<ModelWinePlace> items;
	Activity act;
	public AdapterWhereToFind(Activity actParent, int resource,
			ArrayList<ModelWinePlace> items) 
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
		         
		 tvVenueName.setText(item.getVenue());
		 // With a count of 3 and a checkins string of "check-ins", the text becomes "3 check-ins";
		 // the space is added here, not in the resource.
		 tvVenueCheckins.setText(item.getCountCheckins() + " " + act.getString(R.string.checkins));
		 tvVenueTotWines.setText(item.getCountWines()+"");
    	
    	return v;
    }

}
