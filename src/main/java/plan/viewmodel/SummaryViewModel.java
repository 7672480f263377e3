/*
 * Day summary view model over PlantaoRepository. It adds and removes an escala on a given DayDate,
 * saves, updates and deletes reminders, and looks up escalas, reminders and alarm ids by date.
 */
package plan.viewmodel;

import alarm.model.DayDate;
import alarm.model.Reminder;
import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.PlantaoRepository;

import java.util.Date;
import java.util.List;

public class SummaryViewModel extends AndroidViewModel {
    private final SavedStateHandle savedState;
    private final LiveData<List<ScaleSelection>> escalaList;
    private final PlantaoRepository repository;

    public SummaryViewModel(@NonNull Application application, @NonNull SavedStateHandle handle) {
        super(application);
        this.savedState = handle;
        this.repository = ((PlantaoFacilApplication) application).getRepository();
        // Fetched once here, so every caller of getEscalaList shares this one LiveData
        // instance.
        this.escalaList = this.repository.getPlantaoListLive();
    }

    /**
     * addEscala and removeEscala send the same escala and day pair to insertEscalaAsync and
     * removeEscalaAsync.
     */
    public void addEscala(ScaleEntry escala, DayDate day) {
        this.repository.insertEscalaAsync(escala, day);
    }

    public void deleteReminder(Reminder reminder) {
        this.repository.deleteReminderAsync(reminder);
    }

    /**
     * Unlike getEscalaList, this asks the repository anew on every call.
     */
    public LiveData<Long> getAlarmId(Integer escalaId, Date date) {
        return this.repository.getAlarmId(escalaId, date);
    }

    public LiveData<List<ScaleSelection>> getEscalaList() {
        return this.escalaList;
    }

    /**
     * Takes the date as a string and passes it unchanged, so its format must match what the
     * repository expects.
     */
    public LiveData<List<ScaleEntry>> findEscalasByDate(String dateStr) {
        return this.repository.findEscalasByDate(dateStr);
    }

    public LiveData<List<Reminder>> findRemindersByDate(String dateStr) {
        return this.repository.findRemindersByDate(dateStr);
    }

    /**
     * Only the text and the day are passed, so building the Reminder is left to the repository.
     */
    public void saveReminder(String text, DayDate day) {
        this.repository.saveReminder(text, day);
    }

    public void removeEscala(ScaleEntry escala, DayDate day) {
        this.repository.removeEscalaAsync(escala, day);
    }

    /**
     * Update and delete take an existing Reminder, whereas saveReminder takes raw text.
     */
    public void updateReminder(Reminder reminder) {
        this.repository.updateReminderAsync(reminder);
    }
}
