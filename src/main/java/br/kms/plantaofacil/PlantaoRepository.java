package br.kms.plantaofacil;

import alarm.model.DayDate;
import alarm.model.Reminder;
import alarm.model.Schedule;
import alarm.model.ScaleEntry;
import alarm.model.TimeSlot;

import app.core.AppLog;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.t_2;
import androidx.lifecycle.u_2;
import androidx.lifecycle.w_2;

import br.kms.plantaofacil.db.AppDatabase;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton over AppDatabase. Public *Async and save* methods queue their work on
 * AppDatabase.databaseExecutor; the private ones run on the calling thread.
 */
public class PlantaoRepository {

    private static PlantaoRepository instance;

    private AppDatabase database;

    private final u_2<Map<Date, Integer>> escalaDaysLive;
    private final u_2<Map<Integer, Map<DayDate, Integer>>> plantaoDaysLive;
    private final u_2<List<ScaleEntry>> escalaLive;
    private final u_2<List<Schedule>> plantaoListLive;

    private w_2<Integer> liveStore = new w_2<>();
    private t_2<Integer> liveData = liveStore;

    /**
     * Later calls return the existing instance whatever database is passed. setInstance is the
     * only way to swap it.
     */
    public static PlantaoRepository getInstance(AppDatabase database) {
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
        liveStore.p(id);
    }

    /**
     * The day row is inserted first because its returned id is needed to build the TimeSlot link
     * to the scale.
     */
    private void insertEscalaSync(DayDate dayDate, ScaleEntry scaleEntry) {
        long id = database.getDateTypeDao().l(dayDate);
        TimeSlot link = new TimeSlot(id,scaleEntry.getId());
        database.getDateTypeDao().q(link);
    }

    /**
     * One day row and one link per date; an empty list writes nothing.
     */
    private void insertEscalasSync(List<DayDate> dayDates, ScaleEntry scaleEntry) {
        for (DayDate dayDate : dayDates) {
            long id = database.getDateTypeDao().l(dayDate);
            TimeSlot link = new TimeSlot(id,scaleEntry.getId());
            database.getDateTypeDao().q(link);
        }
    }

    /**
     * The schedule is inserted first so its generated id becomes the scale's group. Ids beyond the
     * int range make Math.toIntExact throw ArithmeticException. Unlike savePlantao, no ids are
     * written back to the objects.
     */
    private void insertPlantaoInternal(Schedule plantao) {
        Integer id = Math.toIntExact(database.getEscalaDao().d(plantao));
        plantao.getScale().setGroup(id);
        database.getPlantaoDao().m(plantao.getScale());
    }

    /**
     * altScale cases: with an id and alternating, it is updated via updatePlantaoEscala as a
     * separate executor task that may finish later. With an id but not alternating, it goes to
     * a(id). Without an id, it is inserted with group = schedule id and its new id written back,
     * whether alternating or not. A null altScale is only logged.
     */
    private void updatePlantaoInternal(Schedule plantao, boolean rebuild) {

        database.getEscalaDao().g(plantao);
        database.getPlantaoDao().n(plantao.getScale());

        if (plantao.getAltScale() != null) {
            if (plantao.getAltScale().getId() != null) {
                if (plantao.isAlternating()) {
                    this.updatePlantaoEscala(plantao.getAltScale());
                } else {
                    database.getPlantaoDao().a(plantao.getAltScale().getId());
                }
            } else {
                plantao.getAltScale().setGroup(plantao.getId());
                Integer id = Math.toIntExact(database.getPlantaoDao().m(plantao.getAltScale()));
                plantao.getAltScale().setId(id);
            }
        } else {
            AppLog.logError("" +
                    "repository update plantao escala2 eh null");
        }


        // The scales' days are cleared before rebuilding. saveEscalaDays is queued, so the new
        // days are written after this task ends.
        if (rebuild) {
            database.getPlantaoDao().b(plantao.getScale().getId());
            if (plantao.getAltScale() != null && plantao.isAlternating()) {
                database.getPlantaoDao().b(plantao.getAltScale().getId());
            }

            plantao.buildSchedule();
            this.saveEscalaDays(plantao.getScalesByDate());
        }

    }

    private void updatePlantao(Schedule plantao, boolean rebuild) {
        database.C(() -> updatePlantaoInternal(plantao, rebuild));
    }

    /**
     * Order matters: update the schedule, clear its days, then queue the new days.
     */
    private void replacePlantao(Schedule plantao) {
        AppLog.logError("agora vai atualizar o plantao");
        database.getEscalaDao().g(plantao);
        AppLog.logError("agora vai limpar escaladays do plantao ");
        database.getEscalaDao().a(plantao.getId());
        this.saveEscalaDays(plantao.getScalesByDate());
    }

    private void deleteEscalasBetween(Date dateStart, Date dateEnd, Boolean simple, List<Long> scales) {
        database.getDateTypeDao().a(dateStart, dateEnd, simple, scales);
    }

    private void insertEscalaDays(Map<Date, Integer> days) {
        try {
            database.getDateTypeDao().r(days);
        } catch (ParseException e) {
            AppLog.logError("Parse Exception ao inserir escalaDays");
        }
    }

