/*
 * Base for the app's fragments. On resume it asks the host activity, which must be a
 * BaseDriveActivity, to sync its navigation selection. It also offers helpers that refresh every
 * placed calendar widget and show a short toast.
 */
package app.fragment;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.kms.plantaofacil.activity.BaseDriveActivity;

import layout.CalendarWidgetProvider;

public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) ((BaseDriveActivity)getActivity()).syncNavigationSelection();
    }

    /**
     * Broadcasts the update action to the widget provider, carrying the ids of every calendar
     * widget currently placed. It returns at once when the fragment has no activity.
     */
    void sendWidgetUpdate() {
        if (getActivity() == null) return;

        Intent intent = new Intent(getContext(), CalendarWidgetProvider.class);
        intent.setAction("br.kms.plantaofacil.UPDATE_WIDGET");
        int ids[] = AppWidgetManager.getInstance(getActivity().getApplicationContext()).getAppWidgetIds(new ComponentName(getActivity().getApplicationContext(), CalendarWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
        // Unique data URI so the broadcast is not merged with an earlier one
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        getActivity().sendBroadcast(intent);
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
