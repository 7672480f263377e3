/*
 * Exercises CadastroLocalActivity end to end. A test fills in the name, picks the start and end
 * hours through the time dialogs, saves from the menu, and reads the row back from the
 * repository's live list. A stored shift passed as "escala" inside a "bundle" extra opens the
 * screen in edit mode, as the edit title shows. The assertions read the start hour as getDelay,
 * the start minute as getOffset and the length in hours as getBreak.
 */
package br.kms.plantaofacil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Predicate;

import alarm.model.ScaleEntry;
import alarm.model.Schedule;
import br.kms.plantaofacil.PlantaoRepository;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;

/**
 * The shift editor (CadastroLocalActivity): a new shift, the save checks, and lengths across
 * midnight.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftEditorTest {

    /**
     * Runs after every test, even a failed one, so TestSupport.reset always runs before the next
     * test.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * With a null shift the intent has no bundle, which opens an empty new-shift form. The
     * controller is returned so a test can recreate the activity.
     */
    private static ActivityController<CadastroLocalActivity> start(ScaleEntry shift) {
        Intent intent = new Intent(TestSupport.app(), CadastroLocalActivity.class);
        if (shift != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("escala", shift);
            intent.putExtra("bundle", bundle);
        }
        return Robolectric.buildActivity(CadastroLocalActivity.class, intent).setup();
    }

    private static CadastroLocalActivity open(ScaleEntry shift) {
        CadastroLocalActivity activity = start(shift).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Clicks the time field to open its dialog, then confirms the given hour at minute 0 through
     * TestSupport.
     */
    private static void pickTime(Activity activity, int id, int hour) {
        activity.findViewById(id).performClick();
        TestSupport.confirmTime(hour, 0);
    }

    /**
     * Saving goes through the action-bar menu item, and idling lets any toast or finish take
     * effect before the asserts.
     */
    private static void save(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the live list meets the condition, then returns the entry at that index. The
     * condition is what keeps the test from reading a list from before the background save.
     */
    private static ScaleEntry stored(PlantaoRepository repository, int index, Predicate<List<ScaleEntry>> condition) throws Exception {
        return TestSupport.await(repository.getEscalaLive(), condition).get(index);
    }

    /**
     * Start 07:00 and end 13:00 are stored as start 7 and length 6, and the rate text "150.5"
     * becomes the weight.
     */
    @Test
    public void newShiftIsStoredAndItsGroupReturned() throws Exception {
        PlantaoRepository repository = TestSupport.openDatabase();
        CadastroLocalActivity activity = open(null);

        field(activity, R.id.edit_text_name).setText("Hospital");
        pickTime(activity, R.id.start_time_et, 7);
        pickTime(activity, R.id.end_time_et, 13);
        field(activity, R.id.edit_text_rate).setText("150.5");
        save(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries "id_plantao" so the caller can find the saved group.
        assertTrue(shadowOf(activity).getResultIntent().getBundleExtra("bundle").containsKey("id_plantao"));
        ScaleEntry shift = stored(repository, 0, list -> list.size() == 1);
        assertEquals("Hospital", shift.getName());
        assertEquals(7, (int) shift.getDelay());
        assertEquals(6, (int) shift.getBreak());
        assertEquals(150.5f, shift.getWeight(), 0.001f);
        assertTrue(shift.isActive());
    }

    @Test
    public void saveAsksForNameThenStartThenEnd() {
        CadastroLocalActivity activity = open(null);

        save(activity);
        assertEquals(activity.getString(R.string.name_shift_toast), ShadowToast.getTextOfLatestToast());
        field(activity, R.id.edit_text_name).setText("Hospital");
        save(activity);
        assertEquals(activity.getString(R.string.start_shift_toast), ShadowToast.getTextOfLatestToast());
        // Confirming the start time fills both fields; an empty end is still refused.
        pickTime(activity, R.id.start_time_et, 7);
        // The end field has to be cleared by hand to reach the end-time check.
        assertFalse(field(activity, R.id.end_time_et).getText().toString().isEmpty());
        field(activity, R.id.end_time_et).setText("");
        save(activity);
        assertEquals(activity.getString(R.string.end_shift_toast), ShadowToast.getTextOfLatestToast());
        // Every refusal leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    /**
     * 19:00 to 07:00 wraps past midnight: 24 − 19 + 7 = 12 hours.
     */
    @Test
    public void lengthRunsAcrossMidnight() throws Exception {
        PlantaoRepository repository = TestSupport.openDatabase();
        CadastroLocalActivity activity = open(null);
        field(activity, R.id.edit_text_name).setText("Noite");
        pickTime(activity, R.id.start_time_et, 19);
        pickTime(activity, R.id.end_time_et, 7);
        save(activity);
        assertEquals(12, (int) stored(repository, 0, list -> list.size() == 1).getBreak());

        // A stored 30-hour shift from 20:00 (shown ending at 02:00) keeps its length when saved.
        repository.savePlantaoAsync(new Schedule(null, new ScaleEntry(null, "Longo", 30, 0, 20, 0, 0xff00ff00, 0f),
                false, null, null, null));
        // Once two rows exist, the test reads index 1 as the long shift, along with its assigned
        // group.
        ScaleEntry longShift = stored(repository, 1, list -> list.size() == 2);
        activity = open(longShift);
        assertEquals(activity.getString(R.string.edit_shift), activity.getSupportActionBar().getTitle().toString());
        assertEquals("Longo", field(activity, R.id.edit_text_name).getText().toString());
        field(activity, R.id.edit_text_name).setText("Longo 2");
        save(activity);
        // Saving an edit returns the shift's existing group id rather than a new one.
        assertEquals((int) longShift.getGroup(),
                shadowOf(activity).getResultIntent().getBundleExtra("bundle").getInt("id_plantao"));
        ScaleEntry saved = stored(repository, 1, list -> "Longo 2".equals(list.get(1).getName()));
        // The end field shows only 02:00 (20 + 30 = 50, and 50 mod 24 = 2). The length stays 30
        // because the end wasn't touched; recomputing 20:00 to 02:00 would give 6.
        assertEquals(30, (int) saved.getBreak());

        // Moving the end to 06:00 recomputes it: 20:00 to 06:00 is 10 hours.
        activity = open(saved);
        pickTime(activity, R.id.end_time_et, 6);
        save(activity);
        // There is no separate assert: waiting for an entry at index 1 with length 10 is the
        // check.
        stored(repository, 1, list -> list.get(1).getBreak() == 10);
    }

    @Test
    public void rotationKeepsTheChosenTimesAndLength() throws Exception {
        PlantaoRepository repository = TestSupport.openDatabase();
        ActivityController<CadastroLocalActivity> controller = start(null);
        field(controller.get(), R.id.edit_text_name).setText("Noite");
        controller.get().findViewById(R.id.start_time_et).performClick();
        TestSupport.confirmTime(19, 30);
        controller.get().findViewById(R.id.end_time_et).performClick();
        TestSupport.confirmTime(7, 30);
        save(controller.recreate().get());
        ScaleEntry shift = stored(repository, 0, list -> list.size() == 1);
        assertEquals(List.of(19, 30, 12), List.of(shift.getDelay(), shift.getOffset(), shift.getBreak()));

        // A 30-hour shift, shown ending at 02:00, keeps its length when saved after a rotation.
        shift.setBreak(30);
        // Opening the entry with length 30 and recreating before saving checks that the untouched
        // length also survives the recreation.
        controller = start(shift);
        save(controller.recreate().get());
        stored(repository, 0, list -> list.get(0).getBreak() == 30);
    }
}
