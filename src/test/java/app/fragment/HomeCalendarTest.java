package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import alarm.model.AlarmSettings;
import alarm.model.DayDate;
import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;
import app.calendar.ShiftListAdapter;
import app.calendar.SummaryAdapter;
import app.calendar.TimeSlotAdapter;
import alarm.model.Schedule;
import br.kms.plantaofacil.CalendarView;
import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.PlantaoRepository;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;
import br.kms.plantaofacil.activity.AddPlantaoActivity;
import br.kms.plantaofacil.activity.DetalheDiaActivity;
import br.kms.plantaofacil.activity.MainActivity;
import br.kms.plantaofacil.db.AppDatabase;

/**
 * The home calendar: the month grid, the shift palette under it (tap, drag to delete or edit) and
 * the multi-select of days.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCalendarTest {

    private static final int[] MONTHS = {R.string.mes01_jan, R.string.mes02_fev, R.string.mes03_mar,
            R.string.mes04_abr, R.string.mes05_mai, R.string.mes06_jun, R.string.mes07_jul, R.string.mes08_ago,
            R.string.mes09_set, R.string.mes10_out, R.string.mes11_nov, R.string.mes12_dez};
    private static final int GREEN = 0xFF00AA00;
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    private final PlantaoFacilApplication app = TestSupport.app();
    private final PlantaoRepository repository = app.getRepository();
    private MainActivity main;
    private HomeCalendarFragment home;
    private RecyclerView palette;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** The day this month, or days from today when fromToday. */
    private static String day(int day, boolean fromToday) {
        Calendar calendar = Calendar.getInstance();
        if (fromToday) {
            calendar.add(Calendar.DAY_OF_MONTH, day);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }
        return FORMAT.format(calendar.getTime());
    }

    private static Schedule shift(String name, int color, String start, String end) {
        return new Schedule(null, new ScaleEntry(null, name, 12, 12, 7, 0, color, 100f), false, null, start, end);
    }

    private void start(int shifts) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        home = (HomeCalendarFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        palette = home.requireView().findViewById(R.id.recyclerView);
        TestSupport.until(() -> palette.getChildCount() == shifts);
        AppDatabase.databaseExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CalendarView month(int position) {
        CalendarFragment page = (CalendarFragment) home.getChildFragmentManager().findFragmentByTag("f" + position);
        return page == null ? null : page.getCalendarView();
    }

    private static String title(CalendarView month) {
        return ((TextView) month.findViewById(R.id.calendar_title_header_textview)).getText().toString();
    }

    private String expectedTitle(int monthsAhead) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthsAhead);
        return app.getString(MONTHS[calendar.get(Calendar.MONTH)]) + " " + calendar.get(Calendar.YEAR);
    }

    private static int position(CalendarView month, String day) {
        List<DayDate> cells = month.getCells();
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i) != null && cells.get(i).getText().equals(day)) {
                return i;
            }
        }
        throw new AssertionError(day + " not shown");
    }

    private static LayerDrawable marks(CalendarView month, String day) {
        GridView grid = month.findViewById(R.id.calendar_gridview);
        return (LayerDrawable) grid.getChildAt(position(month, day)).findViewById(R.id.day_text).getBackground();
    }

    private static void tap(CalendarView month, String day, boolean longPress) {
        GridView grid = month.findViewById(R.id.calendar_gridview);
        int position = position(month, day);
        if (longPress) {
            grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        } else {
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String paletteName(int row) {
        return ((TextView) palette.getChildAt(row).findViewById(R.id.textview_listitem_title)).getText().toString();
    }

    private Map<String, List<ScaleEntry>> days() throws Exception {
        return TestSupport.await(repository.getEscalaDaysLive());
    }

    private static DragEvent drag(int action, View dragged) {
        DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mLocalState", dragged);
        return event;
    }

    /** Long-presses the palette row and lets it go over the target, as a drag does. */
    private void dragOnto(int row, int target) {
        View dragged = palette.getChildAt(row);
        assertTrue(dragged.performLongClick());
        View drop = home.requireView().findViewById(target);
        assertEquals(View.VISIBLE, drop.getVisibility());
        drop.dispatchDragEvent(drag(DragEvent.ACTION_DROP, dragged));
        for (int each : new int[]{R.id.deleteView, R.id.editView}) {
            home.requireView().findViewById(each).dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, dragged));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void turnCalendarSyncOn() {
        TestSupport.buyPremium();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("google_calendar_active", true).commit();
    }

    /** The group the calendar-sync method was last called with (it waits for a sign-in here). */
    private Integer syncedGroup(boolean delete) {
        return ReflectionHelpers.getField(main, "pendingDelete").equals(delete)
                ? ReflectionHelpers.getField(main, "pendingGroup") : null;
    }

    private void menu(int item) {
        main.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String modeTitle() {
        return ((ActionMode) ReflectionHelpers.getField(home, "actionMode")).getTitle().toString();
    }

    @Test
    public void monthGridShowsShiftsAndNotesAndMovesByArrowsAndSwipe() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("background_color", 0xFFEEEEEE).commit();
        TestSupport.save(new Schedule(null, new ScaleEntry(null, "UTI", 12, 36, 7, 0, GREEN, 100f), false, null,
                day(3, false), day(5, false)));
        repository.saveReminder("Levar jaleco", new DayDate(day(5, false)));
        start(1);
        CalendarView month = month(500);
        TestSupport.until(() -> marks(month, day(5, false)).getNumberOfLayers() == 3);

        assertEquals(expectedTitle(0), title(month));
        LayerDrawable shiftDay = marks(month, day(3, false));
        assertEquals(2, shiftDay.getNumberOfLayers());
        assertEquals(GREEN, ((ShapeDrawable) shiftDay.getDrawable(0)).getPaint().getColor());
        assertEquals(0, marks(month, day(4, false)).getNumberOfLayers());
        assertEquals("UTI", paletteName(0));
        assertEquals(0xFFEEEEEE, ((ColorDrawable) month.getBackground()).getColor());

        tap(month, day(4, false), false);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetalheDiaActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(day(4, false), detail.getBundleExtra("bundle").getString("dataStr"));

        month.findViewById(R.id.calendar_next_button).performClick();
        TestSupport.until(() -> palette.getChildCount() == 0);
        assertEquals(expectedTitle(1), title(month));
        month.findViewById(R.id.calendar_prev_button).performClick();
        TestSupport.until(() -> palette.getChildCount() == 1);
        assertEquals(expectedTitle(0), title(month));

        ViewPager2 pager = home.requireView().findViewById(R.id.pager);
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(-pager.getWidth() / 10f);
            shadowOf(Looper.getMainLooper()).idle();
        }
        pager.endFakeDrag();
        TestSupport.until(() -> pager.getCurrentItem() == 501 && palette.getChildCount() == 0);
        assertEquals(expectedTitle(1), title(month(501)));
    }

    @Test
    public void monthViewHolidaysAndPreferences() {
        Context context = app;
        Calendar calendar = Calendar.getInstance();
        String[][] holidays = {
                {"2024", "1", "13 - Carnaval"},
                {"2024", "2", "29 - Paixão de Cristo  31 - Páscoa"},
                {"2024", "3", "21 - Tiradentes"},
                {"2025", "3", "18 - Paixão de Cristo  20 - Páscoa  21 - Tiradentes"},
                {"2024", "4", "1 - Dia do Trabalho  30 - Corpus Christi"},
                {"2024", "6", ""}};
        for (String[] holiday : holidays) {
            calendar.set(Integer.parseInt(holiday[0]), Integer.parseInt(holiday[1]), 1);
            CalendarView month = new CalendarView(context, (Calendar) calendar.clone());
            assertEquals(holiday[0] + "/" + holiday[1], holiday[2],
                    ((TextView) month.findViewById(R.id.notesHeader)).getText().toString());
        }

        // March 2024 starts on a Friday and ends on a Sunday.
        calendar.set(2024, Calendar.MARCH, 1);
        CalendarView hidden = new CalendarView(context, (Calendar) calendar.clone());
        assertNull(hidden.getCells().get(4));
        assertEquals(36, hidden.getCells().size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_days_out", true)
                .putInt("font_color_off", 0xFF123456).commit();
        CalendarView shown = new CalendarView(context, (Calendar) calendar.clone());
        assertEquals("29-02-2024", shown.getCells().get(4).getText());
        assertEquals("06-04-2024", shown.getCells().get(41).getText());
        assertEquals(0xFF123456, ((TextView) shown.findViewById(R.id.calendar_title_header_textview)).getCurrentTextColor());
    }

    @Test
    public void paletteTapAndDragOntoEditOpenTheEditor() throws Exception {
        TestSupport.save(shift("UTI", GREEN, day(1, false), day(2, false)));
        start(1);
        int group = TestSupport.await(repository.getPlantaoListLive()).get(0).scale.getGroup();

        palette.getChildAt(0).performClick();
        Intent tapped = shadowOf(main).getNextStartedActivity();
        assertEquals(AddPlantaoActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(group, tapped.getBundleExtra("bundle").getInt("id_plantao"));

        dragOnto(0, R.id.editView);
        Intent dragged = shadowOf(main).getNextStartedActivity();
        assertEquals(AddPlantaoActivity.class.getName(), dragged.getComponent().getClassName());
        assertEquals(group, dragged.getBundleExtra("bundle").getInt("id_plantao"));
        assertEquals(View.GONE, home.requireView().findViewById(R.id.deleteView).getVisibility());
    }

    @Test
    public void dragOntoDeleteRemovesTheShiftItsScheduleAndItsAlarms() throws Exception {
        TestSupport.save(shift("UTI", GREEN, day(1, false), day(1, true)));
        assertTrue(TestSupport.armAlarms() > 0);
        turnCalendarSyncOn();
        start(1);
        int group = TestSupport.await(repository.getPlantaoListLive()).get(0).scale.getGroup();

        dragOnto(0, R.id.deleteView);
        TestSupport.until(() -> palette.getChildCount() == 0 && Integer.valueOf(group).equals(syncedGroup(true)));
        assertEquals(0, TestSupport.alarms());
        assertTrue(days().isEmpty());
        assertFalse(TestSupport.await(repository.plantaoExists(group)));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "br.kms.plantaofacil.UPDATE_WIDGET".equals(intent.getAction())));

        // A later change does not sync the group again.
        ReflectionHelpers.setField(main, "pendingGroup", null);
        TestSupport.save(shift("CC", GREEN, day(5, true), day(5, true)));
        PeriodsTest.settle();
        assertNull(syncedGroup(true));
    }

    @Test
    public void dragOntoDeleteKeepsAScheduleWithAnAlternate() throws Exception {
        ScaleEntry day = new ScaleEntry(null, "Dia", 12, 12, 7, 0, GREEN, 100f);
        ScaleEntry night = new ScaleEntry(null, "Noite", 12, 12, 19, 0, 0xFF0000AA, 120f);
        TestSupport.save(new Schedule(null, day, true, night, day(1, false), day(4, false)));
        turnCalendarSyncOn();
        start(2);
        int group = TestSupport.await(repository.getPlantaoListLive()).get(0).scale.getGroup();

        dragOnto(0, R.id.deleteView);
        TestSupport.until(() -> palette.getChildCount() == 1 && Integer.valueOf(group).equals(syncedGroup(false)));
        assertEquals("Noite", paletteName(0));
        assertTrue(TestSupport.await(repository.plantaoExists(group)));
    }

    @Test
    public void multiSelectIsPremiumAndChangesNothingUnpaid() throws Exception {
        TestSupport.save(shift("UTI", GREEN, day(1, false), day(2, false)));
        start(1);
        CalendarView month = month(500);

        tap(month, day(2, false), true);
        assertEquals("1", modeTitle());
        tap(month, day(3, false), false);
        assertEquals("2", modeTitle());
        menu(R.id.new_shift);
        assertEquals(app.getString(R.string.only_premium_message), ShadowToast.getTextOfLatestToast());
        menu(R.id.new_delete);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("2", modeTitle());
        assertEquals(2, days().size());
        assertFalse(days().containsKey(day(3, false)));

        tap(month, day(2, false), false);
        tap(month, day(3, false), false);
        assertNull(ReflectionHelpers.getField(home, "actionMode"));
    }

    @Test
    public void multiSelectAssignsTheChosenShiftToEverySelectedDay() throws Exception {
        TestSupport.buyPremium();
        TestSupport.save(shift("UTI", GREEN, day(1, false), day(1, false)));
        TestSupport.save(shift("PS", 0xFFAA0000, "01-01-2030", "01-01-2030"));
        start(1);
        CalendarView month = month(500);

        tap(month, day(2, false), true);
        tap(month, day(3, false), false);
        menu(R.id.new_shift);
        RecyclerView offered = ShadowAlertDialog.getLatestDialog().findViewById(R.id.recyclerList);
        TestSupport.until(() -> offered.getChildCount() == 2);
        offered.getChildAt(1).performClick();

        TestSupport.until(() -> palette.getChildCount() == 2);
        assertNull(ReflectionHelpers.getField(home, "actionMode"));
        assertEquals("PS", days().get(day(2, false)).get(0).getName());
        assertEquals("PS", days().get(day(3, false)).get(0).getName());
        TestSupport.until(() -> marks(month, day(3, false)).getNumberOfLayers() == 2);
    }

    @Test
    public void multiSelectDeleteRemovesTheShiftsOfTheDaysAndTheirAlarms() throws Exception {
        TestSupport.buyPremium();
        TestSupport.save(shift("UTI", GREEN, day(-1, true), day(1, true)));
        int armed = TestSupport.armAlarms();
        assertTrue(armed > 0);
        start(1);
        CalendarView month = month(500);
        if (Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            month.findViewById(R.id.calendar_next_button).performClick();
            TestSupport.until(() -> palette.getChildCount() == 1);
        }

        tap(month, day(1, true), true);
        menu(R.id.new_delete);

        TestSupport.await(repository.getEscalaDaysLive(), days -> !days.containsKey(day(1, true)));
        assertEquals(armed - 1, TestSupport.alarms());
        assertTrue(days().containsKey(day(-1, true)));
        assertNull(ReflectionHelpers.getField(home, "actionMode"));

        // A shift later put on that day keeps its alarm through a further change.
        TestSupport.save(shift("PS", GREEN, day(1, true), day(1, true)));
        int rearmed = TestSupport.armAlarms();
        TestSupport.save(shift("CC", GREEN, day(5, true), day(5, true)));
        PeriodsTest.settle();
        assertEquals(rearmed, TestSupport.alarms());
    }

    @Test
    public void recycledRowsDropTheLayoutOfTheirLastEntry() throws Exception {
        start(0);
        ScaleEntry off = new ScaleEntry(-1, "Off", 1, 2, 3, 0, -1, 0f);
        ScaleEntry uti = new ScaleEntry(1, "UTI", 12, 12, 7, 0, GREEN, 0f);
        ScaleSelection[] slots = {new ScaleSelection(), new ScaleSelection()};
        slots[0].scale = off;
        slots[1].scale = uti;
        RecyclerView.Adapter[] adapters = {new TimeSlotAdapter(main, List.of(slots), false),
                new ShiftListAdapter(main.getLayoutInflater(), main, R.layout.celula_escala, List.of(off, uti))};
        for (RecyclerView.Adapter adapter : adapters) {
            RecyclerView.ViewHolder row = rebound(adapter);
            assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.textview_listitem_subtitle).getVisibility());
            assertEquals(0, ((RelativeLayout.LayoutParams) row.itemView.findViewById(R.id.textview_listitem_title)
                    .getLayoutParams()).getRule(RelativeLayout.CENTER_HORIZONTAL));
        }

        SummaryAdapter summary = new SummaryAdapter(main, List.of(new AlarmSettings(1, 1, "UTI", GREEN, 12f, true),
                new AlarmSettings(2, 2, "PS", GREEN, 12f, false)), false, null);
        assertNull(rebound(summary).itemView.findViewById(R.id.background_layout).getBackground());
    }

    /** One row bound to the first entry, then recycled for the second. */
    private RecyclerView.ViewHolder rebound(RecyclerView.Adapter adapter) {
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(palette, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        return row;
    }
}
