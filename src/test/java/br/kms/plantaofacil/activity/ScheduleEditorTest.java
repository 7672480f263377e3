/*
 * Fills AddPlantaoActivity's fields, time and date pickers and colour dialogs as a user would, and
 * checks what saving stores through PlantaoRepository's live lists; one test calls
 * Schedule.buildSchedule directly. open builds the editor with an optional bundle. click and
 * pickDate drive views and TestSupport's pickers and then drain the main looper. pickColour finds
 * the swatches by their Integer tags. days waits until the repository's day map reaches a given
 * size, since stored data arrives asynchronously. tearDown resets shared state after each test.
 */
package br.kms.plantaofacil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;
import alarm.model.Schedule;
import br.kms.plantaofacil.PlantaoRepository;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;
import br.kms.plantaofacil.db.AppDatabase;

/**
 * The schedule editor (AddPlantaoActivity): new and edited schedules, the alternating second
 * shift, and the save checks with their toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleEditorTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * A null bundle means a new schedule; a bundle with id_plantao makes the editor load that
     * schedule.
     */
    private static AddPlantaoActivity open(Bundle bundle) {
        Intent intent = new Intent(TestSupport.app(), AddPlantaoActivity.class);
        if (bundle != null) intent.putExtra("bundle", bundle);
        AddPlantaoActivity activity = Robolectric.buildActivity(AddPlantaoActivity.class, intent).setup().get();
        // Drains the main looper so setup work posted by the activity runs before the test uses
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The drain makes the toasts, dialogs and results caused by the click exist before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        // The click opens a date picker that confirmDate answers; the month is Calendar's 0-based
        // value, such as Calendar.MARCH.
        TestSupport.confirmDate(year, month, day);
    }

    /** Opens the button's colour picker, taps the swatch at index and confirms; returns its colour. */
    private static int pickColour(Activity activity, int id, int index) {
        click(activity, id);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Swatches are collected depth first, so index picks the nth tagged view in layout order.
        View swatch = swatches(dialog.getWindow().getDecorView(), new ArrayList<>()).get(index);
        swatch.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A swatch's Integer tag is its colour, returned so the stored slot can be compared with
        // it.
        return (Integer) swatch.getTag();
    }

    private static List<View> swatches(View view, List<View> found) {
        // Any view tagged with an Integer counts as a swatch, and children are visited after their
        // parent.
        if (view.getTag() instanceof Integer) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            swatches(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static Map<String, List<ScaleEntry>> days(PlantaoRepository repository, int count) throws Exception {
        // The wait is for the exact count, not for any content, so a partly built map is not
        // returned.
        return TestSupport.await(repository.getEscalaDaysLive(), map -> map.size() == count);
    }

    @Test
    public void newScheduleIsStoredWithItsShiftAndDays() throws Exception {
        PlantaoRepository repository = TestSupport.openDatabase();
        AddPlantaoActivity activity = open(null);

        // As the assertions show, the hours field is stored as break, the minutes field as
        // interval, and the start time as delay and offset.
        type(activity, R.id.title_input, "UTI");
        type(activity, R.id.hours_input, "12");
        type(activity, R.id.minutes_input, "36");
        click(activity, R.id.start_time_input);
        TestSupport.confirmTime(19, 30);
        pickDate(activity, R.id.start_date_input, 2027, Calendar.MARCH, 1);
        pickDate(activity, R.id.end_date_input, 2027, Calendar.MARCH, 9);
        int colour = pickColour(activity, R.id.start_color_button, 20);
        click(activity, R.id.save_button);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result bundle carries id_plantao for whoever started the editor.
        assertTrue(shadowOf(activity).getResultIntent().getBundleExtra("bundle").containsKey("id_plantao"));
        ScaleSelection stored = TestSupport.await(repository.getPlantaoListLive(), list -> !list.isEmpty()).get(0);
        assertEquals("UTI", stored.scale.getName());
        assertEquals(12, (int) stored.scale.getBreak());
        assertEquals(36, (int) stored.scale.getInterval());
        assertEquals(19, (int) stored.scale.getDelay());
        assertEquals(30, (int) stored.scale.getOffset());
        assertEquals(colour, (int) stored.scale.getSlot());
        assertEquals("01-03-2027", stored.schedule.getStartDate());
        // Every 48 hours from the 1st to the 9th, the last day included.
        Map<String, List<ScaleEntry>> days = days(repository, 5);
        // 12 + 36 = 48 hours, so starts fall on the 1st, 3rd, 5th, 7th and 9th; the 9th is the end
        // date and still counts, giving five days.
        for (String day : new String[]{"01", "03", "05", "07", "09"}) {
            assertEquals("UTI", days.get(day + "-03-2027").get(0).getName());
        }
    }

    @Test
    public void alternatingScheduleAlternatesBothShifts() throws Exception {
        PlantaoRepository repository = TestSupport.openDatabase();
        AddPlantaoActivity activity = open(null);

        type(activity, R.id.title_input, "Plantão");
        type(activity, R.id.hours_input, "12");
        type(activity, R.id.minutes_input, "12");
        // The toggle shows the second-shift section, whose fields are filled next.
        click(activity, R.id.second_shift_toggle);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.second_shift).getVisibility());
        type(activity, R.id.second_hours_input, "12");
        type(activity, R.id.second_minutes_input, "36");
        click(activity, R.id.end_time_input);
        TestSupport.confirmTime(7, 0);
        int second = pickColour(activity, R.id.end_color_button, 30);
        pickDate(activity, R.id.start_date_input, 2027, Calendar.MARCH, 1);
        pickDate(activity, R.id.end_date_input, 2027, Calendar.MARCH, 8);
        click(activity, R.id.save_button);
        assertTrue(activity.isFinishing());

        List<ScaleSelection> stored = TestSupport.await(repository.getPlantaoListLive(), list -> list.size() == 2);
        // The first stored shift carries the alternating flag, and both shifts share one group.
        assertTrue(stored.get(0).schedule.isAlternating());
        assertEquals(stored.get(0).scale.getGroup(), stored.get(1).scale.getGroup());
        assertEquals(7, (int) stored.get(1).scale.getDelay());
        assertEquals(second, (int) stored.get(1).scale.getSlot());
        // The first shift, a day later the second, two days later the first again, and so on.
        Map<String, List<ScaleEntry>> days = days(repository, 6);
        // The first shift's 12 + 12 = 24 hours put the second shift on the next day, and the
        // second's 12 + 36 = 48 hours put the first back two days later: 1, 2, 4, 5, 7 and 8, six
        // days up to the 8th.
        String[] order = {"01", "02", "04", "05", "07", "08"};
        for (int i = 0; i < order.length; i++) {
            // i % 2 selects the first stored shift for even positions and the second for odd ones.
            assertEquals(stored.get(i % 2).scale.getId(), days.get(order[i] + "-03-2027").get(0).getId());
        }
    }

    @Test
    public void rotationKeepsTheChosenColoursAndTimes() throws Exception {
        PlantaoRepository repository = TestSupport.openDatabase();
        // The controller is kept so the activity can be recreated later.
        ActivityController<AddPlantaoActivity> controller = Robolectric.buildActivity(AddPlantaoActivity.class).setup();
        AddPlantaoActivity activity = controller.get();
        type(activity, R.id.title_input, "UTI");
        type(activity, R.id.hours_input, "12");
        type(activity, R.id.minutes_input, "36");
        click(activity, R.id.second_shift_toggle);
        type(activity, R.id.second_hours_input, "12");
        type(activity, R.id.second_minutes_input, "36");
        click(activity, R.id.start_time_input);
        TestSupport.confirmTime(19, 30);
        click(activity, R.id.end_time_input);
        TestSupport.confirmTime(6, 15);
        int first = pickColour(activity, R.id.start_color_button, 20);
        int second = pickColour(activity, R.id.end_color_button, 30);

        // Recreating the activity works like a configuration change; the times and colours chosen
        // earlier must survive into the new instance.
        activity = controller.recreate().get();
        // Saving without closing, before the new schedule has its id.
        activity.saveQuietly();
        assertTrue(activity.isFinishing());
        List<ScaleSelection> stored = TestSupport.await(repository.getPlantaoListLive(), list -> list.size() == 2);
        // The delay, offset and slot of each shift are compared as lists, in the order the shifts
        // were stored.
        assertEquals(List.of(19, 30, first), List.of(stored.get(0).scale.getDelay(), stored.get(0).scale.getOffset(), stored.get(0).scale.getSlot()));
        assertEquals(List.of(6, 15, second), List.of(stored.get(1).scale.getDelay(), stored.get(1).scale.getOffset(), stored.get(1).scale.getSlot()));
    }

    @Test
    public void longBreakOfOneAlternatingShiftRecursEachCycle() {
        // Shift A has a 48-hour break and no interval, and B works 12 on, 12 off, alternating from
        // 1 to 9 March.
        Schedule schedule = new Schedule(1, new ScaleEntry(1, "A", 48, 0, 7, 0, 0, 0f), true,
                new ScaleEntry(2, "B", 12, 12, 7, 0, 0, 0f), "01-03-2027", "09-03-2027");
        schedule.buildSchedule();
        Map<String, List<ScaleEntry>> days = schedule.getScalesByDate();
        // A counts its 48 hours down a day at a time, then B follows, in every cycle.
        for (int day = 1; day <= 9; day++) {
            // (day - 1) % 3 indexes "AAB": day 1 gives A, day 3 gives B, and day 6 gives 5 % 3 =
            // 2, which is B.
            assertEquals(String.valueOf("AAB".charAt((day - 1) % 3)),
                    days.get(String.format("%02d-03-2027", day)).get(0).getName());
        }
    }

    @Test
    public void saveChecksEachFieldInOrder() throws Exception {
        AddPlantaoActivity activity = open(null);
        // Eleven digits, beyond Java's int range, for the hours and minutes fields.
        String tooLong = "99999999999";
        // Each row holds a field, the text to type, and the expected toast, or null to only type.
        // The rows run in order, so each save meets the first check still failing; for example,
        // once the title is set, an empty hours field gives empty_hours.
        Object[][] steps = {
                {R.id.title_input, "", R.string.empty_name},
                {R.id.title_input, "UTI", R.string.empty_hours},
                {R.id.hours_input, "12", R.string.empty_minutes},
                {R.id.minutes_input, "12", null},
                {R.id.hours_input, "0", R.string.zero_hours},
                {R.id.hours_input, tooLong, R.string.invalid_hours},
                {R.id.hours_input, "12", null},
                {R.id.minutes_input, tooLong, R.string.invalid_minutes},
                {R.id.minutes_input, "12", null},
                {R.id.start_date_input, "", R.string.invalid_start_date},
                {R.id.start_date_input, "01-03-2027", null},
                {R.id.end_date_input, "", R.string.invalid_end_date},
                {R.id.end_date_input, "10-03-2027", null},
        };
        for (Object[] step : steps) {
            type(activity, (Integer) step[0], (String) step[1]);
            // Rows with null only put a valid value back before the next check.
            if (step[2] == null) continue;
            click(activity, R.id.save_button);
            assertEquals(activity.getString((Integer) step[2]), ShadowToast.getTextOfLatestToast());
        }
        // With the second shift on, its fields are checked the same way.
        click(activity, R.id.second_shift_toggle);
        // The second shift's empty hours field is reported with the same empty_hours message.
        click(activity, R.id.save_button);
        assertEquals(activity.getString(R.string.empty_hours), ShadowToast.getTextOfLatestToast());
        // A failed save keeps the editor open and writes nothing to the database.
        assertFalse(activity.isFinishing());
        assertTrue(AppDatabase.databaseExecutor.submit(
                () -> TestSupport.app().getDatabase().getEscalaDao().getAllEscalas()).get().isEmpty());
    }

    @Test
    public void editingRebuildsTheDaysAndCancelsTheOldAlarms() throws Exception {
        PlantaoRepository repository = TestSupport.openDatabase();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        String tomorrow = format.format(day.getTime());
        // The end date is tomorrow plus 9 days, so the 12-on/12-off schedule covers ten days and
        // days waits for ten entries.
        day.add(Calendar.DATE, 9);
        Schedule schedule = new Schedule(null, new ScaleEntry(null, "UTI", 12, 12, 7, 0, 0xff0000ff, 0f),
                false, null, tomorrow, format.format(day.getTime()));
        repository.savePlantaoFull(schedule);
        days(repository, 10);
        // Alarms are armed so that the edit's cancelling of the old ones can be seen.
        assertTrue(TestSupport.armAlarms() > 0);

        Bundle bundle = new Bundle();
        bundle.putInt("id_plantao", schedule.getId());
        AddPlantaoActivity activity = open(bundle);
        EditText title = activity.findViewById(R.id.title_input);
        // The schedule loads asynchronously, so the test waits for the title to appear.
        TestSupport.until(() -> title.getText().length() > 0);
        assertEquals("UTI", title.getText().toString());
        assertEquals(activity.getString(R.string.edit_plantao_title), activity.getTitle().toString());
        assertEquals(tomorrow, ((EditText) activity.findViewById(R.id.start_date_input)).getText().toString());

        type(activity, R.id.title_input, "UTI 2");
        // Going back 7 days sets the end date to tomorrow plus 2, leaving three days.
        day.add(Calendar.DATE, -7);
        pickDate(activity, R.id.end_date_input, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(activity, R.id.save_button);
        assertTrue(activity.isFinishing());
        // The result carries the edited schedule's own id, so the edit did not create a new
        // schedule.
        assertEquals(schedule.getId().intValue(),
                shadowOf(activity).getResultIntent().getBundleExtra("bundle").getInt("id_plantao"));
        // Saving the edit cancels the alarms armed for the old days.
        TestSupport.until(() -> TestSupport.alarms() == 0);
        // The rebuilt days carry the new name, and there are now three of them.
        assertEquals("UTI 2", days(repository, 3).get(tomorrow).get(0).getName());
        // Only one schedule is stored after the edit.
        assertEquals(1, TestSupport.await(repository.getPlantaoListLive()).size());
    }
}
