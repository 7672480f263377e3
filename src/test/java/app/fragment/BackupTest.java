package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarInputStream;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;
import br.kms.plantaofacil.activity.MainActivity;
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
        server = new GoogleApiServer(0);
        System.setProperty(GoogleApiServer.ROOT_URL_PROPERTY, server.getRootUrl());
        app = TestSupport.app();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty(GoogleApiServer.ROOT_URL_PROPERTY);
        TestSupport.reset();
    }

    /**
     * The main screen, moved to the backup page through the drawer.
     */
    static MainActivity openBackup() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestSupport.await(TestSupport.app().getDatabase().getDatabaseCreated());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.backupItem, 0);
        // the closing slide ends
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof BackupFragment);
        return main;
    }

    static void signIn(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, TestSupport.signInResult(request.intent));
    }

    @Test
    public void saveSignsInAndUploadsTarOfDatabase() throws Exception {
        MainActivity main = openBackup();

        main.findViewById(R.id.save_file).performClick();
        signIn(main);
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
    }

    @Test
    public void driveOutOfReach() throws Exception {
        MainActivity main = openBackup();
        main.findViewById(R.id.save_file).performClick();
        signIn(main);
        TestSupport.awaitToast(main.getString(R.string.backup_creation_ok));
        server.stop();
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.save_file).performClick();
        TestSupport.awaitToast(main.getString(R.string.backup_creation_error));

        main.findViewById(R.id.read_file).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shareSendsJsonThroughFileProvider() throws Exception {
        MainActivity main = openBackup();

        main.findViewById(R.id.share_file).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://br.kms.plantaofacil.fileprovider/files/plantaoFacil.json", uri.toString());
        // files-path "." of the provider
        assertEquals(PlantaoFacilApplication.exportCalendar(app),
                new String(Files.readAllBytes(new File(app.getFilesDir(), "plantaoFacil.json").toPath()), StandardCharsets.UTF_8));
    }
}
