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

/**
 * Requires the application to be PlantaoFacilApplication. Every method passes straight through to
 * its repository.
 */
public class SummaryViewModel extends AndroidViewModel {
    private final SavedStateHandle savedState;
    private final LiveData<List<ScaleSelection>> stateLiveData;
    private final PlantaoRepository repository;

    public SummaryViewModel(@NonNull Application application, @NonNull SavedStateHandle handle) {
        super(application);
        this.savedState = handle;
        this.repository = ((PlantaoFacilApplication) application).getRepository();
        // Fetched once here, so every caller of getStateLiveData shares this one LiveData
        // instance.
        this.stateLiveData = this.repository.getPlantaoListLive();
    }

    /**
     * The write methods return nothing, so callers get no completion signal.
     */
    public void addItem(ScaleEntry escala, DayDate rowdata) {
        this.repository.insertEscalaAsync(escala, rowdata);
    }

    public void removeItem(Reminder rowdata) {
        this.repository.insertReminderAsync(rowdata);
    }

    /**
     * Unlike getStateLiveData, this asks the repository anew on every call.
     */
    public LiveData<Long> getPeriodData(Integer period, Date month) {
        return this.repository.getEscalasFor(period, month);
    }

    public LiveData<List<ScaleSelection>> getStateLiveData() {
        return this.stateLiveData;
    }

    public LiveData<List<ScaleEntry>> findByCode(String code) {
        return this.repository.getPlantaoByName(code);
    }

    public LiveData<List<Reminder>> findByName(String name) {
        return this.repository.getReminderLiveByTitle(name);
    }

    public void saveName(String name, DayDate rowdata) {
        this.repository.saveReminder(name, rowdata);
    }

    public void saveRecord(ScaleEntry escala, DayDate rowdata) {
        this.repository.updateEscalaIdAsync(escala, rowdata);
    }

    public void removeEntry(Reminder reminder) {
        this.repository.deleteReminderAsync(reminder);
    }
}
