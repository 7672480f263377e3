package androidx.databinding;

import android.view.View;

/**
 * Stand-in for the androidx.databinding runtime's ViewDataBinding (the runtime is not served):
 * holds the root view; executePendingBindings runs the subclass's executeBindings at once.
 */
public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public void executePendingBindings() {
        executeBindings();
    }

    protected abstract void executeBindings();
}
