/*
 * Backs a stock search auto-complete list. Typing runs the filter, which fetches matching
 * StockNameData entries from the web off the UI thread; publishResults swaps them into resultList
 * and notifies the view. getView then fills each row's ID and name text from that list, and
 * getCount, getItem and getStockNameData read the same list, treating null as no results. update
 * lets a caller push a list in directly.
 */
package org.zendeza.stockpricemonitor.autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.entity.StockNameData;

public class SearchStockAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
	/**
	 * Holds the latest matches. The shown code replaces the whole list and never edits it in
	 * place, and it stays null until the first publish or update.
	 */
	private ArrayList<StockNameData> resultList;
	private Context context;
	private LayoutInflater inflator;
		
    public SearchStockAutoCompleteAdapter (Context context, int textViewResourceId) {
    	super(context, textViewResourceId);
    	inflator = LayoutInflater.from(context);
    	this.context = context;
    }
    
    @Override
    public int getCount() {
    	// resultList is replaced when the filter publishes, so the count follows the latest fetch
    	// result.
    	return resultList == null ? 0 : resultList.size();
    }
    
    public void update(ArrayList<StockNameData> resultList) {
    	// A null or empty list is ignored, so the previous matches stay on screen.
    	if (resultList != null && resultList.size() != 0) {
    		this.resultList = resultList;
    		notifyDataSetChanged();
    	}
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
    
    public StockNameData getStockNameData(int position) {
    	// Gives the whole entry for a row, while getItem gives only its code; position must be
    	// below getCount.
    	return resultList == null ? null : resultList.get(position);
    }
    
    @Override
    public String getItem(int position) {
        // Returns the code from getC, the same text shown in tvStockId, not the name.
        return resultList == null ? null : resultList.get(position).getC();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = null;
    	
    	try {
    		// A recycled row goes to the else branch and is rebound there, because its text views
    		// still show the entry it last displayed.
    		view = convertView;
            if (view == null) {
                // Inflate a view from file
            	view = inflator.inflate(R.layout.autocomplete_search2, null);
                
    	    	// Get access to the textview for ID
    	        TextView tvStockId = (TextView) view.findViewById(R.id.tvStockId);
    
    	        // Get access to the textview for name
    	    	TextView tvStockName = (TextView) view.findViewById(R.id.tvStockName);
    	    	
    	        tvStockId.setText(resultList.get(position).getC());
    	        tvStockName.setText(resultList.get(position).getN());
    	    } else {
    	    	// Get access to the textview for ID
    	        TextView tvStockId = (TextView) view.findViewById(R.id.tvStockId);
    
    	        // Get access to the textview for name
    	    	TextView tvStockName = (TextView) view.findViewById(R.id.tvStockName);
    	    		   
    	        tvStockId.setText(resultList.get(position).getC());
    	        tvStockName.setText(resultList.get(position).getN());
    		}
    	} catch (Exception ex) {
    		view = null;
    	}
    	
    	return view;
    }
    
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // This runs on Filter's worker thread, so the blocking web call is allowed here. A
            // null constraint returns results with values null and count 0, which makes
            // publishResults keep the old list but invalidate the view.
            if (constraint != null) {
                ArrayList<StockNameData> fetchedList = StockTwConvertor.getAutoCompleteFromWeb(context, constraint.toString().trim(), 6000);

                // Assign the data to the FilterResults
                filterResults.values = fetchedList;
                filterResults.count = fetchedList.size();
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The fetched list replaces resultList here, on the UI thread that reads it.
            if (results != null && results.values != null) {
                resultList = (ArrayList<StockNameData>) results.values;
            }
            if (results != null && results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };
}
