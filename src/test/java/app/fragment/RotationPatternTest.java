/*
 * Drives the rotation-pattern screen under Robolectric against a real repository. Cells are filled
 * by tapping and picking a row in a list dialog, or by long-pressing to start a selection and
 * using the action mode. A start date and an end date, chosen in two date pickers, then write the
 * repeating pattern into the stored days. Every UI step is followed by idle() so dialogs and
 * adapters have caught up before assertions read them, and tearDown resets the shared state that
 * TestSupport set up.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import alarm.model.ScaleEntry;
import alarm.model.Schedule;
import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.PlantaoRepository;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;
import br.kms.plantaofacil.activity.MainActivity;
import br.kms.plantaofacil.db.AppDatabase;

/**
 * The rotation pattern (RotationPatternFragment, DayLegendAdapter): filling cells one by one or as
 * a selection, "Off" cells, clearing, and writing the pattern over a date range.
 */
@RunWith(RobolectricTestRunner.class)
public class RotationPatternTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Runs the main-looper tasks due within the next 200 ms of virtual time, which is enough for
     * click handlers and posted dialog work to finish.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static GridView grid(MainActivity main) {
        return main.findViewById(R.id.grid_view);
    }

    /**
     * Builds a fresh cell view from the adapter instead of reading an on-screen child, so the text
     * follows the adapter's current data without a new layout pass. In these tests an empty cell
     * shows "*" and a filled one shows "1".
     */
    private static String cell(MainActivity main, int position) {
        GridView grid = grid(main);
        View view = grid.getAdapter().getView(position, null, grid);
        return ((TextView) view.findViewById(R.id.day_text)).getText().toString();
    }

    /**
     * Calls the grid's item-click listener with a null view, and the position also serves as the
     * row id.
     */
    private static void tapCell(MainActivity main, int position) {
        grid(main).performItemClick(null, position, position);
        idle();
    }

    /** Lists the dialog's rows and taps the one with that title. */
    private static List<String> choose(String title) {
        // Reads only the rows the dialog's RecyclerView has attached. If no row has the title,
        // pick stays null and performClick throws, which fails the test.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        View pick = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = ((TextView) list.getChildAt(i).findViewById(R.id.textview_listitem_title)).getText().toString();
            titles.add(text);
            if (text.equals(title)) pick = list.getChildAt(i);
        }
        pick.performClick();
        idle();
        return titles;
    }

    /** The action mode's item on screen. */
    private static View actionItem(View view, int id) {
        // Searches the view tree depth-first and returns the first ActionMenuItemView whose item
        // has that id, or null when there is none.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = actionItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Answers the first and the last date picker, checking their titles. */
    private static void pickRange(MainActivity main, int firstDay, int lastDay) {
        // The end-date button starts the range flow. The two confirmDate calls answer the pickers
        // in order, so the title checks prove that the first picker asks for the start date and
        // the second for the end date.
        main.findViewById(R.id.btn_end_date).performClick();
        idle();
        DatePickerDialog first = TestSupport.confirmDate(2027, Calendar.MARCH, firstDay);
        assertEquals(main.getString(R.string.escolha_a_data_inicial), shadowOf(first).getTitle().toString());
        DatePickerDialog last = TestSupport.confirmDate(2027, Calendar.MARCH, lastDay);
        assertEquals(main.getString(R.string.escolha_a_data_final), shadowOf(last).getTitle().toString());
        idle();
    }

    @Test
    public void patternIsWrittenOverTheChosenRange() throws Exception {
        PlantaoFacilApplication app = TestSupport.app();
        PlantaoRepository repository = TestSupport.openDatabase();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        String tomorrow = format.format(day.getTime());
        // Days are stored for A on tomorrow only, which gives something to arm and something the
        // pattern must later replace. B is saved without dates.
        repository.savePlantaoFull(new Schedule(null, new ScaleEntry(null, "A", 12, 12, 7, 0, 0xff0000ff, 0f),
                false, null, tomorrow, tomorrow));
        repository.savePlantaoAsync(new Schedule(null, new ScaleEntry(null, "B", 6, 0, 8, 0, 0xff00ff00, 0f), false, null, null, null));
        TestSupport.await(repository.getEscalaLive(), list -> list.size() == 2);
        TestSupport.await(repository.getEscalaDaysLive(), map -> map.containsKey(tomorrow));

        // Arming has to produce alarms here, otherwise the final check that the count falls to
        // zero would prove nothing.
        assertTrue(TestSupport.armAlarms() > 0);

        MainActivity main = TestSupport.openMainAt(R.id.calendar2Item);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof RotationPatternFragment);
        assertEquals(84, grid(main).getAdapter().getCount());
        assertEquals("*", cell(main, 0));

        // Cells 0-4: A, Off, B, then A on a selection of two cells.
        tapCell(main, 0);
        assertEquals(List.of("A", "B", "Off"), choose("A"));
        assertEquals("1", cell(main, 0));
        tapCell(main, 1);
        choose("Off");
        assertEquals("Off", cell(main, 1));
        tapCell(main, 2);
        choose("B");
        GridView grid = grid(main);
        // A long press on cell 3 starts selection mode and returns true. The next tap on cell 4
        // then adds that cell to the selection, and the action mode's define item fills both
        // cells.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3));
        tapCell(main, 4);
        actionItem(main.getWindow().getDecorView(), R.id.action_define).performClick();
        idle();
        choose("A");
        assertEquals("1", cell(main, 3));
        assertEquals("1", cell(main, 4));

        // The database thread is held, so the replaced shift's alarm ids arrive after the page swap.
        CountDownLatch hold = new CountDownLatch(1);
        // This task blocks on the latch until countDown.
        AppDatabase.databaseExecutor.submit(() -> {
            hold.await();
            return null;
        });
        pickRange(main, 1, 10);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof HomeCalendarFragment);
        // Releasing the latch lets the held work run. The final alarm check shows that the
        // replaced shift's alarms end up cancelled even though this happens after the page change.
        hold.countDown();

        boolean widget = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            widget |= "br.kms.plantaofacil.UPDATE_WIDGET".equals(broadcast.getAction());
        }
        assertTrue(widget);

        // The five filled cells repeat from the 1st: A, Off, B, A, A, A, Off, B, A, A.
        Map<String, List<ScaleEntry>> days = TestSupport.await(repository.getEscalaDaysLive(), map -> map.size() == 8);
        String[] a = {"01", "04", "05", "06", "09", "10"};
        for (String d : a) assertEquals("A", days.get(d + "-03-2027").get(0).getName());
        assertEquals("B", days.get("03-03-2027").get(0).getName());
        assertEquals("B", days.get("08-03-2027").get(0).getName());
        // The day stored before the pattern is gone, so writing the range replaces the earlier
        // days instead of adding to them.
        assertFalse(days.containsKey(tomorrow));
        TestSupport.until(() -> TestSupport.alarms() == 0);
    }

    @Test
    public void deleteAndClearEmptyCellsAndAnEmptyPatternIsRefused() throws Exception {
        PlantaoRepository repository = TestSupport.openDatabase();
        repository.savePlantaoAsync(new Schedule(null, new ScaleEntry(null, "A", 12, 0, 7, 0, 0xff0000ff, 0f), false, null, null, null));
        TestSupport.await(repository.getEscalaLive(), list -> list.size() == 1);

        MainActivity main = TestSupport.openMainAt(R.id.calendar2Item);
        GridView grid = grid(main);
        for (int position = 0; position < 3; position++) {
            tapCell(main, position);
            choose("A");
        }
        // Selects cell 1 alone. Delete empties only that cell, and the clear button then empties
        // the rest.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        actionItem(main.getWindow().getDecorView(), R.id.action_delete).performClick();
        idle();
        assertEquals("1", cell(main, 0));
        assertEquals("*", cell(main, 1));
        main.findViewById(R.id.btn_clear).performClick();
        assertEquals("*", cell(main, 0));
        assertEquals("*", cell(main, 2));

        // With every cell empty, confirming a range shows the toast and keeps the pattern screen
        // open without saving.
        pickRange(main, 1, 10);
        assertEquals(main.getString(R.string.configure_pelo_menos_um_alarme_antes_de_salvar), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof RotationPatternFragment);
    }
}