    /**
     * Updates are dropped while getDatabaseCreated().f() returns null; the same check applies to
     * the three refresh methods below.
     */
    private void refreshEscalaDays(Map<Date, Integer> days) {

        // Check if this value exists now.
        if (database.getDatabaseCreated().f() != null) {
            this.escalaDaysLive.n(days);
        }
    }

    private void refreshPlantaoMap(Map<Integer, Map<DayDate, Integer>> pia) {
        // Check if this value exists now.
        if (database.getDatabaseCreated().f() != null) {
            this.plantaoDaysLive.n(pia);
        }
    }

    private void refreshEscalaList(List<ScaleEntry> escalas) {
        // Check if this value exists now.
        if (database.getDatabaseCreated().f() != null) {
            this.escalaLive.n(escalas);
        }
    }

    private void refreshPlantaoList(List<Schedule> plantoes) {
        // Check if this value exists now.
        if (database.getDatabaseCreated().f() != null) {
            this.plantaoListLive.n(plantoes);
        }
    }

    // Sincrono
    private void savePlantao(Schedule schedule) {
        // Each generated id feeds the next insert. For example, schedule id 7 becomes the group of
        // both scales. The second scale is saved only when it is non-null and alternating.
        Integer idPlantao = Math.toIntExact(database.getEscalaDao().d(schedule));
        schedule.setId(idPlantao);
        // Publica o novo id na thread principal
        new Handler(Looper.getMainLooper()).post(() -> postIdLiveAsync(idPlantao));
        schedule.getScale().setGroup(idPlantao);
        Integer idEscala1 = Math.toIntExact(database.getPlantaoDao().m(schedule.getScale()));
        schedule.getScale().setId(idEscala1);
        if (schedule.getAltScale() != null && schedule.isAlternating()) {
            schedule.getAltScale().setGroup(idPlantao);
            Integer idEscala2 = Math.toIntExact(database.getPlantaoDao().m(schedule.getAltScale()));
            schedule.getAltScale().setId(idEscala2);
        }
        // Built only after the scale ids are set, so the per-date map can refer to them.
        schedule.buildSchedule();
        this.saveEscalaDays(schedule.getScalesByDate());
    }

    private void insertReminder(Reminder reminder) {
        database.getDateTypeEscalaCrossRefDao().a(reminder);
    }

    private void postIdLiveAsync(Integer id) {
        postIdLive(id);
    }

    private void insertReminderFor(DayDate day, String msg) {
        long id = database.getDateTypeDao().l(day);
        Reminder reminder = new Reminder(msg, id);
        database.getDateTypeEscalaCrossRefDao().c(reminder);
    }

    private void deleteReminder(Reminder reminder) {
        database.getDateTypeEscalaCrossRefDao().e(reminder);
    }

    /**
     * The task completes with true only after the update returns. If the update throws, the task
     * is never completed.
     */
    private void updateEscala(ScaleEntry escala, TaskCompletionSource<Boolean> taskCompletionSource) {
        database.getPlantaoDao().n(escala);
        taskCompletionSource.setResult(true);
    }

    private void updateEscalaId(DayDate day, ScaleEntry escala) {
        long id = database.getDateTypeDao().l(day);
        database.getDateTypeDao().s(escala.getId(), id);

    }

    /**
     * Three DAO calls run in this order within a single executor task.
     */
    private void applyPlantaoChange(Integer plantaoId, Integer escala) {

        database.getPlantaoDao().a(plantaoId);
        database.getEscalaDao().b(escala);
        database.getEscalaDao().f(escala);

    }

    public t_2<Map<Date, Integer>> getEscalasBetween(Date dateStart, Date dateEnd) {
        return database.getDateTypeDao().c(dateStart, dateEnd);
    }

    public t_2<Map<Date, Integer>> getEscalasFor(Integer id, Date date) {
        return database.getDateTypeDao().e(id, date);
    }

    /**
     * Only each DayDate's date is passed to the query.
     */
    public t_2<Map<DayDate, Integer>> getEscalasByIds(List<DayDate> dayDates) {
        List<Date> dates = new ArrayList<>();
        for (DayDate dd : dayDates) {
            dates.add(dd.getDate());
        }
        return database.getDateTypeDao().f(dates);
    }

    public t_2<Schedule> getPlantaoById(Integer plantaoId) {
        return database.getPlantaoDao().c(plantaoId);
    }

    public t_2<List<Pair<Date, Integer>>> getEscalaDaysFor(Integer escalaId) {
        return database.getDateTypeDao().g(escalaId);
    }

    public t_2<List<ScaleEntry>> getAllEscalas() {
        return database.getDateTypeDao().h();
    }

    public t_2<List<ScaleEntry>> getEscalaLive() {
        return this.escalaLive;
    }

    public t_2<List<Schedule>> getPlantaoListLive() {
        return this.plantaoListLive;
    }

    public t_2<Map<Date, Integer>> getEscalaDaysLive() {
        return this.escalaDaysLive;
    }

