/*
 * View model over PlantaoRepository for escala entries. It takes the repository from the
 * application, holds one escala LiveData fetched at construction, and forwards deletes, lookups
 * and updates to the repository.
 */
package plan.viewmodel;

import alarm.model.ScaleEntry;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.PlantaoRepository;

import com.google.android.gms.tasks.Task;

import java.util.List;

public class BillingViewModel extends AndroidViewModel {
    private final SavedStateHandle savedState;
    private final LiveData<List<ScaleEntry>> liveData;
    private final PlantaoRepository repository;

    /**
     * The application must be a PlantaoFacilApplication, otherwise the cast throws
     * ClassCastException.
     */
    public BillingViewModel(@NonNull Application application, @NonNull SavedStateHandle handle) {
        super(application);
        this.savedState = handle;
        this.repository = ((PlantaoFacilApplication) application).getRepository();
        this.liveData = this.repository.getEscalaLive();
    }

    public void deleteEscala(Integer escalaId, Integer plantaoId) {
        this.repository.deleteEscalaAsync(escalaId, plantaoId);
    }

    /**
     * Asks the repository on every call instead of reusing a stored LiveData.
     */
    public LiveData<List<Long>> getAlarmIdsOfEscala(Integer escalaId) {
        return this.repository.getAlarmIdsOfEscala(escalaId);
    }

    public LiveData<List<ScaleEntry>> getLiveData() {
        return this.liveData;
    }

    public LiveData<Integer> getNewPlantaoId() {
        return this.repository.getCurrentLive();
    }

    public LiveData<Boolean> plantaoExists(Integer plantaoId) {
        return this.repository.plantaoExists(plantaoId);
    }

    /**
     * Returns the repository's Task so the caller can react when the update finishes; deleteEscala
     * gives no such completion result.
     */
    public Task<Boolean> submit(ScaleEntry entry) {
        return this.repository.updatePlantaoEscala(entry);
    }
}
