package br.kms.plantaofacil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import alarm.model.ScaleEntry;
import alarm.model.Schedule;
import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.PlantaoRepository;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;
import br.kms.plantaofacil.db.AppDatabase;

/**
 * The shift editor (CadastroLocalActivity): a new shift, the save checks, and lengths across
 * midnight.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftEditorTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static CadastroLocalActivity open(Intent intent) {
        CadastroLocalActivity activity = Robolectric.buildActivity(CadastroLocalActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void pickTime(Activity activity, int id, int hour) {
        activity.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) shadowOf(dialog).getView()).setHour(hour);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static List<ScaleEntry> shifts(PlantaoRepository repository, int count) throws Exception {
        return TestSupport.await(repository.getEscalaLive(), list -> list.size() == count);
    }

    @Test
    public void newShiftIsStoredAndItsGroupReturned() throws Exception {
        PlantaoFacilApplication app = TestSupport.app();
        PlantaoRepository repository = TestSupport.openDatabase();
        CadastroLocalActivity activity = open(new Intent(app, CadastroLocalActivity.class));

        ((EditText) activity.findViewById(R.id.edit_text_name)).setText("Hospital");
        pickTime(activity, R.id.start_time_et, 7);
        pickTime(activity, R.id.end_time_et, 13);
        ((EditText) activity.findViewById(R.id.edit_text_rate)).setText("150.5");
        save(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ScaleEntry shift = shifts(repository, 1).get(0);
        assertEquals("Hospital", shift.getName());
        assertEquals(7, (int) shift.getDelay());
        assertEquals(6, (int) shift.getBreak());
        assertEquals(150.5f, shift.getWeight(), 0.001f);
        assertTrue(shift.isActive());
        AppDatabase.databaseExecutor.submit(() -> { }).get();
        assertTrue(shadowOf(activity).getResultIntent().getBundleExtra("bundle").containsKey("id_plantao"));
    }

    @Test
    public void saveAsksForNameThenStartThenEnd() throws Exception {
        PlantaoFacilApplication app = TestSupport.app();
        CadastroLocalActivity activity = open(new Intent(app, CadastroLocalActivity.class));

        save(activity);
        assertEquals(activity.getString(R.string.name_shift_toast), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_text_name)).setText("Hospital");
        save(activity);
        assertEquals(activity.getString(R.string.start_shift_toast), ShadowToast.getTextOfLatestToast());
        // Confirming the start time fills both fields; an empty end is still refused.
        pickTime(activity, R.id.start_time_et, 7);
        assertFalse(text(activity, R.id.end_time_et).isEmpty());
        ((EditText) activity.findViewById(R.id.end_time_et)).setText("");
        save(activity);
        assertEquals(activity.getString(R.string.end_shift_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lengthRunsAcrossMidnight() throws Exception {
        PlantaoFacilApplication app = TestSupport.app();
        PlantaoRepository repository = TestSupport.openDatabase();
        CadastroLocalActivity activity = open(new Intent(app, CadastroLocalActivity.class));
        ((EditText) activity.findViewById(R.id.edit_text_name)).setText("Noite");
        pickTime(activity, R.id.start_time_et, 19);
        pickTime(activity, R.id.end_time_et, 7);
        save(activity);
        assertEquals(12, (int) shifts(repository, 1).get(0).getBreak());

        // A stored 30-hour shift from 20:00 shows its end as 02:00 and keeps its length when saved.
        ScaleEntry longShift = new ScaleEntry(null, "Longo", 30, 0, 20, 0, 0xff00ff00, 0f);
        repository.savePlantaoAsync(new Schedule(null, longShift, false, null, null, null));
        longShift = shifts(repository, 2).get(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("escala", longShift);
        activity = open(new Intent(app, CadastroLocalActivity.class).putExtra("bundle", bundle));
        assertEquals(activity.getString(R.string.edit_shift), activity.getSupportActionBar().getTitle().toString());
        assertEquals("Longo", text(activity, R.id.edit_text_name));
        ((EditText) activity.findViewById(R.id.edit_text_name)).setText("Longo 2");
        save(activity);
        assertEquals((int) longShift.getGroup(),
                shadowOf(activity).getResultIntent().getBundleExtra("bundle").getInt("id_plantao"));
        ScaleEntry saved = TestSupport.await(repository.getEscalaLive(), list -> "Longo 2".equals(list.get(1).getName())).get(1);
        assertEquals(30, (int) saved.getBreak());

        // Moving the end to 06:00 recomputes it: 20:00 to 06:00 is 10 hours.
        bundle.putParcelable("escala", saved);
        activity = open(new Intent(app, CadastroLocalActivity.class).putExtra("bundle", bundle));
        pickTime(activity, R.id.end_time_et, 6);
        save(activity);
        assertEquals(10, (int) TestSupport.await(repository.getEscalaLive(), list -> list.get(1).getBreak() == 10).get(1).getBreak());
    }
}
