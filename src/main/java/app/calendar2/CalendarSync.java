/*
 * Mirrors the app's shifts and day notes into Google Calendar through the Calendar API client.
 * Public methods only queue work on a single-thread executor, so operations run one at a time in
 * submission order and never overlap on the shared calendar field. Each operation deletes the old
 * calendar recorded in CalendarCache, creates a new one, and records and persists its id with
 * saveGoogleAgConfig. It then fills the calendar with events, sent in batches of up to 50. Shift
 * calendars are keyed by group id, and the notes calendar by "notes".
 */
package app.calendar2;

import alarm.model.ScaleEntry;

import alarm.model.ScaleSelection;

import app.core.AppLog;

import app.data.dao.DateTypeDao;
import app.data.dao.EscalaDao;

import android.util.Log;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.db.AppDatabase;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalendarSync {
    /**
     * Holds the calendar most recently created by insertShiftCalendar or insertNotesCalendar.
     * insertShiftEvents and insertNoteEvents send their events to this id, so they must run after
     * it is assigned.
     */
    private Calendar calendar;
    private final String timeZoneId;
    private final com.google.api.services.calendar.Calendar service;
    private final CalendarCache cache;
    private final ExecutorService executor;
    EscalaDao shiftDao;
    DateTypeDao noteDao;

    public CalendarSync(com.google.api.services.calendar.Calendar googleCalendarClient) {
        service = googleCalendarClient;
        // Captured once, so every event carries the device zone as it was when this object was
        // built.
        timeZoneId = TimeZone.getDefault().getID();

        cache = PlantaoFacilApplication.getInstance().getGoogleAgConfig();
        // One worker thread: tasks from refresh, sync and insert calls queue behind each other
        // instead of running in parallel.
        executor = Executors.newSingleThreadExecutor();

        AppDatabase db = PlantaoFacilApplication.getInstance().getDatabase();
        noteDao = db.getDateTypeDao();
        shiftDao = db.getEscalaDao();
    }

    /**
     * Builds one all-day event for each day that has notes and inserts the events into the
     * calendar held in the calendar field.
     */
    private void insertNoteEvents() throws IOException {
        final Map<String, List<String>> notes = noteDao.getNotesByDay();
        int noteCount = 0;
        BatchRequest batch = null;

        for (String dia : notes.keySet()) {
            List<String> dayNotes = notes.get(dia);

            if (dayNotes == null || dayNotes.isEmpty())
                continue;

            // Joins the day's notes with a blank line, so ["Buy", "Call"] becomes "Buy\n\nCall".
            // The full joined text becomes the event description.
            StringBuilder sb = new StringBuilder();
            String delimiter = "";
            for (String n : dayNotes) {
                sb.append(delimiter).append(n);
                delimiter = "\n\n";
            }

            String text = sb.toString();
            // The title keeps the first 20 characters plus "...", so a 26-character text becomes a
            // 23-character title.
            if (text.length() > 20)
                text = text.substring(0, 20) + "...";

            // Counting starts at 1. An operation number of 1 (notes 1, 51, 101) opens a new batch,
            // and 0 (notes 50, 100) sends it, so each batch holds 50 requests.
            final int currentNoteNumber = ++noteCount;
            int currentOperationNumber = noteCount % 50;

            if (currentOperationNumber == 1) {
                AppLog.logDebug("Cria novo Note batch: " + noteCount);
                batch = service.batch();
            }

            // Day keys are parsed as dd-MM-yyyy to local midnight. A key that fails to parse ends
            // the whole method, so requests already queued in the unsent batch are never executed.
            DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date date;
            try {
                date = sdf.parse(dia);
            } catch (ParseException e) {
                Log.e("NGVL", "Erro parse data");
                e.printStackTrace();
                return;
            }

            if (date == null)
                return;

            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(date);

            Event event = new Event()
                    .setSummary(text)
                    .setDescription(sb.toString());

            // This is a date-only value built from the parsed local midnight, so the event is
            // all-day. The end date is exclusive, so it is the next day.
            DateTime startDateTime = new DateTime(true, cal.getTimeInMillis(), null);
            EventDateTime start = new EventDateTime()
                    .setDate(startDateTime)
                    .setTimeZone(timeZoneId);
            event.setStart(start);
            cal.add(java.util.Calendar.DATE, 1);
            event.setEnd(new EventDateTime()
                    .setDate(new DateTime(true, cal.getTimeInMillis(), null))
                    .setTimeZone(timeZoneId));

            if (batch == null)
                return;

            // The callback keeps currentNoteNumber so the logs name which note in the run
            // succeeded or failed. A failure is only logged, and the loop goes on.
            service.events().insert(calendar.getId(), event).queue(batch, new JsonBatchCallback<Event>() {
                public void onNoteInserted(Event calendarEvent, HttpHeaders responseHeaders) {
                    AppLog.logDebug("Sucesso - Note insert: " + currentNoteNumber);
                }

                @Override
                public void onFailure(GoogleJsonError e, HttpHeaders responseHeaders) {
                    AppLog.logError("Falha - Note insert: " + currentNoteNumber);
                    AppLog.logError(e.getMessage());
                }

                @Override
                public void onSuccess(Event calendarEvent, HttpHeaders responseHeaders) {
                    onNoteInserted(calendarEvent, responseHeaders);
                }
            });

            // After sending a full batch, the thread pauses 10 seconds before queuing more, which
            // spaces out the requests sent to the API.
            if (currentOperationNumber == 0) { // limite de 50 eventos por batch
                batch.execute();
                AppLog.logDebug("Executa o batch: " + noteCount);

                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e1) { /* ignora */ }
            }
        }

        // Sends the last partial batch. With 120 notes, the loop already sent notes 1-50 and
        // 51-100, and this sends 101-120. When the count is a multiple of 50, including zero,
        // nothing is left to send.
        if (noteCount % 50 != 0) {
            if (batch != null) {
                batch.execute();
            }
            AppLog.logDebug("Executa o batch apos o FOR-- quantidade termina diferente de 50: " + noteCount);
        }
    }

    /**
     * Builds timed events for every entry of the given shift, grouped by day, and inserts them
     * into the calendar held in the calendar field. Batching works as in insertNoteEvents.
     */
    private void insertShiftEvents(Integer shiftId) throws IOException {
        final Map<String, List<ScaleEntry>> dias = noteDao.getEscalasByDayForPlantao(shiftId);

        int shiftCount = 0;
        BatchRequest batch = null;

        for (String dia : dias.keySet()) {
            List<ScaleEntry> listaCat = dias.get(dia);

            if (listaCat == null)
                continue;

            for (ScaleEntry cat : listaCat) {
                // The counter runs across all days, so one batch can mix entries from several
                // days; only the batch size of 50 matters.
                final int currentShiftNumber = ++shiftCount;
                final int currentOperationNumber = shiftCount % 50;

                if (currentOperationNumber == 1) {
                    AppLog.logDebug("Cria novo batch: " + shiftCount);
                    batch = service.batch();
                }

                DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                Date date;
                try {
                    date = sdf.parse(dia);
                } catch (ParseException e) {
                    Log.e("NGVL", "Erro parse data");
                    e.printStackTrace();
                    return;
                }

                if (date == null)
                    return;

                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTime(date);
                // The start is the parsed day, with the hour taken from getDelay() and the minute
                // from getOffset(). The end adds getBreak() hours. Values 7, 30 and 12 give 07:30
                // to 19:30, and a sum past midnight rolls into the next day.
                cal.set(java.util.Calendar.HOUR_OF_DAY, cat.getDelay());
                cal.set(java.util.Calendar.MINUTE, cat.getOffset());

                Event event = new Event()
                        .setSummary(cat.getName());

                // A DateTime built from a Date is a timed value, unlike the date-only form in
                // insertNoteEvents, so these events have clock times.
                DateTime startDateTime = new DateTime(cal.getTime());
                EventDateTime start = new EventDateTime()
                        .setDateTime(startDateTime)
                        .setTimeZone(timeZoneId);
                event.setStart(start);

                cal.add(java.util.Calendar.HOUR_OF_DAY, cat.getBreak());
                DateTime endDateTime = new DateTime(cal.getTime());
                EventDateTime end = new EventDateTime()
                        .setDateTime(endDateTime)
                        .setTimeZone(timeZoneId);
                event.setEnd(end);

                service.events().insert(calendar.getId(), event).queue(batch, new JsonBatchCallback<Event>() {
                    public void onEventInserted(Event event, HttpHeaders responseHeaders) {
                        AppLog.logDebug("Sucesso - Event insert: " + currentShiftNumber);
                    }

                    @Override
                    public void onFailure(GoogleJsonError e, HttpHeaders responseHeaders) {
                        AppLog.logError("Falha - Event insert: " + currentShiftNumber);
                        AppLog.logError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Event event, HttpHeaders responseHeaders) {
                        onEventInserted(event, responseHeaders);
                    }
                });

                // Follows the same 50-request rule and 10-second pause as the notes path.
                if (currentOperationNumber == 0) { // limite de 50 eventos por batch
                    batch.execute();
                    AppLog.logDebug("Executa o batch: " + shiftCount);

                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e1) { /* ignora */ }
                }
            }
        }

        if (shiftCount % 50 != 0) {
            if (batch != null) {
                batch.execute();
            }
            AppLog.logDebug("Executa o batch apos o FOR-- quantidade termina diferente de 50: " + shiftCount);
        }
    }

    /**
     * Fills each group's calendar, created by syncAllCalendars, with that group's entries. Batches
     * are counted per group, so one batch never mixes calendars. shiftCount counts all groups
     * together and drives the long pause.
     */
    private void insertShiftEventsForList(List<Integer> shiftIds) throws IOException {
        int shiftCount = 0;
        for (final Integer shiftId : shiftIds) {
            CalendarEntry entry = cache.find(String.valueOf(shiftId));
            // A group whose calendar insert failed has no calendar to fill.
            if (entry == null)
                continue;
            // Resets for each group, so every group starts a new batch at its first entry.
            int tempShiftCount = 0;
            final Map<String, List<ScaleEntry>> dias = noteDao.getEscalasByDayForPlantao(shiftId);
            BatchRequest batch = null;

            for (String dia : dias.keySet()) {
                List<ScaleEntry> listaCat = dias.get(dia);

                if (listaCat == null)
                    continue;

                for (ScaleEntry cat : listaCat) {
                    final int currentShiftNumber = ++tempShiftCount;
                    // Runs across groups, and every 500th entry overall triggers a 100-second
                    // sleep below.
                    shiftCount++;
                    int currentOperationNumber = tempShiftCount % 50;

                    if (currentOperationNumber == 1) {
                        AppLog.logDebug("Cria novo batch: " + tempShiftCount);
                        batch = service.batch();
                    }

                    DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                    Date date;
                    try {
                        date = sdf.parse(dia);
                    } catch (ParseException e) {
                        Log.e("NGVL", "Erro parse data");
                        e.printStackTrace();
                        // A bad day key ends the whole method: the remaining groups get no events,
                        // and the current unsent batch is dropped.
                        return;
                    }

                    if (date == null) {
                        return;
                    }

                    java.util.Calendar cal = java.util.Calendar.getInstance();
                    cal.setTime(date);
                    cal.set(java.util.Calendar.HOUR_OF_DAY, cat.getDelay());
                    cal.set(java.util.Calendar.MINUTE, cat.getOffset());

                    Event event = new Event()
                            .setSummary(cat.getName());

                    DateTime startDateTime = new DateTime(cal.getTime());
                    EventDateTime start = new EventDateTime()
                            .setDateTime(startDateTime)
                            .setTimeZone(timeZoneId);
                    event.setStart(start);

                    cal.add(java.util.Calendar.HOUR_OF_DAY, cat.getBreak());
                    DateTime endDateTime = new DateTime(cal.getTime());
                    EventDateTime end = new EventDateTime()
                            .setDateTime(endDateTime)
                            .setTimeZone(timeZoneId);
                    event.setEnd(end);

                    if (batch == null) {
                        return;
                    }

                    // Uses the calendar id cached for this group rather than the calendar field,
                    // because syncAllCalendars creates its calendars by batch and never sets that
                    // field.
                    service.events().insert(entry.getCalendarId(), event).queue(batch, new JsonBatchCallback<Event>() {
                        public void onEventInserted(Event event, HttpHeaders responseHeaders) {
                            AppLog.logDebug("Sucesso - Event insert: " + currentShiftNumber);
                        }

                        @Override
                        public void onFailure(GoogleJsonError e, HttpHeaders responseHeaders) {
                            AppLog.logError("Falha - Event insert: " + currentShiftNumber);
                            AppLog.logError(e.getMessage());
                        }

                        @Override
                        public void onSuccess(Event event, HttpHeaders responseHeaders) {
                            onEventInserted(event, responseHeaders);
                        }
                    });

                    // Unlike the single-shift path, a full batch is sent with no pause; pacing
                    // here comes only from the 500-entry sleep.
                    if (currentOperationNumber == 0) { // limite de 50 eventos por batch
                        batch.execute();
                        AppLog.logDebug("Executa o batch: " + tempShiftCount);
                    }
                    // For example, with groups of 300 and 400 entries, the sleep happens after the
                    // 200th entry of the second group, when shiftCount reaches 500.
                    if(shiftCount % 500 == 0) {
                        try {
                            Thread.sleep(100000);
                        } catch (InterruptedException e1) { /* ignora */ }
                    }
                }
            }

            // Sends the group's remainder before moving to the next group; 130 entries leave 30 to
            // send here.
            if (tempShiftCount % 50 != 0) {
                if (batch != null) {
                    batch.execute();
                }
                AppLog.logDebug("Executa o batch apos o FOR-- quantidade termina diferente de 50: " + tempShiftCount);
            }
        }
    }

    /**
     * Deletes the notes calendar, and a 404 counts as success because the calendar is already
     * gone. Only after success is the "notes" key removed, whatever id was passed.
     */
    private boolean deleteCalendar(String calendarId) {
        try {
            service.calendars().delete(calendarId).execute();
        } catch (GoogleJsonResponseException e) {
            // 404: o calendário já não existe, segue adiante
            if (e.getStatusCode() != 404)
                return false;
        } catch (Exception e) {
            return false;
        }

        cache.remove("notes");
        return true;
    }

    /**
     * Deletes every listed calendar in order and returns false at the first error other than 404,
     * leaving the cache as it was. Once all deletions succeed, only the shift entries are dropped
     * from the cache.
     */
    private boolean deleteCalendarList(List calendarList) {
        for (Object calendarEntry : calendarList) {
            try {
                service.calendars().delete(((CalendarEntry)calendarEntry).getCalendarId()).execute();
            } catch (GoogleJsonResponseException e) {
                // 404: o calendário já não existe, segue adiante
                AppLog.logError("Houve um erro no delete calendar - remocao de todos - o id " + ((CalendarEntry)calendarEntry).getCalendarId() + " deu problema");
                if (e.getStatusCode() != 404) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        cache.resetKeepNotes(); // limpa calendários das escalas, mas não limpa o das Notas.
        return true;
    }

    /**
     * Applies the same deletion rule to one shift calendar, then drops the cache entry keyed by
     * shiftId as text.
     */
    private boolean deleteShiftCalendar(String calendarId, Integer shiftId) {
        try {
            service.calendars().delete(calendarId).execute();
        } catch (GoogleJsonResponseException e) {
            // 404: o calendário já não existe, segue adiante
            AppLog.logError("Houve um erro no delete calendar - remocao de uma escala apenas");
            if (e.getStatusCode() != 404) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        cache.remove(String.valueOf(shiftId));
        return true;
    }

    /**
     * Deletes the calendar cached under this key and saves the cache only when deletion succeeded.
     * No new calendar is created here, and nothing happens when the key has no entry.
     */
    public void refreshCalendar(final Integer shiftId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CalendarEntry entry = cache.find(String.valueOf(shiftId));
                if (entry != null && deleteShiftCalendar(entry.getCalendarId(), shiftId))
                    PlantaoFacilApplication.getInstance().saveGoogleAgConfig();
            }
        });
    }

    /**
     * Runs three steps in order: delete, create calendars, add events. Any failure fails the task
     * and returns before the next step.
     */
    public Task syncAllCalendars() {
        // The returned Task completes with null on success, or with the exception of the step that
        // failed.
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<Integer> shiftIds = new ArrayList<>(); // lista dos Ids que serao criados

                // 1) Deleta todos os calendarios
                List calendarList = cache.getAll();
                // getAll leaves out the notes calendar, so this step removes only shift calendars,
                // and an empty cache skips it.
                if (calendarList != null && !calendarList.isEmpty()) {
                    if (!deleteCalendarList(calendarList)) {
                        taskCompletionSource.setException(new IOException("calendar delete failed"));
                        return; // Nao executa o proximo passo
                    }
                }

                // 2) cria todos os calendarios dando um insert em batch na API
                BatchRequest batchGoogle = service.batch();

                try {
                    List<ScaleSelection> list = shiftDao.getAllEscalas();

                    // With no shifts, the task succeeds right after step 1 and leaves no shift
                    // calendars at all.
                    if (list == null || list.size() == 0) {
                        AppLog.logError("Plantao List is null or empty - exiting Task Insert");
                        taskCompletionSource.setResult(null);
                        return;
                    }

                    for (final ScaleSelection selection : list) {
                        // One calendar is made per group. For groups 4, 4 and 7, two calendars are
                        // queued, and group 4 takes the name of the first selection seen with it.
                        if (shiftIds.contains(selection.scale.getGroup())) // Evita de executar em repeticoes
                            continue;

                        shiftIds.add(selection.scale.getGroup());
                        Calendar c = new Calendar();
                        c.setSummary(selection.scale.getName());
                        // setFields limits the response to id and summary, the two values
                        // CalendarEntry keeps.
                        service.calendars().insert(c).setFields("id,summary").queue(batchGoogle, new JsonBatchCallback<Calendar>() {
                            public void onCalendarInserted(Calendar calendar, HttpHeaders responseHeaders) {
                                // Runs during batchGoogle.execute() on this same thread, so the
                                // cache is filled before it is saved just below.
                                cache.put(calendar, String.valueOf(selection.scale.getGroup()));
                            }

                            // No entry is cached for the group, and the task can still succeed if
                            // the later steps do.
                            @Override
                            public void onFailure(GoogleJsonError e, HttpHeaders responseHeaders) {
                                // falha ignorada
                            }

                            @Override
                            public void onSuccess(Calendar calendar, HttpHeaders responseHeaders) {
                                onCalendarInserted(calendar, responseHeaders);
                            }
                        });
                    }

                    // All calendar inserts go out in one batch request. An IOException here fails
                    // the task before any events are added.
                    batchGoogle.execute();
                    PlantaoFacilApplication.getInstance().saveGoogleAgConfig();

                } catch (IOException e) {
                    taskCompletionSource.setException(e);
                    return; // Nao executa o proximo passo
                }

                try {
                    Thread.sleep(10000); // espera 10 seg
                } catch (InterruptedException e) { /* ignora */ }

                // 3) Adiciona os eventos
                try {
                    insertShiftEventsForList(shiftIds);
                } catch (IOException e) {
                    taskCompletionSource.setException(e);
                    return; // Nao executa o proximo passo
                }

                AppLog.logError("FINALIZANDO ALL Calendarssss");
                taskCompletionSource.setResult(null);

            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Rebuilds one shift calendar. It loads the entries for shiftId, uses the first entry's group
     * as the cache key and its name as the calendar title, then replaces and refills that
     * calendar.
     */
    public void insertShiftCalendar(final Integer shiftId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<ScaleSelection> shiftList = shiftDao.getEscalasByPlantao(shiftId);

                if (shiftList == null || shiftList.size() == 0) {
                    AppLog.logError("Plantao is null or empty - exiting Task Insert");
                    return;
                }

                CalendarEntry entry = cache.find(String.valueOf(shiftList.get(0).scale.getGroup()));

                // An existing calendar must be deleted first. If that fails with anything but 404,
                // the task stops and the old calendar stays.
                if (entry != null) {
                    if (!deleteShiftCalendar(entry.getCalendarId(), shiftList.get(0).scale.getGroup()))
                        return; // Nao executa o proximo passo
                }

                Calendar c = new Calendar();
                c.setSummary(shiftList.get(0).scale.getName());
                try {
                    // Created synchronously and stored in the calendar field, which
                    // insertShiftEvents reads next. If creation fails, the old entry is already
                    // gone from the cache, so the group is left without a calendar.
                    calendar = service.calendars().insert(c).setFields("id,summary").execute();
                } catch (IOException e) {
                    return; // Nao executa o proximo passo
                }

                // The cache is saved before events are added, so the new calendar stays recorded
                // even if event insertion fails.
                cache.put(calendar, String.valueOf(shiftList.get(0).scale.getGroup()));
                PlantaoFacilApplication.getInstance().saveGoogleAgConfig();

                try {
                    // An IOException here is swallowed, and events already sent stay in the
                    // calendar.
                    insertShiftEvents(shiftId);
                } catch (IOException e) {
                    // Nao executa o proximo passo
                }
            }
        });
    }

    /**
     * Replaces the notes calendar with a new one titled calendarTitle and fills it with one
     * all-day event for each day that has notes.
     */
    public void insertNotesCalendar(final String calendarTitle) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AppLog.logError("Executando thread Notes");
                CalendarEntry entry = cache.find("notes");

                /**
                 * Caso já exista o calendário de anotações, ele é removido antes
                 * de criar um novo com o título passado como parâmetro,
                 * garantindo que não teremos 2 calendários de Notes.
                 */
                Calendar c = new Calendar();
                c.setSummary(calendarTitle);

                if (entry != null) {
                    if (!deleteCalendar(entry.getCalendarId()))
                        return;
                }

                try {
                    calendar = service.calendars().insert(c).setFields("id,summary").execute();
                    // The new id is cached and saved before events are inserted. insertNoteEvents
                    // reads the calendar field set on the previous line.
                    cache.put(calendar, "notes");
                    PlantaoFacilApplication.getInstance().saveGoogleAgConfig();
                    insertNoteEvents();
                } catch (IOException e) {
                    // An IOException from creating the calendar or inserting events ends the task
                    // without any log.
                    return;
                }

                AppLog.logError("FINALIZANDO Batch Anootationnnnnnnsss");
            }
        });
    }
}
