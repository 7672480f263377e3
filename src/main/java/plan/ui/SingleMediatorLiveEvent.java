package plan.ui;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each call to setValue lets at most one delivery through. An observer added afterwards does not
 * receive a value that was already delivered.
 */
public class SingleMediatorLiveEvent extends MediatorLiveData {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    // Delivers a value only once after each update.
    private void notifyIfPending(Observer observer, Object next) {
        if (this.pending.compareAndSet(true, false)) {
            observer.onChanged(next);
        }

    }

    @Override
    public void observe(LifecycleOwner owner, Observer observer) {
        if (this.hasActiveObservers()) {
            Log.w("SingleMediatorLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        super.observe(owner, (next) -> this.notifyIfPending(observer, next));
    }

    @Override
    public void setValue(Object value) {
        // The flag goes up before the superclass call, so a delivery made during that call passes
        // the check.
        this.pending.set(true);
        super.setValue(value);
    }
}
