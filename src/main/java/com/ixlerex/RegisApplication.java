/*
 * Application subclass that, at process start, fills the shared Config fields, turns on the
 * analytics library and starts the push-messaging SDK with custom notification handling. Each push
 * notification is built with, and linked to RegisMainActivity by, extras holding a message id and
 * an open-direct URL, which two static helpers read from the message. A static handler refreshes
 * the cached device IP address whenever trackAppStartupAnalytics posts to it. The constructor
 * publishes the instance for static access, and onCreate runs the three setup steps in a fixed
 * order, with Config filled first.
 */
package com.ixlerex;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.ixlerex.service.MobilePushHelper;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.NetworkUtils;
import com.ixlerex.util.RegisPreferences;
import com.salesforce.marketingcloud.InitializationStatus;
import com.salesforce.marketingcloud.MCLogListener;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.notifications.NotificationManager;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

import java.util.HashMap;
import java.util.Locale;

public class RegisApplication extends Application {
    public static final boolean DEBUG = false;
    public static final String TAG = RegisApplication.class.getSimpleName();
    /**
     * Set in the constructor, so getInstance returns null only before the framework instantiates
     * the application.
     */
    private static RegisApplication sInstance;
    /**
     * Empty until the handler has run once, then refreshed on each message posted to the handler.
     */
    private static String deviceIpAddress = "";
    /**
     * Bound to the looper of the thread that initializes this class. The message content is
     * ignored; any message triggers a refresh of the address.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            deviceIpAddress = NetworkUtils.getDeviceIpAddress();
        }
    };

    public RegisApplication() {
        sInstance = this;
    }

    public static RegisApplication getInstance() {
        return sInstance;
    }

    /**
     * Posts an empty message so the IP lookup runs in the handler rather than inline. Clears the
     * first-launch flag on the first call that finds it set.
     */
    public static void trackAppStartupAnalytics() {
        Locale.getDefault().getDisplayLanguage();
        handler.sendEmptyMessage(0);
        if (RegisPreferences.isFirstLaunch()) {
            RegisPreferences.updateIsFirstLaunch();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //setup config variables
        initializeConfigVariables();
        // Init analytics
        initializeAnalytics();
        //init push sdk
        initialisePushSdk();
    }


    /**
     * Overwrites every non-final Config field. APP_VERSION, APP_ID and APP_PLATFORM are fixed
     * literals, SITE_ID comes from resources and UUID from preferences.
     */
    public void initializeConfigVariables() {
        Config.APP_VERSION = "1.3";
        Config.APP_ID = "com.supercuts.app";
        Config.SITE_ID = getString(R.string.site_id);
        Config.APP_PLATFORM = "android";
        Config.UUID = RegisPreferences.getUUID();
    }

    /**
     * Returns false only for PHONE_TYPE_NONE. Any other reported type, including values not listed
     * here, counts as a phone.
     */
    public boolean isDevicePhoneType() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getPhoneType();
        switch (simState) {
            case TelephonyManager.PHONE_TYPE_NONE:
                return false;
            default:
                return true;
        }
    }

    /**
     * Init analytics tracking
     */
    private void initializeAnalytics() {
        // Fully qualified because this is the analytics library's Config, not com.ixlerex.Config.
        // It is given the application context, which outlives any single activity.
        com.adobe.mobile.Config.setContext(getApplicationContext());
        com.adobe.mobile.Config.setDebugLogging(true);
    }

    /**
     * Returns the "message_id" custom key of the message, or an empty string when the message is
     * null or has no such key. For example, custom keys {message_id=42} give "42".
     */
    private static String setSalesForcePushMessageID(final NotificationMessage message) {
        String message_id = "";
        if (message != null) {
            HashMap<String, String> marketMessage = new HashMap<>(message.customKeys());
            if (marketMessage != null) {
                if (marketMessage.containsKey("message_id")) {
                    message_id = marketMessage.get("message_id");
                    LogUtils.LOGD(TAG, "MessageID: " + message_id);
                }

            }
        } else {
            message_id = "";
        }
        return message_id;
    }

    /**
     * Returns the message URL only when the string form of the message type matches "OPEN_DIRECT",
     * ignoring case. Any other type, or a null message, yields an empty string.
     */
    private static String setSalesForcePushOpenDirectUrl(final NotificationMessage message) {
        String url = "";
        if (message != null) {
            if (message.type().toString().equalsIgnoreCase("OPEN_DIRECT")) {
                url = message.url();
            }
        } else {
            url = "";
        }
        return url;
    }

