/*
 * Drives the shift-sums screen the way a user would. Shifts are saved through the repository, the
 * main activity is started with the periods item picked from the drawer, and assertions read the
 * text of the current month page's rows and totals. Saving and loading run on the database
 * executor and the main looper, so each step that changes data or pages is followed by settle()
 * before anything is read. Several helpers are package-visible and static, and ReportTest reuses
 * them for saving, opening, row reading, number format and the PDF check. tearDown resets the
 * shared support state after each test.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import alarm.model.ScaleEntry;
import alarm.model.Schedule;
import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.ShadowPdfDocument;
import br.kms.plantaofacil.TestSupport;
import br.kms.plantaofacil.activity.MainActivity;
import br.kms.plantaofacil.db.AppDatabase;

/**
 * Periods: month pages of per-shift sums, the money/hours toggle, marking shifts paid, the
 * premium gate on leaving the first month, and the month PDF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeriodsTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** Saves a 12x36 schedule from day 1 to day 10 of this month (days 1, 3, 5, 7, 9), as the editor does. */
    static void saveShift(String name, int hours, float money) throws Exception {
        saveShift(name, hours, money, 0);
    }

    /** The same, ending on day 10 of the month that many months on. */
    static void saveShift(String name, int hours, float money, int months) throws Exception {
        // Only the day of month is reset, so the saved dates keep today's month and year. With
        // months 1 the end is day 10 of next month, while the start stays day 1 of this month.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        c.set(Calendar.DAY_OF_MONTH, 1);
        String first = f.format(c.getTime());
        c.set(Calendar.DAY_OF_MONTH, 10);
        // Day 10 exists in every month, so adding months after setting it never rolls the day
        // over.
        c.add(Calendar.MONTH, months);
        // Hours on plus 48 - hours off makes each cycle two days long. That puts both a 12-hour
        // and a 6-hour shift on days 1, 3, 5, 7 and 9. The money value is summed per day, so 5
        // days x 100 gives 500.
        ScaleEntry scale = new ScaleEntry(null, name, hours, 48 - hours, 7, 0, 0xFF3366CC, money);
        TestSupport.app().getRepository().savePlantaoFull(new Schedule(null, scale, false, null, first, f.format(c.getTime())));
        // Each empty task is waited on with get(), so the call returns only once the executor has
        // reached it. The second wait covers work queued while the first ran, before tests read
        // from the repository.
        AppDatabase.databaseExecutor.submit(() -> { }).get();
        AppDatabase.databaseExecutor.submit(() -> { }).get();
    }

    /** Starts the main screen and picks a drawer item, as the user does. */
    static MainActivity open(int drawerItem) {
        TestSupport.app();
        // setup() takes the activity to resumed, and visible() attaches its window, so views are
        // laid out and clicks reach them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestSupport.pickDrawerItem(main, drawerItem);
        return main;
    }

    /** Taps an item of the toolbar's menu. */
    static void menu(Activity activity, int item) {
        // performIdentifierAction returns false when no item has that id, so a wrong id fails
        // here. Idling the main looper then runs what the click posted.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets Room's threads and the main looper run for about a second. */
    static void settle() throws Exception {
        // Twenty rounds of 50 ms add up to one second of looper time. Each round first waits on an
        // empty executor task so queued database work has run. The short real sleep lets other
        // threads post their results before the next idle.
        for (int i = 0; i < 20; i++) {
            AppDatabase.databaseExecutor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** UTI (100 a day, 12 h; to day 10 that many months on) and Clinica (50 a day, 6 h; days 1-10), premium, Periods open. */
    private static MainActivity openWithTwoShifts(int utiMonths) throws Exception {
        // With utiMonths 0, both shifts show five days this month: UTI 500 money and 60 hours,
        // Clinica 250 money and 30 hours.
        saveShift("UTI", 12, 100f, utiMonths);
        saveShift("Clinica", 6, 50f);
        // Premium is bought before the screen opens, so paging away from the first month and
        // marking rows are allowed in these tests.
        TestSupport.buyPremium();
        MainActivity main = open(R.id.periodsItem);
        settle();
        return main;
    }

    private static PeriodsFragment periods(MainActivity main) {
        return (PeriodsFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    private static PeriodMonthFragment page(PeriodsFragment periods) {
        ViewPager2 pager = periods.getView().findViewById(R.id.myviewpager);
        // ViewPager2's fragment adapter tags each page fragment "f" plus its item id, which equals
        // the position when getItemId is not overridden. This finds the page now shown.
        return (PeriodMonthFragment) periods.getChildFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
    }

    /** "title=value" for each row on the visible month page. */
    private static String rows(PeriodsFragment periods) {
        return rows((RecyclerView) page(periods).getView().findViewById(R.id.recycler));
    }

    static String rows(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        // Only child views that are laid out are read, in on-screen order, so scrolled-off rows
        // are not counted. Each row ends with ';', so an empty list gives "".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            s.append(((TextView) row.findViewById(R.id.textview_listitem_title)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.textview_listitem_numero)).getText()).append(';');
        }
        return s.toString();
    }

    private static String text(PeriodsFragment periods, int id) {
        return ((TextView) page(periods).getView().findViewById(id)).getText().toString();
    }

    static String fmt(float v) {
        // Uses the default locale, so the decimal separator matches what the screen formats in the
        // same locale. For example, fmt(750) is "750.00" in an English locale.
        return String.format("%.2f", v);
    }

    /** How many of the name's days in this month (or that many months on) are not marked paid. */
    private static int unpaid(String name, int months) throws Exception {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, months);
        // Day keys are dd-MM-yyyy strings, so the suffix "-MM-yyyy" keeps only days of the chosen
        // month and year.
        String suffix = new SimpleDateFormat("-MM-yyyy", Locale.getDefault()).format(month.getTime());
        int count = 0;
        // await blocks on the repository's live map from day key to that day's entries. An entry
        // counts when isFixed() is false, so five unmarked UTI days give 5.
        for (Map.Entry<String, List<ScaleEntry>> day : TestSupport.await(TestSupport.app().getRepository().getEscalaDaysLive()).entrySet()) {
            for (ScaleEntry e : day.getValue()) {
                if (day.getKey().endsWith(suffix) && e.getName().equals(name) && !e.isFixed()) count++;
            }
        }
        return count;
    }

    @Test
    public void monthPageSumsToggleAndOtherMonths() throws Exception {
        MainActivity main = openWithTwoShifts(0);
        PeriodsFragment periods = periods(main);

        // Five days each: Clinica 5 x 50 = 250 and UTI 5 x 100 = 500, a total of 750. Clinica's
        // row comes first.
        assertEquals("Clinica=" + fmt(250) + ";UTI=" + fmt(500) + ";", rows(periods));
        assertEquals(main.getString(R.string.total_diarias), text(periods, R.id.label_summary));
        assertEquals(fmt(750), text(periods, R.id.total_weight));

        // The toggle switches the page to hours: Clinica 5 x 6 = 30 and UTI 5 x 12 = 60, a total
        // of 90, under the other label.
        menu(main, R.id.menuToggleHiglightMonth);
        settle();
        assertEquals("Clinica=" + fmt(30) + ";UTI=" + fmt(60) + ";", rows(periods));
        assertEquals(main.getString(R.string.total_baixas), text(periods, R.id.label_summary));
        assertEquals(fmt(90), text(periods, R.id.total_weight));

        // Premium leaves the first month: three months on and back, the toggle, then the arrows.
        ViewPager2 pager = periods.getView().findViewById(R.id.myviewpager);
        // Position 500 is the month the screen opened on; its title is kept to check the return
        // trip.
        String title = text(periods, R.id.calendarTitle);
        // Pages move one at a time, with a settle after each so each page's query finishes before
        // the next move.
        for (int p = 501; p <= 503; p++) {
            pager.setCurrentItem(p);
            settle();
        }
        assertEquals(503, pager.getCurrentItem());
        // Three months on there are no shift days, since both schedules end on day 10 of this
        // month.
        assertEquals("", rows(periods));
        for (int p = 502; p >= 500; p--) {
            pager.setCurrentItem(p);
            settle();
        }
        assertEquals(title, text(periods, R.id.calendarTitle));
        // Back on the first month, one more toggle is what brings money back, so the hours mode
        // outlived the paging.
        menu(main, R.id.menuToggleHiglightMonth);
        settle();
        assertEquals("Clinica=" + fmt(250) + ";UTI=" + fmt(500) + ";", rows(periods));
        // The page's arrow buttons move the pager too. One tap forward leaves the month and shows
        // no rows.
        page(periods).getView().findViewById(R.id.next_month_btn).performClick();
        settle();
        assertFalse(title.equals(text(periods, R.id.calendarTitle)));
        assertEquals("", rows(periods));
        page(periods).getView().findViewById(R.id.previous_month_btn).performClick();
        settle();
        assertEquals(title, text(periods, R.id.calendarTitle));
    }

    @Test
    public void marksSelectedShiftsPaidThenUnpaid() throws Exception {
        // UTI runs on to day 10 of next month here, so marking this month can be told apart from
        // marking the whole schedule.
        MainActivity main = openWithTwoShifts(1);
        PeriodsFragment periods = periods(main);

        // Long-press the UTI row, mark it paid: its days this month turn paid and the row shows it.
        int utiDays = unpaid("UTI", 0);
        RecyclerView list = page(periods).getView().findViewById(R.id.recycler);
        // Row 1 is UTI because the rows come Clinica, UTI. A long press starts the selection
        // action mode with that row chosen.
        list.getChildAt(1).findViewById(R.id.background_layout).performLongClick();
        // actionMode is a private field, read by reflection. Its title is the count of selected
        // rows.
        ActionMode mode = ReflectionHelpers.getField(periods, "actionMode");
        assertEquals("1", mode.getTitle().toString());
        // After this action, all of this month's UTI days are marked, while next month's UTI days
        // and Clinica's five stay unmarked.
        mode.getMenu().performIdentifierAction(R.id.menuSetReminder, 0);
        settle();
        assertEquals(0, unpaid("UTI", 0));
        assertTrue(unpaid("UTI", 1) > 0);
        assertEquals(5, unpaid("Clinica", 0));
        list = page(periods).getView().findViewById(R.id.recycler);
        // A marked row is drawn with custom_background_r, while an unmarked row has no background
        // at all.
        assertEquals(R.drawable.custom_background_r, shadowOf(list.getChildAt(1).findViewById(R.id.background_layout).getBackground()).getCreatedFromResId());
        assertEquals(null, list.getChildAt(0).findViewById(R.id.background_layout).getBackground());

        // Selecting the same row again and using menuRetractReminder undoes the marking. The
        // unpaid count comes back and the background is dropped.
        list.getChildAt(1).findViewById(R.id.background_layout).performLongClick();
        mode = ReflectionHelpers.getField(periods, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.menuRetractReminder, 0);
        settle();
        assertEquals(utiDays, unpaid("UTI", 0));
        list = page(periods).getView().findViewById(R.id.recycler);
        assertEquals(null, list.getChildAt(1).findViewById(R.id.background_layout).getBackground());
    }

    @Test
    public void unpaidUserStaysOnFirstMonth() throws Exception {
        // No premium is bought here, so the month gate applies.
        saveShift("UTI", 12, 100f);
        MainActivity main = open(R.id.periodsItem);
        settle();
        PeriodsFragment periods = periods(main);
        ViewPager2 pager = periods.getView().findViewById(R.id.myviewpager);

        // The move to the next page is refused. The pager is put back to 500, a toast explains
        // why, and a dialog offers a rewarded ad for months.
        pager.setCurrentItem(501);
        settle();
        assertEquals(500, pager.getCurrentItem());
        assertEquals(main.getString(R.string.premiumInfo), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.rewardedAdvInfoMonths), shadowOf(dialog).getMessage().toString());
        // No ad fills, so "Yes" earns nothing and the page stays.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // No reward was earned, so the stored resume reward date stays null.
        assertEquals(null, PlantaoFacilApplication.getInstance().services.repository.getLastRewardResume());
        assertEquals(500, pager.getCurrentItem());

        // The arrows ask the same, and marking needs premium too.
        String title = text(periods, R.id.calendarTitle);
        // The next-month arrow meets the same gate: the title does not change and the offer dialog
        // shows again.
        page(periods).getView().findViewById(R.id.next_month_btn).performClick();
        settle();
        assertEquals(title, text(periods, R.id.calendarTitle));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        RecyclerView list = page(periods).getView().findViewById(R.id.recycler);
        // Row 0 is the only row, UTI. Marking it without premium only shows the toast, so all 5
        // days stay unmarked.
        list.getChildAt(0).findViewById(R.id.background_layout).performLongClick();
        ActionMode mode = ReflectionHelpers.getField(periods, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.menuSetReminder, 0);
        settle();
        assertEquals(main.getString(R.string.premiumInfo), ShadowToast.getTextOfLatestToast());
        assertEquals(5, unpaid("UTI", 0));

        // A reward earned today lets the user leave the first month.
        PlantaoFacilApplication.getInstance().services.repository.setLastRewardResume(
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        // The resume reward date was just set to today in yyyy-MM-dd form, which passes the gate,
        // so moving back to the previous month at 499 is allowed.
        pager.setCurrentItem(499);
        settle();
        assertEquals(499, pager.getCurrentItem());
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void monthPdfIsShared() throws Exception {
        saveShift("UTI", 12, 100f);
        MainActivity main = open(R.id.periodsItem);
        settle();

        // The PDF is built on a background thread, so the helper polls for the share.
        menu(main, R.id.menuHelp);
        assertPdfShared(main);
    }

    /** Waits for PdfShareTask's thread: files/filename.pdf is an A4 page with the screen drawn, sent through the FileProvider. */
    static void assertPdfShared(Activity activity) throws Exception {
        Intent share = null;
        // Polls up to 1000 times with 10 ms real sleeps, about 10 seconds, idling the looper each
        // time so a share posted by the thread can start. The loop stops as soon as a started
        // activity appears.
        for (int i = 0; i < 1000 && share == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(activity).getNextStartedActivity();
        }
        // The share must be a send of a PDF through a file-provider content URI pointing at
        // filename.pdf in the app's files directory.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://br.kms.plantaofacil.fileprovider/files/filename.pdf", uri.toString());
        // ISO-8859-1 maps each byte to one character, so the binary PDF reads back whole and its
        // text markers can be searched.
        String pdf = new String(Files.readAllBytes(new File(activity.getFilesDir(), "filename.pdf").toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF"));
        // 595 by 841 points is the A4 page size the PDF declares.
        assertTrue(pdf.contains("/MediaBox [0 0 595 841]"));
        // The shadow keeps the last page's drawing as a bitmap. Every second pixel in each
        // direction is sampled, a quarter of them, and more than 50 non-white samples show the
        // screen was drawn.
        Bitmap page = ShadowPdfDocument.lastPage;
        int inked = 0;
        for (int y = 0; y < page.getHeight(); y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                if (page.getPixel(x, y) != Color.WHITE) inked++;
            }
        }
        assertTrue(inked > 50);
    }
}
