/*
 * Binds rows of a reminder cursor to stock_item views: newView inflates the layout and bindView
 * fills it column by column. Each bind writes the display name and id, then the reminder condition
 * and its state, then builds a cost label. It then picks one of three price displays: a status
 * placeholder when no usable quote exists, a pre-open price, or the live price with its change
 * from the previous day. The pre-open and live paths append profit against cost through
 * getAppendedCostText, which follows the application-wide cost display setting.
 */
package org.zendeza.stockpricemonitor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import org.zendeza.stockpricemonitor.GlobalApplication;
import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.dbo.ConditionToFullConditionStringConvertor;

public class ReminderViewCursorAdapter extends CursorAdapter {
	private LayoutInflater inflater;
	/**
	 * Built once per adapter and reused to turn the condition columns into a single display
	 * string.
	 */
	private ConditionToFullConditionStringConvertor fullConditionStringConvertor;
	/**
	 * Cast from the context's application, so construction fails with a ClassCastException unless
	 * the application is a GlobalApplication.
	 */
	private GlobalApplication app;
	
	public ReminderViewCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		app = (GlobalApplication) context.getApplicationContext();
		fullConditionStringConvertor = new ConditionToFullConditionStringConvertor(context);
		inflater=(LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
	}
	

	/**
	 * Appends a bracketed profit section to the given buffer and returns that same buffer. With a
	 * cost of 50 and a difference of 5, type 0 appends the money difference, type 1 appends the
	 * percent 5/50*100 = 10, and type 2 appends both, separated by a comma. Any other type leaves
	 * empty brackets. A plus sign is added only when the difference is zero or more, so negative
	 * values carry no added sign.
	 */
	private StringBuffer getAppendedCostText(StringBuffer buffCost, Double currentPriceMinusCost, Double cost) {
		
		buffCost.append(" (");
		
		// show type: 0 = money only, 1 = percent only, 2 = both
			
			if ( (app.get_cost_price_foreground_show_type()== 2) 
					|| (app.get_cost_price_foreground_show_type()== 0)
					
					) {
				buffCost.append((currentPriceMinusCost >= 0 ? "+" : ""));
				buffCost.append(  Utils.formatThisMoney (String.valueOf(currentPriceMinusCost),2));
				
			}
			
			if (app.get_cost_price_foreground_show_type()== 2) {
				buffCost.append(", ");					
			}
			
			if (   (app.get_cost_price_foreground_show_type()== 2)
					|| (app.get_cost_price_foreground_show_type()== 1) ) {
				
				buffCost.append( (currentPriceMinusCost >= 0 ? "+" : ""));
				// The percent divides by cost, so both callers pass this method only a non-zero
				// cost.
				buffCost.append( Utils.formatThisMoney(String.valueOf(currentPriceMinusCost/cost*100),1) + "%");	
			}
			
			
			buffCost.append(")");
			
		
		return buffCost; 
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// Nothing can be bound without both a view and a cursor.
		if ((view == null) || cursor == null)
			return;
		
		
		
		TextView tvItemStockName = (TextView) view.findViewById(R.id.tvItemStockName);
		TextView tvItemStockId = (TextView)  view.findViewById(R.id.tvItemStockId);
		TextView tvItemCondition = (TextView)  view.findViewById(R.id.tvItemCondition);
		TextView tvItemStockRemindStates =  (TextView)  view.findViewById(R.id.tvItemStockRemindStates);		
		TextView tvItemCost = (TextView)  view.findViewById(R.id.tvItemCost);
		TextView tvItemStockCurrentPrice = (TextView)  view.findViewById(R.id.tvItemStockCurrentPrice);
		TextView tvItemStockCurrentVary = (TextView)  view.findViewById(R.id.tvItemStockCurrentVary);
		TextView tvItemStockQuoteTime = (TextView)  view.findViewById(R.id.tvItemStockQuoteTime);

		tvItemStockName.setText(cursor.getString(cursor.getColumnIndex("displayName")));
		// Display names of eight or more characters get small text and all others get medium. The
		// style is set in every branch so that recycled rows are reset.
		if (!Utils.isEmpty(cursor.getString(cursor.getColumnIndex("displayName")))){
			if (cursor.getString(cursor.getColumnIndex("displayName")).length() >= 8)
				tvItemStockName.setTextAppearance(context,
						android.R.style.TextAppearance_Small);
			else
				tvItemStockName.setTextAppearance(context,
						android.R.style.TextAppearance_Medium);
		}
		else
			tvItemStockName.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);

		tvItemStockId.setText(cursor.getString(cursor.getColumnIndex("internalGoodsId")));
		
