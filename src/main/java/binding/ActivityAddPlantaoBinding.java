package binding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.kms.plantaofacil.R;
import br.kms.plantaofacil.activity.AddPlantaoActivity;

/**
 * Binding for activity_add_plantao. Its one variable is the activity; the save button calls the
 * activity's saveAndClose.
 */
public class ActivityAddPlantaoBinding extends ViewDataBinding {

    private final Button saveButton;
    private AddPlantaoActivity activity;

    public ActivityAddPlantaoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.saveButton = root.findViewById(R.id.save_button);
        // The listener reads the variable when clicked, so a click before setActivity does nothing.
        this.saveButton.setOnClickListener(v -> {
            if (activity != null) {
                activity.saveAndClose();
            }
        });
    }

    public void setActivity(AddPlantaoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void executeBindings() {
    }
}
