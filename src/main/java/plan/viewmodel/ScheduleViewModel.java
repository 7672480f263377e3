/*
 * Schedule editing view model that forwards inserts, updates, activation changes and replacements
 * of a Schedule to PlantaoRepository. It serves the plantao list as one LiveData fetched at
 * construction.
 */
package plan.viewmodel;

import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;
import alarm.model.Schedule;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.PlantaoRepository;

import java.util.List;

public class ScheduleViewModel extends AndroidViewModel {
    private final SavedStateHandle savedState;
    private final LiveData<List<ScaleSelection>> liveData;
    private final PlantaoRepository repository;

    public ScheduleViewModel(@NonNull Application application, @NonNull SavedStateHandle handle) {
        super(application);
        this.savedState = handle;
        this.repository = ((PlantaoFacilApplication) application).getRepository();
        this.liveData = this.repository.getPlantaoListLive();
    }

    /**
     * insert and update reach different repository methods, savePlantaoAsync and savePlantaoFull,
     * so they are not interchangeable.
     */
    public void insert(Schedule entry) {
        this.repository.savePlantaoAsync(entry);
    }

    public void update(Schedule entry) {
        this.repository.savePlantaoFull(entry);
    }

    public LiveData<List<Long>> getAlarmIdsOfPlantao(Integer plantaoId) {
        return this.repository.getAlarmIdsOfPlantao(plantaoId);
    }

    public LiveData<List<ScaleSelection>> getLiveData() {
        return this.liveData;
    }

    public LiveData<List<ScaleSelection>> getPlantaoEscalas(Integer plantaoId) {
        return this.repository.getPlantaoEscalas(plantaoId);
    }

    /**
     * Runs the same repository update as BillingViewModel.submit but drops its Task, so callers
     * cannot tell when it finishes.
     */
    public void sync(ScaleEntry entry) {
        this.repository.updatePlantaoEscala(entry);
    }

    /**
     * The active flag is passed alongside the entry rather than read from it.
     */
    public void setActive(Schedule entry, boolean isActive) {
        this.repository.updatePlantaoAsync(entry, isActive);
    }

    public void replace(Schedule entry) {
        this.repository.replacePlantaoAsync(entry);
    }
}
