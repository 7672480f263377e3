/*
 * Drives RestoreActivity's Drive backup list from MainActivity's backup page, against a local
 * Google API server whose Drive files the tests put and read. openRestoreList taps the read
 * button, signs in when asked and builds RestoreActivity from the intent MainActivity starts;
 * tapAndConfirm taps a row and accepts its dialog. Results are checked through the repository's
 * live lists, the alarms TestSupport counts, the home-screen widget's text and Drive's file list.
 * setUp starts the server, and tearDown stops it and resets state.
 */
package br.kms.plantaofacil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import alarm.model.ScaleSelection;
import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;
import googleapis.GoogleApiServer;
import layout.CalendarWidgetProvider;

/**
 * Restore from Drive: the backup list, restoring a database backup or importing a JSON one
 * (premium), the unpaid tap, and deleting a backup.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    private GoogleApiServer server;
    private PlantaoFacilApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startApiServer();
        app = TestSupport.app();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopApiServer(server);
        TestSupport.reset();
    }

    /**
     * The backup page's read button: signs in when needed, then the list of backups on Drive.
     */
    private RestoreActivity openRestoreList(MainActivity main) throws Exception {
        main.findViewById(R.id.read_file).performClick();
        // A pending start-for-result is the sign-in request. When the account is already signed
        // in, none is queued and sign-in is skipped.
        if (shadowOf(main).peekNextStartedActivityForResult() != null) {
            TestSupport.signIn(main);
        }
        // The list activity is started only after Drive has been listed, which happens
        // asynchronously.
        TestSupport.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Robolectric does not launch started activities, so RestoreActivity is built from the
        // captured intent.
        return Robolectric.buildActivity(RestoreActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().visible().get();
    }

    private static void tapAndConfirm(RestoreActivity restore, int position) {
        ListView list = restore.findViewById(R.id.listView);
        // The row's position is passed both as its position and as its id.
        list.performItemClick(list.getChildAt(position), position, position);
        // Drains the looper so the confirmation dialog exists before its button is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ScaleSelection> shifts() throws Exception {
        return TestSupport.await(app.getRepository().getPlantaoListLive());
    }

    @Test
    public void restoresDatabaseBackupAndCancelsAlarms() throws Exception {
        TestSupport.buyPremium();
        MainActivity main = TestSupport.openMainAt(R.id.backupItem);
        TestSupport.seed(TestSupport.CALENDARIO);
        // A backup of the seeded data is uploaded first; the toast confirms the upload.
        main.findViewById(R.id.save_file).performClick();
        TestSupport.signIn(main);
        TestSupport.awaitToast(main.getString(R.string.backup_creation_ok));

        // the data changes after the backup, and the daily worker arms its shifts' alarms
        TestSupport.seed(TestSupport.calendarioFromToday().replace("UTI", "Clínica"));
        // Waits until the repository shows Clínica, so the current data differs from the backup.
        TestSupport.await(app.getRepository().getPlantaoListLive(), l -> !l.isEmpty() && l.get(0).scale.getName().equals("Clínica"));
        // Alarms are armed so that the restore's cancelling can be seen.
        assertTrue(TestSupport.armAlarms() > 0);

        RestoreActivity restore = openRestoreList(main);
        // The first Drive file, the backup just made, is the first row of the list.
        assertEquals(server.drive.getFiles().get(0).name,
                ((ListView) restore.findViewById(R.id.listView)).getAdapter().getItem(0));
        tapAndConfirm(restore, 0);

        TestSupport.awaitToast(restore.getString(R.string.restore_complete));
        assertTrue(restore.isFinishing());
        // Restoring a database backup cancels every armed alarm.
        TestSupport.until(() -> TestSupport.alarms() == 0);
        List<ScaleSelection> shifts = shifts();
        // The data is back to the backup's single UTI shift.
        assertEquals(1, shifts.size());
        assertEquals("UTI", shifts.get(0).scale.getName());
    }

    @Test
    public void importsJsonBackupAndRedrawsWidget() throws Exception {
        TestSupport.buyPremium();
        // The JSON backup is put straight onto Drive, with the data under the key "a".
        server.drive.put("plantaoFacil.json", ("{\"a\":" + TestSupport.calendarioFromToday() + "}").getBytes(StandardCharsets.UTF_8));
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // A widget instance is created before the import so that its text can be seen to change.
        TextView widgetShifts = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(CalendarWidgetProvider.class,
                R.layout.widget_calendar)).findViewById(R.id.widget_shifts);
        MainActivity main = TestSupport.openMainAt(R.id.backupItem);

        tapAndConfirm(openRestoreList(main), 0);

        TestSupport.awaitToast(main.getString(R.string.restore_complete));
        assertEquals("UTI", TestSupport.await(app.getRepository().getPlantaoListLive(), l -> !l.isEmpty()).get(0).scale.getName());
        // The imported schedule yields two days in the repository's day map.
        assertEquals(2, TestSupport.await(app.getRepository().getEscalaDaysLive(), d -> !d.isEmpty()).size());
        // The widget is redrawn with the imported shift's name.
        TestSupport.until(() -> widgetShifts.getText().toString().equals("UTI"));
    }

    @Test
    public void unpaidTapOnlyTellsItIsPremium() throws Exception {
        // No purchase is made in this test, so importing is a premium action the user has not paid
        // for.
        server.drive.put("plantaoFacil.json", ("{\"a\":" + TestSupport.CALENDARIO + "}").getBytes(StandardCharsets.UTF_8));
        MainActivity main = TestSupport.openMainAt(R.id.backupItem);
        RestoreActivity restore = openRestoreList(main);

        ListView list = restore.findViewById(R.id.listView);
        // The row is tapped without confirming anything.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        TestSupport.awaitToast(restore.getString(R.string.isnt_premium));
        // Only a toast appears, with no dialog, and nothing is imported.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(shifts().isEmpty());
    }

    @Test
    public void longPressDeletesBackupAfterConfirming() throws Exception {
        // Two backups; row 0 is a.db, since b.db is the one left after row 0 is deleted.
        server.drive.put("a.db", new byte[] {1});
        server.drive.put("b.db", new byte[] {2});
        MainActivity main = TestSupport.openMainAt(R.id.backupItem);
        RestoreActivity restore = openRestoreList(main);
        ListView list = restore.findViewById(R.id.listView);

        // The long-click listener is invoked directly on row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter shrinks once Drive confirms the delete.
        TestSupport.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("b.db", list.getAdapter().getItem(0));
        assertEquals(1, server.drive.getFiles().size());
        assertEquals("b.db", server.drive.getFiles().get(0).name);

        // Drive out of reach: the backup stays listed
        server.stop();
        // The same delete is tried on the remaining row with the server down.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A failed delete shows the error toast and keeps the row.
        TestSupport.awaitToast(restore.getString(R.string.file_cannot_be_deleted));
        assertEquals(1, list.getAdapter().getCount());
    }
}
