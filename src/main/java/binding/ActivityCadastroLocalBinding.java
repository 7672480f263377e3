package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.kms.plantaofacil.activity.CadastroLocalActivity;

/**
 * Binding for activity_cadastro_local. Its one variable is the activity; saving goes through the
 * activity's menu, so the layout binds nothing to it.
 */
public class ActivityCadastroLocalBinding extends ViewDataBinding {

    private CadastroLocalActivity activity;

    public ActivityCadastroLocalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    public void setActivity(CadastroLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void executeBindings() {
    }
}
