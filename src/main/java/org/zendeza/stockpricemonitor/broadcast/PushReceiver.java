/*
 * Handles push broadcasts whose payload arrives as a JSON string in the "com.parse.Data" extra. A
 * system message is stored in preferences only when its code is higher than the stored one. The
 * remove action marks that stored code as read by copying it to "read_system_push_code". Codes
 * therefore only grow, and through this receiver the read marker never passes the stored code.
 */
package org.zendeza.stockpricemonitor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.zendeza.stockpricemonitor.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject json;
        try {
            // A missing payload or one that fails JSON parsing is dropped here. Every action below
            // sees the parsed object.
            String data = intent.getStringExtra("com.parse.Data");
            if (data == null) {
                return;
            }
            json = new JSONObject(data);
        } catch (JSONException e) {
            return;
        }

        // Parsing happens before the action check. So a REMOVE_PUSH_SYSTEM intent without a valid
        // JSON payload also returns early and marks nothing as read.
        if("org.zendeza.stockpricemonitor.PUSH_AD".equals(intent.getAction())){
            //Ignored
        }else if("org.zendeza.stockpricemonitor.PUSH_SYSTEM".equals(intent.getAction())){
            try{
                //缺其中一欄
                if(json.isNull("system_push_msg") ||
                        json.isNull("system_push_code")){
                    //Ignored
                    return;
                }

                String system_push_msg = json.getString("system_push_msg");
                // getLong throws if the value cannot be read as a number. The catch below then
                // drops the message without touching preferences.
                long system_push_code = json.getLong("system_push_code");

                Utils.makeLogInfo("system_push_msg="+system_push_msg);
                Utils.makeLogInfo("system_push_code="+String.valueOf(system_push_code));

                // Only a strictly newer code replaces the stored pair. With 5 stored, a push with
                // code 5 or 3 is ignored, while 6 overwrites both keys. With the default of 0, the
                // first push needs a code above 0.
                if(system_push_code > Utils.getPrefSettingsLong(context, "system_push_code", 0)){
                    Utils.setPrefSettingsString(context, "system_push_msg", system_push_msg);
                    Utils.setPrefSettingsLong(context, "system_push_code", system_push_code);
                }


            }catch(Exception e){
                //Ignored
            }

        }else if("org.zendeza.stockpricemonitor.REMOVE_PUSH_SYSTEM".equals(intent.getAction())) {
            long system_push_code = Utils.getPrefSettingsLong(context, "system_push_code", 0);
            long system_push_code_read = Utils.getPrefSettingsLong(context, "read_system_push_code", 0);

            Utils.makeLogInfo("latest push message removed");
            // The read marker only moves up. If it already equals or exceeds the stored code, it
            // is left alone.
            if (system_push_code > system_push_code_read) {
                Utils.setPrefSettingsLong(context, "read_system_push_code", system_push_code);
            }
        }

    }
}