    private void initialisePushSdk() {
        // The production app id and access token come from string resources, as does the sender id
        // passed below.
        String mobilePushAppID = getString(R.string.mobile_push_app_id_prod);
        String mobilePushAccessToken = getString(R.string.access_token_prod);

        MarketingCloudSdk.setLogLevel(2);
        // Routes the SDK's log output through the Android log listener.
        MarketingCloudSdk.setLogListener(new MCLogListener.AndroidLogListener());
        MarketingCloudSdk.init(this, MarketingCloudConfig.builder()
                .setApplicationId(mobilePushAppID)
                .setAccessToken(mobilePushAccessToken)
                .setGcmSenderId(getString(R.string.gcm_sender_id))
                .setProximityEnabled(true)
                .setCloudPagesEnabled(true)
                .setAnalyticsEnabled(true)
                .setNotificationLaunchIntentProvider(new NotificationManager.NotificationLaunchIntentProvider() {
                    @Override
                    public PendingIntent getNotificationPendingIntent(@NonNull Context context,
                                                                      @NonNull NotificationMessage message) {
                        // The SDK calls this to get the PendingIntent a notification opens.
                        // Missing values reach the extras as empty strings because of the helpers'
                        // defaults.
                        PendingIntent pendingIntent = null;
                        LogUtils.LOGD(TAG, "Message Received.");
                        String message_id = setSalesForcePushMessageID(message);
                        String url = setSalesForcePushOpenDirectUrl(message);
                        // A distinct request code per notification gives each one its own
                        // PendingIntent, so each keeps its own message's extras.
                        Intent activityIntent = new Intent(context, RegisMainActivity.class);
                        activityIntent.putExtra(RegisMainActivity.SALESFORCE_PUSH_KEY, true);
                        activityIntent.putExtra("message_id", message_id);
                        activityIntent.putExtra("opendirecturl", url);
                        // The cast keeps only the low 32 bits of the millisecond clock, so the
                        // code can be negative, but it still differs between notifications built
                        // in different milliseconds. FLAG_UPDATE_CURRENT replaces the extras if a
                        // matching PendingIntent already exists.
                        pendingIntent =
                                PendingIntent.getActivity(context, (int) System.currentTimeMillis(), activityIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                        return pendingIntent;
                    }
                })
                .setNotificationBuilder(new NotificationManager.NotificationBuilder() {
                    @Override
                    public NotificationCompat.Builder setupNotificationBuilder(
                            @NonNull Context context,
                            @NonNull NotificationMessage message
                    ) {
                        // Starts from the SDK's default builder for the message, then adds the
                        // same three extras the launch intent carries, so they also travel with
                        // the notification itself.
                        NotificationCompat.Builder builder =
                                NotificationManager.setupNotificationBuilder(context, message);
                        LogUtils.LOGD(TAG, "Message Received.");
                        String message_id = setSalesForcePushMessageID(message);
                        String url = setSalesForcePushOpenDirectUrl(message);

                        Bundle extras = new Bundle();
                        extras.putBoolean(RegisMainActivity.SALESFORCE_PUSH_KEY, true);
                        extras.putString("message_id", message_id);
                        extras.putString("opendirecturl", url);
                        builder.addExtras(extras);

                        // customize the builder
                        builder.setSmallIcon(R.drawable.icon_notifications);
                        // The getColor overload that takes a Theme exists only from API 23; older
                        // devices use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            builder.setColor(getResources().getColor(R.color.primaryColor, null));
                        } else {
                            builder.setColor(getResources().getColor(R.color.primaryColor));
                        }
                        // return the builder
                        return builder;
                    }
                })
                .build(), new MarketingCloudSdk.InitializationListener() {
            @Override
            public void complete(InitializationStatus status) {
                // A status that is not usable skips everything below, including the attribute
                // update.
                if (status.isUsable()) {
                    LogUtils.LOGD(TAG, "status." + status);
                    if (status.status() == InitializationStatus.Status.COMPLETED_WITH_DEGRADED_FUNCTIONALITY) {
                        // When location fails in degraded mode, Play Services posts its own error
                        // notification built from the status the SDK reports.
                        if (status.locationsError()) {
                            GoogleApiAvailability.getInstance()
                                    .showErrorNotification(RegisApplication.this, status.locationPlayServicesStatus());
                        } else if (status.messagingPermissionError()) {
                        }
                    }
                    // Runs for every usable status, whether degraded or not.
                    MobilePushHelper.addMobilePushAttributes();
                }
            }
        });
    }

}
