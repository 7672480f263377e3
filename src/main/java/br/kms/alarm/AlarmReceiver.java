/*
 * Handles scheduled alarm broadcasts. It reads the alarm and notification preferences, posts a
 * notification that opens MainActivity when either the alarm or notifications are enabled, and on
 * API 28 and below also launches AlarmActivity directly with the place name. In debug mode it
 * first appends the run time to a log file.
 */
package br.kms.alarm;

import app.core.FileIo;
import app.core.FileStorage;
import app.core.NotificationHelper;
import app.core.Prefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.activity.MainActivity;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context mContext, Intent p_intent) {

        String newLine = "\n";

        // XXX Log para teste >>>>>>>>>>
        if(PlantaoFacilApplication.getDebugFlag() )
        {
            Calendar cal = Calendar.getInstance();
            cal.getTime();
            String logstr;

            java.io.File f;
            // Debug only: each broadcast appends one timestamp line to AlarmReceiver.txt in the
            // test folder.
            f = FileStorage.getFile(mContext, "PlantaoFacil/PlantaoFacil teste", "AlarmReceiver.txt");

            logstr = "Executou em: " + cal.getTime() + newLine;
            FileIo.writeStringAppend(f, logstr, true);
        }
        // XXX Fim Log para teste <<<<<<<<<<

        String notificationTitle = mContext.getResources().getString(R.string.notification_title);

        String nomeLocal = p_intent.getStringExtra("nomeLocal");

        boolean notification_active =   Prefs.getBoolean( mContext,"notification_active");
        boolean notification_vibrate =  Prefs.getBoolean( mContext,"notification_vibrate");
        String notification_ringtone =  Prefs.getString( mContext,"notification_ringtone");

        // An empty sound preference falls back to the system's default notification sound.
        if( notification_ringtone.equals("")) notification_ringtone = "content://settings/system/notification_sound";

        if( notification_ringtone.contains("file://")) notification_ringtone = "content://settings/system/notification_sound";

        Intent mAndroidIntent = new Intent(mContext, MainActivity.class);

        boolean tocar_alarme = Prefs.getBoolean(mContext, "alarm_active");

        // Notifica somente se o alarme ou a notificação estiver ativo...
        if ((tocar_alarme || notification_active)) {
            // The fixed notification id 1 means each new alarm replaces the previous notification
            // instead of stacking.
            NotificationHelper.showNotification(mContext, 1, mAndroidIntent,
                    R.drawable.image_push_notification, notificationTitle, nomeLocal,
                    notification_vibrate, notification_ringtone, tocar_alarme);
        }

        // Chamada a activity somente para android version <= 28
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && tocar_alarme) {
            // From API 29 Android restricts starting activities from the background, so on those
            // versions the notification is the only path to the alarm.
            Intent intent = new Intent(mContext, AlarmActivity.class);
            intent.putExtra("nomeLocal", nomeLocal);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
            // context such as a receiver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

}
