package org.zendeza.stockpricemonitor.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.zendeza.stockpricemonitor.Utils;

/**
 * Receives InstanceID token refreshes; the new token is not stored or sent anywhere.
 */
public class StockPriceMonitorInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Logs the event only, not the token value.
        Utils.makeLogInfo("[FCM] Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Currently does nothing with the new token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
