/*
 * Opens DetalheDiaActivity the way the calendar does, with the day string in its bundle, and
 * checks its shift and note lists against the repository and the armed alarms. open builds the
 * screen, and rows reads the text of each laid-out row of a RecyclerView; shifts and notes apply
 * rows to the two lists. writeNote drives the note dialog, either for a new note or for an
 * existing row. Data is saved through TestSupport and the repository before the screen opens, and
 * tearDown resets shared state after each test.
 */
package br.kms.plantaofacil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import alarm.model.DayDate;
import alarm.model.Reminder;
import alarm.model.ScaleEntry;
import alarm.model.Schedule;
import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;
import br.kms.plantaofacil.db.AppDatabase;

/**
 * The day detail screen, opened as the calendar opens it: its shifts and notes, added, removed and
 * edited.
 */
@RunWith(RobolectricTestRunner.class)
public class DayDetailTest {

    private final PlantaoFacilApplication app = TestSupport.app();
    /**
     * Set by open; every helper reads from it, so open must run first.
     */
    private DetalheDiaActivity detail;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * The result is in dd-MM-yyyy, the format both the screen's bundle and the repository use, and
     * it is always a day after today, so a shift on it is still ahead.
     */
    private static String tomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    private void open(String day) {
        Bundle bundle = new Bundle();
        // The day travels inside the "bundle" extra under "dataStr".
        bundle.putString("dataStr", day);
        detail = Robolectric.buildActivity(DetalheDiaActivity.class,
                new Intent(app, DetalheDiaActivity.class).putExtra("bundle", bundle)).setup().visible().get();
    }

    private List<String> rows(int list, int text) {
        RecyclerView recycler = detail.findViewById(list);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so the result is what is laid out, not the adapter's
        // full contents.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(((TextView) recycler.getChildAt(i).findViewById(text)).getText().toString());
        }
        return rows;
    }

    private List<String> shifts() {
        return rows(R.id.escalas, R.id.textview_listitem_title);
    }

    private List<String> notes() {
        return rows(R.id.anotacoes, android.R.id.text1);
    }

    /** Opens the note dialog (a new one, or the note's own) and saves the text. */
    private void writeNote(int row, String text) {
        // A negative row means a new note through the add button; any other value opens that row's
        // own note.
        if (row < 0) {
            detail.findViewById(R.id.add_anotacao).performClick();
        } else {
            ((RecyclerView) detail.findViewById(R.id.anotacoes)).getChildAt(row).performClick();
        }
        // The latest dialog is the note dialog the click just opened.
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(text);
        dialog.findViewById(R.id.positive).performClick();
    }

    private List<Reminder> savedNotes(String day) throws Exception {
        return TestSupport.await(app.getRepository().findRemindersByDate(day));
    }

    @Test
    public void dayDetailListsAndChangesTheDaysShiftsAndNotes() throws Exception {
        String day = tomorrow();
        // UTI falls on the opened day. PS is on another day, so it is not listed, but it is
        // offered later when a shift is added.
        TestSupport.save(new Schedule(null, new ScaleEntry(null, "UTI", 12, 36, 7, 0, 0xFF00AA00, 100f), false, null, day, day));
        TestSupport.save(new Schedule(null, new ScaleEntry(null, "PS", 6, 18, 19, 0, 0xFFAA0000, 50f), false, null,
                "01-01-2030", "01-01-2030"));
        app.getRepository().saveReminder("Levar jaleco", new DayDate(day));
        // One alarm is expected here, and it must be gone once the shift is removed.
        int armed = TestSupport.armAlarms();
        assertEquals(1, armed);
        open(day);
        // Both lists fill asynchronously, so the test waits for one row in each.
        TestSupport.until(() -> shifts().size() == 1 && notes().size() == 1);

        assertEquals(app.getString(R.string.detalhes) + ": " + day, ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle());
        assertEquals("UTI", shifts().get(0));
        assertEquals("Levar jaleco", notes().get(0));

        ((RecyclerView) detail.findViewById(R.id.escalas)).getChildAt(0).findViewById(R.id.remove_icon).performClick();
        TestSupport.until(() -> shifts().isEmpty());
        // Removing the day's shift also cancels its alarm.
        assertEquals(0, TestSupport.alarms());

        detail.findViewById(R.id.add_escala).performClick();
        RecyclerView offered = ShadowAlertDialog.getLatestDialog().findViewById(R.id.slotlist);
        // Two shifts are offered, and row 1 is PS, the one that ends up listed.
        TestSupport.until(() -> offered.getChildCount() == 2);
        offered.getChildAt(1).performClick();
        TestSupport.until(() -> shifts().equals(List.of("PS")));
        // The repository's day map now has PS on this day, not only the screen.
        assertEquals("PS", TestSupport.await(app.getRepository().getEscalaDaysLive()).get(day).get(0).getName());

        // An empty note is not saved: after it and one real note there are two notes, the original
        // and the new one.
        writeNote(-1, "");
        writeNote(-1, "Assinar ponto");
        TestSupport.until(() -> notes().size() == 2);
        assertEquals(2, savedNotes(day).size());

        // Editing row 0 changes its text in place and keeps the order of the notes.
        writeNote(0, "Levar estetoscópio");
        TestSupport.until(() -> notes().contains("Levar estetoscópio"));
        assertEquals(List.of("Levar estetoscópio", "Assinar ponto"), notes());

        ((RecyclerView) detail.findViewById(R.id.anotacoes)).getChildAt(1).performLongClick();
        // A long press only asks; nothing is removed before the confirmation.
        assertEquals(2, notes().size());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes row 1, so only the edited note is left on screen and in the
        // repository.
        TestSupport.until(() -> notes().equals(List.of("Levar estetoscópio")));
        assertEquals("Levar estetoscópio", savedNotes(day).get(0).getTitle());
    }

    @Test
    public void dayWithNeitherShiftsNorNotes() throws Exception {
        // The shift and the note are both on 01-01-2030, and the screen is opened for the
        // following day.
        TestSupport.save(new Schedule(null, new ScaleEntry(null, "UTI", 12, 36, 7, 0, 0xFF00AA00, 100f), false, null,
                "01-01-2030", "01-01-2030"));
        app.getRepository().saveReminder("Levar jaleco", new DayDate("01-01-2030"));
        open("02-01-2030");
        // Waiting for an empty task on the database executor and then draining the main looper
        // gives the screen's queries time to deliver. There is no row to wait for when emptiness
        // is asserted.
        AppDatabase.databaseExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.detalhes) + ": 02-01-2030", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle());
        assertTrue(shifts().isEmpty());
        assertTrue(notes().isEmpty());
    }
}