		boolean boolEnableReminder = false;
		
		// Only a value of exactly 1 counts as enabled. Null or any other number shows the
		// no-reminder texts instead.
		if (cursor.getInt(cursor.getColumnIndex("enable")) == 1) {
			boolEnableReminder = true;
		}
		
		
		if (boolEnableReminder) {
			String condition1 = cursor.getString(cursor.getColumnIndex( "condition1" ));
			String stock_type = cursor.getString(cursor.getColumnIndex( "stock_type" )); 
			String condition2 =  cursor.getString(cursor.getColumnIndex("condition2"));
			Double conditionValue =  cursor.getDouble(cursor.getColumnIndex("conditionValue"));
			
	
			tvItemCondition.setText(fullConditionStringConvertor.getConditionString(stock_type, condition1, conditionValue, condition2)); 
		
			boolean hasNotify = false;
			
			// A row counts as notified only when both the flag and the last notify time are
			// present and non-zero.
			if ( !Utils.isCursorIntNullOrZero(cursor, "hasNotify") && !Utils.isCursorLongNullOrZero(cursor, "lastNotifyTime") ) {
				hasNotify = true;
			}	
			
			
			if (hasNotify) {
				tvItemStockRemindStates.setText(context.getResources().getString(R.string.has_matched_condition_and_notified2));
				tvItemStockRemindStates.setTextColor(context.getResources().getColor(R.color.darkLightRed));
			}
			else {
			
				// remind type: 1 = on reaching the condition, 2 = after a specific time
				int remind_type = 1;
				// Null or zero columns keep the defaults: remind type 1 and no target time.
				long remindMeAfterTimeInt = 0;
				long currentTimeInt = Utils.getCurrentAndroidSystemTimestampInSecs();
				
				if ( !Utils.isCursorIntNullOrZero(cursor, "remind_type") ){
					remind_type = cursor.getInt(cursor.getColumnIndex("remind_type"));
				}
				
				if ( !Utils.isCursorLongNullOrZero(cursor, "remindMeAfterTimeInt") ) {
					remindMeAfterTimeInt = cursor.getLong(cursor.getColumnIndex("remindMeAfterTimeInt"));
				}
				
				// A countdown is shown only for type 2 when the target is still ahead. For
				// example, a target of 1000 and a current value of 400 passes 600 to the date-time
				// formatter. Once the target has passed, the row falls back to the on-reach text.
				if ( remind_type == 2 && remindMeAfterTimeInt != 0 && (currentTimeInt < remindMeAfterTimeInt)) {
					long deductionTimeInt = Math.abs(remindMeAfterTimeInt - currentTimeInt) ;
					tvItemStockRemindStates.setText(context.getResources().getString(R.string.remind_me_after_specific_time, Utils.getSimpleDatetimeStringByTimestamp(context, deductionTimeInt)));
					tvItemStockRemindStates.setTextColor(context.getResources().getColor(R.color.lightGrey3));
					
				}
				else {
					tvItemStockRemindStates.setText(context.getResources().getString(R.string.remind_on_reach_condition));
					tvItemStockRemindStates.setTextColor(context.getResources().getColor(R.color.lightGrey3));
				}
			
			}
		}
		else {
			tvItemCondition.setText(context.getResources().getString(R.string.no_reminder_condition));
			tvItemStockRemindStates.setTextColor(context.getResources().getColor(R.color.lightGrey3));
			tvItemStockRemindStates.setText(context.getResources().getString(R.string.no_reminder_condition_detail));
		}				
		
		
		
		
		
		
		
		
		
		// Stays 0 when the cost column is missing or zero, which later suppresses the profit
		// section.
		Double cost = 0d;
		
		StringBuffer buffCost	 = new StringBuffer();

		buffCost.append(context.getResources().getString(R.string.cost));
		buffCost.append(" ");
		
		// A null or zero cost prints the 'none' string after the cost label.
		if(    (Utils.isCursorDoubleNullOrZero(cursor, "cost")) ) {
			// use default values if cost value is wrong			
			
			buffCost.append(context.getResources().getString(R.string.none));

		}
		else {//cost is perfect
			cost = cursor.getDouble( cursor.getColumnIndex("cost") );
			buffCost.append(String.valueOf(cost));
		}
		
		
		// Null maps to status 0. The branches below treat 0 as waiting, 1 as a failed quote, 2 as
		// a usable quote and 3 as goods not found.
		int lastQuoteStatus = 0;
		
