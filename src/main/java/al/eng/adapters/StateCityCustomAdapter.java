/*
 * Spinner adapter over a list of strings that uses one layout for the closed spinner and another
 * for the rows of the open drop-down. Both methods inflate a new row on every call rather than
 * reusing convertView, then set the string at that position into the row's text view.
 */
package al.eng.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wineoox.R;

import java.util.ArrayList;

public class StateCityCustomAdapter extends ArrayAdapter<String> {
    private final Context context;
    private ArrayList<String> items;

    /**
     * items is the same list given to the base class, so the positions the spinner asks for are
     * valid indexes into it.
     */
    public StateCityCustomAdapter(Context context, int resource, ArrayList<String> values) {
        super(context, resource,values);
        this.context = context;
        this.items = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is where you set what it looks like when the user selects the spinner.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the spinner adds the returned view itself.
        View rowView = inflater.inflate(R.layout.item_spinner_shtete_not_clicked, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.emer_shteti_not_clicked);
        textView.setText(items.get(position));

        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // This is where you set the list item in the dropdown.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The drop-down rows use their own layout and text view id, separate from the closed
        // view's.
        View rowView = inflater.inflate(R.layout.item_spinner_shtete_clicked, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.emer_shteti);
        textView.setText(items.get(position));

        return rowView;
    }
}
