/*
 * Android application object that stores a static reference to itself, loads the schedule store
 * and calendar cache from JSON files at start-up, and sets up billing, analytics, attribution and
 * app-open ads. Static helpers use Gson to turn JSON text, a reader or a content Uri into
 * ScheduleStore, CalendarCache or ImportExportCalendar objects, and return null when the file is
 * missing or parsing throws. exportCalendar goes the other way: it reads the store on the database
 * executor and serialises it. The instance getters create defaults lazily, so callers get an empty
 * ScheduleStore, an empty CalendarCache or a first-of-month midnight Calendar instead of null. The
 * static instance and analytics fields are set only in onCreate, so static code that reads them
 * must run after it.
 */
package br.kms.plantaofacil;

import billing.BillingClientHelper;

import alarm.model.ScheduleStore;

import app.calendar2.CalendarCache;

import app.core.AppLog;
import app.core.AppOpenAdManager;
import app.core.DriveFileManager;
import app.core.FileIo;
import app.core.FileStorage;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import br.kms.plantaofacil.db.AppDatabase;
import br.kms.plantaofacil.model.ImportExportCalendar;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Calendar;

public class PlantaoFacilApplication extends Application {


    /**
     * Boxed so it can start as null; getDebugFlag turns null into false on first read.
     */
    private static Boolean debugFlag;
    /**
     * Assigned in onCreate and returned by getInstance, so it is null before onCreate runs.
     */
    private static PlantaoFacilApplication instance;
    private AppOpenAdManager appOpenAdManager;
    /**
     * Assigned in onCreate; getAnalytics returns null until then.
     */
    private static FirebaseAnalytics analytics;

    /**
     * Needs getInstance() to be non-null, so call it only after onCreate. Exports the calendar the
     * database holds, read on the database thread after any pending reseed.
     */
    public static String exportCalendar(Context context) {
        // Cria um tipo a partir de ImportExportCalendar para montar um JSON
        Type myType = new TypeToken<ImportExportCalendar>() {
        }.getType();
        Gson gson = new Gson();
        ImportExportCalendar impEx = new ImportExportCalendar();

        // get() blocks the caller until the database task finishes. If that task throws or the
        // wait is interrupted, the exception is only logged and the export continues without the
        // calendar set here.
        try {
            impEx.setCalendario(AppDatabase.databaseExecutor.submit(
                    () -> AppDatabase.readStore(getInstance().getDatabase())).get());
        } catch (Exception e) {
            AppLog.logException("exportCalendar", e);
        }
        // Runs whether or not the database read succeeded, so sequences are always included.
        impEx.readSequences(context);
        // Inclui o tipo e retorna

        return gson.toJson(impEx, myType);
    }

    public static ScheduleStore loadCalendarConfig(Context context) throws UnsupportedEncodingException {
        AppLog.logDebug("Abrindo arquivo: " + "calendario.json");
        // A null result is treated as a missing file.
        String json = FileStorage.readFileText(context, "calendario.json", "UTF-8");

        if (json == null) {
            AppLog.logError("Arquivo " + "calendario.json" + " não encontrado.");
            return null;
        } else {
            AppLog.logDebug("Retornando Calendario do arquivo " + "calendario.json" + ".");
            // parseCalendarConfig also returns null for malformed JSON, so a null result here can
            // mean a missing file or an unparsable one.
            return parseCalendarConfig(json);
        }
    }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static PlantaoFacilApplication getInstance() {
        return instance;
    }

    public static CalendarCache loadGoogleAgConfig(Context context) throws UnsupportedEncodingException {
        AppLog.logDebug("Abrindo arquivo: " + "googleAG.json");
        String json = FileStorage.readFileText(context, "googleAG.json", "UTF-8");

        if (json == null) {
            AppLog.logError("Arquivo " + "googleAG.json" + " não encontrado.");
            return null;
        } else {
            AppLog.logDebug("Retornando Calendario do arquivo " + "googleAG.json" + ".");
            // As with the schedule store, a null result here can mean the file is missing or its
            // JSON did not parse.
            return parseGoogleAgConfig(json);
        }
    }

    /**
     * Any Gson exception is swallowed, so malformed input yields null rather than an error.
     */
    public static ScheduleStore parseCalendarConfig(String json) {
        ScheduleStore calendario = null;
        // Cria um tipo a partir de ScheduleStore para montar um JSON
        Type myType = new TypeToken<ScheduleStore>() {
        }.getType();
        Gson gson = new Gson();
        // Inclui o tipo e retorna
        try {
            calendario = gson.fromJson(json, myType);
        } catch (Exception ignore) {

        }
        return calendario;
    }

    public static CalendarCache parseGoogleAgConfig(String json) {
        CalendarCache calendario = null;
        // Cria um tipo a partir de CalendarCache para montar um JSON
        Type myType = new TypeToken<CalendarCache>() {
        }.getType();
        Gson gson = new Gson();
        // Inclui o tipo e retorna
        try {
            calendario = gson.fromJson(json, myType);
        } catch (Exception ignore) {

        }

        return calendario;
    }

    /**
     * Returns null for a null Uri, a provider that gives no stream, or any read or parse failure;
     * try-with-resources closes the stream in every case.
     */
    public static ImportExportCalendar importCalendar(Context context, Uri uri) {
        // Cria um tipo a partir de ImportExportCalendar para montar um JSON
        Type myType = new TypeToken<ImportExportCalendar>() {
        }.getType();
        ImportExportCalendar calendario = null;
        if (uri == null) {
            return null;
        }
        Gson gson = new Gson();
        // Inclui o tipo e retorna
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {

            if (is != null) {

                // The reader uses the platform default charset, while the file loaders pass UTF-8
                // explicitly.
                calendario = gson.fromJson(new BufferedReader(new InputStreamReader(is)), myType);
            }

        } catch (Exception ignore) {

        }

        return calendario;
    }