		if (!Utils.isCursorIntNullOrZero(cursor, "lastQuoteStatus")) {
			lastQuoteStatus = cursor.getInt(cursor.getColumnIndex("lastQuoteStatus"));
		}
		
		
		boolean boolLastQuoteFailButAlreadyHasOldQuoteInDb = false;
		
		// A status of 1 can still show prices when both the last price and the previous day's
		// price are stored and non-zero.
		if (lastQuoteStatus == 1 && !Utils.isCursorDoubleNullOrZero(cursor, "lastCurrentPrice") && !Utils.isCursorDoubleNullOrZero(cursor, "lastCurrentLastDayPrice")
				) {
			boolLastQuoteFailButAlreadyHasOldQuoteInDb = true;
		}
		
		
		Integer tse_type = cursor.getInt(cursor.getColumnIndex("tse_type"));
		
		// A tse_type of 0 overrides the stored-quote case and forces the placeholder path.
		if (tse_type == 0) {
			boolLastQuoteFailButAlreadyHasOldQuoteInDb = false;
		}
		
		// The placeholder path runs unless the status is 2 or an old quote is being reused. It
		// shows only status text and the bare cost label, with no profit section, and returns
		// early.
		if ( (! boolLastQuoteFailButAlreadyHasOldQuoteInDb) && lastQuoteStatus != 2) {
			
			if (tse_type == 0  ) {
				tvItemStockCurrentPrice.setText(context.getResources().getString(R.string.unsupported_goods));
			}
			else if (lastQuoteStatus == 0) {
				tvItemStockCurrentPrice.setText(context.getResources().getString(R.string.waiting_for_price_from_server));
			}
			else if (lastQuoteStatus == 1) {
				tvItemStockCurrentPrice.setText(context.getResources().getString(R.string.unable_to_get_quote));
			}
			else if (lastQuoteStatus == 3) {
				tvItemStockCurrentPrice.setText(context.getResources().getString(R.string.unable_to_find_goods));
			}
			
			tvItemStockCurrentVary.setText("-");
			tvItemStockQuoteTime.setText("-");

			// Background and colours are reset here because a recycled view may still carry a
			// frozen-price background.
			tvItemStockCurrentPrice.setBackgroundColor(Color.TRANSPARENT) ;
			tvItemStockCurrentPrice.setTextColor(context.getResources().getColor(R.color.darkPurple));
			tvItemStockCurrentVary.setTextColor(context.getResources().getColor(R.color.darkPurple));
			tvItemStockQuoteTime.setTextColor(context.getResources().getColor(R.color.darkPurple));
			
			tvItemCost.setText(buffCost.toString());
			
			return;
			
		} 		
		
		
		boolean isNowPreOpen = false;
		
		if (! Utils.isCursorIntNullOrZero(cursor, "nowPreOpen")) {
			isNowPreOpen = true;
		}
		
		
		
		// Pre-open display applies only while a full stored quote is missing. Once both stored
		// prices exist, the live path is used even during pre-open.
		if (isNowPreOpen && ( Utils.isCursorDoubleNullOrZero(cursor, "lastCurrentPrice")
				|| Utils.isCursorDoubleNullOrZero(cursor, "lastCurrentLastDayPrice")		
				) ) {
			
						
			// Read before the zero check, and a zero value here also skips the profit section
			// below.
			Double preOpenPrice = cursor.getDouble(cursor.getColumnIndex("preOpenPrice"));
			
			if (Utils.isCursorDoubleNullOrZero(cursor, "preOpenPrice")) {
				tvItemStockCurrentPrice.setText( context.getResources().getString(R.string.pre_open_preparing_quote) );

				tvItemStockCurrentVary.setText("-" );				
				
			}
			else {
				
				tvItemStockCurrentPrice.setText(Utils.formatThisMoney(String.valueOf(Math.abs( cursor.getDouble(cursor.getColumnIndex("preOpenPrice")))),2));
				
				tvItemStockCurrentVary.setText( context.getResources().getString(R.string.pre_open_preparing_quote) );
			}

			tvItemStockQuoteTime.setText("-" );			

			tvItemStockCurrentPrice.setBackgroundColor(Color.TRANSPARENT) ;
			tvItemStockCurrentPrice.setTextColor( context.getResources().getColor(R.color.darkPurple) );
			tvItemStockCurrentVary.setTextColor( context.getResources().getColor(R.color.darkPurple) );
			tvItemStockQuoteTime.setTextColor( context.getResources().getColor(R.color.darkPurple) );
			
			
			// Profit on this path is measured against the pre-open price.
			if (cost != 0 && preOpenPrice != 0) {
				Double currentPriceMinusCost = preOpenPrice - cost;
				
				buffCost = getAppendedCostText(buffCost, currentPriceMinusCost, cost);

			}
			tvItemCost.setText(buffCost.toString());
						
			return;
		}
				
		
		
