/*
 * Lists the reminder rows returned by getAllReminders in a drag-sortable list so the user can
 * reorder them, then writes the new order back through the database helper. onCreate reads every
 * row's _id into lnkSortedItem in cursor order and hands the same cursor to the adapter. Each drop
 * moves the matching id in that list, so it keeps pace with the on-screen order. The save button,
 * or "yes" on the leave prompt, persists it. The cursor and helper opened in onCreate stay open
 * until onDestroy.
 */
package org.zendeza.stockpricemonitor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

import java.util.LinkedList;

import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.dbo.ConditionToFullConditionStringConvertor;
import org.zendeza.stockpricemonitor.dbo.ReminderDbHelper;

public class SortActivity extends SherlockActivity {
	private SimpleDragSortCursorAdapter adapter;
	private Button btnSaveNewSortOrder;
	/**
	 * Database ids in current display order: index i holds the id shown at list position i. It is
	 * rebuilt from the cursor in onCreate and reordered by drop.
	 */
	private LinkedList<Integer> lnkSortedItem = new LinkedList<Integer>();
	private ReminderDbHelper db;
	/**
	 * Set only when a drop actually moves an item; it decides whether Up navigation asks about
	 * saving.
	 */
	private boolean isModified = false;
	private Cursor cursor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_sort);		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Columns map to views by position: displayName to tvItemStockName and internalGoodsId to
		// tvItemStockId. bindView also sets both explicitly.
		String[] cols = {"displayName", "internalGoodsId"};

		int[] ids = {R.id.tvItemStockName, R.id.tvItemStockId};

		lnkSortedItem.clear();

		db = new ReminderDbHelper(this);
		cursor = db.getAllReminders();
		// A null or empty cursor leaves lnkSortedItem empty, but the adapter is still given the
		// same cursor below.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				lnkSortedItem.add(cursor.getInt(cursor.getColumnIndex("_id")));
			} while (cursor.moveToNext());
			print();
		}

		// Created without a cursor. The rows arrive through changeCursor once the adapter is
		// attached, so the adapter shows exactly the rows lnkSortedItem was built from.
		adapter = new SortItemAdapter(
				this,
				R.layout.stock_item_sort_remove,
				null,
				cols,
				ids,
				0);

		DragSortListView dslv = (DragSortListView)findViewById(android.R.id.list);

		dslv.setAdapter(adapter);
		adapter.changeCursor(cursor);
		
		btnSaveNewSortOrder = (Button)findViewById(R.id.btnSaveNewSortOrder);
		btnSaveNewSortOrder.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				persistNewSortingResult();
				finish();
			}
		});
	}

	private void persistNewSortingResult(){
		// A separate helper is opened and closed just for the update. The db field stays open
		// because the adapter's cursor still reads through it.
		ReminderDbHelper reminderHelper = new ReminderDbHelper(this);
		reminderHelper.updateSortByByDbIdLnkLst(lnkSortedItem);
		reminderHelper.close();
		Utils.showToastShort(this, getString(R.string.sort_result_saved));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean boolRet = false;
		if (item.getItemId()==android.R.id.home){
			// An unchanged order leaves at once. Otherwise a dialog appears: the first listener
			// ("no") just finishes, and the second ("yes") saves and then finishes.
			if (isModified){
				Utils.showTwoOptionAlertDialog(this, getString(R.string.tip), 
						getString(R.string.save_sort_result_before_close), 
						getString(R.string.no), getString(R.string.yes), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								persistNewSortingResult();
								finish();
							}
						});
			}
			else{
				finish();
			}
			// Home is reported as handled whether the activity finishes now or waits on the
			// dialog.
			boolRet = true;
		}
		else{
			boolRet = super.onOptionsItemSelected(item);
		}
		return boolRet;
	}


	private void print() {
	}

	private class SortItemAdapter extends SimpleDragSortCursorAdapter {
		private ConditionToFullConditionStringConvertor fullConditionStringConvertor;
		private LayoutInflater inflater;

		public SortItemAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			fullConditionStringConvertor = new ConditionToFullConditionStringConvertor(context);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
    	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        	return inflater.inflate(R.layout.stock_item_sort_remove, parent, false);
    	}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (view != null && cursor != null){
				TextView tvItemStockName = ((TextView)view.findViewById(R.id.tvItemStockName));
				TextView tvItemStockId = ((TextView)view.findViewById(R.id.tvItemStockId));
				TextView tvItemCondition = ((TextView)view.findViewById(R.id.tvItemCondition));
				TextView tvItemStockRemindStates = ((TextView)view.findViewById(R.id.tvItemStockRemindStates));
				TextView tvItemCost = ((TextView)view.findViewById(R.id.tvItemCost));

				tvItemStockName.setText(cursor.getString(cursor.getColumnIndex("displayName")));
				// Names of 8 or more characters get the small style, so "ABCDEFGH" is small and
				// "ABCDEFG" is medium. A null or empty name falls back to medium.
				if (!Utils.isEmpty(cursor.getString(cursor.getColumnIndex("displayName")))){
					if (cursor.getString(cursor.getColumnIndex("displayName")).length() >= 8){
						tvItemStockName.setTextAppearance(context, android.R.style.TextAppearance_Small);
					}
					else{
						tvItemStockName.setTextAppearance(context, android.R.style.TextAppearance_Medium);
					}
				}
				else{
					tvItemStockName.setTextAppearance(context, android.R.style.TextAppearance_Medium);
				}
				
				tvItemStockId.setText(cursor.getString(cursor.getColumnIndex("internalGoodsId")));

				boolean boolEnableReminder = false;

				// Only an enable value of exactly 1 counts as enabled. Any other value shows the
				// no-condition texts in the else branch.
				if (cursor.getInt(cursor.getColumnIndex("enable")) == 1){
					boolEnableReminder = true;
				}
				
				if (boolEnableReminder){
					String condition1 = cursor.getString(cursor.getColumnIndex("condition1"));
					String stock_type = cursor.getString(cursor.getColumnIndex("stock_type"));
					String condition2 = cursor.getString(cursor.getColumnIndex("condition2"));
					Double conditionValue = cursor.getDouble(cursor.getColumnIndex("conditionValue"));
					tvItemCondition.setText(fullConditionStringConvertor.getConditionString(stock_type,condition1, conditionValue, condition2));
					
					
					// True only when hasNotify is non-null and non-zero and lastNotifyTime is also
					// non-null and non-zero. Then the red notified state replaces the timing text.
					boolean hasNotify = false;
					if (Utils.isCursorIntNullOrZero(cursor, "hasNotify")){
					}
					else{
						if (!Utils.isCursorLongNullOrZero(cursor, "lastNotifyTime")){
							hasNotify = true;
						}
					}
					if (hasNotify){
						tvItemStockRemindStates.setText(context.getResources().getString(R.string.has_matched_condition_and_notified2));
						tvItemStockRemindStates.setTextColor(context.getResources().getColor(R.color.darkLightRed));
					}
					else{
						// These defaults stand whenever the matching column is null or zero:
						// reminder type 1 and no target time.
						int remind_type = 1;
						long remindMeAfterTimeInt = 0;
						long currentTimeInt = Utils.getCurrentAndroidSystemTimestampInSecs();
						if (!Utils.isCursorIntNullOrZero(cursor, "remind_type")){
							remind_type = cursor.getInt(cursor.getColumnIndex("remind_type"));
						}
						if (!Utils.isCursorLongNullOrZero(cursor, "remindMeAfterTimeInt")){
							remindMeAfterTimeInt = cursor.getLong(cursor.getColumnIndex("remindMeAfterTimeInt"));
						}
						// A countdown is shown only for type 2 with a target still in the future.
						// For example, a target of 1000 and a current time of 400 pass 600 seconds
						// to the formatter.
						if ((remind_type == 2) 
								&& remindMeAfterTimeInt != 0
								&& currentTimeInt < remindMeAfterTimeInt) { //如果指定了在某个具体的时间提醒
							long deductionTimeInt = Math.abs(remindMeAfterTimeInt - currentTimeInt);
							tvItemStockRemindStates.setText(context.getResources().getString(R.string.remind_me_after_specific_time, 
									Utils.getSimpleDatetimeStringByTimestamp(context, deductionTimeInt)));
							tvItemStockRemindStates.setTextColor(context.getResources().getColor(R.color.lightGrey3));
						}
						else{
							// 默认在达到一定的条件下进行提醒
							tvItemStockRemindStates.setText(context.getResources().getString(R.string.remind_on_reach_condition));
							tvItemStockRemindStates.setTextColor(context.getResources().getColor(R.color.lightGrey3));
						}
						
					}
				}
				else{
					tvItemCondition.setText(context.getResources().getString(R.string.no_reminder_condition));
					tvItemStockRemindStates.setTextColor(context.getResources().getColor(R.color.lightGrey3));
					tvItemStockRemindStates.setText(context.getResources().getString(R.string.no_reminder_condition_detail));
				}
				
				// Builds the cost label, a space, then either the "none" string or the value.
				StringBuffer buffCost = new StringBuffer();
				buffCost.append(context.getResources().getString(R.string.cost));
				buffCost.append(" ");
				
				// A null or zero cost shows the "none" string. Otherwise String.valueOf of the
				// double is used, so 12.5 is shown as "12.5".
				if (Utils.isCursorDoubleNullOrZero(cursor, "cost")){
					buffCost.append(context.getResources().getString(R.string.none));
				}
				else{
					buffCost.append(String.valueOf(cursor.getDouble(cursor.getColumnIndex("cost"))));
				}
				tvItemCost.setText(buffCost.toString());
				
			}
		}

		@Override
		public void drop(int from, int to) {
			// super.drop reorders the rows the list shows. The same move is then applied to
			// lnkSortedItem by removing at from and inserting at to. With ids [5,7,9], drop(0,2)
			// first gives [7,9] and then [7,9,5].
			super.drop(from, to);
			if (from != to){
				isModified = true;
				Integer db_id = lnkSortedItem.get(from);
				Utils.makeLogInfo("from="+String.valueOf(from)+", to="+String.valueOf(to));
				lnkSortedItem.remove(from);
				lnkSortedItem.add(to, db_id);
				print();           
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.makeLogInfo("SortActivity onDestroy");
		
		// The cursor is closed before its helper. Each close has its own try, so a failure closing
		// the cursor still lets the helper close.
		try{
			if (cursor != null){
				cursor.close();
			}
		}
		catch(Exception e){
			Utils.makeLogInfo("SQLite: Error occurs while closing db cursor.");
		}
		
		try{
			if (db != null){
				db.close();
			}
		}
		catch(Exception e){
			Utils.makeLogInfo("SQLite: Error occurs while closing db.");
		}
	}
}
