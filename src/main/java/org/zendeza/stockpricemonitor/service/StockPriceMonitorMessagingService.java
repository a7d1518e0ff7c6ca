/*
 * Receives Firebase Cloud Messaging messages, logs the sender and any data payload, and turns a
 * message carrying a notification payload into a system notification showing its body. A boolean
 * preference "is_pre", when true, lets a data key "is_pre_not_show" suppress that notification.
 * The static sendNotification does the posting and needs only a Context, so it can be called from
 * outside this service. Tapping the notification opens PushActivity with the body passed in the
 * "msg" extra.
 */
package org.zendeza.stockpricemonitor.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.PushActivity;

public class StockPriceMonitorMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Utils.makeLogInfo("[FCM] From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Utils.makeLogInfo("[FCM] Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String msg = remoteMessage.getNotification().getBody();
            Utils.makeLogInfo("[FCM] Message Notification Body: " + msg);
            try {
                // Any exception while walking the data map is ignored, so a logging failure never
                // stops the notification step below.
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    Utils.makeLogInfo("[FCM] Message Data Key: " + entry.getKey() + ", Data=" + entry.getValue());
                }
            } catch (Exception e) {
            }

            // Only the presence of "is_pre_not_show" is checked, not its value, so even "false"
            // suppresses the notification while "is_pre" is on.
            if(Utils.getPrefSettingsBoolean(this,"is_pre", false)) {
                if(remoteMessage.getData()!=null && remoteMessage.getData().get("is_pre_not_show")!=null) {
                    //do nothing
                } else {
                    sendNotification(this, msg);
                }
            }
            else {
                sendNotification(this, msg);
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    public static void sendNotification(Context context, String messageBody) {
        Intent intent = new Intent(context, PushActivity.class);
        // If PushActivity is already in the task, the activities above it are cleared instead of
        // stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("msg",messageBody);
        // nextInt(9999) gives 0 to 9998, so serial falls in 990000 to 999998; a draw of 42 gives
        // 990042. Two equal draws reuse an id and the newer notification replaces the older one.
        int serial = 990000+ new Random().nextInt(9999);
        // A distinct request code keeps each notification's PendingIntent, with its own "msg"
        // extra, from being matched and overwritten by a later one. FLAG_ONE_SHOT lets the intent
        // be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, String.valueOf(serial).hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.alert4)
                .setContentTitle(context.getResources().getString(R.string.cloud_messaging_noti_title))
                .setContentText(messageBody)
                .setTicker(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O, a notification without a channel is not shown. Re-creating a channel
        // that already exists does not change its importance, so calling this on every message is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "IMPORTANT_UPDATE";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.notification_important_update_channel_name), NotificationManager.IMPORTANCE_HIGH);//NotificationManager.IMPORTANCE_DEFAULT 2, NotificationManager.IMPORTANCE_HIGH 4
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The same serial identifies the notification for later updates or cancels.
        notificationManager.notify(serial, notificationBuilder.build());
    }
}
