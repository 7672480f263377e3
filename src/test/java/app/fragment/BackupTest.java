package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;



import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarInputStream;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import alarm.model.Schedule;
import alarm.model.ScheduleStore;
import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;
import br.kms.plantaofacil.activity.MainActivity;
import br.kms.plantaofacil.db.AppDatabase;
import googleapis.DriveFiles;
import googleapis.GoogleApiServer;

/**
 * The backup screen: save to Drive (signing in first), Drive out of reach, and share as JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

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

    @Test
    public void saveSignsInAndUploadsTarOfDatabase() throws Exception {
        MainActivity main = TestSupport.openMainAt(R.id.backupItem);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof BackupFragment);

        main.findViewById(R.id.save_file).performClick();
        TestSupport.signIn(main);
        TestSupport.awaitToast(main.getString(R.string.backup_creation_ok));

        List<DriveFiles.StoredFile> files = server.drive.getFiles();
        assertEquals(1, files.size());
        assertTrue(files.get(0).name, files.get(0).name.matches("Plantão Fácil_\\d\\d-\\d\\d-\\d{4}_\\d{6}\\.db"));
        List<String> entries = new ArrayList<>();
        TarInputStream tar = new TarInputStream(new ByteArrayInputStream(files.get(0).content));
        for (TarEntry entry; (entry = tar.getNextEntry()) != null; ) {
            entries.add(entry.getName());
        }
        assertTrue(entries.toString(), entries.contains("plantaofacil-db"));

        // closing the database folds its -wal file into the main file and removes it
        AppDatabase.closeInstance();
        main.findViewById(R.id.save_file).performClick();
        TestSupport.until(() -> server.drive.getFiles().size() == 2);
    }

    @Test
    public void driveOutOfReach() throws Exception {
        MainActivity main = TestSupport.openMainAt(R.id.backupItem);
        ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0)
                .findViewById(R.id.header_sign_in_button).performClick();
        TestSupport.signIn(main);
        server.stop();

        main.findViewById(R.id.save_file).performClick();
        TestSupport.awaitToast(main.getString(R.string.backup_creation_error));

        main.findViewById(R.id.read_file).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shareSendsCalendarAsJsonThroughFileProvider() throws Exception {
        MainActivity main = TestSupport.openMainAt(R.id.backupItem);
        TestSupport.seed(TestSupport.CALENDARIO);

        main.findViewById(R.id.share_file).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://br.kms.plantaofacil.fileprovider/files/plantaoFacil.json", uri.toString());
        // files-path "." of the provider
        ScheduleStore shared = PlantaoFacilApplication.parseCalendar(Files.newBufferedReader(
                new File(app.getFilesDir(), "plantaoFacil.json").toPath())).getCalendario();
        assertEquals("UTI", ((Schedule) shared.getSchedules().get(0)).getScale().getName());
        assertEquals(2, shared.getScalesByDate().size());
        assertEquals("[Levar jaleco]", shared.getLabelsByDate().get("17-12-2026").toString());
    }
}