    public t_2<Schedule> getPlantaoLiveById(Integer id) {
        return database.getPlantaoDao().f(id);
    }


    public t_2<Schedule> getPlantaoByName(String plantaoName) {
        return database.getPlantaoDao().g(plantaoName);
    }

    public t_2<Map<String, Map<DayDate, List<ScaleEntry>>>> getPlantaoBetween(Date d1, Date d2) {
        return database.getPlantaoDao().h(d1, d2);
    }

    public t_2<Map<String, Map<DayDate, ScaleEntry>>> getPlantaoEscalaBetween(Date d1, Date d2) {
        return database.getPlantaoDao().i(d1, d2);
    }

    public t_2<Integer> getCurrentLive() {

        return liveData;
    }

    public t_2<Map<Integer, Map<DayDate, Integer>>> getPlantaoDaysLive() {
        return this.plantaoDaysLive;
    }

    public t_2<List<Reminder>> getReminderLiveByTitle(String title) {
        return this.database.getDateTypeEscalaCrossRefDao().b(title);
    }

    public t_2<ScaleEntry> getEscalaById(Integer id) {
        return this.database.getEscalaDao().c(id);
    }

    /**
     * A ParseException is logged and the days are dropped; nothing reaches the caller.
     */
    public void saveEscalaDays(Map<Date, Integer> days) {
        AppDatabase.databaseExecutor.execute(() -> insertEscalaDays(days));
    }

    public void savePlantaoAsync(Schedule schedule) {
        AppDatabase.databaseExecutor.execute(() -> insertPlantaoInternal(schedule));
    }

    public void saveReminder(String msg, DayDate day) {
        AppDatabase.databaseExecutor.execute(() -> insertReminderFor(day, msg));
    }

    public void savePlantaoFull(Schedule schedule) {

        AppDatabase.databaseExecutor.execute(() -> savePlantao(schedule));

    }


    public void updateEscalaIdAsync(ScaleEntry escala, DayDate day) {

        AppDatabase.databaseExecutor.execute(() -> updateEscalaId(day, escala));

    }

    public void insertEscalaAsync(ScaleEntry escala, DayDate day) {

        AppDatabase.databaseExecutor.execute(() -> insertEscalaSync(day, escala));

    }


    /**
     * The returned task completes on the executor thread.
     */
    public Task<Boolean> updatePlantaoEscala(ScaleEntry escala) {
        TaskCompletionSource<Boolean> taskComplete = new TaskCompletionSource<>();

        AppDatabase.databaseExecutor.execute(() -> updateEscala(escala, taskComplete));

        return taskComplete.getTask();
    }

    public void insertEscalasAsync(ScaleEntry escala, List<DayDate> to) {

        AppDatabase.databaseExecutor.execute(() -> insertEscalasSync(to, escala));

    }

    public void insertReminderAsync(Reminder reminder) {

        AppDatabase.databaseExecutor.execute(() -> insertReminder(reminder));
    }

    public void deleteReminderAsync(Reminder reminder) {
        AppDatabase.databaseExecutor.execute(() -> deleteReminder(reminder));
    }

    public void deleteEscalasAsync(Date dateStart, Date dateEnd, Boolean simple, List<Long> scales) {
        AppDatabase.databaseExecutor.execute(() -> deleteEscalasBetween(dateStart, dateEnd, simple, scales));
    }

    public void updatePlantaoAsync(Schedule plantao, boolean rebuild) {

        AppDatabase.databaseExecutor.execute(() -> updatePlantao(plantao, rebuild));
    }

    public void deleteEscalasByIdsAsync(List<DayDate> ids) {
        AppDatabase.databaseExecutor.execute(() -> deleteEscalasByIds(ids));
    }

    private void deleteEscalasByIds(List<DayDate> ids) {
        List<Date> dates = new ArrayList<>();
        for (DayDate dd : ids) {
            dates.add(dd.getDate());
        }
        database.getDateTypeDao().b(dates);
    }


    public void replacePlantaoAsync(Schedule plantao) {
        new TaskCompletionSource<Boolean>();
        AppDatabase.databaseExecutor.execute(() -> replacePlantao(plantao));
    }

    public void updatePlantaoIdsAsync(Integer plantaoId, Integer escala) {
        AppDatabase.databaseExecutor.execute(() -> applyPlantaoChange(plantaoId, escala));

    }

    /**
     * The four fields must exist before q registers each DAO source with its refresh callback.
     */
    private PlantaoRepository(AppDatabase database) {
        this.database = database;

        escalaDaysLive = new u_2<>();

        plantaoDaysLive = new u_2<>();

        escalaLive = new u_2<>();

        plantaoListLive = new u_2<>();


        this.escalaDaysLive.q(this.database.getDateTypeDao().i(), this::refreshEscalaDays);
        this.plantaoDaysLive.q(this.database.getDateTypeDao().k(), this::refreshPlantaoMap);
        this.escalaLive.q(this.database.getPlantaoDao().d(), this::refreshEscalaList);
        this.plantaoListLive.q(this.database.getPlantaoDao().e(), this::refreshPlantaoList);


    }

}
