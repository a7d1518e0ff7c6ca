/*
 * Listens for broadcasts and compares the intent's action with the local-time-error action.
 * Neither a match nor a mismatch leads to any further work.
 */
package org.zendeza.stockpricemonitor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifyTimeErrorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant keeps a null action from throwing.
        if("org.zendeza.stockpricemonitor.action.LOCAL_TIME_ERROR".equals(action)){
        }
    }


}
