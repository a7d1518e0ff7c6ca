/*
 * Holds process-wide state for the app as its Application subclass: foreground and background
 * flags, a notification display option read from preferences, a browser user-agent index chosen
 * once per install and persisted, a retry counter, two maps built from fetched script text that
 * rename and strip JSON tokens, and accessors for remote-config web-service settings. onCreate
 * runs first: it loads the preference value, picks or restores the user-agent index, lets Notify
 * decide on its fixed notification, and creates the remote config with in-app defaults. All fields
 * are plain instance state with no synchronization, shared by anyone holding the application
 * object.
 */
package org.zendeza.stockpricemonitor;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlobalApplication extends Application {

    // whether the app is currently running in the foreground
    // by default, this is false, if we re-create or re-allocate this global application object,
    // this value will be "false" => "in default value"
    private boolean isForegroundRunning = false;
    public boolean isForegroundRunning(){
        return isForegroundRunning;
    }
    public void setForegroundRunning(boolean newValue){
        isForegroundRunning = newValue;
    }

    /**
     * Set independently of isForegroundRunning; neither setter touches the other flag.
     */
    private boolean isBackgroundRunning = false;
    public boolean isBackgroundRunning(){
        return isBackgroundRunning;
    }
    public void setBackgroundRunning(boolean newValue){
        isBackgroundRunning = newValue;
    }

    // for user notification display options
    private int settings_cost_price_foreground_show_type;
    public int get_cost_price_foreground_show_type() { return settings_cost_price_foreground_show_type; }
    public void set_cost_price_foreground_show_type(int value) { settings_cost_price_foreground_show_type = value; }
    /**
     * Reads the stored setting as a string preference converted to an int, with 0 passed as the
     * default; onCreate calls it so the getter holds the saved value before any screen uses it.
     */
    public void read_cost_price_foreground_show_type_from_prefs() { settings_cost_price_foreground_show_type = Utils.getPrefSettingsString_ConvertToInteger(this, "settings_cost_price_foreground_show_type", 0); }

    // index of the user agent to send
    private int userAgentIndex = -1; // one of 0 to 10, -1 when not yet set
    /**
     * Restores the index from the "violence_ua" preference, or draws a new one and saves it, so
     * the same string is sent across process restarts.
     */
    public void setOrGenerateUserAgent()
    {
        int pre_set_ua = -1;

        // try to get previous stored value
        try {
            // A ClassCastException from getInt leaves pre_set_ua at -1, so a value stored under
            // another type is replaced by a fresh draw below.
            pre_set_ua = PreferenceManager.getDefaultSharedPreferences(this).getInt("violence_ua", -1);
        }
        catch (java.lang.ClassCastException exception) {
            // stored value has another type, treat it as not set
        }

        // Only -1 counts as unset; nextInt(10 + 1) yields 0 to 10 inclusive, and any other stored
        // value is reused as is.
        if(pre_set_ua == -1) {
            // no previous recorded value, needs to create and save one
            userAgentIndex = new Random().nextInt(10 + 1); // random from 0 to 10, total = 11

            SharedPreferences sharedSave = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedSave.edit();
            // commit() writes synchronously, so the new index is stored before this method
            // returns.
            editor.putInt("violence_ua", userAgentIndex).commit();
        }
        else {
            // simply use previous saved value
            userAgentIndex = pre_set_ua;
        }
    }

    /**
     * Lazily sets the index if it is still -1, then maps it to a fixed string; indexes 0 to 9 have
     * their own case, while 10 or any other stored value falls to default.
     */
    public String getUserAgent()
    {
        if(userAgentIndex == -1) // init wrong value
        {
            setOrGenerateUserAgent();
        }

        String userAgent;
        switch (userAgentIndex) {
            case 0:
                userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 10_2 like Mac OS X) AppleWebKit/602.1.50 (KHTML, like Gecko) CriOS/55.0.2883.79 Mobile/14C92 Safari/602.1";
                break;
            case 1:
                userAgent = "Mozilla/5.0 (Linux; Android 6.0.1; E6653 Build/32.2.A.0.253) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.98 Mobile Safari/537.36";
                break;
            case 2:
                userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 10_2 like Mac OS X) AppleWebKit/602.1.50 (KHTML, like Gecko) CriOS/55.0.2883.87 Mobile/14C92 Safari/602.1";
                break;
            case 3:
                userAgent = "Mozilla/5.0 (Linux; Android 5.0.2; LG-V410/V41020c Build/LRX22G) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Safari/537.36";
                break;
            case 4:
                userAgent = "Mozilla/5.0 (Linux; Android 4.4.4; S56 Build/KTU84P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.98 Mobile Safari/537.36";
                break;
            case 5:
                userAgent = "Mozilla/5.0 (Linux; Android 6.0.1; SM-G920V Build/MMB29K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.98 Mobile Safari/537.36";
                break;
            case 6:
                userAgent = "Mozilla/5.0 (Linux; Android 6.0; HTC One M9 Build/MRA58K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.98 Mobile Safari/537.36";
                break;
            case 7:
                userAgent = "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.83 Mobile Safari/537.36";
                break;
            case 8:
                userAgent = "Mozilla/5.0 (Linux; Android 7.0; Pixel C Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Safari/537.36";
                break;
            case 9:
                userAgent = "Mozilla/5.0 (Linux; Android 6.0.1; SGP771 Build/32.2.A.0.253; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Safari/537.36";
                break;
            default:
                userAgent = "Mozilla/5.0 (Linux; Android 5.0.2; LG-V410/V41020c Build/LRX22G) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/34.0.1847.118 Safari/537.36";
                break;
        }
        return userAgent;
    }

    // for stupid encoded JS calling
    private final int MAX_STUPID_RETRY_TIMES = 3;
    /**
     * Starts at 1 and is put back to 1 by resetStupidRetryTime before a new series of attempts.
     */
    private int stupid_retry_times = 1;
    public void resetStupidRetryTime() { stupid_retry_times = 1; }
    public int getStupidRetryTime() { return stupid_retry_times; }
    /**
     * The counter is bumped before the test, so after a reset the first call returns true (2 < 3)
     * and the second and later calls return false (3 < 3 fails).
     */
    public boolean isStupidRetryPossible(){ stupid_retry_times++; if(stupid_retry_times < MAX_STUPID_RETRY_TIMES) return true; return false; }

    /**
     * Both maps are keyed by the same regex group 2 text: the name map holds group 3 and the value
     * map holds group 1, and both are rebuilt on every decryptStupidJsEncryption call.
     */
    private Map<String, String> mapJsonNameDecrypt = new HashMap<>();
    private Map<String, String> mapJsonValueDecrypt = new HashMap<>();
    public void decryptStupidJsEncryption(String input) {
        // Clearing first means the maps reflect only the latest input; with no match both stay
        // empty and isStupidEncrypted reports false.
        mapJsonNameDecrypt.clear();
        mapJsonValueDecrypt.clear();

        String regex = "RegExp\\([\\'\"]{1}(.[^\\']*?)[\\'\"]{1}.[^\\))]*\\)[\\s\\n]*.[^\\.)]*\\.(.[^\\=]*?)[\\s\\n]*\\=[\\s\\n]*.[^\\.)]*\\.(.[^\\;\\.]*?)\\;";  // Pattern

        // These locals outlive each iteration, but all three groups are mandatory in the pattern,
        // so every match overwrites all three.
        String group1 = "", group2 = "", group3 = "";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        while(m.find()) {
            // the matching text and groups are captured from the local Matcher object ( m )
            MatchResult mr = m.toMatchResult();

            if(mr.groupCount() >= 1) group1 = mr.group(1);
            if(mr.groupCount() >= 2) group2 = mr.group(2);
            if(mr.groupCount() >= 3) group3 = mr.group(3);

            // Matches with any empty capture are skipped; a repeated group 2 key keeps the values
            // of its last match.
            if(!Utils.isEmpty(group1) && !Utils.isEmpty(group2) && !Utils.isEmpty(group3)) {
                Utils.makeLogInfo("[stupid] group1=" + mr.group(1) + ", group2=" + mr.group(2) + ", group3=" + mr.group(3));
                mapJsonNameDecrypt.put(mr.group(2), mr.group(3));
                mapJsonValueDecrypt.put(mr.group(2), mr.group(1));
            }
        }

        Utils.makeLogInfo("[stupid] map_count1=" + String.valueOf(mapJsonNameDecrypt.size()));
        Utils.makeLogInfo("[stupid] map_count2=" + String.valueOf(mapJsonValueDecrypt.size()));
    }

    // check if json is encrypted by using "RegExp" in javascript
    public boolean isStupidEncrypted() {
        // Both maps are filled in the same step, so this is true exactly when the last scan stored
        // at least one match.
        if(mapJsonNameDecrypt.size() != 0 && mapJsonValueDecrypt.size() != 0) return true;
        return false;
    }

    // replace all known stupid encrypted name value pairs
    public String getReplacedStupidJsEncryption(String input) {
        String result;

        result = input;
        // First pass renames JSON keys: each literal "Y": becomes "X":, where X is the map key and
        // Y its value, e.g. X=price, Y=q1 turns {"q1":5} into {"price":5}.
        if(mapJsonNameDecrypt.size() != 0) {

            for (Map.Entry<String, String> entry : mapJsonNameDecrypt.entrySet()) {
                String entryName = entry.getKey();
                String entryValue = entry.getValue();
                result = result.replace("\"" + entryValue + "\":", "\"" + entryName + "\":");
            }
        }

        // Second pass deletes every literal occurrence of each captured RegExp argument anywhere
        // in the text, not only in keys, and runs on the already renamed result.
        if(mapJsonValueDecrypt.size() != 0)
        {
            for (Map.Entry<String, String> entry : mapJsonValueDecrypt.entrySet()) {
                String entryValue = entry.getValue();

                result = result.replace(entryValue, ""); // remove it!
            }
        }

        return result;
    }

    // web service settings come from Firebase remote config
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Each getter reads one key from the remote config assigned in onCreate and throws
     * NullPointerException if called before that; values come from the in-app defaults until
     * fetched values are activated.
     */
    public String getWI_ws_trailing_url()
    {
        return mFirebaseRemoteConfig.getString("ws_trailing_url");
    }
    public String getWI_ws_url_prefix()
    {
        return mFirebaseRemoteConfig.getString("ws_url_prefix");
    }
    public String getWI_ws_post_param1_name()
    {
        return mFirebaseRemoteConfig.getString("ws_post_param1_name");
    }
    public String getWI_ws_post_param2_name()
    {
        return mFirebaseRemoteConfig.getString("ws_post_param2_name");
    }
    public String getWI_ws_post_param3_name()
    {
        return mFirebaseRemoteConfig.getString("ws_post_param3_name");
    }

    public String getWI_ws_post_param1_value()
    {
        return mFirebaseRemoteConfig.getString("ws_post_param1_value");
    }
    public String getWI_ws_post_param2_value()
    {
        return mFirebaseRemoteConfig.getString("ws_post_param2_value");
    }
    public String getWI_ws_post_param3_value()
    {
        return mFirebaseRemoteConfig.getString("ws_post_param3_value");
    }

    // get current server number to be used
    public Utils.QuotePriceServer getCurrentServerNumber() {
        // fixed use server 1
        return Utils.QuotePriceServer.SERVER1;
    }

    // forced server timestamp
    private long force_server_timestamp_in_ms = 0; // in ms
    /**
     * Plain in-memory value in milliseconds, starting at 0 and lost whenever the process is
     * recreated.
     */
    public long getForceServerTimestampInMs()
    {
        return force_server_timestamp_in_ms;
    }

    public void setForceServerTimestampInMs(long newTimestamp)
    {
        force_server_timestamp_in_ms = newTimestamp;
    }

    @Override
    public void onCreate() {
        // Preferences and the user-agent index are ready before Notify runs, while the
        // remote-config getters work only after the last two statements.
        super.onCreate();

        // init other persistent global variables
        read_cost_price_foreground_show_type_from_prefs();

        setOrGenerateUserAgent();

        // Runs on every process start, with this application passed as the context.
        Notify.checkIfFixedAppNotificationEnabledToShowOrNot(this);

        // Get remote config from firebase
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Set default Remote Config parameter values from the in-app defaults
        mFirebaseRemoteConfig.setDefaults(R.xml.firebase_remote_config);
    }
}
