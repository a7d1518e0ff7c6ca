/*
 * Runs a background quote refresh when the UpdateCompareQuote broadcast arrives. It first passes a
 * chain of early-return gates: weekend settings, an optional trading window, a throttle that
 * defers to recent foreground refreshes, a six-second guard against back-to-back runs, and the
 * reminder switch. It then loads all reminders and continues only if one still needs checking. The
 * fetch goes to an AsyncTask, which persists a success or failure transaction. On success the task
 * triggers matched-condition handling, then closes the cursor and database it shares with the
 * receiver.
 */
package org.zendeza.stockpricemonitor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;

import org.zendeza.stockpricemonitor.BackgroundScheduler;
import org.zendeza.stockpricemonitor.GlobalApplication;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.autocomplete.StockBundleQuotePriceFiller;
import org.zendeza.stockpricemonitor.dbo.EntityToStorageBridge;
import org.zendeza.stockpricemonitor.dbo.ReminderDbHelper;
import org.zendeza.stockpricemonitor.dbo.StorageToEntityBridge;
import org.zendeza.stockpricemonitor.entity.StockNameIdMapper;
import org.zendeza.stockpricemonitor.exception.ConnectToQuoteServerException;

public class UpdateCompareQuoteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        String receivingAction = intent.getAction();

        //Check that the action is correct.
        if("org.zendeza.stockpricemonitor.UpdateCompareQuote".equals(receivingAction)){
            Utils.makeLogInfo("[BG]**Running background UpdateCompareQuoteReceiver**");

            //Skip Saturday and Sunday if so configured
            Calendar realNow = Calendar.getInstance();
            Utils.makeLogInfo("[BG]DAY_OF_WEEK:"+String.valueOf(realNow.get(Calendar.DAY_OF_WEEK)));
            int realDayOfWeek = realNow.get(Calendar.DAY_OF_WEEK);
            // Saturday is skipped only when that setting is on, and it defaults to false. Sunday
            // below defaults to true, so with no saved settings Sunday runs are skipped and
            // Saturday runs go ahead.
            if(realDayOfWeek == Calendar.SATURDAY){
                boolean disableOnSaturday = Utils.getPrefSettingsBoolean(context, "disable_on_saturday", false);
                if(disableOnSaturday){
                    Utils.makeLogInfo("[BG]Background Update is cancelled due to \"Saturday Rest\").");
                    return;
                }
            }

            if(realDayOfWeek == Calendar.SUNDAY){
                boolean disableOnSunday = Utils.getPrefSettingsBoolean(context, "disable_on_sunday", true);
                if(disableOnSunday){
                    Utils.makeLogInfo("[BG]Background Update is cancelled due to \"Sunday Rest\").");
                    return;
                }
            }

            boolean enable_only_on_transaction = Utils.getPrefSettingsBoolean(context, "enable_only_on_transaction", false);
            Utils.makeLogInfo("[BG]enable_only_on_transaction="+String.valueOf(enable_only_on_transaction));
            // The allowed window is 08:30 through 13:59 local time. Hour 8 needs minute 30 or
            // later, and hours 9 to 13 pass at any minute. So 13:59 runs, while 14:00 or 08:29
            // returns.
            if(enable_only_on_transaction){
                int realHour = realNow.get(Calendar.HOUR_OF_DAY);
                int realMinutes = realNow.get(Calendar.MINUTE);
                Utils.makeLogInfo("[BG]CurrentTime="+String.valueOf(realHour)+":"+String.valueOf(realMinutes));

                boolean isNowTheTransactionTime;
                if(realHour < 8){
                    isNowTheTransactionTime = false;
                }else if(realHour == 8){
                    if(realMinutes >= 30){
                        isNowTheTransactionTime = true;
                    }else{
                        isNowTheTransactionTime = false;
                    }
                }else if(realHour >= 9 && realHour <=13){
                    isNowTheTransactionTime = true;
                }else{
                    isNowTheTransactionTime = false;
                }

                if(!isNowTheTransactionTime){
                    Utils.makeLogInfo("[BG]Background Update is cancelled due to \"Not On Transaction Time\").");
                    return;
                }
            }


            // The cast requires the application object to be a GlobalApplication. Any other class
            // throws ClassCastException here, outside the try block further down.
            GlobalApplication gApp = (GlobalApplication) context.getApplicationContext();
            boolean isForeGroundRunning = gApp.isForegroundRunning();
            Utils.makeLogInfo("[BG]isForegroundRunning="+String.valueOf(isForeGroundRunning));

            // Both intervals are compared below against elapsed seconds, so they act as seconds.
            // The defaults are 20 and 300.
            int intScheduler_foreground_interval=Utils.getPrefSettingsString_ConvertToInteger(context, "scheduler_foreground_interval", 20);
            int intScheduler_background_interval=Utils.getPrefSettingsString_ConvertToInteger(context, "scheduler_background_interval", 300);


            // Elapsed time since the last foreground refresh, in whole seconds by integer
            // division. For example, 12999 ms gives 12.
            long lngPeriodTimeSinceLastForegroundUpdateInSecs = (Utils.getCurrentAndroidSystemTimestampInMillis() - Utils.getLastForegroundBeforeUpdateDate(context))/1000L;
            //Skip the update if the foreground has refreshed recently.
            boolean boolDoUpdate=false;
            int strategyCaseId=-1;
            // The case ids only label the decision in the log. For a background interval under
            // 120, with a foreground interval no longer than it, a running foreground that
            // refreshed within its own interval skips (1). Otherwise a refresh under 8 seconds ago
            // skips (21), else the update runs (22). For example, intervals 20 and 60, a running
            // foreground and a refresh 15 s ago give case 1.
            if(intScheduler_background_interval<120){
                if(intScheduler_foreground_interval <= intScheduler_background_interval){
                    if(isForeGroundRunning && (lngPeriodTimeSinceLastForegroundUpdateInSecs<intScheduler_foreground_interval)){
                        boolDoUpdate = false;
                        strategyCaseId = 1;
                    }else
                    if(lngPeriodTimeSinceLastForegroundUpdateInSecs<8){
                        boolDoUpdate = false;
                        strategyCaseId = 21;
                    }else{
                        boolDoUpdate = true;
                        strategyCaseId = 22;
                    }
                }else{
                    //intScheduler_foreground_interval > intScheduler_background_interval
                    //Do not care if foreground UI is active!
                    if(lngPeriodTimeSinceLastForegroundUpdateInSecs<8){
                        // When the foreground interval exceeds the background one, only the
                        // 8-second guard applies: 7 s gives case 31, and 8 s or more gives 32.
                        boolDoUpdate = false;
                        strategyCaseId = 31;
                    }else{
                        boolDoUpdate = true;
                        strategyCaseId = 32;
                    }

                };
            }else{
                //intScheduler_background_interval >= 120
                if(isForeGroundRunning && (lngPeriodTimeSinceLastForegroundUpdateInSecs<65) ){
                    // For background intervals of 120 or more, a running foreground that refreshed
                    // within 65 seconds skips (case 4), whatever the configured foreground
                    // interval. Otherwise the 8-second guard decides between 51 and 52.
                    boolDoUpdate = false;
                    strategyCaseId = 4;
                }else
                if(lngPeriodTimeSinceLastForegroundUpdateInSecs<8){
                    boolDoUpdate = false;
                    strategyCaseId = 51;
                }else{
                    boolDoUpdate = true;
                    strategyCaseId = 52;
                }
            }


            if(!boolDoUpdate){
                Utils.makeLogInfo("[BG]Background Update is cancelled due to \"Recent Update\" (status:"+String.valueOf(strategyCaseId)+").");
                return;
            }else
            if((Utils.getCurrentAndroidSystemTimestampInMillis()-Utils.getLastBackgroundBeforeUpdateDate(context))/1000L <= 6){
                Utils.makeLogInfo("[BG]Background Update is cancelled due to \"Background Intensive Update\".");
                return;
            }else
            if(!BackgroundScheduler.isEnableReminder(context)){
                Utils.makeLogInfo("[BG]Background Update is cancelled due to \"BackgroundService Not Enabled\".");
                return;
            }



            // Stamped before any database work and before the task finishes. So the 6-second guard
            // also holds off new runs while a fetch is still in progress, and the stamp stays even
            // if the lookup fails.
            Utils.setLastBackgroundBeforeUpdateDate(context, Utils.getCurrentAndroidSystemTimestampInMillis());

            Utils.makeLogInfo("[BG]Running background UpdateCompareQuoteReceiver (updating DB now, status:"+String.valueOf(strategyCaseId)+")...");

            try{
                // The helper and cursor are final because the AsyncTask captures them. On paths
                // that reach the task, they are closed in onPostExecute rather than here.
                final ReminderDbHelper db = new ReminderDbHelper(context);

                final Cursor cursor = db.getAllReminders();
                long currentTimeInt = 0;

                // Each early return closes the cursor and database itself, because no task will
                // run to close them.
                if(cursor.getCount()==0){
                    cursor.close();
                    db.close();
                    return;
                }

                final ArrayList<StockNameIdMapper> stockBundles = StorageToEntityBridge.prepareStockQuoteStructureByCursor(cursor);

                if(stockBundles==null || stockBundles.isEmpty()){
                    cursor.close();
                    db.close();
                    return;
                }

                //Check whether any enabled reminder still needs a price check

                currentTimeInt = Utils.getCurrentAndroidSystemTimestampInSecs();

                // One enabled reminder that has not yet notified and is outside its don't-remind
                // window is enough to fetch the whole bundle. If only disabled or already-notified
                // entries remain, the run ends.
                boolean boolNeedToCheckPrice = false;
                for(StockNameIdMapper stockBundleItem: stockBundles){
                    if(stockBundleItem.getEnable()){
                        if(!stockBundleItem.isNotify() && !StockBundleQuotePriceFiller.isWithinDontRemindTimeScope(currentTimeInt, stockBundleItem)){
                            boolNeedToCheckPrice = true;
                            break;
                        }
                    }
                }

                if(!boolNeedToCheckPrice){
                    Utils.makeLogInfo("[BG]Background Update is cancelled due to \"No Products Need to Remind\".");
                    cursor.close();
                    db.close();
                    return;
                }

                // Fetching and persisting run in doInBackground. Condition handling and closing
                // run in onPostExecute on the main thread.
                final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... dummy) {
                        boolean boolSuccessGetQuote=false;
                        try{
                            // A connection failure leaves the flag false, so it is recorded as a
                            // failed quote instead of escaping the task.
                            boolSuccessGetQuote = StockBundleQuotePriceFiller.fillPrices(context, stockBundles, true);
                        }catch(ConnectToQuoteServerException ce){
                            //ignore
                        }

                        try{
                            if(boolSuccessGetQuote){
                                //Save back all
                                if(EntityToStorageBridge.persistQuoteSuccessTransaction(context, db.getDb(), stockBundles)){
                                    Utils.setLastBackgroundUpdateDate(context, Utils.getCurrentAndroidSystemTimestampInMillis());
                                }
                            }else{
                                //Record the failure
                                EntityToStorageBridge.persistQuoteFailTransaction(context, db.getDb(), stockBundles);
                            }
                        }catch(Exception e){
                            // Any persistence error turns the result into false, so onPostExecute
                            // skips condition handling even if prices were fetched.
                            boolSuccessGetQuote = false;
                        }
                        return boolSuccessGetQuote;
                    }


                    @Override
                    protected void onPostExecute(Boolean boolSuccessGetQuote) {
                        if(boolSuccessGetQuote){
                            // This call uses db.getDb() while the database is still open, so it
                            // has to stay before the closes below.
                            StockBundleQuotePriceFiller.handleMatchConditionStocks(context, db.getDb(), stockBundles);
                        }

                        try{
                            if(cursor!=null){cursor.close();}
                        }catch(Exception e){
                            Utils.makeLogInfo("SQLite: Error occurs while closing db cursor.");
                        }

                        try{
                            if(db!=null){db.close();}
                        }catch(Exception e){
                            Utils.makeLogInfo("SQLite: Error occurs while closing db.");
                        }

                    }
                };

                // execute returns immediately, so onReceive ends while the task still holds the
                // cursor and database.
                task.execute();

            }catch(IllegalStateException ise){
            }catch(Exception e){
                // Any failure while opening the database, reading the cursor or building bundles
                // ends the run silently, as the IllegalStateException case above does.
                return;
            }
        }

    }

}
