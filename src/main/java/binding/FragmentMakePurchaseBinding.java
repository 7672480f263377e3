package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import br.kms.plantaofacil.PurchaseViewModel;
import plan.ui.PurchaseDialogFragment;

/**
 * Binding for fragment_make_purchase: the toolbar and the list of plans. The fragment fills the
 * list itself, so its two variables bind no view.
 */
public class FragmentMakePurchaseBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;
    private PurchaseDialogFragment fragment;
    private PurchaseViewModel viewModel;

    public FragmentMakePurchaseBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.recyclerView = root.findViewById(br.kms.plantaofacil.R.id.recyclerView);
    }

    public void setFragment(PurchaseDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void setViewModel(PurchaseViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
    }
}
