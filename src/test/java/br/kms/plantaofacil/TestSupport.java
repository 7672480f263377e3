package br.kms.plantaofacil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import googleapis.GoogleApiServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import alarm.model.Schedule;
import br.kms.alarm.MyJobWork;
import br.kms.plantaofacil.activity.MainActivity;
import br.kms.plantaofacil.db.AppDatabase;

/**
 * Shared test steps: a test WorkManager, waiting for LiveData filled on Room's threads, and a fresh
 * database and repository for each test (both are process singletons).
 */
public final class TestSupport {

    /**
     * A calendar as calendario.json and JSON backups hold it: shift UTI (schedule 1) on two days,
     * a note on the first.
     */
    public static String calendario(String day1, String day2) {
        return "{\"c\":[{\"a\":1,\"b\":{\"a\":1,\"b\":\"UTI\",\"c\":12,\"d\":36,"
                + "\"e\":7,\"j\":0,\"g\":1,\"h\":100.0,\"i\":true,\"k\":false},\"c\":false,"
                + "\"e\":\"01-12-2026\",\"f\":\"31-12-2026\"}],"
                + "\"a\":{\"" + day1 + "\":[{\"a\":1,\"b\":\"UTI\",\"g\":1}],\"" + day2 + "\":[{\"a\":1,\"b\":\"UTI\",\"g\":1}]},"
                + "\"b\":{\"" + day1 + "\":[\"Levar jaleco\"]}}";
    }

    public static final String CALENDARIO = calendario("17-12-2026", "19-12-2026");

    /**
     * The CALENDARIO shift today and tomorrow.
     */
    public static String calendarioFromToday() {
        Calendar day = Calendar.getInstance();
        String today = new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
        day.add(Calendar.DATE, 1);
        return calendario(today, new SimpleDateFormat("dd-MM-yyyy").format(day.getTime()));
    }

    private TestSupport() {
    }

    /**
     * Replaces the stored data with a calendar in the CALENDARIO format, as a JSON import does.
     */
    public static void seed(String calendario) throws Exception {
        AppDatabase.reseedAsync(app().getDatabase(), PlantaoFacilApplication.parseCalendarConfig(calendario));
        AppDatabase.databaseExecutor.submit(() -> { }).get();
    }

    /**
     * Starts the Google API stand-in on a free port and points the app's clients at it.
     */
    public static GoogleApiServer startApiServer() throws java.io.IOException {
        GoogleApiServer server = new GoogleApiServer(0);
        System.setProperty(GoogleApiServer.ROOT_URL_PROPERTY, server.getRootUrl());
        return server;
    }

    public static void stopApiServer(GoogleApiServer server) {
        server.stop();
        System.clearProperty(GoogleApiServer.ROOT_URL_PROPERTY);
    }

    public static PlantaoFacilApplication app() {
        PlantaoFacilApplication app = (PlantaoFacilApplication) RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // The system creates the manifest's providers at process start, Robolectric on first use
        // only; Picasso finds its context through its provider.
        Robolectric.setupContentProvider(PicassoProvider.class, "br.kms.plantaofacil.com.squareup.picasso");
        // As after a first start whose notification request was allowed (StartTest asks it).
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return app;
    }

    /**
     * Reports a gold_monthly purchase through the billing stand-in's listener and its purchase
     * LiveData, as the store would.
     */
    public static void buyPremium() {
        app().services.billingClient.getPurchaseListener().onPurchasesUpdated2(
                Collections.singletonList(new Purchase(Collections.singletonList("gold_monthly"))));
        ((MutableLiveData<List<String>>) app().services.billingClient.observePurchases())
                .setValue(Collections.singletonList("gold_monthly"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks a drawer item as a user does: the drawer is open, the item is tapped and the drawer
     * closes.
     */
    public static void pickDrawerItem(Activity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(itemId, 0);
        // Ends the closing animation, which Robolectric does not run.
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Closes the database singleton and forgets it and the repository, so the next test opens a
     * new file; forgets FileProvider's roots, which point into this test's files directory.
     */
    public static void reset() throws Exception {
        AppDatabase.databaseExecutor.submit(() -> { }).get();
        AppDatabase db = ReflectionHelpers.getStaticField(AppDatabase.class, "instance");
        if (db != null) {
            db.close();
        }
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(PlantaoRepository.class, "instance", null);
        // FileProvider keeps each authority's roots, which hold this test's own files directory.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Opens the database and waits for its first-run seed, as the home calendar's first queries do
     * at start; the repository passes on no data before that.
     */
    public static PlantaoRepository openDatabase() throws Exception {
        AppDatabase db = app().getDatabase();
        db.getOpenHelper().getWritableDatabase();
        await(db.getDatabaseCreated());
        return app().getRepository();
    }

    /**
     * Sets the date picker dialog on screen to the date and confirms it.
     */
    public static DatePickerDialog confirmDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Sets the time dialog on screen (a TimePicker as its view) to the time and confirms it.
     */
    public static void confirmTime(int hour, int minute) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
     * Runs the main looper until the condition holds (screens fill from Room's threads).
     */
    public static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition never held");
    }

    /**
     * Opens the database, saves the schedule as the shift editor does and waits for it and for
     * the days it queues.
     */
    public static void save(Schedule schedule) throws Exception {
        AppDatabase db = app().getDatabase();
        db.getOpenHelper().getWritableDatabase();
        await(db.getDatabaseCreated());
        app().getRepository().savePlantaoFull(schedule);
        AppDatabase.databaseExecutor.submit(() -> { }).get();
        AppDatabase.databaseExecutor.submit(() -> { }).get();
    }

    /**
     * Runs the daily alarm worker, which arms the alarms of today and tomorrow; returns how many
     * the alarm manager then holds.
     */
    public static int armAlarms() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppDatabase.databaseExecutor.submit(() -> TestWorkerBuilder.from(app(), MyJobWork.class,
                AppDatabase.databaseExecutor).build().doWork()).get();
        return alarms();
    }

    public static int alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    public static void awaitToast(String text) throws Exception {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Answers the sign-in screen the activity started last: the account signs in, granting the
     * scopes asked for.
     */
    public static void signIn(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent().putExtras(request.intent)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ana@example.com")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ana Souza");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The main screen, moved to a drawer item's page once the database is ready.
     */
    public static MainActivity openMainAt(int itemId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        await(app().getDatabase().getDatabaseCreated());
        pickDrawerItem(main, itemId);
        return main;
    }
}
