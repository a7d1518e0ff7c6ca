/*
 * Shows the dialog a user reaches from a reminder notification, either for a stored reminder
 * loaded by database id from the intent or for a built-in test reminder. onCreate loads the
 * reminder, fills the detail text and spinner, cancels the matching notification and attaches one
 * shared click listener to the buttons. That listener then changes the reminder through
 * ReminderDbHelper, opens AddReminderActivity or MainActivity, and closes the dialog. The changes
 * are: postpone by a spinner choice, postpone to 09:00 of a later day, disable, or delete after
 * confirmation. In test mode no button touches the database.
 */
package org.zendeza.stockpricemonitor.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.zendeza.stockpricemonitor.BackgroundScheduler;
import org.zendeza.stockpricemonitor.Notify;
import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.dbo.ConditionToFullConditionStringConvertor;
import org.zendeza.stockpricemonitor.dbo.ReminderDbHelper;
import org.zendeza.stockpricemonitor.entity.StockNameIdMapper;

/**
 * Modify Notification Dialog
 *
 */
public class ModifyNotificationActivity extends Activity {
	private Button btnModifyCondition,btnDoNotRemindMeIn,btnDisableReminder,btnDisableAndRemoveReminder,btnOpenMainApp,btnRemindMeAfterTomorrow;
	private TextView tvDetail;
	private Vibrator mVibrator;
	/**
	 * Reminder shown by this dialog; it is built in memory for a test and otherwise read from the
	 * database, and a null value makes onCreate finish.
	 */
	private StockNameIdMapper mapper = null;
	/**
	 * Set from the intent extra; when true, the open-main-app button is relabelled as cancel and
	 * only closes the dialog.
	 */
	private boolean hideOpenMainApp = false;
	/**
	 * Set from the intent extra; when true, every button skips database work, shows one toast and
	 * closes.
	 */
	private boolean isTestNotification=false;
	private Spinner spinnerNotDisturbTime;
	private ConditionToFullConditionStringConvertor fullConditionStringConvertor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_notification);
		// Keeps the screen on while this dialog is in front, but only when that user setting is
		// enabled; it defaults to off.
		if (Utils.getPrefSettingsBoolean(this, "settings_foreground_screen_always_on", false)==true)
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// UI Bind
		btnModifyCondition = (Button) findViewById(R.id.btnModifyCondition);
		btnDoNotRemindMeIn = (Button) findViewById(R.id.btnDoNotRemindMeIn);
		btnRemindMeAfterTomorrow = (Button) findViewById(R.id.btnRemindMeAfterTomorrow);
		btnDisableReminder = (Button) findViewById(R.id.btnDisableReminder);
		btnDisableAndRemoveReminder = (Button) findViewById(R.id.btnDisableAndRemoveReminder);
		btnOpenMainApp = (Button) findViewById(R.id.btnOpenMainApp);
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		spinnerNotDisturbTime = (Spinner) findViewById(R.id.spinnerNotDisturbTime);
		
		// Spinner
		setSpinnerNotDisturbTimeData(R.array.not_disturb_time);

		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Stops any vibration still running when the dialog opens.
		mVibrator.cancel();
		Utils.makeLogInfo("ModifyNotification @ onCreate");
		fullConditionStringConvertor = new ConditionToFullConditionStringConvertor(this);
		// Stays -1 when the intent has no extras, which sends onCreate to the finish check below.
		int dbId=-1;
		
		if (getIntent()!=null && getIntent().getExtras()!=null) {
			isTestNotification = getIntent().getExtras().getBoolean("isTestNotification", false);
			if (isTestNotification) {
				// Test Notification
				dbId = Notify.TEST_NOTIFICATION_ID;
				mapper = new StockNameIdMapper();
				mapper.setDbId(-1);
				mapper.setDisplayName(getString(R.string.notification_goods_has_matched_condition_test_testgoods));
				mapper.setInternalGoodsId("999");
				mapper.setStock_type("tse");
				mapper.setCondition1("deal");
				mapper.setConditionValue(100.0);
				mapper.setCondition2(">=");
			} else {
				// Load Data from DBID
				dbId = getIntent().getExtras().getInt("id", -1);
				Utils.makeLogInfo("ModifyNotification - dbId = "+String.valueOf(dbId));
				hideOpenMainApp = getIntent().getExtras().getBoolean("hideOpenMainApp", false);
				// Connect to Database
				ReminderDbHelper helper = new ReminderDbHelper(this);
				// A null result for this id, or an id of -1, closes the activity at the check
				// below.
				mapper = helper.getReminderByDbId(dbId);
				helper.close();
			}
		}
		// The return after finish is needed so that no later line dereferences a null mapper.
		if (mapper==null || dbId==-1) {
			this.finish();
			return;
		}
				
		btnModifyCondition.setOnClickListener(mListenerButton);
		btnDoNotRemindMeIn.setOnClickListener(mListenerButton);
		btnDisableReminder.setOnClickListener(mListenerButton);
		btnDisableAndRemoveReminder.setOnClickListener(mListenerButton);
		btnOpenMainApp.setOnClickListener(mListenerButton);
		
		// This button appears only for stock_type tse, or for idx whose goods id is TWSE or OTC,
		// compared case-insensitively; otherwise it is hidden and gets no listener.
		if ( "tse".equalsIgnoreCase(mapper.getStock_type()) || ("idx".equalsIgnoreCase(mapper.getStock_type()) && ("TWSE".equalsIgnoreCase(mapper.getInternalGoodsId()) || "OTC".equalsIgnoreCase(mapper.getInternalGoodsId())))  ) {
			btnRemindMeAfterTomorrow.setVisibility(View.VISIBLE);
			btnRemindMeAfterTomorrow.setOnClickListener(mListenerButton);
		} else {
			btnRemindMeAfterTomorrow.setVisibility(View.GONE);
		}
		
		
		// Build the detail text as HTML with the goods name and condition highlighted
		String displayNameHtml  = TextUtils.htmlEncode(mapper.getDisplayName()+"("+mapper.getInternalGoodsId()+")");
		String detailText       = getString(R.string.condition_achieved_detail);
		String conditionHtml    = TextUtils.htmlEncode(fullConditionStringConvertor.getConditionString(mapper.getStock_type(), mapper.getCondition1(), mapper.getConditionValue(), mapper.getCondition2()));
		// Only the name and the condition are escaped, so characters such as < or & in them show
		// as text; the resource string between them is inserted unescaped.
		tvDetail.setText(Html.fromHtml("<font color=\"red\"><b>"+displayNameHtml+"</b></font>"+detailText+"<font color=\"red\"><b>"+conditionHtml+"</b></font>"));

		// The notification is cancelled by dbId, which is the test id in test mode.
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// cancel the notification for this reminder
		notificationManager.cancel(dbId);
		
		// Only the label changes here; the click handler checks the same flag to decide whether to
		// just close.
		if (hideOpenMainApp)
			btnOpenMainApp.setText(getResources().getString(R.string.cancel));
	}
	
	@Override
	protected void onNewIntent (Intent intent) {
		// Only logs; the reminder loaded in onCreate stays on screen, and the new intent's extras
		// are not read.
		super.onNewIntent(intent);
		Utils.makeLogInfo("ModifyNotification @ onNewIntent");
	}
	
	/**
	 * One listener serves every button and branches on the view id. It is attached only after
	 * onCreate has confirmed a non-null mapper.
	 */
	private View.OnClickListener mListenerButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Test mode returns early, so the database branches below never see the test mapper
			// with id -1.
			if (isTestNotification) {
				Utils.showToastLong(ModifyNotificationActivity.this, getString(R.string.notification_goods_has_matched_condition_test_button_click_toast_message));
				if (v.getId()==R.id.btnOpenMainApp) {
					Intent intentMainApp = new Intent(ModifyNotificationActivity.this, MainActivity.class);
					intentMainApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					ModifyNotificationActivity.this.startActivity(intentMainApp);
				}
				ModifyNotificationActivity.this.finish();
				return;
			}
			if(v.getId() == R.id.btnModifyCondition) {
				Utils.makeLogInfo("DB ID="+mapper.getDbId());
				
				Intent intentModify = new Intent(ModifyNotificationActivity.this, AddReminderActivity.class);
				// AddReminderActivity receives modify mode and the reminder id as a long.
				intentModify.putExtra("mode", "modify");
				intentModify.putExtra("dbid", mapper.getDbId().longValue());
				ModifyNotificationActivity.this.startActivity(intentModify);
				ModifyNotificationActivity.this.finish();
			}
			else if (v.getId() == R.id.btnDoNotRemindMeIn) {
				// The values array must line up with the spinner's label array, because selection
				// index i picks entry i here.
				String[] values = getResources().getStringArray(R.array.not_disturb_time_values);
				String not_disturb_time_value_string = values[spinnerNotDisturbTime.getSelectedItemPosition()];
				
				Utils.makeLogInfo("No Disturb Time: "+not_disturb_time_value_string);
				int not_disturb_time_value_int;
				try {
					not_disturb_time_value_int = Integer.parseInt(not_disturb_time_value_string);
				} catch(NumberFormatException e) {
					// A value that does not parse as an integer falls back to 60.
					not_disturb_time_value_int = 60;
				}
				ReminderDbHelper db = new ReminderDbHelper(ModifyNotificationActivity.this);
				db.extendRemindTimeUntil(mapper.getDbId().intValue(), not_disturb_time_value_int);
				db.close();
				Utils.showToastLong(ModifyNotificationActivity.this, getResources().getString(R.string.toast_setting_do_not_remind_until, Utils.getSimpleDatetimeStringByTimestamp(ModifyNotificationActivity.this, not_disturb_time_value_int)));
				// With the reminder service off, the dialog stays open until the user confirms the
				// notice, and only then closes.
				if (BackgroundScheduler.isEnableReminder(ModifyNotificationActivity.this)) {
					ModifyNotificationActivity.this.finish();
				} else {
					Utils.showMsgInfoBoxWithPositiveButtonListener(ModifyNotificationActivity.this, getString(R.string.attention), getString(R.string.do_not_open_reminder_service_tips), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				}
			} else if (v.getId() == R.id.btnRemindMeAfterTomorrow) {
				try {
					int day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
					// 6 - Friday     : +3
					// 7 - Saturday   : +2
					// 1 - Sunday     : +1
					// otherwise      : +1
					int added_days = 1;
					// On a Friday added_days is 3, so the reminder moves to Monday; Monday through
					// Thursday give 1.
					if (day_of_week==Calendar.FRIDAY)
						added_days = 3;
					else if (day_of_week==Calendar.SATURDAY)
						added_days = 2;
					else if (day_of_week==Calendar.SUNDAY) // sunday, next day is Monday
						added_days = 1;
					
					ReminderDbHelper db = new ReminderDbHelper(ModifyNotificationActivity.this);
					db.extendRemindDaysUntil(mapper.getDbId().intValue(), added_days);
					db.close();
		
					Calendar calNew = Calendar.getInstance();
					calNew.add(Calendar.DAY_OF_YEAR, added_days);
					// remind again at 09:00
					calNew.set(Calendar.HOUR_OF_DAY, 9);
					calNew.set(Calendar.MINUTE, 0);
					calNew.set(Calendar.SECOND, 0);
					calNew.set(Calendar.MILLISECOND, 0);
					// This is the number of seconds from now until 09:00:00 on the target day,
					// plus one. For example, Friday 15:00 targets Monday 09:00, which is 66 hours
					// later, so 237600 + 1 = 237601.
					long not_disturb_time_value_int = (calNew.getTimeInMillis() - Utils.getCurrentAndroidSystemTimestampInMillis())/1000 + 1;
		
					String tmpDateTimeString = Utils.getSimpleDatetimeStringByTimestamp(ModifyNotificationActivity.this, not_disturb_time_value_int);
					// When more than one day is skipped, the same until-text is wrapped in an
					// extra message.
					if (added_days>1)
						Utils.showToastLong(ModifyNotificationActivity.this, getString(R.string.toast_setting_not_open_tomorrow, getString(R.string.toast_setting_do_not_remind_until, tmpDateTimeString)));
					else
						Utils.showToastLong(ModifyNotificationActivity.this, getString(R.string.toast_setting_do_not_remind_until, tmpDateTimeString));
					if (BackgroundScheduler.isEnableReminder(ModifyNotificationActivity.this)) {
						ModifyNotificationActivity.this.finish();
					} else {
						Utils.showMsgInfoBoxWithPositiveButtonListener(ModifyNotificationActivity.this, getString(R.string.attention), getString(R.string.do_not_open_reminder_service_tips), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
					}
				} catch(IllegalArgumentException e) {
					// An IllegalArgumentException from the steps above shows a fixed short toast
					// and leaves the dialog open.
					Utils.showToastShort(ModifyNotificationActivity.this, "無法設定，請再次重新嘗試");
				}
			} else if (v.getId() == R.id.btnDisableReminder ) {
				ReminderDbHelper db = new ReminderDbHelper(ModifyNotificationActivity.this);
				db.disableReminderByDbId(mapper.getDbId().intValue());
				db.close();			
				// After disabling, the scheduler helper decides whether background checking should
				// start or stop.
				BackgroundScheduler.checkRequireStartOrStopBackgroundScheduler(ModifyNotificationActivity.this, false);
				Utils.showToastShort(ModifyNotificationActivity.this, getResources().getString(R.string.toast_notification_goods_has_been_removed));		
				ModifyNotificationActivity.this.finish();	
			} else if (v.getId() == R.id.btnDisableAndRemoveReminder) {
				// Deletion happens only in the confirm callback. The cancel option passes null, so
				// it just dismisses the alert, and this activity stays open.
				Utils.showTwoOptionAlertDialog(ModifyNotificationActivity.this, getResources().getString(R.string.alertdialog_notification_delete_goods_title), getResources().getString(R.string.alertdialog_notification_delete_goods_detail), getResources().getString(R.string.confirm), getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ReminderDbHelper db = new ReminderDbHelper(ModifyNotificationActivity.this);
						db.removeReminderByDbId(mapper.getDbId().intValue());
						db.close();
						BackgroundScheduler.checkRequireStartOrStopBackgroundScheduler(ModifyNotificationActivity.this, false);
						ModifyNotificationActivity.this.finish();
					}	
				}, null);
			} else if (v.getId()==R.id.btnOpenMainApp) {
				if (hideOpenMainApp==true) {
					ModifyNotificationActivity.this.finish();
				} else {
					// NEW_TASK with SINGLE_TOP reuses a MainActivity already on top of its task
					// instead of stacking a second one.
					Intent intentMainApp = new Intent(ModifyNotificationActivity.this, MainActivity.class);
					intentMainApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					ModifyNotificationActivity.this.startActivity(intentMainApp);
					ModifyNotificationActivity.this.finish();
				}
			}
		}	
	};
	
	/**
	 * Fills the spinner from a string-array resource; with fewer than seven entries, the spinner
	 * keeps its first entry selected.
	 */
	private void setSpinnerNotDisturbTimeData(int resArrId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, resArrId, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		spinnerNotDisturbTime.setAdapter(adapter);
		
		// default selection is the seventh entry when available
		if (adapter.getCount()>=7) {
			spinnerNotDisturbTime.setSelection(6);
		}
	}
}
