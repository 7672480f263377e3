package plan.viewmodel;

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
 * Requires PlantaoFacilApplication. getLiveData is fetched once at construction and shared.
 */
public class HistoryViewModel extends AndroidViewModel {
    private final F_2 savedState;
    private final LiveData liveData;
    private final PlantaoRepository repository;

    public HistoryViewModel(@NonNull Application application, @NonNull F_2 handle) {
        super(application);
        this.savedState = handle;
        this.repository = ((PlantaoFacilApplication) application).getRepository();
        this.liveData = this.repository.getEscalaDaysLive();
    }

    /**
     * All four arguments pass unchanged to deleteEscalasAsync, and nothing is returned to the
     * caller.
     */
    public void saveSummary(Date start, Date end, Boolean all, List items) {
        this.repository.deleteEscalasAsync(start, end, all, items);
    }

    public LiveData getLiveData() {
        return this.liveData;
    }

    /**
     * Queried anew on each call, unlike getLiveData.
     */
    public LiveData getRange(Date start, Date end) {
        return this.repository.getPlantaoEscalaBetween(start, end);
    }
}
