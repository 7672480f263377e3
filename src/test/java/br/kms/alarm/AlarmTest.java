/*
 * Checks shift alarms under Robolectric. A periodic WorkManager job reads the shift calendar and
 * arms exact RTC_WAKEUP alarms through AlarmManager. ScheduledAlarm computes each trigger time
 * from the shift start and a stored lead time. AlarmReceiver posts a notification on a channel
 * whose sound and vibration follow the preferences. AlarmActivity rings or vibrates, then snoozes
 * or dismisses. Alarms are read back from ShadowAlarmManager through their PendingIntents, using
 * the request code and the "nomeLocal" extra. setUp saves the default time zone and tearDown
 * restores it, because one test replaces it.
 */
package br.kms.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import alarm.model.DayDate;
import alarm.model.ScaleEntry;
import alarm.model.ScheduledAlarm;
import app.core.Prefs;
import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;
import br.kms.plantaofacil.activity.MainActivity;
import br.kms.plantaofacil.db.AppDatabase;

/**
 * Shift alarms: the daily worker arms today's and tomorrow's shifts, the alarm posts the
 * notification and opens the alarm screen, which rings, snoozes and dismisses.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Milliseconds in one hour and in one day, used in the trigger-time arithmetic.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private PlantaoFacilApplication app;
    private TimeZone zone;

    @Before
    public void setUp() {
        app = TestSupport.app();
        // Exact alarms are allowed in every test.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Kept so tearDown can restore the zone that the first test replaces.
        zone = TimeZone.getDefault();
        // the alarm rings on the lock screen
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        TestSupport.reset();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * The place name comes from the "nomeLocal" extra of the intent wrapped in the alarm's
     * PendingIntent.
     */
    private static String name(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("nomeLocal");
    }

    /** Local time at hour:00, days from today. */
    private static long at(int days, int hour) {
        // Uses the default time zone, so the result follows any zone a test sets; for example,
        // at(1, 19) is tomorrow at 19:00:00.000 local time.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * Date key in dd-MM-yyyy form for the day that many days from today.
     */
    private static String day(int days) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(at(days, 0)));
    }

    /**
     * Builds one shift entry as JSON text. The id goes into both the outer and the inner object,
     * the hour and alarm flag go into the inner object, and day(-10) and day(10) are written as
     * strings in the outer object.
     */
    private static String shift(int id, String name, int hour, boolean alarm) {
        return "{\"a\":" + id + ",\"b\":{\"a\":" + id + ",\"b\":\"" + name + "\",\"c\":12,\"d\":36,\"e\":" + hour
                + ",\"j\":0,\"g\":" + id + ",\"h\":100.0,\"i\":" + alarm + ",\"k\":false},\"c\":false,"
                + "\"e\":\"" + day(-10) + "\",\"f\":\"" + day(10) + "\"}";
    }

    /**
     * Short JSON reference that holds only an id and a name, used inside the day lists.
     */
    private static String ref(int id, String name) {
        return "{\"a\":" + id + ",\"b\":\"" + name + "\",\"g\":" + id + "}";
    }

    @Test
    public void dailyWorkerArmsTodaysAndTomorrowsShiftsWithAlarmOn() throws Exception {
        // a zone where it is now 10:00, so today's 20:00 shift is still ahead
        long offset = ((10 * HOUR - System.currentTimeMillis() % DAY) % DAY + DAY) % DAY;
        // Worked example: if it is now 15:00 UTC, (10h - 15h) % DAY is -5h; adding DAY and
        // reducing again gives 19h. Since that is at least 12h, it becomes 19h - 24h = -5h, which
        // makes local time 10:00. This fold keeps the offset between -12h and +12h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= 12 * HOUR ? offset - DAY : offset), "T"));
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "calendario.json"))) {
            // UTI has its alarm on and PS has it off, both starting at 20:00. Today lists both
            // shifts, while tomorrow and the day after list only UTI.
            out.write("{\"c\":[" + shift(1, "UTI", 20, true) + "," + shift(2, "PS", 20, false) + "],\"a\":{"
                    + "\"" + day(0) + "\":[" + ref(1, "UTI") + "," + ref(2, "PS") + "],"
                    + "\"" + day(1) + "\":[" + ref(1, "UTI") + "],"
                    + "\"" + day(2) + "\":[" + ref(1, "UTI") + "]},\"b\":{}}");
        }
        // Reloads the calendar configuration from the file just written and stores it in the
        // application's calendarConfig field.
        ReflectionHelpers.setField(app, "calendarConfig", PlantaoFacilApplication.loadCalendarConfig(app));
        AppDatabase db = app.getDatabase();
        // Opens the database, then waits for an empty task submitted to databaseExecutor to finish
        // before reading the unique work.
        db.getOpenHelper().getWritableDatabase();
        AppDatabase.databaseExecutor.submit(() -> { }).get();

        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("alarmWorker").get();
        // Marks the periodic delay of the unique "alarmWorker" job as met, so the test driver runs
        // that job.
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(work.get(0).getId());

        List<ShadowAlarmManager.ScheduledAlarm> armed = alarms();
        // Only today's and tomorrow's UTI alarms are armed. PS has its alarm off, and the entry
        // for the day after tomorrow is not armed.
        assertEquals(2, armed.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(AlarmManager.RTC_WAKEUP, armed.get(i).type);
            assertEquals("UTI", name(armed.get(i)));
            // no lead time stored: one hour before the start
            assertEquals(at(i, 19), armed.get(i).triggerAtTime);
        }

        // Cancelling by the first alarm's request code removes only that alarm, and tomorrow's
        // alarm stays.
        ScheduledAlarm.cancelById(app, shadowOf(armed.get(0).operation).getRequestCode());
        assertEquals(1, alarms().size());
        assertEquals(at(1, 19), alarms().get(0).triggerAtTime);
    }

    /**
     * Builds an alarm with the given id for a UTI shift that starts at hour:00 the given number of
     * days from today.
     */
    private static ScheduledAlarm alarm(int days, int hour, long id) {
        ScheduledAlarm alarm = new ScheduledAlarm();
        alarm.setDate(new DayDate(new Date(at(days, 0))));
        alarm.setScale(new ScaleEntry(1, "UTI", 12, 36, hour, 0, 1, 100f));
        alarm.setAlarmId(id);
        return alarm;
    }

    @Test
    public void pastAlarmTimesAreSkipped() {
        List<ScheduledAlarm> list = new ArrayList<>();
        // Yesterday's 20:00 shift would trigger yesterday at 19:00, and today's 00:00 shift
        // yesterday at 23:00; both times are past. Only tomorrow's alarm at 19:00 is armed, and
        // its request code 3 matches its alarm id.
        list.add(alarm(-1, 20, 1));
        list.add(alarm(0, 0, 2));
        list.add(alarm(1, 20, 3));
        MainActivity.scheduleAlarms(list, app);
        assertEquals(1, alarms().size());
        assertEquals(3, shadowOf(alarms().get(0).operation).getRequestCode());
    }

    @Test
    public void leadTimeIsOneHourWhenUnsetElseTheStoredTime() {
        // With no lead time stored, tomorrow's 20:00 shift triggers at 19:00.
        assertEquals(at(1, 19), alarm(1, 20, 1).computeAlarmTime(app));
        // Today's date at 02:30 plus the current seconds. Only the hour and minute count, so the
        // trigger is 20:00 - 2:30 = 17:30 tomorrow.
        Calendar lead = Calendar.getInstance();
        lead.set(Calendar.HOUR_OF_DAY, 2);
        lead.set(Calendar.MINUTE, 30);
        // as TimePreference stores it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("alarm_time_before", lead.getTimeInMillis()).commit();
        assertEquals(at(1, 20) - (2 * HOUR + 30 * 60000), alarm(1, 20, 1).computeAlarmTime(app));
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private NotificationChannel channel() {
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("channel_notify");
    }

    private AlarmActivity screen(Intent intent) {
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The snooze or dismiss button. */
    private static void press(AlarmActivity activity, int button) {
        ((ViewGroup) activity.findViewById(R.id.nomelocal).getParent()).getChildAt(button).performClick();
        // Idles after the click so that work posted by the button runs. The buttons are found as
        // siblings of the place-name view, with index 1 snoozing and index 2 dismissing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmNotifiesOpensTheAlarmScreenAndSnoozesWithThePlace() {
        // Alarm and notification are both on, with vibration, a specific ringtone and a 10-minute
        // snooze.
        Prefs.setBoolean(app, "alarm_active", true);
        Prefs.setBoolean(app, "notification_active", true);
        Prefs.setBoolean(app, "notification_vibrate", true);
        Prefs.setString(app, "notification_ringtone", "content://media/internal/audio/media/7");
        Prefs.setString(app, "alarm_snooze", "10");
        alarm(1, 20, 5).scheduleAlarm(app);
        // Firing the shadow alarm delivers its PendingIntent, and idling the main looper lets the
        // receiver's posted work run.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("channel_notify", notification.getChannelId());
        assertEquals("UTI", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The sound and vibration are checked on the channel, not on the notification.
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), channel().getSound());
        assertTrue(channel().shouldVibrate());
        assertArrayEquals(new long[]{0, 1000}, channel().getVibrationPattern());

        // The full-screen intent targets AlarmActivity and carries the place name, which the
        // screen then shows.
        Intent intent = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(AlarmActivity.class.getName(), intent.getComponent().getClassName());
        AlarmActivity activity = screen(intent);
        assertEquals("UTI", ((TextView) activity.findViewById(R.id.nomelocal)).getText().toString());

        long before = System.currentTimeMillis();
        // Button 1 snoozes: the screen finishes and one alarm is armed 10 minutes after the press,
        // still carrying UTI. The bounds allow for the time the press itself took.
        press(activity, 1);
        assertTrue(activity.isFinishing());
        ShadowAlarmManager.ScheduledAlarm snooze = alarms().get(0);
        assertTrue(snooze.triggerAtTime >= before + 10 * 60000 && snooze.triggerAtTime <= System.currentTimeMillis() + 10 * 60000);
        assertEquals("UTI", name(snooze));
    }

    @Test
    public void eachAlarmTypeRingsOrVibratesAndTheScreenClosesByDismissOrAfterAMinute() {
        // Registers a 60-second media entry for the default alarm URI so the shadow player can
        // play the ringtone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("content://settings/system/alarm_alert"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(app, AlarmActivity.class).putExtra("nomeLocal", "UTI");

        // Type 1 is ringtone only. Dismissing with button 2 stops the sound, finishes the screen
        // and leaves no alarm armed.
        Prefs.setString(app, "alarm_type", "1");
        AlarmActivity activity = screen(intent);
        Ringtone ringtone = ReflectionHelpers.getField(activity, "ringtone");
        assertTrue(ringtone.isPlaying());
        assertFalse(shadowOf(activity.vibrator).isVibrating());
        press(activity, 2);
        assertFalse(ringtone.isPlaying());
        assertTrue(activity.isFinishing());
        assertTrue(alarms().isEmpty());

        // Type 2 is vibration only. After 60 s of virtual time the screen finishes on its own and
        // one alarm is left armed.
        Prefs.setString(app, "alarm_type", "2");
        activity = screen(intent);
        ringtone = ReflectionHelpers.getField(activity, "ringtone");
        assertFalse(ringtone.isPlaying());
        assertTrue(shadowOf(activity.vibrator).isVibrating());
        // 1 s on, 1 s off, repeating until dismissed
        assertArrayEquals(new long[]{0, 1000, 1000}, shadowOf(activity.vibrator).getPattern());
        assertEquals(0, shadowOf(activity.vibrator).getRepeat());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(activity.isFinishing());
        assertEquals(1, alarms().size());

        // Type 3 both rings and vibrates, with a 2-second pause in the vibration pattern.
        Prefs.setString(app, "alarm_type", "3");
        activity = screen(intent);
        ringtone = ReflectionHelpers.getField(activity, "ringtone");
        assertTrue(ringtone.isPlaying());
        assertTrue(shadowOf(activity.vibrator).isVibrating());
        assertArrayEquals(new long[]{0, 1000, 2000}, shadowOf(activity.vibrator).getPattern());
    }

    @Test
    public void notificationFollowsItsSwitchesAndTheAlarmSwitch() {
        // onReceive is called directly, without going through AlarmManager.
        Intent ring = new Intent(app, AlarmReceiver.class).putExtra("nomeLocal", "UTI");
        // notification off, alarm on: still posted, with the alarm screen as full-screen intent
        Prefs.setBoolean(app, "alarm_active", true);
        new AlarmReceiver().onReceive(app, ring);
        assertEquals(1, posted().size());
        assertNotNull(posted().get(0).fullScreenIntent);
        assertFalse(channel().shouldVibrate());
        // With no notification ringtone stored, the channel uses the default notification sound
        // and does not vibrate.
        assertEquals(Uri.parse("content://settings/system/notification_sound"), channel().getSound());

        // With the alarm off and the notification on, the notification is posted without a
        // full-screen intent, so no alarm screen opens.
        Prefs.setBoolean(app, "alarm_active", false);
        Prefs.setBoolean(app, "notification_active", true);
        new AlarmReceiver().onReceive(app, ring);
        assertEquals(1, posted().size());
        assertNull(posted().get(0).fullScreenIntent);

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After the earlier notifications are cleared, turning both switches off means nothing is
        // posted.
        Prefs.setBoolean(app, "notification_active", false);
        new AlarmReceiver().onReceive(app, ring);
        assertTrue(posted().isEmpty());
    }
}
