/*
 * Singleton repository between the UI and AppDatabase for schedules, their scales, per-day links
 * and reminders. Each public write method puts a private synchronous worker on
 * AppDatabase.databaseExecutor and returns at once; updatePlantaoEscala also returns a Task that
 * is completed when its update finishes. Most read methods return LiveData straight from the DAOs.
 * The exceptions are four MediatorLiveData fields that the constructor connects to DAO sources,
 * and these pass values on only once getDatabaseCreated() holds a value. Saving a full schedule
 * inserts the schedule, then its scales under the new group id, then builds and stores its day
 * map, and finally publishes the new schedule id to getCurrentLive on the main thread.
 */
package br.kms.plantaofacil;

import alarm.model.AlarmSettings;
import alarm.model.DayDate;
import alarm.model.Reminder;
import alarm.model.Schedule;
import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;
import alarm.model.ScheduledAlarm;
import alarm.model.TimeSlot;

import app.core.AppLog;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import br.kms.plantaofacil.db.AppDatabase;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PlantaoRepository {

    private static PlantaoRepository instance;

    private AppDatabase database;

    /**
     * The four mediators are exposed read-only through their getters and filled only by the
     * refresh methods.
     */
    private final MediatorLiveData<Map<String, List<ScaleEntry>>> escalaDaysLive;
    private final MediatorLiveData<Map<String, List<String>>> noteDaysLive;
    private final MediatorLiveData<List<ScaleEntry>> escalaLive;
    private final MediatorLiveData<List<ScaleSelection>> plantaoListLive;

    /**
     * Written only through postIdLive; liveData is the read-only view returned by getCurrentLive.
     */
    private MutableLiveData<Integer> liveStore = new MutableLiveData<>();
    private LiveData<Integer> liveData = liveStore;

    public static PlantaoRepository getInstance(AppDatabase database) {
        // Double-checked creation: the database argument is used only when no instance exists yet,
        // and later calls return the existing repository whatever database they pass.
        if (instance == null) {
            synchronized (PlantaoRepository.class) {
                if (instance == null) {
                    instance = new PlantaoRepository(database);
                }
            }
        }
        return instance;
    }

    // Substitui a instância atual por uma nova sobre o banco informado
    public static void setInstance(AppDatabase database) {
        instance = new PlantaoRepository(database);
    }

    private void postIdLive(Integer id) {
        // setValue must run on the main thread, which is why savePlantao posts the id through a
        // main-looper Handler.
        liveStore.setValue(id);
    }

    private void insertEscalaSync(DayDate dayDate, ScaleEntry scaleEntry) {
        // Resolves the row id for the day, then stores a TimeSlot linking that day row to the
        // scale; the scale must already have an id.
        long id = database.getDateTypeDao().resolveDateTypeId(dayDate);
        TimeSlot link = new TimeSlot(id,scaleEntry.getId());
        database.getDateTypeDao().insertEscalaDateType(link);
    }

    private void insertEscalasSync(List<DayDate> dayDates, ScaleEntry scaleEntry) {
        // Runs the same resolve-and-link step for each day as its own insert; an empty list
        // inserts nothing.
        for (DayDate dayDate : dayDates) {
            long id = database.getDateTypeDao().resolveDateTypeId(dayDate);
            TimeSlot link = new TimeSlot(id,scaleEntry.getId());
            database.getDateTypeDao().insertEscalaDateType(link);
        }
    }

    private void insertPlantaoInternal(Schedule plantao) {
        // Uses the returned row id as the scale's group. Math.toIntExact throws
        // ArithmeticException for an id beyond int range. Unlike savePlantao, this does not set
        // the schedule id, insert the alternate scale or build days.
        Integer id = Math.toIntExact(database.getPlantaoDao().insertPlantao(plantao));
        plantao.getScale().setGroup(id);
        database.getEscalaDao().insertEscala(plantao.getScale());
    }

    /**
     * altScale cases: with an id and alternating, it is updated via updatePlantaoEscala as a
     * separate executor task that may finish later. With an id but not alternating, it goes to
     * deleteEscalaById. Without an id, it is inserted with group = schedule id and its new id
     * written back, whether alternating or not. A null altScale is only logged.
     */
    private void updatePlantaoInternal(Schedule plantao, boolean rebuild) {

        // Both rows are updated in place, so the schedule and its main scale must already have
        // ids.
        database.getPlantaoDao().updatePlantao(plantao);
        database.getEscalaDao().updateEscala(plantao.getScale());

        if (plantao.getAltScale() != null) {
            if (plantao.getAltScale().getId() != null) {
                if (plantao.isAlternating()) {
                    this.updatePlantaoEscala(plantao.getAltScale());
                } else {
                    database.getEscalaDao().deleteEscalaById(plantao.getAltScale().getId());
                }
            } else {
                plantao.getAltScale().setGroup(plantao.getId());
                Integer id = Math.toIntExact(database.getEscalaDao().insertEscala(plantao.getAltScale()));
                plantao.getAltScale().setId(id);
            }
        } else {
            AppLog.logError("" +
                    "repository update plantao escala2 eh null");
        }


        if (rebuild) {
            // Clears the day links of the main scale and, when alternating, of the alternate
            // scale, then rebuilds them from buildSchedule. saveEscalaDays queues the insert as a
            // separate executor task, so it runs after this call returns and outside the caller's
            // transaction.
            database.getEscalaDao().deleteEscalasByPlantao(plantao.getScale().getId());
            if (plantao.getAltScale() != null && plantao.isAlternating()) {
                database.getEscalaDao().deleteEscalasByPlantao(plantao.getAltScale().getId());
            }

            plantao.buildSchedule();
            this.saveEscalaDays(plantao.getScalesByDate());
        }

    }

    private void updatePlantao(Schedule plantao, boolean rebuild) {
        // The synchronous writes in updatePlantaoInternal commit together. The alternate-scale
        // update and the day inserts are queued as separate executor tasks and run outside this
        // transaction.
        database.runInTransaction(() -> updatePlantaoInternal(plantao, rebuild));
    }

    private void replacePlantao(Schedule plantao) {
        AppLog.logError("agora vai atualizar o plantao");
        // Updates the schedule, deletes the schedule with that same id, then queues the schedule's
        // current day map for insertion. buildSchedule is not called here, so the map must already
        // be built.
        database.getPlantaoDao().updatePlantao(plantao);
        AppLog.logError("agora vai limpar escaladays do plantao ");
        database.getPlantaoDao().deletePlantaoById(plantao.getId());
        this.saveEscalaDays(plantao.getScalesByDate());
    }

    private void setPagoInRange(Date dateStart, Date dateEnd, Boolean pago, List<Integer> escalaIds) {
        // Sets the paid flag on the links of the listed scales whose dates fall in the range.
        database.getDateTypeDao().updateEscalasInRange(dateStart, dateEnd, pago, escalaIds);
    }

    private void insertEscalaDays(Map<String, List<ScaleEntry>> days) {
        try {
            // Any exception is reduced to a fixed log message; the exception itself is not logged
            // or rethrown.
            database.getDateTypeDao().insertEscalaGroups(days);
        } catch (Exception e) {
            AppLog.logError("Parse Exception ao inserir escalaDays");
        }
    }

    /**
     * Updates are dropped while getDatabaseCreated().getValue() returns null; the same check applies to
     * the three refresh methods below.
     */
    private void refreshEscalaDays(Map<String, List<ScaleEntry>> days) {

        // Check if this value exists now.
        if (database.getDatabaseCreated().getValue() != null) {
            // postValue can be called from any thread. If several values are posted before the
            // main thread runs, only the last one is delivered.
            this.escalaDaysLive.postValue(days);
        }
    }

    private void refreshNoteDays(Map<String, List<String>> notes) {
        // Check if this value exists now.
        if (database.getDatabaseCreated().getValue() != null) {
            this.noteDaysLive.postValue(notes);
        }
    }

    private void refreshEscalaList(List<ScaleEntry> escalas) {
        // Check if this value exists now.
        if (database.getDatabaseCreated().getValue() != null) {
            this.escalaLive.postValue(escalas);
        }
    }

    private void refreshPlantaoList(List<ScaleSelection> plantoes) {
        // Check if this value exists now.
        if (database.getDatabaseCreated().getValue() != null) {
            this.plantaoListLive.postValue(plantoes);
        }
    }

    // Sincrono
    private void savePlantao(Schedule schedule) {
        // Math.toIntExact throws if the returned row id does not fit in an int.
        Integer idPlantao = Math.toIntExact(database.getPlantaoDao().insertPlantao(schedule));
        // The id is stored on the schedule and handed to the main looper, because postIdLive uses
        // setValue. Observers of getCurrentLive see it only after this task has moved on.
        schedule.setId(idPlantao);
        // Publica o novo id na thread principal
        new Handler(Looper.getMainLooper()).post(() -> postIdLiveAsync(idPlantao));
        // The group is set before the insert so the scale row points at the new schedule; the
        // returned id is then written back.
        schedule.getScale().setGroup(idPlantao);
        Integer idEscala1 = Math.toIntExact(database.getEscalaDao().insertEscala(schedule.getScale()));
        schedule.getScale().setId(idEscala1);
        // The alternate scale is inserted only when it is present and the schedule alternates;
        // otherwise it gets no id here.
        if (schedule.getAltScale() != null && schedule.isAlternating()) {
            schedule.getAltScale().setGroup(idPlantao);
            Integer idEscala2 = Math.toIntExact(database.getEscalaDao().insertEscala(schedule.getAltScale()));
            schedule.getAltScale().setId(idEscala2);
        }
        // Runs after every id is assigned. The resulting map is stored by a separate executor
        // task, so savePlantao returns before the days are written.
        schedule.buildSchedule();
        this.saveEscalaDays(schedule.getScalesByDate());
    }

    private void deleteReminder(Reminder reminder) {
        database.getNoteDao().deleteNote(reminder);
    }

    private void postIdLiveAsync(Integer id) {
        postIdLive(id);
    }

    private void insertReminderFor(DayDate day, String msg) {
        // The reminder is tied to the row id of its day, which resolveDateTypeId looks up.
        long id = database.getDateTypeDao().resolveDateTypeId(day);
        Reminder reminder = new Reminder(msg, id);
        database.getNoteDao().insertNote(reminder);
    }

    private void updateReminder(Reminder reminder) {
        database.getNoteDao().updateNote(reminder);
    }

    private void updateEscala(ScaleEntry escala, TaskCompletionSource<Boolean> taskCompletionSource) {
        database.getEscalaDao().updateEscala(escala);
        // Completes the Task with true after the DAO update. If the update throws, this line is
        // not reached and the Task never completes.
        taskCompletionSource.setResult(true);
    }

    private void removeEscala(DayDate day, ScaleEntry escala) {
        // Deletes only the link between this scale and that day; the scale row itself is kept.
        long id = database.getDateTypeDao().resolveDateTypeId(day);
        database.getDateTypeDao().deleteEscalaDateType(escala.getId(), id);

    }

    private void deleteEscala(Integer escalaId, Integer plantaoId) {

        // Deletes the scale row, then clears the schedule's alternate-scale reference and switches
        // alternating off for that schedule.
        database.getEscalaDao().deleteEscalaById(escalaId);
        database.getPlantaoDao().clearEscalaAlternada(plantaoId);
        database.getPlantaoDao().setEscalaAlternadaOff(plantaoId);

    }

    public LiveData<List<ScheduledAlarm>> getEscalasBetween(Date dateStart, Date dateEnd) {
        return database.getDateTypeDao().observeEscalasInRange(dateStart, dateEnd);
    }

    public LiveData<Long> getAlarmId(Integer escalaId, Date date) {
        return database.getDateTypeDao().observeCrossRefIdByEscalaAndDate(escalaId, date);
    }

    public LiveData<List<Long>> getAlarmIdsOnDays(List<DayDate> dayDates) {
        // The days are converted to plain Dates for the query; an empty list gives an empty date
        // list.
        List<Date> dates = new ArrayList<>();
        for (DayDate dd : dayDates) {
            dates.add(dd.getDate());
        }
        return database.getDateTypeDao().observeCrossRefIdsByDates(dates);
    }

    public LiveData<List<Long>> getAlarmIdsOfEscala(Integer escalaId) {
        return database.getEscalaDao().observeCrossRefIdsByEscala(escalaId);
    }

    public LiveData<List<Long>> getAlarmIdsOfPlantao(Integer plantaoId) {
        return database.getDateTypeDao().observeCrossRefIdsByPlantao(plantaoId);
    }

    public LiveData<List<Long>> getAllAlarmIds() {
        // Returns every link id, with no date or scale filter.
        return database.getDateTypeDao().observeAllCrossRefIds();
    }

    public LiveData<List<ScaleEntry>> getEscalaLive() {
        return this.escalaLive;
    }

    public LiveData<List<ScaleSelection>> getPlantaoListLive() {
        return this.plantaoListLive;
    }

    public LiveData<Map<String, List<ScaleEntry>>> getEscalaDaysLive() {
        return this.escalaDaysLive;
    }

    public LiveData<List<ScaleSelection>> getPlantaoEscalas(Integer plantaoId) {
        return database.getEscalaDao().observeEscalasByPlantao(plantaoId);
    }


    public LiveData<List<ScaleEntry>> findEscalasByDate(String dateStr) {
        return database.getEscalaDao().observeEscalasByDate(dateStr);
    }

    public LiveData<List<ScaleSelection>> getPlantaoBetween(Date d1, Date d2) {
        return database.getEscalaDao().observeEscalasInRange(d1, d2);
    }

    public LiveData<List<AlarmSettings>> getPlantaoEscalaBetween(Date d1, Date d2) {
        return database.getEscalaDao().observeEscalaRange(d1, d2);
    }

    /**
     * Returns the read-only view of liveStore, so callers cannot set the id themselves.
     */
    public LiveData<Integer> getCurrentLive() {

        return liveData;
    }

    public LiveData<Map<String, List<String>>> getNoteDaysLive() {
        return this.noteDaysLive;
    }

    public LiveData<List<Reminder>> findRemindersByDate(String dateStr) {
        return this.database.getNoteDao().observeNotesByDateType(dateStr);
    }

    public LiveData<Boolean> plantaoExists(Integer plantaoId) {
        return this.database.getPlantaoDao().observePlantaoById(plantaoId);
    }

    public void saveEscalaDays(Map<String, List<ScaleEntry>> days) {
        // Only queues the insert, so it returns before the days are stored.
        AppDatabase.databaseExecutor.execute(() -> insertEscalaDays(days));
    }

    public void savePlantaoAsync(Schedule schedule) {
        // Inserts only the schedule and its main scale, with no alternate scale, no id write-back
        // and no day map; savePlantaoFull does all of these.
        AppDatabase.databaseExecutor.execute(() -> insertPlantaoInternal(schedule));
    }

    public void saveReminder(String msg, DayDate day) {
        AppDatabase.databaseExecutor.execute(() -> insertReminderFor(day, msg));
    }

    public void savePlantaoFull(Schedule schedule) {

        AppDatabase.databaseExecutor.execute(() -> savePlantao(schedule));

    }


    public void removeEscalaAsync(ScaleEntry escala, DayDate day) {

        AppDatabase.databaseExecutor.execute(() -> removeEscala(day, escala));

    }

    public void insertEscalaAsync(ScaleEntry escala, DayDate day) {

        AppDatabase.databaseExecutor.execute(() -> insertEscalaSync(day, escala));

    }


    public Task<Boolean> updatePlantaoEscala(ScaleEntry escala) {
        TaskCompletionSource<Boolean> taskComplete = new TaskCompletionSource<>();

        // The update runs on the executor; the returned Task completes with true once it finishes.
        AppDatabase.databaseExecutor.execute(() -> updateEscala(escala, taskComplete));

        return taskComplete.getTask();
    }

    public void insertEscalasAsync(ScaleEntry escala, List<DayDate> to) {

        // All days are linked in one executor task, in list order.
        AppDatabase.databaseExecutor.execute(() -> insertEscalasSync(to, escala));

    }

    public void deleteReminderAsync(Reminder reminder) {

        AppDatabase.databaseExecutor.execute(() -> deleteReminder(reminder));
    }

    public void updateReminderAsync(Reminder reminder) {
        AppDatabase.databaseExecutor.execute(() -> updateReminder(reminder));
    }

    public void setPagoInRangeAsync(Date dateStart, Date dateEnd, Boolean pago, List<Integer> escalaIds) {
        AppDatabase.databaseExecutor.execute(() -> setPagoInRange(dateStart, dateEnd, pago, escalaIds));
    }

    public void updatePlantaoAsync(Schedule plantao, boolean rebuild) {

        AppDatabase.databaseExecutor.execute(() -> updatePlantao(plantao, rebuild));
    }

    public void deleteEscalasByIdsAsync(List<DayDate> ids) {
        AppDatabase.databaseExecutor.execute(() -> deleteEscalasByIds(ids));
    }

    private void deleteEscalasByIds(List<DayDate> ids) {
        // The days are converted to Dates before deleteDateTypes removes the day rows for those
        // dates.
        List<Date> dates = new ArrayList<>();
        for (DayDate dd : ids) {
            dates.add(dd.getDate());
        }
        database.getDateTypeDao().deleteDateTypes(dates);
    }


    public void replacePlantaoAsync(Schedule plantao) {
        AppDatabase.databaseExecutor.execute(() -> replacePlantao(plantao));
    }

    public void deleteEscalaAsync(Integer escalaId, Integer plantaoId) {
        // The scale delete and the schedule changes run in order inside one executor task.
        AppDatabase.databaseExecutor.execute(() -> deleteEscala(escalaId, plantaoId));

    }

    /**
     * The four fields must exist before addSource registers each DAO source with its refresh
     * callback.
     */
    private PlantaoRepository(AppDatabase database) {
        this.database = database;

        // The four mediators are created first because the addSource calls below need them.
        escalaDaysLive = new MediatorLiveData<>();

        noteDaysLive = new MediatorLiveData<>();

        escalaLive = new MediatorLiveData<>();

        plantaoListLive = new MediatorLiveData<>();


        // MediatorLiveData observes its sources only while it has active observers, so a refresh
        // runs only while someone observes the matching getter.
        this.escalaDaysLive.addSource(this.database.getDateTypeDao().observeEscalasByDay(), this::refreshEscalaDays);
        this.noteDaysLive.addSource(this.database.getDateTypeDao().observeNotesByDay(), this::refreshNoteDays);
        this.escalaLive.addSource(this.database.getEscalaDao().observeAllPlantaos(), this::refreshEscalaList);
        this.plantaoListLive.addSource(this.database.getEscalaDao().observeAllEscalas(), this::refreshPlantaoList);


    }

}
