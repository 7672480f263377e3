/*
 * Lets the user fill an 84-cell grid, one SelectionState per cell, with shift entries picked from
 * a dialog, then passes a 0/1 pattern per scale and two chosen dates to each affected schedule to
 * create alarms. A tap opens the picker for one cell. A long press starts an action mode in which
 * taps toggle a cell's selection flag, and the menu assigns a pick to, or clears, every selected
 * cell at once. Each picker dialog observes the view model's live list and copies it into the
 * shared options field, which scheduleAlarms later reads. Saving runs the start-date picker, then
 * the end-date picker, then scheduleAlarms, which ends by switching to HomeCalendarFragment.
 */
package app.fragment;

import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;
import alarm.model.Schedule;
import alarm.model.ScheduledAlarm;
import alarm.model.SelectionState;

import app.calendar.DayLegendAdapter;
import app.calendar.TimeSlotAdapter;

import app.core.Prefs;

import plan.viewmodel.ScheduleViewModel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.kms.plantaofacil.R;
import br.kms.plantaofacil.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A cell's picked ScaleEntry objects sit in its getItems list, and its expanded flag marks it as
 * selected while the action mode runs.
 */
public class RotationPatternFragment extends BaseFragment {

    /**
     * Holds the 84 cells created in onCreateView; the grid adapter is built from this list, and
     * every change to a cell here is followed by adapter.notifyDataSetChanged so the grid redraws.
     */
    private List items;
    /**
     * Both picked dates are stored as dd-MM-yyyy strings, the form later handed to
     * Schedule.setStartDate and setEndDate.
     */
    private SimpleDateFormat dateFormat;
    private DayLegendAdapter adapter;
    private DatePickerDialog datePicker;
    private LayoutInflater inflater;
    private ScheduleViewModel viewModel;
    /**
     * Scales from the most recent populateOptions call, without the Off entry; scheduleAlarms
     * builds patterns only for these, so Off cells never produce alarms of their own.
     */
    List options;
    /**
     * Set by the two date-picker callbacks, start first, before scheduleAlarms copies both into
     * each schedule.
     */
    String startDate;
    String endDate;
    /**
     * Non-null only while multi-select mode runs; it decides whether a grid tap opens the picker
     * or toggles selection, and onDestroyActionMode resets it.
     */
    private ActionMode actionMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_calendar_3, container, false);
        items = new ArrayList<>();

        // Fixed grid size of 84 cells, each a fresh SelectionState with no entries.
        for(int i = 0; i < 84; i++) {
            SelectionState state = new SelectionState();
            items.add(state);
        }

        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        GridView gridView = view.findViewById(R.id.grid_view);
        Button clearButton = view.findViewById(R.id.btn_clear);
        Button endDateButton = view.findViewById(R.id.btn_end_date);
        gridView.setAdapter(adapter = new DayLegendAdapter(getContext(), items));
        // The click and long-click handlers are two separate instances; they keep no state of
        // their own and work only through the fragment's fields.
        gridView.setOnItemClickListener(new GridItemListener());
        gridView.setOnItemLongClickListener(new GridItemListener());
        viewModel = new ViewModelProvider(this).get(ScheduleViewModel.class);
        clearButton.setOnClickListener(this::onClearClick);
        endDateButton.setOnClickListener(this::onEndDateClick);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Leaves this screen with an empty options menu; its only menu is the one the action mode
        // inflates.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void showEndDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // The end picker opens on the date one year after today.
        calendar.add(Calendar.YEAR, 1);

        datePicker = new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> onEndDateSet(view, year, month, dayOfMonth),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.setTitle(getResources().getString(R.string.escolha_a_data_final));

        datePicker.show();
    }

    private void showStartDatePicker() {
        // The start picker opens on today's date.
        Calendar calendar = Calendar.getInstance();

        datePicker = new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> onStartDateSet(view, year, month, dayOfMonth),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.setTitle(getResources().getString(R.string.escolha_a_data_inicial));

        datePicker.show();
    }

    private ActionMode.Callback newActionCallback() {
        return new SelectionActionCallback(this);
    }

    /**
     * Cells whose expanded flag is set count as selected, and null cells are skipped; a new list
     * is built on each call, so callers get the selection as it stood at that moment.
     */
    private ArrayList findCheckedItems() {
        ArrayList checkedItems = new ArrayList();
        for (SelectionState state : (List<SelectionState>) items) {
            if (state != null && state.getExpanded()) {
                checkedItems.add(state);
            }
        }
        return checkedItems;
    }

    private void onEndDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // set changes only year, month and day, and month is zero-based as both DatePicker and
        // Calendar use it; the time of day left over from getInstance is dropped by the date-only
        // format.
        calendar.set(year, month, dayOfMonth);
        endDate = dateFormat.format(calendar.getTime());
        // The end date is the last thing asked for, so the alarms are built right away.
        scheduleAlarms();
    }

    private void onStartDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        startDate = dateFormat.format(calendar.getTime());
        // The end picker opens only after a start date is chosen, which keeps the order start,
        // end, save.
        showEndDatePicker();
    }

    private void onClearClick(View view) {
        for (SelectionState state : (List<SelectionState>) items) {
            // Empties every cell's entries but leaves the selection flags as they are.
            state.getItems().clear();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Begins the save flow, which asks for the start date first.
     */
    private void onEndDateClick(View view) {
        showStartDatePicker();
    }

    private void populateOptions(TimeSlotAdapter adapter, List list) {
        // options keeps the list without Off, while the dialog shows a copy with Off appended
        // last: with scales A and B, the dialog lists A, B, Off and options holds A, B.
        options = new ArrayList<>(list);
        // Extra "Off" option with id -1
        ScaleSelection offOption = new ScaleSelection();
        offOption.scale = new ScaleEntry(-1, "Off", 1, 2, 3, 0, -1, 0f);
        List populatedList = new ArrayList<>(list);
        populatedList.add(offOption);
        adapter.setItems(populatedList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each open dialog registers its own observer, so every emission of the live list refills this
     * dialog and resets options; the observer is removed when the dialog is dismissed.
     */
    private void showSelectionDialog(SelectionState state) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        TimeSlotAdapter adapter = new TimeSlotAdapter(getContext(), new ArrayList(), false);
        Observer<List<ScaleSelection>> fill = list -> populateOptions(adapter, list);
        viewModel.getLiveData().observe(getViewLifecycleOwner(), fill);
        View dialogLayout = inflater.inflate(R.layout.time_dialog, null);
        dialogLayout.setBackgroundColor(Prefs.getColor(getContext(), "background_color", Color.parseColor("#FFFFFF")));
        TextView dialogTitle = dialogLayout.findViewById(R.id.dialogTitle);
        TextView dialogSeparator = dialogLayout.findViewById(R.id.dialogSeparator);
        dialogTitle.setTextColor(Prefs.getColor(getContext(), "font_color_current", Color.parseColor("#000000")));
        dialogSeparator.setBackgroundColor(Prefs.getColor(getContext(), "font_color_current", Color.parseColor("#000000")));
        RecyclerView recyclerView = dialogLayout.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        dialogBuilder.setView(dialogLayout);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnDismissListener(closed -> viewModel.getLiveData().removeObserver(fill));
        dialog.show();
        // Rows only become clickable once populateOptions has given the dialog's adapter its
        // items.
        adapter.setClickListener(new TimeSlotAdapter.OnSlotClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ScaleEntry entry = adapter.getEntry(position).scale;
                // An entry already in the cell is not added a second time.
                if (!state.getItems().contains(entry)) {
                    // "Off" (id -1) never shares a day with other entries
                    if (entry.getId() == -1 || state.getItems().size() > 0 && ((ScaleEntry) state.getItems().get(0)).getId() == -1) {
                        // Worked cases: a cell holding [A] that gets Off becomes [Off]; a cell
                        // holding [Off] that gets A becomes [A]; a cell holding [A] that gets B
                        // becomes [A, B].
                        state.getItems().clear();
                    }
                    state.getItems().add(entry);
                }
                dialog.dismiss();
                // This is the grid's adapter, not the dialog's local adapter of the same name.
                RotationPatternFragment.this.adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    /**
     * Shows the number of selected cells as the action-mode title and does nothing outside that
     * mode.
     */
    private void setActionTitle() {
        if (actionMode != null) {
            List selectedItems = findCheckedItems();
            actionMode.setTitle(String.valueOf(selectedItems.size()));
        }
    }

    public void scheduleAlarms() {
        List<List<Integer>> gridAlarm = new ArrayList<>();

        // Only cells with at least one entry add a position, so empty cells are left out of the
        // pattern: cells [A], [], [A, B] give gridAlarm [[A], [A, B]], two positions.
        for (SelectionState state : (List<SelectionState>) items) {
            List<Integer> list = new ArrayList<>();
            for (ScaleEntry alarm : (List<ScaleEntry>) state.getItems()) {
                list.add(alarm.getId());
            }
            if (!list.isEmpty()) {
                gridAlarm.add(list);
            }
        }

        // When every cell is empty, nothing is saved and the screen stays put.
        if (gridAlarm.isEmpty()) {
            showToast(getString(R.string.configure_pelo_menos_um_alarme_antes_de_salvar));
            return;
        }

        Map<ScaleSelection, List> schedulesAlarms = new HashMap<>();

        // Continuing the example, scale A gets [1, 1] and B gets [0, 1]; a scale whose pattern has
        // no 1 is left out, and an Off-only cell counts as 0 for every scale.
        for (ScaleSelection scale : (List<ScaleSelection>) options) {
            Integer unityId = scale.scale.getId();
            List<Integer> nonZeroPositions = new ArrayList<>();

            for (List daySchedules : gridAlarm) {
                nonZeroPositions.add(daySchedules.contains(unityId) ? 1 : 0);
            }

            if (nonZeroPositions.contains(1)) {
                schedulesAlarms.put(scale, nonZeroPositions);
            }
        }

        // HashMap iteration order is unspecified, so schedules are handled in no fixed order.
        for (Map.Entry<ScaleSelection, List> entry : schedulesAlarms.entrySet()) {
            Schedule schedule = entry.getKey().schedule;
            // A scale with no schedule attached gets no alarms.
            if (schedule == null) continue;
            schedule.setStartDate(startDate);
            schedule.setEndDate(endDate);
            // The schedule's existing alarm ids are passed to cancelOnce before createAlarms runs
            // with the new pattern.
            ScheduledAlarm.cancelOnce(getContext(), viewModel.getAlarmIdsOfPlantao(schedule.getId()));
            schedule.createAlarms(getContext(), entry.getKey().scale, entry.getValue());
            viewModel.replace(schedule);
        }

        sendWidgetUpdate();

        // After saving, the screen moves on to HomeCalendarFragment; this is skipped when the
        // fragment is detached.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(new HomeCalendarFragment(), false);
        }
    }

    /**
     * One class serves both taps and long presses; what a tap does depends on whether actionMode
     * is set.
     */
    class GridItemListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SelectionState state = (SelectionState) parent.getItemAtPosition(position);
            if (actionMode == null) {
                // Outside the action mode, a tap edits just this one cell.
                showSelectionDialog(state);
            } else {
                state.toggleExpanded();
                // Deselecting the last cell ends the mode; onDestroyActionMode then clears the
                // flags and redraws, so no redraw is needed in that branch.
                if (findCheckedItems().isEmpty()) {
                    actionMode.finish();
                } else {
                    setActionTitle();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press during the action mode is not consumed.
            if (actionMode != null) {
                return false;
            }

            if (parent.getItemAtPosition(position) == null) {
                return false;
            }

            if (getActivity() == null) {
                return false;
            }

            // The mode starts before the toggle so that setActionTitle finds actionMode set and
            // shows a count of 1.
            actionMode = ((MainActivity) getActivity()).startSupportActionMode(newActionCallback());
            ((SelectionState) parent.getItemAtPosition(position)).toggleExpanded();
            adapter.notifyDataSetChanged();
            setActionTitle();
            return true;
        }
    }

    /**
     * A static nested class holding the fragment explicitly; it drives the multi-select menu and
     * reaches the fragment's private members through that reference.
     */
    static class SelectionActionCallback implements ActionMode.Callback {
        final RotationPatternFragment fragment;

        SelectionActionCallback(RotationPatternFragment base) {
            this.fragment = base;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            fragment.requireActivity().getMenuInflater().inflate(R.menu.action_mode_menu_1, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The selection is captured when the menu item is clicked, and a later pick in the
            // dialog applies to this captured list.
            List selectedItems = fragment.findCheckedItems();
            if (item.getItemId() == R.id.action_define) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getContext());
                TimeSlotAdapter adapter = new TimeSlotAdapter(fragment.getContext(), new ArrayList(), false);
                // The fragment's populateOptions fills this dialog too, so scheduleAlarms sees the list
                // from whichever dialog filled it last.
                Observer<List<ScaleSelection>> fill = list -> fragment.populateOptions(adapter, list);
                fragment.viewModel.getLiveData().observe(fragment.getViewLifecycleOwner(), fill);
                View dialogLayout = fragment.inflater.inflate(R.layout.time_dialog, null);
                dialogLayout.setBackgroundColor(Prefs.getColor(fragment.getContext(), "background_color", Color.parseColor("#FFFFFF")));
                TextView dialogTitle = dialogLayout.findViewById(R.id.dialogTitle);
                TextView dialogSeparator = dialogLayout.findViewById(R.id.dialogSeparator);
                dialogTitle.setTextColor(Prefs.getColor(fragment.getContext(), "font_color_current", Color.parseColor("#000000")));
                dialogSeparator.setBackgroundColor(Prefs.getColor(fragment.getContext(), "font_color_current", Color.parseColor("#000000")));
                RecyclerView recyclerView = dialogLayout.findViewById(R.id.recyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                recyclerView.setAdapter(adapter);
                dialogBuilder.setView(dialogLayout);
                AlertDialog dialog = dialogBuilder.create();
                dialog.setOnDismissListener(closed -> fragment.viewModel.getLiveData().removeObserver(fill));
                dialog.show();
                // The listener assigns the picked entry to every captured cell, then ends the
                // mode.
                adapter.setClickListener(new SelectionListener(this, adapter, selectedItems, dialog, mode));
            } else if (item.getItemId() == R.id.action_delete) {
                // Finishing the mode afterwards unselects these cells and redraws the grid through
                // onDestroyActionMode.
                for (SelectionState state : (List<SelectionState>) selectedItems) {
                    state.getItems().clear();
                }
                mode.finish();
            }
            // Returns true for any item, including one matched by neither branch.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resetting actionMode makes later grid taps open the single-cell picker again.
            fragment.actionMode = null;
            for (SelectionState state : (List<SelectionState>) fragment.items) {
                if (state != null) state.setExpanded(false);
            }
            fragment.adapter.notifyDataSetChanged();
        }

        /**
         * Applies the same merge rule as the single-cell dialog to every captured cell: with cells
         * [A] and [Off] selected and B picked, they become [A, B] and [B].
         */
        static class SelectionListener implements TimeSlotAdapter.OnSlotClickListener {
            final SelectionActionCallback actionCallback;
            final TimeSlotAdapter slotAdapter;
            final List selected;
            final AlertDialog dialog;
            final ActionMode mode;

            SelectionListener(SelectionActionCallback callback, TimeSlotAdapter adapter, List selectedItems, AlertDialog builtDialog, ActionMode actMode) {
                actionCallback = callback;
                slotAdapter = adapter;
                selected = selectedItems;
                dialog = builtDialog;
                mode = actMode;
            }

            @Override
            public void onItemClick(View view, int position) {
                ScaleEntry entry = slotAdapter.getEntry(position).scale;
                for (SelectionState state : (List<SelectionState>) selected) {
                    if (!state.getItems().contains(entry)) {
                        // "Off" (id -1) never shares a day with other entries
                        if (entry.getId() == -1 || state.getItems().size() > 0 && ((ScaleEntry) state.getItems().get(0)).getId() == -1) {
                            state.getItems().clear();
                        }
                        state.getItems().add(entry);
                    }
                }
                dialog.dismiss();
                // finish triggers onDestroyActionMode, which redraws the grid, so no explicit
                // notify is needed here.
                mode.finish();
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        }
    }
}
