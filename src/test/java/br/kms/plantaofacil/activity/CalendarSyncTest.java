/*
 * Drives MainActivity and CalendarSync against a local Google API server and checks, through the
 * calendars that server stores, what reaches Google Calendar. setUp starts the server and saves
 * one schedule of five daily shifts before each test. tearDown stops the server and resets shared
 * state, so every test starts from that single group. editSchedule delivers a saved result from
 * the schedule editor, which is what starts a sync in the activity tests, and calendarsOnServer
 * polls until the server holds the expected calendars. The last two tests call CalendarSync
 * directly, with a Calendar client aimed at the server's root URL.
 */
package br.kms.plantaofacil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.calendar.Calendar;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import alarm.model.ScaleEntry;
import alarm.model.Schedule;
import app.calendar2.CalendarSync;
import app.core.FileStorage;
import app.core.Prefs;
import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;
import googleapis.CalendarApi;
import googleapis.GoogleApiServer;

/**
 * Google Calendar mirroring of a shift group, against the stand-in server: the schedule editor's
 * result and the shift list's removal reach MainActivity's sync only while the setting is on and
 * paid.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

    /**
     * Shared application object; the tests change its preferences and its googleAgConfig field.
     */
    private final PlantaoFacilApplication app = TestSupport.app();
    /**
     * A new server is started for each test; tests read server.calendar to see what the sync sent,
     * and one test stops it to make the service unreachable.
     */
    private GoogleApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startApiServer();
        // Five daily 07:00-19:00 shifts of group 1.
        TestSupport.save(new Schedule(null, new ScaleEntry(null, "UTI", 12, 12, 7, 0, 0xff0000ff, 0f),
                false, null, "14-12-2026", "18-12-2026"));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopApiServer(server);
        TestSupport.reset();
    }

    /**
     * Taps the home calendar's palette and answers the schedule editor it opens as a save does.
     */
    private static void editSchedule(MainActivity main) throws Exception {
        RecyclerView palette = main.findViewById(R.id.recyclerView);
        // The palette fills asynchronously, so the test waits for its single row (the one group
        // saved in setUp) before clicking it.
        TestSupport.until(() -> palette.getChildCount() == 1);
        palette.getChildAt(0).performClick();
        // The click starts the editor for a result. The editor is never run; its intent is kept so
        // the result can be delivered against that same request.
        Intent editor = shadowOf(main).getNextStartedActivityForResult().intent;
        Bundle bundle = new Bundle();
        // id_plantao 1 names the schedule saved in setUp, which is what the editor's own result
        // would carry.
        bundle.putInt("id_plantao", 1);
        // Clearing the queue keeps the editor's intent from showing up later, for example in
        // nothingIsSentWhileUnpaidOrOff, which expects no further started activity.
        shadowOf(main).clearNextStartedActivities();
        // receiveResult hands RESULT_OK and the bundle to MainActivity's result handling, which
        // decides whether to sync.
        shadowOf(main).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("bundle", bundle));
        // Runs the main-looper work queued by the result handler before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<CalendarApi.StoredCalendar> calendarsOnServer(int count) throws Exception {
        // With count 0 it waits only for an empty list. Otherwise the first calendar must also
        // hold all five events, so a calendar still being filled is not returned early.
        TestSupport.until(() -> server.calendar.getCalendars().size() == count
                && (count == 0 || server.calendar.getCalendars().get(0).events.size() == 5));
        return server.calendar.getCalendars();
    }

    @Test
    public void groupCalendarIsReplacedAfterEditsAndDeletedWithItsLastShift() throws Exception {
        // The group should be mirrored only when the purchase and the setting are both in place,
        // and both are set before the activity is built.
        TestSupport.buyPremium();
        Prefs.setBoolean(app, "google_calendar_active", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        editSchedule(main);
        // The sync needs a Google account, so sign-in is answered after the edit; the calendar
        // appears only once it completes.
        TestSupport.signIn(main);
        CalendarApi.StoredCalendar first = calendarsOnServer(1).get(0);
        assertEquals("UTI", first.summary);
        List<String> times = new ArrayList<>();
        for (JsonObject event : first.events) {
            // substring(0, 19) keeps "yyyy-MM-ddTHH:mm:ss" of the start and drops anything after
            // the seconds; substring(11, 19) keeps only the end's time, giving e.g.
            // "2026-12-14T07:00:00/19:00:00".
            times.add(event.getAsJsonObject("start").get("dateTime").getAsString().substring(0, 19)
                    + "/" + event.getAsJsonObject("end").get("dateTime").getAsString().substring(11, 19));
        }
        // The server's event order is not asserted, so the strings are sorted before comparing.
        Collections.sort(times);
        assertEquals(List.of("2026-12-14T07:00:00/19:00:00", "2026-12-15T07:00:00/19:00:00",
                "2026-12-16T07:00:00/19:00:00", "2026-12-17T07:00:00/19:00:00", "2026-12-18T07:00:00/19:00:00"), times);

        // A restart reads the calendars made earlier back from googleAG.json.
        ReflectionHelpers.setField(app, "googleAgConfig", PlantaoFacilApplication.loadGoogleAgConfig(app));
        // A new activity reads the reloaded config, so its edit must delete the calendar recorded
        // earlier and create a replacement.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        editSchedule(main);
        // Waits for the old calendar to be removed before reading the new one.
        TestSupport.until(() -> !server.calendar.getCalendars().contains(first));
        // A new id shows the calendar was replaced rather than updated in place.
        assertNotEquals(first.id, calendarsOnServer(1).get(0).id);

        TestSupport.pickDrawerItem(main, R.id.responsibleItem);
        RecyclerView shifts = main.findViewById(R.id.recycler_view);
        TestSupport.until(() -> shifts.getChildCount() == 1);
        // imageView2 on the group's row starts the removal, and the positive button of the
        // confirmation dialog carries it out.
        shifts.getChildAt(0).findViewById(R.id.imageView2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing the group's last shift must leave no calendar on the server; this waits until
        // there is none.
        calendarsOnServer(0);
    }

    @Test
    public void nothingIsSentWhileUnpaidOrOff() throws Exception {
        // First edit: the setting is on but nothing has been bought.
        Prefs.setBoolean(app, "google_calendar_active", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        editSchedule(main);

        // Second edit: paid, but the setting is now off.
        TestSupport.buyPremium();
        Prefs.setBoolean(app, "google_calendar_active", false);
        editSchedule(main);

        // Neither edit may start a sign-in activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The sleep gives any background request time to reach the server. A condition wait would
        // pass at once on an empty list.
        Thread.sleep(200);
        assertTrue(server.calendar.getCalendars().isEmpty());
    }

    private CalendarSync calendarSync() {
        // The client has no request initializer (null), so its requests go to the local server
        // without credentials.
        return new CalendarSync(new Calendar.Builder(new NetHttpTransport(), new GsonFactory(), null)
                .setRootUrl(server.getRootUrl()).build());
    }

    @Test
    public void notesAreAllDayEventsEndingTheNextDay() throws Exception {
        // Seeds the app's data from TestSupport.CALENDARIO, whose note the assertions below expect
        // on 17-12-2026.
        TestSupport.seed(TestSupport.CALENDARIO);
        calendarSync().insertNotesCalendar("Notas");
        TestSupport.until(() -> server.calendar.getCalendars().size() == 1
                && server.calendar.getCalendars().get(0).events.size() == 1);
        JsonObject note = server.calendar.getCalendars().get(0).events.get(0);
        // An all-day event uses "date" rather than "dateTime", and its end date is exclusive, so a
        // one-day note ends on the next day.
        assertEquals("2026-12-17", note.getAsJsonObject("start").get("date").getAsString());
        assertEquals("2026-12-18", note.getAsJsonObject("end").get("date").getAsString());
        // kept in googleAG.json, so the next notes calendar replaces this one
        assertTrue(FileStorage.readFileText(app, "googleAG.json", "UTF-8")
                .contains(server.calendar.getCalendars().get(0).id));
    }

    @Test
    public void fullSyncTaskFailsWhenTheServerIsOutOfReach() throws Exception {
        // The server is stopped before the call, so every request the full sync makes fails to
        // connect.
        server.stop();
        Task<?> sync = calendarSync().syncAllCalendars();
        // The test waits only for completion, then requires the task to have failed rather than
        // succeeded with nothing sent.
        TestSupport.until(sync::isComplete);
        assertFalse(sync.isSuccessful());
    }
}
