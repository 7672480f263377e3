/*
 * Drives the report flow from the main screen. Two dates are picked through date-picker dialogs,
 * the generate button is tapped, and the started intent is run as its own activity whose rows and
 * total are read. Saving shifts, opening from the drawer, settling, row reading, number format and
 * the PDF check all come from PeriodsTest, so both screens are checked the same way. report()
 * repeats settle because the query answers asynchronously. One test builds the intent directly to
 * cover a range with no shifts.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.ShadowPdfDocument;
import br.kms.plantaofacil.TestSupport;
import br.kms.plantaofacil.activity.MainActivity;
import br.kms.plantaofacil.activity.RelatorioActivity;

/**
 * Report: two picked dates, the premium/reward gate, the report's rows and total in money or
 * hours, and its PDF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static Calendar day(int dayOfMonth) {
        // Keeps today's month and year and sets only the day, so day(1) and day(10) bracket the
        // days PeriodsTest.saveShift fills: 1, 3, 5, 7 and 9.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return c;
    }

    /** Taps a date field and sets the day in the picker it opens. */
    private static void pick(View field, Calendar day) {
        // The click opens the picker, and idling lets it show so getLatestDialog returns it. The
        // positive button then sends the date back to the field.
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the report the fragment asked for and waits for its query. */
    private static RelatorioActivity report(Intent intent, int rows) throws Exception {
        RelatorioActivity report = Robolectric.buildActivity(RelatorioActivity.class, intent).setup().visible().get();
        RecyclerView list = report.findViewById(R.id.rv);
        // Runs up to 20 settles, about 20 seconds of looper time, until the range label is filled
        // and the list holds the expected rows. It returns either way, leaving the caller's
        // asserts to judge the result.
        for (int i = 0; i < 20 && (text(report, R.id.relatorio_range_label).isEmpty() || list.getChildCount() != rows); i++) {
            PeriodsTest.settle();
        }
        return report;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rows(RelatorioActivity report) {
        return PeriodsTest.rows((RecyclerView) report.findViewById(R.id.rv));
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void reportListsShiftsTogglesAndExports() throws Exception {
        PeriodsTest.saveShift("UTI", 12, 100f);
        PeriodsTest.saveShift("Clinica", 6, 50f);
        TestSupport.buyPremium();
        MainActivity main = PeriodsTest.open(R.id.relatorioItem);

        // Both dates are in this month, so the range covers all five days of each schedule.
        pick(main.findViewById(R.id.txtInicio), day(1));
        pick(main.findViewById(R.id.txtFim), day(10));
        SimpleDateFormat shown = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // The field shows dd-MM-yyyy, while the report's range label uses dd/MM/yyyy.
        assertEquals(shown.format(day(1).getTime()), text(main, R.id.txtInicio));
        main.findViewById(R.id.botaoGerar).performClick();
        // The main screen only starts the report. The test builds it from the captured intent to
        // check its contents.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RelatorioActivity.class.getName(), intent.getComponent().getClassName());

        RelatorioActivity report = report(intent, 2);
        SimpleDateFormat range = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        assertEquals(report.getString(R.string.select_period) + " " + range.format(day(1).getTime()) + " - "
                + range.format(day(10).getTime()), text(report, R.id.relatorio_range_label));
        // These are the same sums as the month page, 500 and 250 for a total of 750, but here UTI
        // comes first. Money is shown under the received label.
        assertEquals("UTI=" + PeriodsTest.fmt(500) + ";Clinica=" + PeriodsTest.fmt(250) + ";", rows(report));
        assertEquals(report.getString(R.string.received), text(report, R.id.relatorio_mode_label));
        assertEquals(PeriodsTest.fmt(750), text(report, R.id.relatorio_total_value));

        // The toggle switches to hours, 60 and 30 for a total of 90, under the to_receive label.
        PeriodsTest.menu(report, R.id.action_toggle_summary_mode);
        PeriodsTest.settle();
        assertEquals("UTI=" + PeriodsTest.fmt(60) + ";Clinica=" + PeriodsTest.fmt(30) + ";", rows(report));
        assertEquals(report.getString(R.string.to_receive), text(report, R.id.relatorio_mode_label));
        assertEquals(PeriodsTest.fmt(90), text(report, R.id.relatorio_total_value));

        PeriodsTest.menu(report, R.id.action_export_report);
        PeriodsTest.assertPdfShared(report);
    }

    @Test
    public void unpaidNeedsRewardThenBothDates() throws Exception {
        MainActivity main = PeriodsTest.open(R.id.relatorioItem);
        View generate = main.findViewById(R.id.botaoGerar);

        // Without premium or a reward, generating shows a toast and a dialog offering a rewarded
        // ad for days.
        generate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.premiumInfo), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.rewardedAdvInfoDays), shadowOf(dialog).getMessage().toString());
        // No ad fills, so "Yes" earns nothing and no report opens.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PeriodsTest.settle();
        // Nothing was started and no report reward date was stored.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(PlantaoFacilApplication.getInstance().services.repository.getLastRewardReport());

        // A reward earned today passes the gate; then each date is asked for.
        PlantaoFacilApplication.getInstance().services.repository.setLastRewardReport(
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        // With today's reward date the gate passes, and the dates are checked in order. No start
        // gives noStartDate, then no end gives noEndDate, and with both the report starts.
        generate.performClick();
        assertEquals(main.getString(R.string.noStartDate), ShadowToast.getTextOfLatestToast());
        pick(main.findViewById(R.id.txtInicio), day(1));
        generate.performClick();
        assertEquals(main.getString(R.string.noEndDate), ShadowToast.getTextOfLatestToast());
        pick(main.findViewById(R.id.txtFim), day(10));
        generate.performClick();
        assertEquals(RelatorioActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rangeWithoutShiftsShowsNoRowsAndZero() throws Exception {
        PeriodsTest.saveShift("UTI", 12, 100f);
        // Day 1 a year from now through one month later lies past the schedule, which ends on day
        // 10 of this month.
        Calendar start = day(1);
        start.add(Calendar.YEAR, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        // The Calendars are serializable, so they go straight into the intent as extras without
        // the pickers.
        Intent intent = new Intent(TestSupport.app(), RelatorioActivity.class).putExtra("start", start).putExtra("end", end);

        // Waiting for zero rows ends as soon as the range label is filled.
        RelatorioActivity report = report(intent, 0);
        assertTrue(text(report, R.id.relatorio_range_label).startsWith(report.getString(R.string.select_period)));
        assertEquals("", rows(report));
        // An empty range totals zero, shown as fmt(0).
        assertEquals(PeriodsTest.fmt(0), text(report, R.id.relatorio_total_value));
    }
}
