/*
 * Tests the purchase entry in MainActivity's drawer. Unpaid, the item shows the purchase title and
 * opens a dialog fragment tagged "purchase". Its list holds an intro row and two disabled plan
 * cards, so clicking them buys nothing, and the toolbar's navigation button closes it. After
 * TestSupport.buyPremium, the repository reports a gold subscriber and the monthly flag is set in
 * the default shared preferences. The drawer item then reads purchase history, and the launcher
 * goes straight to MainActivity.
 */
package plan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;
import br.kms.plantaofacil.activity.MainActivity;
import br.kms.plantaofacil.activity.MyRouterScreen;

/**
 * The purchase dialog from the drawer, and a purchase reported through the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Idles after making the activity visible so the drawer and fragments have settled before the
     * tests read them.
     */
    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String drawerTitle(MainActivity main) {
        NavigationView navigation = main.findViewById(R.id.navigation);
        return navigation.getMenu().findItem(R.id.action_purchase).getTitle().toString();
    }

    @Test
    public void drawerItemOpensPlansThatStayDisabledWhileUnpaid() {
        PlantaoFacilApplication app = TestSupport.app();
        MainActivity main = startMain();
        assertEquals(main.getString(R.string.purchase_product_title), drawerTitle(main));

        TestSupport.pickDrawerItem(main, R.id.action_purchase);

        PurchaseDialogFragment dialog = (PurchaseDialogFragment) main.getSupportFragmentManager().findFragmentByTag("purchase");
        View root = dialog.getView();
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.plans_title), toolbar.getTitle().toString());
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Three children: the intro text at position 0 and one card at each of positions 1 and 2,
        // each showing the default title and an icon.
        assertEquals(3, list.getChildCount());
        assertEquals(main.getText(R.string.plans_intro).toString(), ((TextView) list.getChildAt(0)).getText().toString());
        for (int i = 1; i < 3; i++) {
            View card = list.getChildAt(i);
            assertEquals(main.getString(R.string.sku_title_default), ((TextView) card.findViewById(R.id.title)).getText().toString());
            assertNotNull(((ImageView) card.findViewById(R.id.icon)).getDrawable());
            assertFalse(card.isEnabled());
            // Clicking a disabled card must not start a purchase; after idling, the subscriber
            // flag staying false confirms it.
            card.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.services.repository.isGoldSubscriber());

        assertNotNull(toolbar.getNavigationIcon());
        // The navigation icon is drawn by an ImageButton child, so clicking each ImageButton
        // presses it. The missing fragment tag afterwards shows the dialog was dismissed.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("purchase"));
    }

    @Test
    public void reportedPurchaseSavesFlagsAndOpensGates() {
        PlantaoFacilApplication app = TestSupport.app();
        TestSupport.buyPremium();

        assertTrue(app.services.repository.isGoldSubscriber());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mGoldMonthly", false));
        assertEquals(app.getString(R.string.purchase_history), drawerTitle(startMain()));

        // The launcher skips consent and ads and moves on at once.
        MyRouterScreen router = Robolectric.buildActivity(MyRouterScreen.class).create().get();
        // This is read right after create(), so the route to MainActivity must start during
        // onCreate.
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
