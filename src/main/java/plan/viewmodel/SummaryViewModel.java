package plan.viewmodel;

import alarm.model.DayDate;
import alarm.model.Reminder;
import alarm.model.ScaleEntry;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.F_2;
import androidx.lifecycle.LiveData;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.PlantaoRepository;

import java.util.Date;

/**
 * Requires the application to be PlantaoFacilApplication. Every method passes straight through to
 * its repository.
 */
public class SummaryViewModel extends AndroidViewModel {
    private final F_2 savedState;
    private final LiveData stateLiveData;
    private final PlantaoRepository repository;

    public SummaryViewModel(@NonNull Application application, @NonNull F_2 handle) {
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
    public LiveData getPeriodData(Integer period, Date month) {
        return this.repository.getEscalasFor(period, month);
    }

    public LiveData getStateLiveData() {
        return this.stateLiveData;
    }

    public LiveData findByCode(String code) {
        return this.repository.getPlantaoByName(code);
    }

    public LiveData findByName(String name) {
        return this.repository.getPlantaoByCode(name);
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
