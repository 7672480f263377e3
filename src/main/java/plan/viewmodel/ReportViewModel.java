/*
 * Report-side view model over PlantaoRepository. Two LiveData streams, the plantao list and the
 * escala entries by day, are fetched once in the constructor and shared by every caller. Writes go
 * to async repository methods, and the remaining queries ask the repository anew on each call.
 */
package plan.viewmodel;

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
import java.util.Map;

public class ReportViewModel extends AndroidViewModel {
    private final SavedStateHandle savedState;
    private final LiveData<List<ScaleSelection>> escalaList;
    private final LiveData<Map<String, List<ScaleEntry>>> escalaDays;
    private final PlantaoRepository repository;

    public ReportViewModel(@NonNull Application application, @NonNull SavedStateHandle handle) {
        super(application);
        this.savedState = handle;
        this.repository = ((PlantaoFacilApplication) application).getRepository();
        this.escalaList = this.repository.getPlantaoListLive();
        this.escalaDays = this.repository.getEscalaDaysLive();
    }

    /**
     * The escala and its row data go to the repository together in one async insert.
     */
    public void save(ScaleEntry escala, List rowdata) {
        this.repository.insertEscalasAsync(escala, rowdata);
    }

    /**
     * days holds the ids for the repository's delete-by-ids call.
     */
    public void delete(List days) {
        this.repository.deleteEscalasByIdsAsync(days);
    }

    public void deleteEscala(Integer escalaId, Integer plantaoId) {
        this.repository.deleteEscalaAsync(escalaId, plantaoId);
    }

    /**
     * days is passed through unchanged as the day list for the query.
     */
    public LiveData<List<Long>> getAlarmIdsOnDays(List days) {
        return this.repository.getAlarmIdsOnDays(days);
    }

    public LiveData<List<Long>> getAlarmIdsOfEscala(Integer escalaId) {
        return this.repository.getAlarmIdsOfEscala(escalaId);
    }

    public LiveData<List<ScaleSelection>> getEscalaList() {
        return this.escalaList;
    }

    public LiveData<Map<String, List<ScaleEntry>>> getEscalaDays() {
        return this.escalaDays;
    }

    public LiveData<Integer> getNewPlantaoId() {
        return this.repository.getCurrentLive();
    }

    /**
     * Start and end are passed unchanged, so whether the range is inclusive is decided by the
     * repository.
     */
    public LiveData<List<ScaleSelection>> getBetween(Date start, Date end) {
        return this.repository.getPlantaoBetween(start, end);
    }

    public LiveData<Map<String, List<String>>> getNoteDays() {
        return this.repository.getNoteDaysLive();
    }

    /**
     * The existence check returns a LiveData, so the answer arrives later through an observer
     * rather than as a return value.
     */
    public LiveData<Boolean> plantaoExists(Integer plantaoId) {
        return this.repository.plantaoExists(plantaoId);
    }
}
