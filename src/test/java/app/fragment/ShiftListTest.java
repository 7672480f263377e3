/*
 * Drives the shift list screen under Robolectric with a real repository. Shifts saved through
 * PlantaoRepository appear as rows. The add menu item and a tap on a title both launch
 * CadastroLocalActivity, and the test hands the editor's result back by hand. Row icons are hit
 * with synthetic touch events, so the row's own touch handling picks the target; that target
 * switches a shift's active flag or, after a confirmation dialog, removes the shift. Checks on
 * stored data wait on the repository's live data, and tearDown resets shared state after each
 * test.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import alarm.model.ScaleEntry;
import alarm.model.Schedule;
import br.kms.plantaofacil.PlantaoRepository;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;
import br.kms.plantaofacil.activity.CadastroLocalActivity;
import br.kms.plantaofacil.activity.MainActivity;

/**
 * The shift list (ShiftListFragment, ScheduleAdapter): listing, adding and editing through the
 * shift editor, switching a shift off and on, and removing it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftListTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static void idle() {
        // Runs main-looper work due within 500 ms of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Reads the titles of attached rows only, in on-screen order.
     */
    private static List<String> titles(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_listitem_title)).getText().toString());
        }
        return titles;
    }

    private static View row(MainActivity main, int position) {
        return ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    /** A finger's tap on the row, at the middle of its view with that id. */
    private static void touch(View row, int id) {
        // The event coordinates must be relative to the row, because the events are sent to the
        // row and not to the child.
        View target = row.findViewById(id);
        int[] rowAt = new int[2];
        int[] targetAt = new int[2];
        row.getLocationInWindow(rowAt);
        target.getLocationInWindow(targetAt);
        // Example: a child 40 px wide at window x 300, in a row at x 0, gives x = 300 - 0 + 20 =
        // 320.
        float x = targetAt[0] - rowAt[0] + target.getWidth() / 2f;
        float y = targetAt[1] - rowAt[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap, not a drag.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Waits until the stored shift list meets the condition, then returns that list.
     */
    private static List<ScaleEntry> stored(PlantaoRepository repository, Predicate<List<ScaleEntry>> condition) throws Exception {
        return TestSupport.await(repository.getEscalaLive(), condition);
    }

    @Test
    public void listsShiftsAddsThroughTheEditorAndOpensOneForEditing() throws Exception {
        PlantaoRepository repository = TestSupport.openDatabase();
        // UTI starts at 19:00 and lasts twelve hours.
        repository.savePlantaoAsync(new Schedule(null, new ScaleEntry(null, "UTI", 12, 0, 19, 0, 0xff0000ff, 0f), false, null, null, null));
        stored(repository, list -> list.size() == 1);

        MainActivity main = TestSupport.openMainAt(R.id.responsibleItem);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof ShiftListFragment);
        assertEquals(main.getString(R.string.title_responsibles), main.getTitle().toString());
        assertEquals(List.of("UTI"), titles(main));
        // From 19:00 twelve hours on, across midnight.
        java.text.DateFormat time = DateFormat.getTimeFormat(main);
        // Only the hour and minute of these Date values matter to the time format, so the expected
        // text follows the device's 12- or 24-hour setting.
        assertEquals(time.format(new Date(0, 0, 1, 19, 0)) + " " + main.getString(R.string.until) + " "
                        + time.format(new Date(0, 0, 1, 7, 0)),
                ((TextView) row(main, 0).findViewById(R.id.textview_listitem_subtitle)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_add);
        // The add item saves nothing itself. It starts the editor, and the test builds that editor
        // activity from the same intent.
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(CadastroLocalActivity.class.getName(), add.getComponent().getClassName());
        CadastroLocalActivity editor = Robolectric.buildActivity(CadastroLocalActivity.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text_name)).setText("Posto");
        editor.findViewById(R.id.start_time_et).performClick();
        // Only a name and a start time are filled in before saving.
        TestSupport.confirmTime(8, 0);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // Hands the editor's result code and data back to the main activity. Afterwards the stored
        // list reaches two shifts, and the screen lists the new shift after UTI.
        shadowOf(main).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        stored(repository, list -> list.size() == 2);
        TestSupport.until(() -> titles(main).size() == 2);
        assertEquals(List.of("UTI", "Posto"), titles(main));

        // Tapping the title of the second row opens the editor with that row's shift stored under
        // "escala" in the "bundle" extra.
        touch(row(main, 1), R.id.textview_listitem_title);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(CadastroLocalActivity.class.getName(), edit.getComponent().getClassName());
        ScaleEntry entry = edit.getBundleExtra("bundle").getParcelable("escala");
        assertEquals("Posto", entry.getName());
    }

    @Test
    public void cellSwitchesAShiftOffAndOnAndTheMarkerRemovesIt() throws Exception {
        PlantaoRepository repository = TestSupport.openDatabase();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        String start = format.format(day.getTime());
        day.add(Calendar.DATE, 5);
        // UTI covers six days starting tomorrow, so arming finds future shifts. Posto has no
        // dates.
        repository.savePlantaoFull(new Schedule(null, new ScaleEntry(null, "UTI", 12, 12, 7, 0, 0xff0000ff, 0f),
                false, null, start, format.format(day.getTime())));
        repository.savePlantaoAsync(new Schedule(null, new ScaleEntry(null, "Posto", 6, 0, 8, 0, 0xff00ff00, 0f), false, null, null, null));
        stored(repository, list -> list.size() == 2);

        assertTrue(TestSupport.armAlarms() > 0);

        MainActivity main = TestSupport.openMainAt(R.id.responsibleItem);
        // A tap while the list is being updated, before the rows have positions, is ignored.
        ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().notifyDataSetChanged();
        // These clicks on the row background and on the remove icon must neither switch nor remove
        // anything: the later icon tap still finds UTI first and turns it off.
        row(main, 0).findViewById(R.id.cell_background).performClick();
        row(main, 0).findViewById(R.id.imageView2).performClick();
        idle();
        // The first icon tap switches UTI off, and every alarm armed for it is then cancelled.
        touch(row(main, 0), R.id.imageview_listitem_icon);
        assertFalse(stored(repository, list -> !list.get(0).isActive()).get(0).isActive());
        TestSupport.until(() -> TestSupport.alarms() == 0);
        // A second tap on the same icon switches UTI back on.
        touch(row(main, 0), R.id.imageview_listitem_icon);
        assertTrue(stored(repository, list -> list.get(0).isActive()).get(0).isActive());

        // The remove icon asks for confirmation first, and only the positive button deletes.
        // Removing UTI also empties the stored days, because only UTI had days.
        touch(row(main, 0), R.id.imageView2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.confirma_plantao_atual), shadowOf(confirm).getMessage().toString());
        assertEquals(main.getString(R.string.no), confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Posto", stored(repository, list -> list.size() == 1).get(0).getName());
        assertTrue(TestSupport.await(repository.getEscalaDaysLive(), map -> map.isEmpty()).isEmpty());
        TestSupport.until(() -> titles(main).size() == 1);
        assertEquals(List.of("Posto"), titles(main));
    }

    @Test
    public void aShiftSwitchedBackOnKeepsTheAlarmsArmedAfterwards() throws Exception {
        TestSupport.openDatabase();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        String tomorrow = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(day.getTime());
        // A single UTI shift is stored for tomorrow only, before the list opens.
        TestSupport.save(new Schedule(null, new ScaleEntry(null, "UTI", 12, 12, 7, 0, 0xff0000ff, 0f), false, null, tomorrow, tomorrow));
        MainActivity main = TestSupport.openMainAt(R.id.responsibleItem);
        // Switches the shift off and then on, letting PeriodsTest.settle run after each tap.
        touch(row(main, 0), R.id.imageview_listitem_icon);
        PeriodsTest.settle();
        touch(row(main, 0), R.id.imageview_listitem_icon);
        PeriodsTest.settle();

        // After the off-on cycle, arming must still produce alarms.
        int armed = TestSupport.armAlarms();
        assertTrue(armed > 0);
        // Saving an unrelated shift dated 01-01-2030 must leave the armed count unchanged.
        TestSupport.save(new Schedule(null, new ScaleEntry(null, "PS", 6, 0, 8, 0, 0xff00ff00, 0f), false, null, "01-01-2030", "01-01-2030"));
        PeriodsTest.settle();
        assertEquals(armed, TestSupport.alarms());
    }
}
