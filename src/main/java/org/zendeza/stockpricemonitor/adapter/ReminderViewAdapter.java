/*
 * Adapts an in-memory list of StockReminder objects to stock_item rows. getView reuses or inflates
 * a row and writes the name, id and condition. It picks a text size from the name's length. It
 * then colours the price, change and percent fields by the sign of the price change: red for a
 * rise, black for none and dark green for a fall. setDataStore only swaps the list reference, so
 * the caller must trigger any redraw itself.
 */
package org.zendeza.stockpricemonitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.entity.StockReminder;

public class ReminderViewAdapter extends BaseAdapter {
	/**
	 * Shared with the caller by reference. getCount treats null as empty, but getItem and getView
	 * index it directly and need it to be non-null.
	 */
	private ArrayList<StockReminder> stocks;
	private LayoutInflater inflator;
	private Context context;

	public ReminderViewAdapter(Context context, ArrayList<StockReminder> stockReminders) {
		super();
		this.context = context;
		inflator = LayoutInflater.from(context);
		this.stocks = stockReminders;
	}
	
	public void setDataStore(ArrayList<StockReminder> s) {
		stocks = s;
	}

	public int getCount() {
		return stocks == null ? 0 : stocks.size();
	}

	public Object getItem(int position) {
		return stocks.get(position);
	}

	public long getItemId(int position) {
		// Every row reports the same id.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.stock_item, null);
		}
		StockReminder stockReminder = stocks.get(position);

		TextView tvItemStockName = (TextView) convertView
				.findViewById(R.id.tvItemStockName);
		TextView tvItemStockId = (TextView) convertView.findViewById(R.id.tvItemStockId);
		TextView tvItemCondition = (TextView) convertView.findViewById(R.id.tvItemCondition); 
		TextView tvItemCost = (TextView) convertView.findViewById(R.id.tvItemCost); 
		TextView tvItemStockCurrentPrice = (TextView) convertView
				.findViewById(R.id.tvItemStockCurrentPrice);
		TextView tvItemStockCurrentVary = (TextView) convertView
				.findViewById(R.id.tvItemStockCurrentVary);
		TextView tvItemStockQuoteTime = (TextView) convertView
				.findViewById(R.id.tvItemStockQuoteTime);
		TextView tvItemStockRemindStates =  (TextView) convertView
				.findViewById(R.id.tvItemStockRemindStates);

		tvItemStockName.setText(stockReminder.getStockName());
		tvItemStockId.setText(stockReminder.getStockId());
		tvItemCondition.setText(stockReminder.getCondition());
		// Names of eight or more characters drop to the small text appearance, while shorter,
		// empty or null names use medium. A style is set in every branch, so a recycled row never
		// keeps the previous row's size.
		if (!Utils.isEmpty(stockReminder.getStockName())){
			if (stockReminder.getStockName().length() >= 8)
				tvItemStockName.setTextAppearance(context,
						android.R.style.TextAppearance_Small);
			else
				tvItemStockName.setTextAppearance(context,
						android.R.style.TextAppearance_Medium);
		}
		else
			tvItemStockName.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);
		
		// The reminder state label is one fixed string for every row.
		tvItemStockRemindStates.setText("達到條件後提醒");
		
		// Two fixed decimals, so a change of 1.5 shows as 1.50.
		DecimalFormat myformat = new DecimalFormat("0.00");
		
		// Set cost price message
		tvItemCost.setText(stockReminder.getStockCost() + "(+0.0)");
				
		
		// Set current price message
		
		tvItemStockCurrentPrice.setText(stockReminder.getCurrentPrice().toString());

		
		// The view named for the quote time actually shows the percentage change. For example, a
		// change of 1.5 with a percent of 2.5 renders as the triangle prefix plus 1.50, and as
		// +2.50%.
		if (stockReminder.getCurrentPriceVary() > 0.0) {
			tvItemStockCurrentPrice.setTextColor(Color.RED);
			tvItemStockCurrentVary.setTextColor(Color.RED);
			tvItemStockQuoteTime.setTextColor(Color.RED);
			tvItemStockCurrentVary.setText("△" + myformat.format(stockReminder.getCurrentPriceVary()));
			tvItemStockQuoteTime.setText("+" + myformat.format(stockReminder.getStockVaryInPercent()) +"%");
		}
		
		else if (stockReminder.getCurrentPriceVary() == 0.00){
			// Only an exact zero lands here; it shows the plain formatted change and a literal 0%.
			tvItemStockCurrentPrice.setTextColor(Color.BLACK);
			tvItemStockCurrentVary.setTextColor(Color.BLACK);
			tvItemStockQuoteTime.setTextColor(Color.BLACK);
			tvItemStockCurrentVary.setText(myformat.format(stockReminder.getCurrentPriceVary()));
			tvItemStockQuoteTime.setText("0%");
		}
		else {
			// Every negative change lands here, and a minus sign is put in front of the formatted
			// percent.
			tvItemStockCurrentPrice.setTextColor(context.getResources().getColor(R.color.darkGreen));
			tvItemStockCurrentVary.setTextColor(context.getResources().getColor(R.color.darkGreen));
			tvItemStockQuoteTime.setTextColor(context.getResources().getColor(R.color.darkGreen));
			tvItemStockCurrentVary.setText("▽" + myformat.format(stockReminder.getCurrentPriceVary()));	
			tvItemStockQuoteTime.setText("-" + myformat.format(stockReminder.getStockVaryInPercent()) +"%");
		}
		// These three colours do not depend on the change and are applied on every bind.
		tvItemCondition.setTextColor(context.getResources().getColor(R.color.lightBlue));
		tvItemStockRemindStates.setTextColor(context.getResources().getColor(R.color.lightGrey3));
		tvItemCost.setTextColor(context.getResources().getColor(R.color.darkBrown));
		return convertView;
	}

}
