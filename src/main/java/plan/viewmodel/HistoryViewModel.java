/*
 * Exposes PlantaoRepository escala entries grouped by a String key as a single LiveData created at
 * construction. It also offers a date-range query and a bulk update of the pago flag.
 */
package plan.viewmodel;

import alarm.model.AlarmSettings;
import alarm.model.ScaleEntry;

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

public class HistoryViewModel extends AndroidViewModel {
    private final SavedStateHandle savedState;
    private final LiveData<Map<String, List<ScaleEntry>>> liveData;
    private final PlantaoRepository repository;

    public HistoryViewModel(@NonNull Application application, @NonNull SavedStateHandle handle) {
        super(application);
        this.savedState = handle;
        this.repository = ((PlantaoFacilApplication) application).getRepository();
        this.liveData = this.repository.getEscalaDaysLive();
    }

    /**
     * The repository call used here is the async variant and nothing is returned, so callers get
     * no completion signal.
     */
    public void setPagoInRange(Date start, Date end, Boolean pago, List escalaIds) {
        this.repository.setPagoInRangeAsync(start, end, pago, escalaIds);
    }

    public LiveData<Map<String, List<ScaleEntry>>> getLiveData() {
        return this.liveData;
    }

    /**
     * Asks the repository again on each call for the given start and end dates.
     */
    public LiveData<List<AlarmSettings>> getRange(Date start, Date end) {
        return this.repository.getPlantaoEscalaBetween(start, end);
    }
}
