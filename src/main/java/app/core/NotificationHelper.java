/*
 * Posts a high-priority, alarm-category notification that opens the caller's intent with its
 * parent activities on the back stack. On Android O and later it first makes sure the
 * "channel_notify" channel exists and can attach a full-screen intent to AlarmActivity; earlier
 * versions hide the system right_icon view instead. The notification is posted only when the
 * system allows it: with POST_NOTIFICATIONS granted from Android 13, or with notifications enabled
 * before O.
 */
package app.core;

import app.notification.NotificationChannelFactory;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import br.kms.alarm.AlarmActivity;
import br.kms.plantaofacil.R;

public abstract class NotificationHelper {
    static public void showNotification(
            Context context,
            int notificationId,
            Intent intent,
            int iconId,
            String title,
            String message,
            boolean withVibration,
            String localNotificationSoundUri,
            boolean fullscreenintent_if_apiAtLeast29) {

        PendingIntent pendingIntent = createPendingIntent(context, intent, notificationId);

        // The channel id is ignored below O and must match the channel created further down.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel_notify");

        if (withVibration)
            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        else {
            // A zero pattern keeps the vibrator still on versions that use the builder's settings.
            notificationBuilder.setVibrate(new long[]{0, 0, 0});
            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        }

        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        notificationBuilder.setSmallIcon(iconId);
        notificationBuilder.setLargeIcon(largeIconBitmap);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setCategory(Notification.CATEGORY_ALARM);
        notificationBuilder.setSound(Uri.parse(localNotificationSoundUri));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel is created only once, and its vibration and sound are fixed by that
            // first call, so later calls with other withVibration or sound values do not change
            // it.
            if (notificationManager.getNotificationChannel("channel_notify") == null) {
                NotificationChannel notificationChannel = NotificationChannelFactory.createChannel("channel_notify", context.getString(R.string.notif_channel_agenda_desc), NotificationManager.IMPORTANCE_HIGH
                );
                if (withVibration) {
                    notificationChannel.enableVibration(true);
                    // Waits 0 ms, then vibrates for 1000 ms.
                    notificationChannel.setVibrationPattern(new long[]{0, 1000});
                }
                // From O the channel's sound is played, not the builder's.
                notificationChannel.setSound(Uri.parse(localNotificationSoundUri), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);

            }
            notificationBuilder.setChannelId("channel_notify");

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                    && fullscreenintent_if_apiAtLeast29) {
                // The message reaches AlarmActivity as the "nomeLocal" extra.
                Intent activityIntent = new Intent(context, AlarmActivity.class);
                activityIntent.putExtra("nomeLocal", message);
                // Request code 0 with FLAG_UPDATE_CURRENT means every full-screen notification
                // shares one PendingIntent, and the newest message overwrites the extra.
                PendingIntent fullScreenIntent = PendingIntent.getActivity(
                        context, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setFullScreenIntent(fullScreenIntent, true);
            }


            Notification notificationObj = notificationBuilder.build();

            // Below Android 13 posting needs no runtime grant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                notificationManager.notify(notificationId, notificationObj);

        } else {

            Notification notificationObj = notificationBuilder.build();

            // Looks up the framework's right_icon view id; 0 means the id does not exist, so
            // nothing is hidden.
            int resID = context.getResources().getIdentifier("right_icon", "id", "android");
            if (resID != 0 && notificationObj.contentView != null) {
                notificationObj.contentView.setViewVisibility(resID, View.INVISIBLE);
            }

            if (notificationManager.areNotificationsEnabled()) {
                notificationManager.notify(notificationId, notificationObj);
            }
        }

    }

    private static PendingIntent createPendingIntent(Context context, Intent intent, int notificationId) {

        TaskStackBuilder resultStackBuilder = TaskStackBuilder.create(context);
        // Adds the component's declared parent activities, so Back from the opened screen leads
        // through its parents.
        resultStackBuilder.addParentStack(intent.getComponent());
        resultStackBuilder.addNextIntent(intent);

        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        // Using notificationId as the request code keeps each notification's PendingIntent
        // separate, while FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused.
        return resultStackBuilder.getPendingIntent(notificationId, pendingIntentFlags);

    }

}