    /**
     * Does not close the reader, so the caller still owns it; parse errors give null.
     */
    public static ImportExportCalendar parseCalendar(BufferedReader reader) {
        // Cria um tipo a partir de ImportExportCalendar para montar um JSON
        Type myType = new TypeToken<ImportExportCalendar>() {
        }.getType();
        ImportExportCalendar calendario = null;
        Gson gson = new Gson();
        // Inclui o tipo e retorna
        try {
            calendario = gson.fromJson(reader, myType);
        } catch (Exception ignore) {

        }
        return calendario;
    }

    public static boolean getDebugFlag() {
        // Lazily defaults to false, so the flag stays false unless something assigns the field.
        if (debugFlag == null) {
            debugFlag = false;
        }
        return debugFlag;
    }

    protected ScheduleStore calendarConfig;
    protected CalendarCache googleAgConfig;
    /**
     * Per-process counter that starts at 0; it is changed only by incrementCounter and
     * resetCounter.
     */
    private int counter = 0;
    private Calendar calendar;
    public ServiceHolder services;
    protected DriveFileManager session;

    public ScheduleStore getCalendarConfig() {
        // Start-up loading leaves this null when calendario.json is missing or unparsable; an
        // empty store is created here instead.
        if (calendarConfig == null) {
            calendarConfig = new ScheduleStore();
        }
        return calendarConfig;
    }

    public Calendar getCalendar() {
        // Built once and then shared, so callers that mutate it change what later calls return.
        // Example: a first call made on the 17th at 14:32 gives the 1st of that month at
        // 00:00:00.000 in the default time zone.
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }

        return calendar;
    }

    public AppDatabase getDatabase() {
        // Asks AppDatabase.getInstance on every call instead of caching the database here.
        return AppDatabase.getInstance(this);
    }

    public DriveFileManager getSession() {
        return session;
    }

    public CalendarCache getGoogleAgConfig() {
        if (googleAgConfig == null) {
            googleAgConfig = new CalendarCache();
        }
        return googleAgConfig;
    }

    /**
     * Keeps the calendar cache in googleAG.json, so that a group's calendar made earlier is
     * replaced, not made again, after the app restarts.
     */
    public void saveGoogleAgConfig() {
        // Goes through getGoogleAgConfig, so an empty cache is created and written if none was
        // loaded.
        FileIo.writeString(FileStorage.getFile(this, "googleAG.json"), new Gson().toJson(getGoogleAgConfig()));
    }

    public int getCounter() {
        return counter;
    }

    public PlantaoRepository getRepository() {
        // The database argument only matters on the repository's first creation; after that, the
        // existing instance is returned.
        return PlantaoRepository.getInstance(getDatabase());
    }

    public void incrementCounter() {
        counter += 1;
    }

    public void resetRepository() {

        // Swaps in a new singleton on the current database. Code that kept the old repository or
        // its LiveData keeps observing that old instance.
        PlantaoRepository.setInstance(getDatabase());
    }

    public void resetCounter() {
        counter = 0;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setSession(DriveFileManager session) {
        this.session = session;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The ServiceHolder constructor uses PlantaoFacilApplication.this, so it does not depend
        // on the static instance, which is assigned a few lines later.
        services = new ServiceHolder();
        services.setPurchaseListener();

        AppLog.logDebug("PlantaoFacilApplication.onCreate()");
        // Assigned before the config files load, so code reached from here can already use
        // getInstance.
        instance = this;
        // Any exception from the loaders is swallowed. If the first loader throws, googleAgConfig
        // stays null until getGoogleAgConfig fills it.
        try {
            calendarConfig = loadCalendarConfig(this.getApplicationContext());
            googleAgConfig = loadGoogleAgConfig(this.getApplicationContext());
            // Only the cache is replaced at once; a null calendarConfig waits for
            // getCalendarConfig.
            if (googleAgConfig == null) {
                this.googleAgConfig = new CalendarCache();
            }
        } catch (Exception e) {

        }

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this);
        AppsFlyerLib.getInstance().start(this);

        analytics = FirebaseAnalytics.getInstance(this);


        // Created last, after analytics and attribution are started.
        appOpenAdManager = new AppOpenAdManager(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppLog.logDebug("PlantaoFacilApplication.onTerminate()");
    }


    /**
     * Inner class that holds the billing client and manager for the application object that
     * created it.
     */
    public class ServiceHolder {

        final BillingClientHelper billingClient;

        public final BillingManager repository;

        ServiceHolder() {
            // The helper is obtained with the in-app, general and subscription product lists that
            // BillingManager defines.
            billingClient = BillingClientHelper.getInstance(PlantaoFacilApplication.this,
                    BillingManager.INAPP_SKUS, BillingManager.SKUS, BillingManager.SUBS_SKUS);
            // The manager gets the application context and the same helper, so purchases and
            // queries share one client.
            repository = new BillingManager(PlantaoFacilApplication.this.getApplicationContext(), billingClient);
        }

        void setPurchaseListener() {
            // Needs the constructor to have set both fields; onCreate calls this right after
            // construction, so purchase events reach the manager.
            billingClient.setPurchaseListener(repository.getPurchaseListener());
        }
    }
}
