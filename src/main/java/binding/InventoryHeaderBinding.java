package binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.kms.plantaofacil.R;
import plan.ui.PurchaseDialogFragment;

/**
 * Binding for inventory_header, the intro row of the purchase list. The adapter sets the text.
 */
public class InventoryHeaderBinding extends ViewDataBinding {

    public final TextView infoText;
    private PurchaseDialogFragment fragment;

    public InventoryHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.infoText = root.findViewById(R.id.infoText);
    }

    public void setFragment(PurchaseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void executeBindings() {
    }
}
