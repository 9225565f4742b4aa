/*
 * Fills location_view rows from LocationModel entries, reading their locationName,
 * locationCategory and distanceFromMe fields directly. Each getView call inflates a new row and
 * indexes the constructor's list, which the ArrayAdapter superclass also counts.
 */
package al.eng.adapters;

import al.eng.model.LocationModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wineoox.R;

import java.util.ArrayList;

public class LocationOfWineAdapter extends ArrayAdapter<LocationModel> {

    ArrayList<LocationModel> items;
    Context ctx;

    public LocationOfWineAdapter(Context context, int resource, ArrayList<LocationModel> items) {
        super(context, resource, items);
        this.items = items;
        this.ctx = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) ctx.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.location_view, null);
        TextView locationName = (TextView) v.findViewById(R.id.tv_location_name);
        locationName.setText(items.get(position).locationName);
        TextView locationCategory = (TextView) v.findViewById(R.id.tv_location_category);
        locationCategory.setText(items.get(position).locationCategory);
        TextView distanceFromMe = (TextView) v.findViewById(R.id.tv_distance_from_me);
        // The distance is shown exactly as string concatenation renders it, with no unit or
        // rounding; a value of 1.5 shows as "1.5".
        distanceFromMe.setText("" + items.get(position).distanceFromMe);

        return v;
    }
}
