package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the androidx.databinding runtime's DataBindingUtil (the runtime is not served):
 * inflates the layout and gets its binding from the app's own mapper,
 * br.kms.plantaofacil.DataBinderMapperImpl.
 */
public class DataBindingUtil {

    private static final DataBinderMapper mapper = new br.kms.plantaofacil.DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Binds only the last child; the library binds every added child, through the View[]
        // overload, when a layout adds several.
        View root = content.getChildAt(content.getChildCount() - 1);
        return (T) mapper.getDataBinder(null, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        View root = attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view;
        return (T) mapper.getDataBinder(null, root, layoutId);
    }
}
