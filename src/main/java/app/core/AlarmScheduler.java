/*
 * Sets and cancels one-shot broadcast alarms through AlarmManager, keyed by the caller's intent
 * plus a request id. Both methods build the PendingIntent from those two values, so a cancel only
 * matches an alarm scheduled with an equal intent and the same id.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

public abstract class AlarmScheduler {
    static public void cancelAlarm(@NonNull Context context, Intent intent, Integer pendingIntentId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            AppLog.logError("AlarmManager is null - avoiding cancel");
            return;
        }

        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches, so an
        // alarm that was never scheduled is only logged, not cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingIntentId, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            AppLog.logDebug("AlarmActivity cancelado com sucesso.");
        } else {
            AppLog.logDebug("AlarmActivity nao cancelado pending intent NULL");
        }
    }

    static public void scheduleAlarm(@NonNull Context context, Intent intent, Integer pendingId, long scheduleTime) {
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with the new extras, so scheduling
        // the same id again replaces the earlier alarm.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingId, intent, flags);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            AppLog.logError("AlarmManager is null - avoiding setting WakeUpAlarm");
            return;
        }

        // Below Android 12 exact alarms need no grant; from 12 on, the alarm is set only when
        // canScheduleExactAlarms allows it, and otherwise nothing is scheduled.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent);
        }

        AppLog.logDebug("AlarmActivity agendado com sucesso.");
    }

}
