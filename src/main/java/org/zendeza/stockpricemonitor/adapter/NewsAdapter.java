/*
 * Feeds a list view with news items: the caller hands over a list through setData, and getView
 * fills each recycled or newly inflated news_item row with the item's title, description and a
 * reformatted publish time. The publish time comes in as English weekday, day, month and year
 * text. One formatter parses it, the time is moved forward eight hours, and a second formatter
 * prints it in numeric form. Text that fails to parse is shown as it arrived.
 */
package org.zendeza.stockpricemonitor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.entity.YahooNewsData;

public class NewsAdapter extends BaseAdapter {
	private LayoutInflater myInflater;
	/**
	 * Held by reference and not copied; it stays null until setData is called, and every accessor
	 * treats null as an empty list.
	 */
	private List<YahooNewsData> newsItems;
	
	/**
	 * Parses the incoming publish date. The trailing GMT is matched only as literal text, so the
	 * parsed time is read in the device's default time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("E, d MMM yyyy k:m:s 'GMT'", Locale.ENGLISH);

	/**
	 * Output pattern; k prints hours from 1 to 24, and the double space is kept as written.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf_new = new SimpleDateFormat("yyyy/MM/dd  k:mm");
	
	public NewsAdapter(Context c) {
		myInflater = LayoutInflater.from(c);
	}
	
	public void setData(List<YahooNewsData> news) {
		newsItems = news;
	}
	
	public int getCount() {
		return newsItems == null ? 0 : newsItems.size();
	}

	public Object getItem(int position) {
		return newsItems == null ? null : newsItems.get(position);
	}

	public YahooNewsData getYahooNewsDataItem(int position) {
		return newsItems == null ? null : newsItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Null or empty input gives an empty string. Otherwise a time such as 14:05:09 is parsed,
	 * gains eight hours through Calendar, and prints as 22:05 after the year/month/day part; the
	 * date rolls over when the addition passes midnight.
	 */
	private String formatYahooDateTime(String originalDateTime) {
		String formattedDate = originalDateTime;
		if(Utils.isEmpty(originalDateTime)) {
			formattedDate = "";
		}
		else {
			try {
				Date d = sdf.parse(originalDateTime);
				
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(d);
				calendar.add(Calendar.HOUR, 8);
				
				Date new_d = calendar.getTime();
				formattedDate = sdf_new.format(new_d);
				
			} catch (ParseException e) {
				// unparseable dates are shown as received
			}	
		}
		return formattedDate;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			// Inflated without a parent, so the layout's root parameters are not resolved against
			// the list.
			view = myInflater.inflate(R.layout.news_item, null);
			}

		// Views are looked up and line limits reapplied on every call. Titles are held at exactly
		// two lines, while descriptions may use fewer.
		TextView tvNewsDate = (TextView) view.findViewById(R.id.tvNewsDate);
		TextView tvNewsTitle = (TextView) view.findViewById(R.id.tvNewsTitle);
		TextView tvNewsDescription = (TextView) view.findViewById(R.id.tvNewsDescription);

		tvNewsTitle.setMinLines(2);
		tvNewsTitle.setMaxLines(2);
		tvNewsDescription.setMaxLines(2);

		tvNewsTitle.setEllipsize(TextUtils.TruncateAt.END);
		
		tvNewsDescription.setEllipsize(TextUtils.TruncateAt.END);
		
		// With no data, the row keeps whatever text a recycled view already held.
		if(newsItems !=null ){

			YahooNewsData data = newsItems.get(position);
			tvNewsTitle.setText(data.getTitle());
			tvNewsDescription.setText(data.getDescription());
			tvNewsDate.setText(formatYahooDateTime(data.getPubDate()));		
			
		 }
		
		return view;
	}
}