		Double lastCurrentPrice = cursor.getDouble(cursor.getColumnIndex("lastCurrentPrice"));
		
		Double lastCurrentLastDayPrice = cursor.getDouble(cursor.getColumnIndex("lastCurrentLastDayPrice"));
		
	    
		// Change from the previous day's price; for example, 105 against 100 gives 5.
		Double currentPriceVary = lastCurrentPrice-lastCurrentLastDayPrice;
		
		
		
		Boolean isFrozen = false;

		// A non-zero frozen flag switches the price to white text on a coloured background and
		// picks a different prefix glyph.
		if (! Utils.isCursorIntNullOrZero(cursor, "lastIsTodayFrozen")) {
			isFrozen = true;
		}
		
		String strCurrentVaryPrefix ="";
		String strCurrentVaryPrecentPrefix="";
		
		if (currentPriceVary > 0) {
			if (isFrozen) {
				strCurrentVaryPrefix = "\u25B2";
				tvItemStockCurrentPrice.setTextColor(Color.WHITE) ;
				tvItemStockCurrentPrice.setBackgroundColor(Color.RED) ;
			}
			else {
				strCurrentVaryPrefix = "\u25B3";
				tvItemStockCurrentPrice.setTextColor(Color.RED) ;
				tvItemStockCurrentPrice.setBackgroundColor(Color.TRANSPARENT) ;
			}				
			
			// Only rises get an explicit plus on the percent, while falls rely on the negative
			// sign of the computed value.
			strCurrentVaryPrecentPrefix = "+";
			tvItemStockCurrentVary.setTextColor(Color.RED);		
			tvItemStockQuoteTime.setTextColor(Color.RED);
		}
		
		else if (currentPriceVary < 0)  {
			if (isFrozen) {
				strCurrentVaryPrefix = "\u25BC";
				tvItemStockCurrentPrice.setTextColor( context.getResources().getColor(R.color.white) );				
				tvItemStockCurrentPrice.setBackgroundColor(context.getResources().getColor(R.color.darkGreen) ) ;
			}						
			else {
				strCurrentVaryPrefix = "\u25BD";
				
				tvItemStockCurrentPrice.setTextColor( context.getResources().getColor(R.color.darkGreen) ) ;
				tvItemStockCurrentPrice.setBackgroundColor(Color.TRANSPARENT) ;
			}
			tvItemStockCurrentVary.setTextColor( context.getResources().getColor(R.color.darkGreen) );
			tvItemStockQuoteTime.setTextColor(	 context.getResources().getColor(R.color.darkGreen) );
			
			strCurrentVaryPrecentPrefix = "";
		} 
		else { 
			strCurrentVaryPrefix = "";
			strCurrentVaryPrecentPrefix = "";
			tvItemStockCurrentPrice.setBackgroundColor(Color.TRANSPARENT) ;
			tvItemStockCurrentPrice.setTextColor(Color.BLACK);
			tvItemStockCurrentVary.setTextColor(Color.BLACK);
			tvItemStockQuoteTime.setTextColor(Color.BLACK);
			
		}
		
		// Price and change are shown as absolute values, so direction comes only from the prefix
		// and the colour.
		tvItemStockCurrentPrice.setText(Utils.formatThisMoney(String.valueOf( Math.abs(lastCurrentPrice)),2));
		tvItemStockCurrentVary.setText(strCurrentVaryPrefix+ Utils.formatThisMoney(String.valueOf(Math.abs(currentPriceVary)),2));
		// Continuing the example, 5/100 = 0.05 is multiplied by 100 and shown as 5 with a plus and
		// a percent sign.
		Double currentPriceVaryPercent = currentPriceVary/lastCurrentLastDayPrice ;
		tvItemStockQuoteTime.setText(strCurrentVaryPrecentPrefix + Utils.formatThisMoney(String.valueOf(currentPriceVaryPercent * 100),2) +"%");
		
		
		
		
		// The profit section needs both a cost and a non-zero price; otherwise only the bare cost
		// label is shown.
		if (cost != 0 && lastCurrentPrice != 0) {
			Double currentPriceMinusCost = lastCurrentPrice - cost;
			
			buffCost = getAppendedCostText(buffCost, currentPriceMinusCost, cost);
			
		}
		tvItemCost.setText(buffCost.toString());
	}
	
	
	

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with the parent for its layout parameters but left unattached, since the list
		// adds the view itself.
		return inflater.inflate(R.layout.stock_item, parent, false);
	}

}
