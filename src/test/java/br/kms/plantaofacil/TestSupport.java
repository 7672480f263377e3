package br.kms.plantaofacil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.billingclient.api.Purchase;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import br.kms.plantaofacil.db.AppDatabase;

/**
 * Shared test steps: a test WorkManager, waiting for LiveData filled on Room's threads, and a fresh
 * database and repository for each test (both are process singletons).
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static PlantaoFacilApplication app() {
        PlantaoFacilApplication app = (PlantaoFacilApplication) RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // The system creates the manifest's providers at process start, Robolectric on first use
        // only; Picasso finds its context through its provider.
        Robolectric.setupContentProvider(PicassoProvider.class, "br.kms.plantaofacil.com.squareup.picasso");
        return app;
    }

    /**
     * Reports a gold_monthly purchase through the billing stand-in's listener, as the store would.
     */
    public static void buyPremium() {
        app().services.billingClient.getPurchaseListener().onPurchasesUpdated2(
                Collections.singletonList(new Purchase(Collections.singletonList("gold_monthly"))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Closes the database singleton and forgets it and the repository, so the next test opens a
     * new file.
     */
    public static void reset() throws Exception {
        AppDatabase.databaseExecutor.submit(() -> { }).get();
        AppDatabase db = ReflectionHelpers.getStaticField(AppDatabase.class, "instance");
        if (db != null) {
            db.close();
        }
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(PlantaoRepository.class, "instance", null);
    }

    /**
     * Observes until a value matching the condition arrives, running the main looper meanwhile.
     */
    public static <T> T await(LiveData<T> live, java.util.function.Predicate<T> condition) throws Exception {
        Observer<T> observer = value -> { };
        live.observeForever(observer);
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                T value = live.getValue();
                if (value != null && condition.test(value)) {
                    return value;
                }
                Thread.sleep(10);
            }
            throw new AssertionError("no matching value: " + live.getValue());
        } finally {
            live.removeObserver(observer);
        }
    }

    public static <T> T await(LiveData<T> live) throws Exception {
        return await(live, value -> true);
    }

    /**
     * Runs the main looper until the condition holds (work posted from other threads included).
     */
    public static void awaitMain(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    public static void awaitToast(String text) throws Exception {
        awaitMain(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * What the Google sign-in screen returns for a sign-in Intent: the account, granting the scopes
     * the Intent asks for.
     */
    public static Intent signInResult(Intent signInIntent) {
        return new Intent().putExtras(signInIntent)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ana@example.com")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ana Souza");
    }
}
