/*
 * Handles a tap in the shift-picking dialog: it saves the tapped shift onto every selected day,
 * refreshes the widget and adds the shift group's calendar event. It then closes the dialog and
 * the action mode. Long presses are not consumed.
 */
package app.fragment;

import app.calendar.TimeSlotAdapter;

import alarm.model.ScaleEntry;

import android.app.AlertDialog;
import android.view.View;

import androidx.appcompat.view.ActionMode;

import br.kms.plantaofacil.activity.MainActivity;

class DialogItemListener implements TimeSlotAdapter.OnSlotClickListener {
    final ActionModeCallback callback;
    final TimeSlotAdapter slotAdapter;
    final AlertDialog dialog;
    final ActionMode mode;

    DialogItemListener(ActionModeCallback actionModeCallback, TimeSlotAdapter timeSlotAdapter, AlertDialog alertDialog, ActionMode actionMode) {
        this.callback = actionModeCallback;
        this.slotAdapter = timeSlotAdapter;
        this.dialog = alertDialog;
        this.mode = actionMode;
    }

    @Override
    public void onItemClick(View view, int position) {
        ScaleEntry item = slotAdapter.getEntry(position).scale;
        // The selection is read here, before mode.finish, because onDestroyActionMode disables
        // every selected cell.
        callback.fragment.viewModel.save(item, callback.fragment.collectSelectedCells());
        callback.fragment.sendWidgetUpdate();
        if (callback.fragment.getActivity() != null) {
            ((MainActivity) callback.fragment.getActivity()).insertCalendarEvent(item.getGroup());
        }
        dialog.dismiss();
        mode.finish();
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }
}
