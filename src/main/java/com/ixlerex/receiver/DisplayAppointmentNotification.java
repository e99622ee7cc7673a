/*
 * Builds and posts an appointment notification each time this receiver gets a broadcast, using the
 * id and text carried as extras. The id is used twice: as the PendingIntent request code and as
 * the notification id. Broadcasts with different ids therefore give separate notifications with
 * separate tap targets, and a repeated id replaces the earlier notification. Tapping the
 * notification opens the intent returned by SplashActivity.createIntentForMyCheckIns for that id.
 */
package com.ixlerex.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixlerex.R;
import com.ixlerex.ui.SplashActivity;

public class DisplayAppointmentNotification extends BroadcastReceiver
{
    public static final String APPOINTMENT_NOTIFICATION_ID = "appointmentNotificationId";
    public static final String APPOINTMENT_NOTIFICATION_TEXT = "appointmentNotificationText";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Bundle.getInt gives 0 when the key is absent, so broadcasts without an id all share
        // notification id 0 and replace one another.
        int id = intent.getExtras().getInt(APPOINTMENT_NOTIFICATION_ID);
        String notificationText = intent.getStringExtra(APPOINTMENT_NOTIFICATION_TEXT);
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                        .setSmallIcon(R.drawable.icon_notifications)
                                        .setLargeIcon(bm)
                                        .setContentTitle(
                                            context.getString(R.string.appointment_notification_title))
                                        .setContentText(notificationText);
        // The getColor overload that takes a Theme exists only from API 23 (M). Older devices need
        // the deprecated one-argument form; a null theme resolves the plain color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setColor(context.getResources().getColor(R.color.primaryColor, null));

        } else {
            //noinspection deprecation
            builder.setColor(context.getResources().getColor(R.color.primaryColor));
        }
        // The collapsed view shows the content text on one line, while BigTextStyle shows the full
        // text when the notification is expanded.
        NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
        s.bigText(notificationText);
        builder.setStyle(s);


        Intent displayCheckInsIntent = SplashActivity.createIntentForMyCheckIns(context, id);


        // PendingIntents that differ only in extras are treated as the same one, so the id as
        // request code keeps each notification's target distinct. FLAG_ONE_SHOT lets each one fire
        // only once.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, id,
                        displayCheckInsIntent, PendingIntent.FLAG_ONE_SHOT);

        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());
    }
}
