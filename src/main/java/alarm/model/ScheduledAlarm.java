/*
 * Ties one DayDate and one ScaleEntry to an alarm id and works out when the alarm should ring: the
 * scale's delay hour and offset minute on that day, moved earlier by a lead time from Prefs.
 * scheduleAlarm hands that time, the id and an AlarmReceiver intent carrying the scale name to
 * AlarmScheduler. The static methods cancel alarms by id. date, scale and alarmId must be set
 * first.
 */
package alarm.model;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.core.AlarmScheduler;
import app.core.AppLog;
import app.core.Prefs;

import br.kms.alarm.AlarmReceiver;

import java.util.Calendar;
import java.util.List;

public class ScheduledAlarm {

    private DayDate date;
    private ScaleEntry scale;
    private Long alarmId;

    /**
     * Math.toIntExact throws ArithmeticException if the id does not fit in an int; this matches
     * the conversion scheduleAlarm uses.
     */
    public static void cancelById(Context cxt, long idReq){

        Intent intent = new Intent(cxt, AlarmReceiver.class);
        AlarmScheduler.cancelAlarm(cxt, intent, Math.toIntExact(idReq));

    }

    /**
     * Cancels the alarms of the ids in the query's first answer. Later answers are not observed,
     * and the application context is used, so the caller's page may be gone by then.
     */
    public static void cancelOnce(Context cxt, LiveData<List<Long>> ids) {
        Context app = cxt.getApplicationContext();
        ids.observeForever(new Observer<List<Long>>() {
            @Override
            public void onChanged(List<Long> alarmIds) {
                ids.removeObserver(this);
                for (Long id : alarmIds) {
                    AppLog.logError("id para cancelar alarme" + id);
                    cancelById(app, id);
                }
            }
        });
    }

    public DayDate getDate() {
        return date;
    }

    public ScaleEntry getScale() {
        return scale;
    }

    public long computeAlarmTime(Context cxt) {

        Calendar no = Calendar.getInstance();
        Long defaultDelay24H = -1L;
        int hour, min;
        Integer hoursBefore;
        Integer minutesBefore;

        // A stored -1 moves the alarm one hour earlier. Any other value is read as a time of day
        // in the default time zone, and its hour and minute become the lead.
        Long delayPrefs = Prefs.getLong(cxt, "alarm_time_before");

        // recupero valores inseridos no prefs
        if (delayPrefs.longValue() == defaultDelay24H) {
            hoursBefore = -1;
            minutesBefore = 0;
        } else {
            no.setTimeInMillis(delayPrefs);
            hour = no.get(Calendar.HOUR_OF_DAY);
            min = no.get(Calendar.MINUTE);
            hoursBefore = hour *-1;
            minutesBefore = min *-1;
        }

        // data da escala na hora e minuto da escala, recuada pela antecedência

        Calendar cal = Calendar.getInstance();
        // Example: delay 7, offset 0 and the -1 setting give 06:00:00 on the DayDate's day.
        cal.setTime(date.getDate());
        cal.set(Calendar.HOUR_OF_DAY, scale.getDelay());
        cal.set(Calendar.MINUTE, scale.getOffset());
        cal.set(Calendar.SECOND, 0);
        // Both adds can cross midnight: delay 0 and offset 30 with a one-hour lead give 23:30 of
        // the previous day.
        cal.add(Calendar.HOUR_OF_DAY, hoursBefore);
        cal.add(Calendar.MINUTE, minutesBefore);

        long tempo = cal.getTimeInMillis();



        AppLog.logError("GetTime - Alarme para " +scale.getName() + " tocar as " + cal.get(Calendar.HOUR_OF_DAY) + ":"
                + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) +
                " data: " + date.getText() + " ok");

        return tempo;
    }

    /**
     * The intent's only extra is the scale name, under nomeLocal.
     */
    public void scheduleAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("nomeLocal", scale.getName());

        AlarmScheduler.scheduleAlarm(context, intent, Math.toIntExact(alarmId), computeAlarmTime(context));
    }

    public void setDate(DayDate date) {
        this.date = date;
    }

    public void setScale(ScaleEntry scale) {
        this.scale = scale;
    }

    public void setAlarmId(Long alarmId) {
        this.alarmId = alarmId;
    }


}
