/*
 * Abstract here; the library's version returns an empty list by default.
 */
package androidx.databinding;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the androidx.databinding runtime's DataBinderMapper (the runtime is not served).
 */
public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
                                                  int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
                                                  int layoutId);

    public abstract List<DataBinderMapper> collectDependencies();
}
