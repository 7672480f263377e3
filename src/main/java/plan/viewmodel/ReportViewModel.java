package plan.viewmodel;

import alarm.model.ScaleEntry;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.F_2;
import androidx.lifecycle.LiveData;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.PlantaoRepository;

import java.util.Date;
import java.util.List;

/**
 * Requires PlantaoFacilApplication. Both LiveData fields are fetched once at construction and
 * shared; the other getters query the repository per call.
 */
public class ReportViewModel extends AndroidViewModel {
    private final F_2 savedState;
    private final LiveData firstLiveData;
    private final LiveData secondLiveData;
    private final PlantaoRepository repository;

    public ReportViewModel(@NonNull Application application, @NonNull F_2 handle) {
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
    public LiveData filter(List i) {
        return this.repository.getEscalasByIds(i);
    }

    public LiveData getById(Integer id) {
        return this.repository.getPlantaoById(id);
    }

    public LiveData getFirstLiveData() {
        return this.firstLiveData;
    }

    public LiveData getSecondLiveData() {
        return this.secondLiveData;
    }

    public LiveData getTotal() {
        return this.repository.getCurrentLive();
    }

    public LiveData getBetween(Date start, Date end) {
        return this.repository.getPlantaoBetween(start, end);
    }

    public LiveData getLast() {
        return this.repository.getReminderLive();
    }

    public LiveData getByCode(Integer code) {
        return this.repository.getEscalaById(code);
    }
}
