/*
 * Keeps one Room database for the app and moves a ScheduleStore into and out of it. getInstance
 * builds the database once. The first time the file is created, Room's onCreate callback queues
 * seedOnCreate. That method cancels each stored schedule's alarms, copies the store into the
 * tables, sets databaseCreated and enqueues the periodic alarm work. Seeding, reseeding, closing
 * and Room's asynchronous queries all run on the single-thread databaseExecutor, so they execute
 * one at a time in the order they were queued. readStore rebuilds a ScheduleStore in the shape
 * that seedDatabase takes.
 */
package br.kms.plantaofacil.db;

import alarm.model.DayDate;
import alarm.model.Reminder;
import alarm.model.ScaleSelection;
import alarm.model.Schedule;
import alarm.model.ScheduleStore;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkManager;

import app.core.AppLog;
import app.data.dao.DateTypeDao;
import app.data.dao.EscalaDao;
import app.data.dao.NoteDao;
import app.data.dao.PlantaoDao;

import br.kms.alarm.MyJobWork;
import br.kms.plantaofacil.PlantaoFacilApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AppDatabase extends RoomDatabase {

    /**
     * Only ever posted true. On a fresh install it stays unset until seedOnCreate finishes; if the
     * file already exists it is set when the instance is built.
     */
    private final MutableLiveData<Boolean> databaseCreated = new MutableLiveData<>();

    public abstract PlantaoDao getPlantaoDao();

    public abstract EscalaDao getEscalaDao();

    public abstract DateTypeDao getDateTypeDao();

    public abstract NoteDao getNoteDao();

    private static volatile AppDatabase instance = null;
    /**
     * A single thread, so queued tasks never overlap and run in submission order; closeInstance
     * relies on that order to wait for earlier work.
     */
    public static final ExecutorService databaseExecutor = Executors.newSingleThreadExecutor();

    private static AppDatabase buildDatabase(final Context context) {
        return (AppDatabase) Room.databaseBuilder(context, AppDatabase.class, "plantaofacil-db")
                // Observed queries run on the writers' thread too, so a query observed before a
                // write is queued (the alarm ids read before a delete) reads the rows first.
                .setQueryExecutor(databaseExecutor)
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        // Seeding is queued rather than run inside the callback, so it starts
                        // after the open that fired onCreate has returned, and it reaches the
                        // database through getInstance.
                        databaseExecutor.execute(() -> seedOnCreate(context));
                    }
                }).build();
    }

    private static void seedOnCreate(Context context) {
        // Room opens the file only on first use, after build has returned, so by the time this
        // task runs getInstance returns the instance already stored.
        AppDatabase database = AppDatabase.getInstance(context);
        ScheduleStore store = PlantaoFacilApplication.getInstance().getCalendarConfig();
        for (Schedule schedule : (List<Schedule>) store.getSchedules()) {
            schedule.cancelAlarms(context);
        }
        seedDatabase(database, store);
        markDatabaseCreated(database);
        // With UPDATE, an existing work named "alarmWorker" is updated in place rather than a
        // second periodic work being added.
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("alarmWorker", ExistingPeriodicWorkPolicy.UPDATE, MyJobWork.buildRequest());
    }

    public static AppDatabase getInstance(final Context context) {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // second check inside the lock stops two threads from both building the database.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context.getApplicationContext());
                    // Room fires onCreate only for a new file, so an existing file must set
                    // databaseCreated here or observers would never see true.
                    instance.markCreatedIfExists(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Closes the open database and forgets it, so the next getInstance opens the files anew after a
     * restore has replaced them. Waits behind the queries and writes already queued (the alarm ids
     * read before a restore), which run on databaseExecutor too.
     */
    public static void closeInstance() throws Exception {
        // get() blocks until the close has run and rethrows its failure wrapped in an
        // ExecutionException. Calling this from a task on databaseExecutor would wait forever on a
        // task queued behind itself.
        databaseExecutor.submit(() -> {
            synchronized (AppDatabase.class) {
                if (instance != null) {
                    instance.close();
                    instance = null;
                }
            }
        }).get();
    }

    public static void seedDatabase(final AppDatabase database, final ScheduleStore calendarConfig) {
        // A failure in the schedule or scale inserts rolls the whole seed back. Exceptions in the
        // notes part are caught inside insertSeedData, so the transaction still commits the
        // schedules and scales.
        database.runInTransaction(() -> insertSeedData(database, calendarConfig));
    }

    private static void insertSeedData(final AppDatabase database, final ScheduleStore calendarConfig) {
        // Schedules go in before scales because escala.plantao_idPlantao references plantao.id,
        // and onOpen turns foreign keys on.
        database.getPlantaoDao().insertPlantaos(calendarConfig.getSchedules());
        for (Schedule plantao : (List<Schedule>) calendarConfig.getSchedules()) {
            database.getEscalaDao().insertEscala(plantao.getScale());
            // The alternate scale is written only when the schedule alternates; otherwise only
            // getScale is stored.
            if (plantao.isAlternating()) {
                database.getEscalaDao().insertEscala(plantao.getAltScale());
            }
        }
        try {
            List<Reminder> notes = new ArrayList<>();
            for (String date_str : new ArrayList<String>(calendarConfig.getLabelsByDate().keySet())) {
                List<String> listNotes = (List<String>) calendarConfig.getLabelsByDate().get(date_str);
                // A date mapped to null is skipped, not treated as an empty list.
                if (listNotes == null) continue;

                DayDate date = new DayDate(date_str);

                // Every note of this day is linked through note.dateTypeId to this id. Notes are
                // collected across all days and inserted in one batch after the loop.
                long dateId = database.getDateTypeDao().resolveDateTypeId(date);
                for (String noteStr : listNotes) {
                    Reminder note = new Reminder(noteStr, dateId);
                    notes.add(note);
                }
            }

            database.getNoteDao().insertNotes(notes);

            database.getDateTypeDao().insertEscalaGroups(calendarConfig.getScalesByDate());
        } catch (Exception parseException) {
            AppLog.logError("Parse Exception ao inserir escalaDays");
        }
    }

    /**
     * The stored calendar in the form seedDatabase takes: each schedule with the first scale of its
     * group as scale and the second, if any, as its alternate; the scales and the notes by day.
     * Runs on the calling thread, which must not be the main one.
     */
    public static ScheduleStore readStore(AppDatabase database) {
        ScheduleStore store = new ScheduleStore();
        // Rows of one group share their Schedule object.
        for (ScaleSelection row : (List<ScaleSelection>) database.getEscalaDao().getAllEscalas()) {
            // The first row of a group finds scale still null, sets it and adds the schedule once;
            // a later row of the same group sets the alternate. For example, rows A then B for one
            // schedule give scale A, alternate B and one entry in getSchedules.
            if (row.schedule.getScale() == null) {
                row.schedule.setScale(row.scale);
                store.getSchedules().add(row.schedule);
            } else {
                row.schedule.setAltScale(row.scale);
            }
        }
        // putAll copies the day maps from the DAO into the new store's own maps.
        store.getScalesByDate().putAll(database.getDateTypeDao().getEscalasByDay());
        store.getLabelsByDate().putAll(database.getDateTypeDao().getNotesByDay());
        return store;
    }

    static void markDatabaseCreated(AppDatabase database) {
        database.setDatabaseCreated();
    }

    private static void clearAndSeed(AppDatabase database, ScheduleStore configuration) {
        // clearAllTables commits its own transaction before seedDatabase opens another, so if
        // seeding throws, the tables stay empty.
        database.clearAllTables();
        seedDatabase(database, configuration);

    }

    public static void reseedAsync(final AppDatabase database, final ScheduleStore calendarConfig) {
        // Returns at once; the clear and reseed run after every task already queued on
        // databaseExecutor.
        databaseExecutor.execute(() -> clearAndSeed(database, calendarConfig));
    }

    private void setDatabaseCreated() {
        // postValue works from any thread, including databaseExecutor, and observers receive the
        // value on the main thread.
        databaseCreated.postValue(true);
    }

    private void markCreatedIfExists(Context context) {
        // The name must match the one passed to Room.databaseBuilder, or this check looks at a
        // different file.
        File databasePath = context.getDatabasePath("plantaofacil-db");
        if (databasePath.exists()) {
            setDatabaseCreated();
        }
    }

    public LiveData<Boolean> getDatabaseCreated() {
        return databaseCreated;
    }
}
