/*
 * Checks the first start of the app against a fresh database for each test, with tearDown dropping
 * the database and repository singletons between tests. One test writes a calendar file into the
 * app's files directory before the database opens, and then checks that its shift, days and note
 * reach the repository and that one "alarmWorker" job is queued. The other test leaves the file
 * out and expects an empty shift list. The database only seeds when it is first opened, so
 * anything it should read must exist before open runs.
 */
package br.kms.plantaofacil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;

import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;
import br.kms.plantaofacil.db.AppDatabase;

/**
 * First run: the database is created and seeded from files/calendario.json when it exists, the
 * created flag turns true and the daily "alarmWorker" is enqueued.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Holds one shift named UTI, booked on 17-12-2026 and 19-12-2026, and one note on the 17th.
     * The assertions below check exactly these values.
     */
    private static final String CALENDARIO = "{\"c\":[{\"a\":1,\"b\":{\"a\":1,\"b\":\"UTI\",\"c\":12,\"d\":36,"
            + "\"e\":7,\"j\":0,\"g\":1,\"h\":100.0,\"i\":true,\"k\":false},\"c\":false,"
            + "\"e\":\"01-12-2026\",\"f\":\"31-12-2026\"}],"
            + "\"a\":{\"17-12-2026\":[{\"a\":1,\"b\":\"UTI\",\"g\":1}],\"19-12-2026\":[{\"a\":1,\"b\":\"UTI\",\"g\":1}]},"
            + "\"b\":{\"17-12-2026\":[\"Levar jaleco\"]}}";

    @After
    public void tearDown() throws Exception {
        // Closes and forgets the database and repository singletons, so the next test creates and
        // seeds a new database instead of reusing this one.
        TestSupport.reset();
    }

    /**
     * Forces the database to be created and then waits for the work already queued on its executor
     * to finish. An empty task is submitted and waited on, and since the executor runs work in
     * order, the seed queued by creation is done before this returns.
     */
    private static AppDatabase open(PlantaoFacilApplication app) throws Exception {
        AppDatabase db = app.getDatabase();
        db.getOpenHelper().getWritableDatabase();
        AppDatabase.databaseExecutor.submit(() -> { }).get();
        return db;
    }

    @Test
    public void seedsFromCalendarioJson() throws Exception {
        PlantaoFacilApplication app = TestSupport.app();
        // The file has to be in place before the database opens, because seeding reads it only
        // when the database is first created.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "calendario.json"))) {
            out.write(CALENDARIO);
        }
        // The config is loaded again after writing the file, because the application already
        // loaded it at startup when no file existed.
        app.calendarConfig = PlantaoFacilApplication.loadCalendarConfig(app);

        AppDatabase db = open(app);
        assertTrue(TestSupport.await(db.getDatabaseCreated()));

        PlantaoRepository repository = app.getRepository();
        List<ScaleSelection> shifts = TestSupport.await(repository.getPlantaoListLive());
        assertEquals(1, shifts.size());
        assertEquals("UTI", shifts.get(0).scale.getName());
        Map<String, List<ScaleEntry>> days = TestSupport.await(repository.getEscalaDaysLive());
        assertEquals(2, days.size());
        assertEquals("UTI", days.get("19-12-2026").get(0).getName());
        assertEquals("Levar jaleco", TestSupport.await(repository.getNoteDaysLive()).get("17-12-2026").get(0));

        // Unique work keeps at most one job under this name, so a size of 1 means the first run
        // queued the daily worker exactly once.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("alarmWorker").get();
        assertEquals(1, work.size());
    }

    @Test
    public void emptyFirstRunWithoutFile() throws Exception {
        PlantaoFacilApplication app = TestSupport.app();
        // Guards the premise of this test: no calendar file, so the first run has nothing to seed
        // from.
        assertFalse(new File(app.getFilesDir(), "calendario.json").exists());

        AppDatabase db = open(app);
        assertTrue(TestSupport.await(db.getDatabaseCreated()));
        assertTrue(TestSupport.await(app.getRepository().getPlantaoListLive()).isEmpty());
    }
}
