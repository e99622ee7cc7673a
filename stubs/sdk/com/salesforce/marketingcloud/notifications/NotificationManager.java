// Stand-in for the Salesforce Marketing Cloud notification manager: the app's hooks and the default notification builder.
package com.salesforce.marketingcloud.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class NotificationManager {

    /**
     * No small icon is set, which Android requires before it will post the notification; the SDK's
     * own default builder sets one.
     */
    public static NotificationCompat.Builder setupNotificationBuilder(Context context, NotificationMessage message) {
        return new NotificationCompat.Builder(context, "default")
                .setContentText(message.alert())
                .setAutoCancel(true);
    }

    public interface NotificationLaunchIntentProvider {
        PendingIntent getNotificationPendingIntent(Context context, NotificationMessage message);
    }

    public interface NotificationBuilder {
        NotificationCompat.Builder setupNotificationBuilder(Context context, NotificationMessage message);
    }
}
