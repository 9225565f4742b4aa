/*
 * Binds ModelVintageComparision entries into item_vintage rows, one row per vintage. For each
 * position getView inflates a fresh row and writes the year, the price with a euro sign appended,
 * the rating percentage and the number of ratings, each turned into text by string concatenation.
 * The list passed to the constructor is the one indexed by position, and the ArrayAdapter
 * superclass also uses it for the count.
 */
package al.eng.adapters;

import al.eng.model.ModelVintageComparision;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wineoox.R;

import java.util.ArrayList;

public class AdapterVintageComparision extends ArrayAdapter<ModelVintageComparision>
{
	ModelVintageComparision item;
	ArrayList<ModelVintageComparision> items;
	Activity act;
	public AdapterVintageComparision(Activity actParent, int resource,
			ArrayList<ModelVintageComparision> items) 
	{
		super(actParent, resource, items);
		this.items = items;
		act = actParent;
	}
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
		LayoutInflater vi = (LayoutInflater)act.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.item_vintage, null);
		item = items.get(position);
			 TextView tvVintageYear = (TextView)v.findViewById(R.id.tv_vintage_year);
			 TextView tvPrice = (TextView)v.findViewById(R.id.tv_price);
			 TextView tvRatingPercentage = (TextView)v.findViewById(R.id.tv_ratings_percentage_wines);
			 TextView tvRatingsNr = (TextView)v.findViewById(R.id.tv_ratings_nr_wines);
		         
		 tvVintageYear.setText(""+item.getYear());
		 // The euro sign is appended as a literal, so the text is the price's plain string form
		 // followed by €, with no locale formatting.
		 tvPrice.setText(item.getVintagePrice()+"€");			
		 tvRatingPercentage.setText(item.getRatingPerc()+"");
		 tvRatingsNr.setText(item.getRatingNr()+"");
    	
    	return v;
    }

}
