package br.kms.plantaofacil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.core.InterstitialAds;
import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;

/**
 * Ads through the no-fill stand-in: banners only for unpaid users, the interstitial counter, the
 * app-open try on return to the foreground and the rewarded dialog. Nothing is ever shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Idles the main looper after setup, so values the screen posted, such as the purchase state,
     * are applied before any assertion.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The banner is taken to be the container's last child, which fails with an assertion if the
     * screen put anything else there.
     */
    private static void assertBanner(Activity activity, int containerId, int visibility) {
        ViewGroup container = activity.findViewById(containerId);
        View banner = container.getChildAt(container.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        assertEquals(visibility, banner.getVisibility());
    }

    /**
     * Home calendar, shift list, day detail and both editors.
     */
    private static void assertBanners(int visibility) {
        // Prepares the test WorkManager, the Picasso provider and the permission before any screen
        // is built.
        PlantaoFacilApplication app = TestSupport.app();
        MainActivity main = start(MainActivity.class, null);
        assertBanner(main, R.id.adContainer, visibility);
        TestSupport.pickDrawerItem(main, R.id.responsibleItem);
        assertBanner(main, R.id.ad_main_shift_list, visibility);

        Bundle day = new Bundle();
        // DetalheDiaActivity reads its day from a "dataStr" entry inside a "bundle" extra, in
        // dd-MM-yyyy form.
        day.putString("dataStr", "17-12-2026");
        assertBanner(start(DetalheDiaActivity.class, new Intent(app, DetalheDiaActivity.class).putExtra("bundle", day)),
                R.id.adViewDetalhe, visibility);
        assertBanner(start(CadastroLocalActivity.class, new Intent(app, CadastroLocalActivity.class)), R.id.adView, visibility);
        assertBanner(start(AddPlantaoActivity.class, new Intent(app, AddPlantaoActivity.class)),
                R.id.add_plantao_ad_container, visibility);
    }

    @Test
    public void bannersShownToUnpaidUsers() {
        assertBanners(View.VISIBLE);
    }

    @Test
    public void bannersHiddenFromPaidUsers() {
        // The purchase comes before any screen is built, so each screen must read the paid state
        // when it starts.
        TestSupport.buyPremium();
        assertBanners(View.GONE);
    }

    @Test
    public void aPurchaseHidesTheBannerOfTheOpenScreen() {
        MainActivity main = start(MainActivity.class, null);
        assertBanner(main, R.id.adContainer, View.VISIBLE);
        // Buying while the screen is open must hide its banner, which shows the screen keeps
        // observing purchases after it starts.
        TestSupport.buyPremium();
        assertBanner(main, R.id.adContainer, View.GONE);
    }

    @Test
    public void dayDetailOpensCountTowardsAnInterstitialOnTheHomeCalendar() {
        PlantaoFacilApplication app = TestSupport.app();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 1; i <= 4; i++) {
            GridView days = main.get().findViewById(R.id.calendar_gridview);
            days.performItemClick(days.getChildAt(10), 10, 0);
            Intent detail = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(DetalheDiaActivity.class.getName(), detail.getComponent().getClassName());
            // Mirrors a real visit: main stops, day detail runs its whole lifecycle, and main
            // restarts. The counter changes when main comes back.
            main.pause().stop();
            Robolectric.buildActivity(DetalheDiaActivity.class, detail).setup().pause().stop().destroy();
            main.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i > 3 ? 0 : i, app.getCounter());
        }
        assertFalse(InterstitialAds.isShowing());
    }

    /**
     * Leaving and coming back, as ProcessLifecycleOwner reports it (Robolectric runs no startup
     * provider, so the test moves the process lifecycle itself).
     */
    private static boolean returnToForeground(ActivityController<MainActivity> main, Object manager) {
        // The process lifecycle is moved by hand, stop then start, so its observers see a return
        // to the foreground.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        main.pause().stop();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        main.restart().resume();
        boolean tried = ReflectionHelpers.getField(manager, "loading");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ReflectionHelpers.getField(manager, "loading"));
        return tried;
    }

    @Test
    public void appOpenAdIsTriedOnReturnToTheForegroundUnlessPaid() {
        PlantaoFacilApplication app = TestSupport.app();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The manager is private to the application, so reflection is the only way to read its
        // loading flag.
        Object manager = ReflectionHelpers.getField(app, "appOpenAdManager");

        assertTrue(returnToForeground(main, manager));
        TestSupport.buyPremium();
        // After the purchase, the same return to the foreground must not begin a load.
        assertFalse(returnToForeground(main, manager));
    }

    @Test
    public void rewardedDialogYesGrantsNothing() {
        PlantaoFacilApplication app = TestSupport.app();
        MainActivity main = start(MainActivity.class, null);
        TestSupport.pickDrawerItem(main, R.id.relatorioItem);
        // Each date field opens a date picker, and confirming it keeps that picker's preset date.
        for (int field : new int[] {R.id.txtInicio, R.id.txtFim}) {
            main.findViewById(field).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // For an unpaid user, generating the report opens the rewarded-ad dialog. Pressing yes
        // with nothing to show must start no screen and record no reward report.
        main.findViewById(R.id.botaoGerar).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(app.services.repository.getLastRewardReport());
    }
}
