/*
 * Builds the app's settings screen from a preference XML resource and reacts to user edits and
 * taps. onCreate loads the preferences, sets Firebase Remote Config defaults and wires each
 * preference to one of two handlers. Value preferences go to the anonymous listener_PrefChange,
 * which commits the new value and then re-runs the background scheduler check, refreshes the fixed
 * notification or replaces the alert channel. Action preferences go to onPreferenceClick, which
 * shows dialogs, opens other screens or sends intents. The field
 * boolNeedToCheckForFixedNotificationSetting links the change listener to onResume: it is set
 * before leaving for the system channel settings, so the fixed notification is re-applied on
 * return.
 */
package org.zendeza.stockpricemonitor.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.zendeza.stockpricemonitor.BackgroundScheduler;
import org.zendeza.stockpricemonitor.GlobalApplication;
import org.zendeza.stockpricemonitor.Notify;
import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;

public class SettingsActivity extends SherlockPreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {



    /**
     * Created in onCreate with defaults from an XML resource, and read only when the FAQ entry is
     * tapped to fill in the max_product number.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    // Set when the user is sent to the system channel settings, so that onResume re-applies the fixed notification.
    private boolean boolNeedToCheckForFixedNotificationSetting = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored keep-screen-on choice is read only here at creation, and the change listener
        // never touches the window flags, so toggling it takes effect the next time this screen is
        // created.
        if(Utils.getPrefSettingsBoolean(SettingsActivity.this, "settings_foreground_screen_always_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The up arrow's tap arrives in onOptionsItemSelected as android.R.id.home, which finishes
        // this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before the findPreference calls below, because each lookup searches this loaded
        // hierarchy; a key missing from the resource yields null, and the setter call after it
        // would throw.
        addPreferencesFromResource(R.xml.preference_main_settings);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Registers in-app defaults, so the later getLong("max_product") has the XML value to
        // return when no fetched value is active.
        mFirebaseRemoteConfig.setDefaults(R.xml.firebase_remote_config);

        // Action-style preferences are routed to onPreferenceClick through this activity. Value
        // preferences below are routed to listener_PrefChange, not to this class's own
        // onPreferenceChange.
        Preference settings_notification_testing = findPreference("settings_notification_testing");
        settings_notification_testing.setOnPreferenceClickListener(this);

        Preference settings_notification_xiaomi_bugs = findPreference("settings_notification_xiaomi_bugs");
        settings_notification_xiaomi_bugs.setOnPreferenceClickListener(this);

        Preference settings_enable_notify_service = findPreference("enable_notify_service");
        settings_enable_notify_service.setOnPreferenceChangeListener(listener_PrefChange);

        Preference settings_enable_app_fixed_notification = findPreference("enable_app_fixed_notification");
        settings_enable_app_fixed_notification.setOnPreferenceChangeListener(listener_PrefChange);

        Preference settings_enable_app_fixed_notification_only_when_notify_on = findPreference("enable_app_fixed_notification_only_when_notify_on");
        settings_enable_app_fixed_notification_only_when_notify_on.setOnPreferenceChangeListener(listener_PrefChange);

        Preference settings_foreground_screen_always_on = findPreference("settings_foreground_screen_always_on");
        settings_foreground_screen_always_on.setOnPreferenceChangeListener(listener_PrefChange);

        Preference settings_scheduler_background_interval = findPreference("scheduler_background_interval");
        settings_scheduler_background_interval.setOnPreferenceChangeListener(listener_PrefChange);

        Preference settings_enable_only_on_transaction = findPreference("enable_only_on_transaction");
        settings_enable_only_on_transaction.setOnPreferenceChangeListener(listener_PrefChange);

        Preference settings_disable_on_saturday = findPreference("disable_on_saturday");
        settings_disable_on_saturday.setOnPreferenceChangeListener(listener_PrefChange);

        Preference settings_disable_on_sunday = findPreference("disable_on_sunday");
        settings_disable_on_sunday.setOnPreferenceChangeListener(listener_PrefChange);

        Preference settings_notification_vibrator = findPreference("settings_notification_vibrator");
        settings_notification_vibrator.setOnPreferenceChangeListener(listener_PrefChange);

        Preference settings_notification_ringtone = findPreference("settings_notification_ringtone");
        settings_notification_ringtone.setOnPreferenceChangeListener(listener_PrefChange);

        Preference settings_notification_about_rate_5star = findPreference("settings_notification_about_rate_5star");
        settings_notification_about_rate_5star.setOnPreferenceClickListener(this);

        Preference settings_notification_about_contact_developer = findPreference("settings_notification_about_contact_developer");
        settings_notification_about_contact_developer.setOnPreferenceClickListener(this);

        Preference settings_notification_about_version_inf =
                findPreference("settings_notification_about_version_inf");
        settings_notification_about_version_inf.setOnPreferenceClickListener(this);

        Preference settings_cost_price_foreground_show_type =
                findPreference("settings_cost_price_foreground_show_type");
        settings_cost_price_foreground_show_type.setOnPreferenceChangeListener(listener_PrefChange);

        Preference settings_share_this_app = findPreference("settings_share_this_app");
        settings_share_this_app.setOnPreferenceClickListener(this);

        Preference settings_upgrade_premium = findPreference("settings_upgrade_premium");
        settings_upgrade_premium.setOnPreferenceClickListener(this);

        Preference settings_usage_and_tips = findPreference("settings_usage_and_tips");
        settings_usage_and_tips.setOnPreferenceClickListener(this);

        Preference settings_frequently_asked_questions = findPreference("settings_frequently_asked_questions");
        settings_frequently_asked_questions.setOnPreferenceClickListener(this);

        Preference settings_notification_about_update_history = findPreference("settings_notification_about_update_history");
        settings_notification_about_update_history.setOnPreferenceClickListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after the user was sent to the system channel settings. A missing stored value
        // counts as true here. The flag is not cleared, so each later resume of this screen
        // repeats the check.
        if(boolNeedToCheckForFixedNotificationSetting) {
            boolean boolFixedNotificationSetting = Utils.getPrefSettingsBoolean(SettingsActivity.this, "enable_app_fixed_notification", true);
            // Only a true setting is pushed again; a false one leaves the notification as it is.
            if (boolFixedNotificationSetting) {
                Notify.forceFixedAppNotificationToShowOrNot(SettingsActivity.this, boolFixedNotificationSetting);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow closes this screen; any other item keeps the superclass behaviour.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }



    /**
     * Handles every value preference wired in onCreate, dispatching on the preference key. Each
     * branch commits the new value synchronously before its follow-up call, so the stored value is
     * already current when that call runs. Returning true accepts the change, and the framework
     * also persists the same value.
     */
    private Preference.OnPreferenceChangeListener listener_PrefChange
            = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {

            SharedPreferences sp =
                    PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
            SharedPreferences.Editor editor = sp.edit();

            if ("enable_notify_service".equals(preference.getKey())) {
                // The Boolean cast assumes a checkbox or switch preference. After the commit, the
                // scheduler start-or-stop decision is re-run with the second argument true, and
                // the fixed notification's visibility is re-checked.
                editor.putBoolean("enable_notify_service", (Boolean) o).commit();
                BackgroundScheduler.checkRequireStartOrStopBackgroundScheduler(SettingsActivity.this, true);
                Notify.checkIfFixedAppNotificationEnabledToShowOrNot(SettingsActivity.this);
            } else if ("enable_app_fixed_notification".equals(preference.getKey())) {
                Boolean new_fixed_notification_value = (Boolean) o;
                editor.putBoolean("enable_app_fixed_notification", new_fixed_notification_value).commit();
                // Applies the new choice at once, whether true or false, instead of going through
                // the enable check used by the other notification branches.
                Notify.forceFixedAppNotificationToShowOrNot(SettingsActivity.this, new_fixed_notification_value);
                // Also check if required to popup a dialog window to ask the user to turn on notification.
                if(new_fixed_notification_value) {
                    // If the user has disabled the SYSTEM_FIXED_NEW channel, the fixed
                    // notification will not be seen even when turned on. In that case a dialog
                    // offers to open that channel's system page.
                    if(!Utils.isNotificationChannelEnabled(SettingsActivity.this, "SYSTEM_FIXED_NEW")) {
                        Utils.showMsgInfoBoxWithPositiveButtonListener(SettingsActivity.this,
                                getResources().getString(R.string.settings_fixed_notification_title),
                                getResources().getString(R.string.settings_fixed_notification_disabled_by_user),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Let onResume re-apply the fixed notification once the user returns.
                                        boolNeedToCheckForFixedNotificationSetting = true;
                                        // Open the channel settings screen so the user can turn the notification on directly.
                                        Intent intent;
                                        // The package and channel extras below select this app's
                                        // SYSTEM_FIXED_NEW channel page within the system
                                        // notification settings.
                                        intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, "SYSTEM_FIXED_NEW");
                                        SettingsActivity.this.startActivity(intent);
                                    }
                                }
                        );
                    }
                }

            } else if ("enable_app_fixed_notification_only_when_notify_on".equals(preference.getKey())) {
                editor.putBoolean("enable_app_fixed_notification_only_when_notify_on", (Boolean) o).commit();
                // Only the option is changed here, so the fixed notification is re-evaluated
                // rather than forced on or off.
                Notify.checkIfFixedAppNotificationEnabledToShowOrNot(SettingsActivity.this);
            } else if ("scheduler_background_interval".equals(preference.getKey())) {
                // A list preference delivers its value as a String; for example an entry value
                // "15" is stored as "15". setDefaultValue changes only the in-memory default of
                // this Preference object; the stored value comes from the commit.
                editor.putString("scheduler_background_interval", String.valueOf(o)).commit();
                preference.setDefaultValue(String.valueOf(o));
                // The interval, transaction-only, Saturday and Sunday branches all end with this
                // same call, which re-runs the start-or-stop decision after the committed change.
                BackgroundScheduler.checkRequireStartOrStopBackgroundScheduler(SettingsActivity.this, true);
            } else if ("enable_only_on_transaction".equals(preference.getKey())) {
                editor.putBoolean("enable_only_on_transaction", (Boolean) o).commit();
                BackgroundScheduler.checkRequireStartOrStopBackgroundScheduler(SettingsActivity.this, true);
            } else if ("disable_on_saturday".equals(preference.getKey())) {
                editor.putBoolean("disable_on_saturday", (Boolean) o).commit();
                BackgroundScheduler.checkRequireStartOrStopBackgroundScheduler(SettingsActivity.this, true);
            } else if ("disable_on_sunday".equals(preference.getKey())) {
                editor.putBoolean("disable_on_sunday", (Boolean) o).commit();
                BackgroundScheduler.checkRequireStartOrStopBackgroundScheduler(SettingsActivity.this, true);
            } else if ("settings_cost_price_foreground_show_type".equals(preference.getKey())) {
                // The selected value is stored as a string.
                editor.putString("settings_cost_price_foreground_show_type", String.valueOf(o)).commit();
                preference.setDefaultValue(String.valueOf(o));
                // Also keep the chosen cost price type in GlobalApplication so it can be read without SharedPreferences.
                try {
                    // Parses the string value; for example "2" becomes 2 and is cached in the
                    // application object. A non-numeric value makes parseInt throw, and a failed
                    // cast throws too; the catch then skips the cache update, while the string
                    // stays stored.
                    int cost_show_type = Integer.parseInt(String.valueOf(o));
                    GlobalApplication app = (GlobalApplication) getApplicationContext();
                    app.set_cost_price_foreground_show_type(cost_show_type);
                } catch (Exception err) {
                }
            } else if ("settings_notification_vibrator".equals(preference.getKey())) {
                // The selected value is stored as a string.
                editor.putString("settings_notification_vibrator", String.valueOf(o)).commit();
                preference.setDefaultValue(String.valueOf(o));
                // Here we have to check if the phone uses Android O or higher version, if it is,
                // then, please make sure to delete the existing AlertChannelId first.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Utils.deleteOldConditonAlertChannelIdAndAddIncreasedChannelId(SettingsActivity.this);
                    Utils.showToastLong(SettingsActivity.this, getString(R.string.settings_notification_vibrate_or_ringstone_changed));
                }
            } else if ("settings_notification_ringtone".equals(preference.getKey())) {
                // The selected value is stored as a string.
                editor.putString("settings_notification_ringtone", String.valueOf(o)).commit();
                preference.setDefaultValue(String.valueOf(o));
                // Here we have to check if the phone uses Android O or higher version, if it is,
                // then, please make sure to delete the existing AlertChannelId first.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Utils.deleteOldConditonAlertChannelIdAndAddIncreasedChannelId(SettingsActivity.this);
                    Utils.showToastLong(SettingsActivity.this, getString(R.string.settings_notification_vibrate_or_ringstone_changed));
                }
            } else if ("settings_foreground_screen_always_on".equals(preference.getKey())) {
                // Only stored here. The window flag is applied in onCreate, so the running screen
                // keeps its current state, and a long toast is shown instead.
                editor.putBoolean("settings_foreground_screen_always_on", (Boolean) o).commit();
                Utils.showToastLong(SettingsActivity.this, getString(R.string.toast_foreground_screen_always_on_change_settings_msg));
            }
            return true;
        }

    };



    /**
     * onCreate registers listener_PrefChange rather than this method, so the preferences set up
     * there do not reach it. It accepts any value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }



    /**
     * Dispatches on the tapped preference's key. Each key wired in onCreate has a branch; a key
     * with no branch does nothing.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if(preference.getKey().equals("settings_notification_testing")) {
            // In this preference, it is used to notify an user from
            // testing if the application can work properly (if notification of this app is blocked or not).
            Notify.generateTestNotification(SettingsActivity.this);
        } else if(preference.getKey().equals("settings_notification_xiaomi_bugs")) {
            Utils.showMsgInfoBoxInHtml(SettingsActivity.this, getString(R.string.tip),
                    getString(R.string.settings_notification_xiaomi_bugs_msg), true);
        }  else if(preference.getKey().equals("settings_notification_about_rate_5star")) {
            Utils.goToMarketForFiveStarRating(SettingsActivity.this);
        } else if(preference.getKey().equals("settings_notification_about_contact_developer")) {
            // Used when the package lookup throws, so the email subject is still formatted with
            // some version text.
            String versionName = "No_Version";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (Exception err) {
            }

            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle email.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { "developer@mail.example" });
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.rate_this_app_email_title, getString(R.string.app_name), versionName));
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.contact_developer_email_message));
            try {
                // Wrapping the intent in a chooser lets the user pick a mail app. If no app can
                // take it, startActivity throws ActivityNotFoundException, which the catch
                // handles.
                startActivity(Intent.createChooser(i, getString(R.string.rate_this_app_email_chooser)));
            } catch (ActivityNotFoundException ex) {
                Utils.showToastShort(SettingsActivity.this,
                        getResources().getString(R.string.do_not_install_email_client));
                // Since there is no email client, we need to inform user and then provide the developer email address (which display on the screen)
                // for the user to send email to the developer optionally.
                Utils.showMsgInfoBox(SettingsActivity.this,
                        getString(R.string.tip),
                        getString(R.string.rate_this_app_email_fail, "developer@mail.example"));
            }
        } else if(preference.getKey().equals("settings_notification_about_version_inf")) {
            // Same fallback as in the contact branch, used if the package lookup throws.
            String versionName = "No_Version";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (Exception err) {
            }
            Utils.showMsgInfoBox(SettingsActivity.this,
                    getString(R.string.tip),
                    getString(R.string.tips_version_using,
                            versionName));
        } else if(preference.getKey().equals("settings_usage_and_tips")) {
            Utils.showMsgInfoBox(SettingsActivity.this, getString(R.string.tip),
                    getString(R.string.tips_how_to_use));
        } else if(preference.getKey().equals("settings_upgrade_premium")) {
            // Start the activity to allow user to know how to upgrade to premium in this activity.
            Intent intentUpgradePremium = new Intent(SettingsActivity.this, UpgradePremiumActivity.class);
            startActivity(intentUpgradePremium);
        } else if(preference.getKey().equals("settings_share_this_app")) {
            ShareDialog shareDialog = new ShareDialog(SettingsActivity.this);
            shareDialog.show();
        } else if(preference.getKey().equals("settings_frequently_asked_questions")) {
            // The remote max_product value, or the XML default set in onCreate, is converted to a
            // string and formatted into the FAQ text.
            long max_product = mFirebaseRemoteConfig.getLong("max_product");
            Utils.showMsgInfoBoxInHtml(this,
                    getString(R.string.frequently_asked_questions),
                    getString(R.string.frequently_qa, String.valueOf(max_product)),
                    true);
    } else if(preference.getKey().equals("settings_notification_about_update_history")) {
        // The title is formatted with the current version name. The listener passed last opens the
        // store rating page, while null is passed for the listener argument before it.
        Utils.showTwoOptionAlertDialog(SettingsActivity.this,
                getString(R.string.new_feature_announcement_title, Utils.getVersionName(SettingsActivity.this)),
                getString(R.string.new_feature_announcement),
                getString(R.string.confirm),
                getString(R.string.rate_this_app_msgbox_feedback_positive),
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Utils.goToMarketForFiveStarRating(SettingsActivity.this);
                    }
                });
    } else if(preference.getKey().equals("settings_usage_and_tips")) {
            ShareDialog shareDialog = new ShareDialog(SettingsActivity.this);
            shareDialog.show();
        }
        // Returns false for every key, leaving the click unconsumed so the framework's default
        // click handling still runs.
        return false;
    }





}
