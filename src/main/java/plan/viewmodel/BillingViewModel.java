package plan.viewmodel;

import alarm.model.ScaleEntry;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.F_2;
import androidx.lifecycle.LiveData;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.PlantaoRepository;

import com.google.android.gms.tasks.Task;

/**
 * Requires PlantaoFacilApplication. getLiveData returns a LiveData fetched once at construction;
 * the other getters query the repository per call.
 */
public class BillingViewModel extends AndroidViewModel {
    private final F_2 savedState;
    private final LiveData liveData;
    private final PlantaoRepository repository;

    public BillingViewModel(@NonNull Application application, @NonNull F_2 handle) {
        super(application);
        this.savedState = handle;
        this.repository = ((PlantaoFacilApplication) application).getRepository();
        this.liveData = this.repository.getEscalaLive();
    }

    public void setRange(Integer id, Integer days) {
        this.repository.updatePlantaoIdsAsync(id, days);
    }

    public LiveData getById(Integer id) {
        return this.repository.getPlantaoById(id);
    }

    public LiveData getLiveData() {
        return this.liveData;
    }

    public LiveData getAll() {
        return this.repository.getCurrentLive();
    }

    public LiveData getBy(Integer date) {
        return this.repository.getEscalaById(date);
    }

    /**
     * Returns the repository's Task so callers can wait on the update's result.
     */
    public Task submit(ScaleEntry entry) {
        return this.repository.updatePlantaoEscala(entry);
    }
}
