/*
 * Runs the app from its launcher, checking the route into the main screen, the home calendar, the
 * notification permission request and how an alarm behaves with and without that permission.
 * Native graphics mode gives the views real pixels, so the decor view can be drawn into a PNG. The
 * title and drawer items are printed to standard output along with the path of the PNG.
 */
package br.kms.plantaofacil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.core.Prefs;
import app.fragment.HomeCalendarFragment;
import br.kms.alarm.AlarmReceiver;
import br.kms.plantaofacil.activity.MainActivity;
import br.kms.plantaofacil.activity.MyRouterScreen;

/**
 * The start: the launcher moves on to the main screen, which shows the home calendar. Also the
 * README's start command: it prints what the screen shows and writes target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithHomeCalendar() throws Exception {
        // Denying the permission first does two things: the main screen has a reason to request
        // it, and the first alarm below can show that no notification appears without it.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MyRouterScreen router = Robolectric.buildActivity(MyRouterScreen.class).setup().get();
        // Runs what the router posted to the main looper, including the start of the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(router.isFinishing());

        // MainActivity is built from the exact intent the router started, so any extras it carries
        // reach the activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof HomeCalendarFragment);
        // Alarms show through a notification, which needs the permission the screen asks for.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // With alarms switched on in preferences, the permission is the only change between the
        // two onReceive calls. The result is no notification while it is denied, and one after it
        // is granted.
        Prefs.setBoolean(main, "alarm_active", true);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent ring = new Intent(main, AlarmReceiver.class).putExtra("nomeLocal", "UTI");
        new AlarmReceiver().onReceive(main, ring);
        assertEquals(0, shadowOf(notifications).size());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        new AlarmReceiver().onReceive(main, ring);
        assertEquals(1, shadowOf(notifications).size());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.app_name), toolbar.getTitle().toString());

        System.out.println("Title: " + toolbar.getTitle());
        Menu drawer = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer: " + drawer.getItem(i).getTitle());
        }

        // The drawing needs the sizes from layout, which only exist because the activity was made
        // visible.
        View root = main.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the file lands under the directory the tests run from; mkdirs
        // creates target/screens if it is missing.
        File png = new File("target/screens/main.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
