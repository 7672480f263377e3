/*
 * Gives profile screens two objects taken from the application: PlantaoRepository for alarm
 * queries, and the BillingManager at services.repository for session state.
 */
package plan.viewmodel;

import alarm.model.ScheduledAlarm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;

import br.kms.plantaofacil.BillingManager;
import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.PlantaoRepository;

import java.util.Date;
import java.util.List;

public class ProfileViewModel extends AndroidViewModel {
    private final PlantaoRepository repository;
    private final BillingManager userSession;

    public ProfileViewModel(@NonNull Application application, @NonNull SavedStateHandle handle) {
        super(application);
        PlantaoFacilApplication app = (PlantaoFacilApplication) application;
        this.userSession = app.services.repository;
        this.repository = app.getRepository();
    }

    public LiveData<List<ScheduledAlarm>> getBetween(Date start, Date end) {
        return this.repository.getEscalasBetween(start, end);
    }

    /**
     * Asks the repository for every alarm id on each call.
     */
    public LiveData<List<Long>> getAll() {
        return this.repository.getAllAlarmIds();
    }

    /**
     * Despite the name, returns the BillingManager's LifecycleObserver, not a user object.
     */
    public LifecycleObserver getUser() {
        return this.userSession.getLifecycleObserver();
    }

    /**
     * getToken and saveToken read and write the BillingManager's last-backup value.
     */
    public String getToken() {
        return this.userSession.getLastBackup();
    }

    public LiveData getStatus() {
        return this.userSession.getResults();
    }

    /**
     * Reports BillingManager's gold-subscriber flag; it is not a login check.
     */
    public boolean isLoggedIn() {
        return this.userSession.isGoldSubscriber();
    }

    public void saveToken(String state) {
        this.userSession.setLastBackup(state);
    }
}
