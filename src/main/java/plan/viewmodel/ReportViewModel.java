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

/**
 * Requires PlantaoFacilApplication. Both LiveData fields are fetched once at construction and
 * shared; the other getters query the repository per call.
 */
public class ReportViewModel extends AndroidViewModel {
    private final SavedStateHandle savedState;
    private final LiveData<List<ScaleSelection>> firstLiveData;
    private final LiveData<Map<String, List<ScaleEntry>>> secondLiveData;
    private final PlantaoRepository repository;

    public ReportViewModel(@NonNull Application application, @NonNull SavedStateHandle handle) {
        super(application);
        this.savedState = handle;
        this.repository = ((PlantaoFacilApplication) application).getRepository();
        this.firstLiveData = this.repository.getPlantaoListLive();
        this.secondLiveData = this.repository.getEscalaDaysLive();
    }

    /**
     * save and delete return nothing, so callers get no completion signal.
     */
    public void save(ScaleEntry escala, List rowdata) {
        this.repository.insertEscalasAsync(escala, rowdata);
    }

    public void delete(List i) {
        this.repository.deleteEscalasByIdsAsync(i);
    }

    public void setRange(Integer id, Integer days) {
        this.repository.updatePlantaoIdsAsync(id, days);
    }

    /**
     * i is passed through unchanged as the id list for the query.
     */
    public LiveData<List<Long>> filter(List i) {
        return this.repository.getEscalasByIds(i);
    }

    public LiveData<List<Long>> getById(Integer id) {
        return this.repository.getPlantaoById(id);
    }

    public LiveData<List<ScaleSelection>> getFirstLiveData() {
        return this.firstLiveData;
    }

    public LiveData<Map<String, List<ScaleEntry>>> getSecondLiveData() {
        return this.secondLiveData;
    }

    public LiveData<Integer> getTotal() {
        return this.repository.getCurrentLive();
    }

    public LiveData<List<ScaleSelection>> getBetween(Date start, Date end) {
        return this.repository.getPlantaoBetween(start, end);
    }

    public LiveData<Map<String, List<String>>> getLast() {
        return this.repository.getPlantaoDaysLive();
    }

    public LiveData<Boolean> getByCode(Integer code) {
        return this.repository.getEscalaById(code);
    }
}
