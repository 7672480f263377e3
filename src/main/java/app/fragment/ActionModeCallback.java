/*
 * Runs the contextual action mode for selecting several calendar days: it inflates the mode's
 * menu, acts on the tapped item and clears the selection when the mode ends. Both actions need
 * MainActivity to report a purchase; otherwise a toast shows and the click is left unhandled. The
 * days acted on come from the fragment's collectSelectedCells, which reads the enabled cells of
 * the page on screen. Assigning a shift opens a dialog whose list a LiveData observer fills and
 * whose taps go to DialogItemListener. Deleting cancels the days' alarms, removes the days and
 * refreshes the widget.
 */
package app.fragment;

import app.calendar.TimeSlotAdapter;

import alarm.model.DayDate;
import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;
import alarm.model.ScheduledAlarm;

import app.core.Prefs;

import br.kms.plantaofacil.R;
import br.kms.plantaofacil.activity.MainActivity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class ActionModeCallback implements ActionMode.Callback {
    /**
     * The host fragment; every action reaches its view model, its selection and its context
     * through this reference.
     */
    final HomeCalendarFragment fragment;
    ActionModeCallback(HomeCalendarFragment homeCalendar) {
        fragment = homeCalendar;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The menu comes from R.menu.light; onActionItemClicked reacts to new_shift and
        // new_delete, and any other id just returns true.
        fragment.getActivity().getMenuInflater().inflate(R.menu.light, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    /**
     * Runs on each emission of the shift list, so an open dialog shows the entries of the latest
     * emission.
     */
    private static void refreshAdapter(TimeSlotAdapter slotAdapter, List<ScaleSelection> scales){
        slotAdapter.setItems(scales);
        slotAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        boolean isPurchased = ((MainActivity) fragment.getActivity()).isPurchased();
        if (!isPurchased) {
            fragment.showToast(fragment.getResources().getString(R.string.only_premium_message));
            // Returning false marks the click unhandled; the mode and its selection stay as they
            // were.
            return false;
        } else {
            ArrayList<DayDate> days = fragment.collectSelectedCells();
            List<String> daysString = new ArrayList<>();
            for (DayDate model : days) {
                daysString.add(fragment.dateFormat.format(model.getDate()));
            }
            // The dialog list starts empty and fills when getEscalaList emits. Picking a shift
            // is handled by DialogItemListener, which also dismisses the dialog and ends the mode.
            if (menuItem.getItemId() == R.id.new_shift) {
                AlertDialog.Builder shiftDialog = new AlertDialog.Builder(fragment.getContext());
                List<ScaleEntry> list = new ArrayList<>();
                TimeSlotAdapter slotAdapter = new TimeSlotAdapter(fragment.getContext(), list, false);
                Observer<List<ScaleSelection>> fill = data -> refreshAdapter(slotAdapter, data);
                // Observed with the view lifecycle owner, so it also stops when the fragment's
                // view is destroyed.
                fragment.viewModel.getEscalaList().observe(fragment.getViewLifecycleOwner(), fill);
                View dialogLayout = fragment.inflater.inflate(R.layout.dialog_layout, null);
                dialogLayout.setBackgroundColor(Prefs.getColor(fragment.getContext(), "background_color", Color.parseColor("#FFFFFF")));
                TextView text = dialogLayout.findViewById(R.id.text);
                TextView line = dialogLayout.findViewById(R.id.line);
                text.setTextColor(Prefs.getColor(fragment.getContext(), "font_color_current", Color.parseColor("#000000")));
                line.setBackgroundColor(Prefs.getColor(fragment.getContext(), "font_color_current", Color.parseColor("#000000")));
                RecyclerView recyclerList = dialogLayout.findViewById(R.id.recyclerList);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(fragment.getContext());
                recyclerList.setLayoutManager(mLayoutManager);
                recyclerList.setAdapter(slotAdapter);
                shiftDialog.setView(dialogLayout);
                AlertDialog dialog = shiftDialog.create();
                // Removing the observer on dismiss keeps repeated dialogs from piling up observers
                // that keep refilling the adapters of closed dialogs.
                dialog.setOnDismissListener(closed -> fragment.viewModel.getEscalaList().removeObserver(fill));
                dialog.show();
                // Taps in the list go to DialogItemListener, which saves the tapped shift on the
                // selected days.
                slotAdapter.setClickListener(new DialogItemListener(this, slotAdapter, dialog, mode));
            } else if (menuItem.getItemId() == R.id.new_delete) {
                try {
                    // Alarm ids are read while the days still exist, before delete removes them;
                    // the selection is read twice but nothing changes it in between.
                    ScheduledAlarm.cancelOnce(fragment.getContext(), fragment.viewModel.getAlarmIdsOnDays(fragment.collectSelectedCells()));
                    fragment.viewModel.delete(fragment.collectSelectedCells());
                    fragment.sendWidgetUpdate();
                    // Finishing runs onDestroyActionMode, which unselects the cells; if any step
                    // above throws, the mode stays open.
                    mode.finish();
                } catch (Exception ignored) {

                }
            }
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // With the reference cleared, later cell taps open the day detail instead of toggling
        // selection.
        fragment.setActionMode(null);
        CalendarFragment fragmentDay = (CalendarFragment) fragment.getChildFragmentManager().findFragmentByTag("f" + fragment.viewPager.getCurrentItem());
        if(fragmentDay==null) return;
        // Disables every non-null cell of the current page, then redraws its grid so the cleared
        // selection shows.
        for (DayDate model : Objects.requireNonNull(fragmentDay.getCalendarView()).getCells()) {
            if (model != null) {
                model.setEnabled(Boolean.FALSE);
            }
        }
        Objects.requireNonNull(fragmentDay.getCalendarView()).getAdapter().notifyDataSetChanged();
    }
}
