package br.kms.plantaofacil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;
import alarm.model.Schedule;
import alarm.model.ScheduledAlarm;
import br.kms.plantaofacil.PlantaoFacilApplication;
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

    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static AddPlantaoActivity open(Intent intent) {
        ActivityController<AddPlantaoActivity> controller = Robolectric.buildActivity(AddPlantaoActivity.class, intent);
        AddPlantaoActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(Activity activity, int id, int hour, int minute) {
        click(activity, id);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) shadowOf(dialog).getView()).setHour(hour);
        ((TimePicker) shadowOf(dialog).getView()).setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the colour picker of the button, taps the swatch at index and confirms; returns it. */
    private static int pickColour(Activity activity, int id, int index) {
        click(activity, id);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        View swatch = swatches((ViewGroup) dialog.getWindow().getDecorView(), new java.util.ArrayList<>()).get(index);
        swatch.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (Integer) swatch.getTag();
    }

    private static List<View> swatches(ViewGroup group, List<View> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getTag() instanceof Integer) found.add(child);
            if (child instanceof ViewGroup) swatches((ViewGroup) child, found);
        }
        return found;
    }

    private static Map<String, List<ScaleEntry>> days(PlantaoRepository repository, int count) throws Exception {
        return TestSupport.await(repository.getEscalaDaysLive(), map -> map.size() == count);
    }

    @Test
    public void newScheduleIsStoredWithItsShiftAndDays() throws Exception {
        PlantaoFacilApplication app = TestSupport.app();
        PlantaoRepository repository = TestSupport.openDatabase();
        AddPlantaoActivity activity = open(new Intent(app, AddPlantaoActivity.class));

        type(activity, R.id.title_input, "UTI");
        type(activity, R.id.hours_input, "12");
        type(activity, R.id.minutes_input, "36");
        pickTime(activity, R.id.start_time_input, 19, 30);
        pickDate(activity, R.id.start_date_input, 2027, Calendar.MARCH, 1);
        pickDate(activity, R.id.end_date_input, 2027, Calendar.MARCH, 9);
        int colour = pickColour(activity, R.id.start_color_button, 20);
        click(activity, R.id.save_button);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBundleExtra("bundle").containsKey("id_plantao"));

        List<ScaleSelection> stored = TestSupport.await(repository.getPlantaoListLive(), list -> !list.isEmpty());
        ScaleEntry shift = stored.get(0).scale;
        assertEquals("UTI", shift.getName());
        assertEquals(12, (int) shift.getBreak());
        assertEquals(36, (int) shift.getInterval());
        assertEquals(19, (int) shift.getDelay());
        assertEquals(30, (int) shift.getOffset());
        assertEquals(colour, (int) shift.getSlot());
        assertEquals("01-03-2027", stored.get(0).schedule.getStartDate());
        // Every 48 hours from the 1st to the 9th, the last day included.
        Map<String, List<ScaleEntry>> days = days(repository, 5);
        for (String day : new String[]{"01-03-2027", "03-03-2027", "05-03-2027", "07-03-2027", "09-03-2027"}) {
            assertEquals("UTI", days.get(day).get(0).getName());
        }
    }

    @Test
    public void alternatingScheduleAlternatesBothShifts() throws Exception {
        PlantaoFacilApplication app = TestSupport.app();
        PlantaoRepository repository = TestSupport.openDatabase();
        AddPlantaoActivity activity = open(new Intent(app, AddPlantaoActivity.class));

        type(activity, R.id.title_input, "Plantão");
        type(activity, R.id.hours_input, "12");
        type(activity, R.id.minutes_input, "12");
        click(activity, R.id.second_shift_toggle);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.second_shift).getVisibility());
        type(activity, R.id.second_hours_input, "12");
        type(activity, R.id.second_minutes_input, "36");
        pickTime(activity, R.id.end_time_input, 7, 0);
        int second = pickColour(activity, R.id.end_color_button, 30);
        pickDate(activity, R.id.start_date_input, 2027, Calendar.MARCH, 1);
        pickDate(activity, R.id.end_date_input, 2027, Calendar.MARCH, 8);
        click(activity, R.id.save_button);
        assertTrue(activity.isFinishing());

        List<ScaleSelection> stored = TestSupport.await(repository.getPlantaoListLive(), list -> list.size() == 2);
        assertTrue(stored.get(0).schedule.isAlternating());
        assertEquals(stored.get(0).scale.getGroup(), stored.get(1).scale.getGroup());
        assertEquals(7, (int) stored.get(1).scale.getDelay());
        assertEquals(second, (int) stored.get(1).scale.getSlot());

        // First shift, a day later the second, two days later the first again, and so on.
        Map<String, List<ScaleEntry>> days = days(repository, 6);
        Integer first = stored.get(0).scale.getId();
        Integer alt = stored.get(1).scale.getId();
        String[] order = {"01", "02", "04", "05", "07", "08"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(i % 2 == 0 ? first : alt, days.get(order[i] + "-03-2027").get(0).getId());
        }
    }

    @Test
    public void saveChecksEachFieldInOrder() throws Exception {
        PlantaoFacilApplication app = TestSupport.app();
        PlantaoRepository repository = TestSupport.openDatabase();
        AddPlantaoActivity activity = open(new Intent(app, AddPlantaoActivity.class));
        String tooLong = "99999999999";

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
        };
        for (Object[] step : steps) {
            type(activity, (Integer) step[0], (String) step[1]);
            if (step[2] == null) continue;
            click(activity, R.id.save_button);
            assertEquals(activity.getString((Integer) step[2]), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        // The second shift is checked the same way once it is on.
        type(activity, R.id.end_date_input, "10-03-2027");
        click(activity, R.id.second_shift_toggle);
        click(activity, R.id.save_button);
        assertEquals(activity.getString(R.string.empty_hours), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(AppDatabase.databaseExecutor.submit(() -> app.getDatabase().getEscalaDao().getAllEscalas()).get().isEmpty());
    }

    @Test
    public void editingRebuildsTheDaysAndCancelsTheOldAlarms() throws Exception {
        PlantaoFacilApplication app = TestSupport.app();
        PlantaoRepository repository = TestSupport.openDatabase();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        String tomorrow = DAY.format(day.getTime());
        day.add(Calendar.DATE, 9);
        Schedule schedule = new Schedule(null, new ScaleEntry(null, "UTI", 12, 12, 7, 0, 0xff0000ff, 0f),
                false, null, tomorrow, DAY.format(day.getTime()));
        repository.savePlantaoFull(schedule);
        days(repository, 10);

        // The alarm worker arms tomorrow's alarm.
        shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DATE, 2);
        List armed = AppDatabase.databaseExecutor.submit(
                () -> app.getDatabase().getDateTypeDao().getEscalasInRange(from.getTime(), to.getTime())).get();
        MainActivity.scheduleAlarms((List<ScheduledAlarm>) armed, app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertFalse(alarms.getScheduledAlarms().isEmpty());

        Bundle bundle = new Bundle();
        bundle.putInt("id_plantao", schedule.getId());
        AddPlantaoActivity activity = open(new Intent(app, AddPlantaoActivity.class).putExtra("bundle", bundle));
        EditText title = activity.findViewById(R.id.title_input);
        for (int i = 0; i < 200 && !"UTI".equals(title.getText().toString()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.edit_plantao_title), activity.getTitle().toString());
        assertEquals(tomorrow, ((EditText) activity.findViewById(R.id.start_date_input)).getText().toString());

        type(activity, R.id.title_input, "UTI 2");
        day.add(Calendar.DATE, -7);
        pickDate(activity, R.id.end_date_input, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(activity, R.id.save_button);
        assertTrue(activity.isFinishing());
        assertEquals(schedule.getId().intValue(),
                shadowOf(activity).getResultIntent().getBundleExtra("bundle").getInt("id_plantao"));

        Map<String, List<ScaleEntry>> days = days(repository, 3);
        assertEquals("UTI 2", days.get(tomorrow).get(0).getName());
        assertEquals(1, TestSupport.await(repository.getPlantaoListLive()).size());
        for (int i = 0; i < 100 && !alarms.getScheduledAlarms().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
