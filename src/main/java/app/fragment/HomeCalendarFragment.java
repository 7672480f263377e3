/*
 * Shows a paged month calendar, the shift list for the month on screen and a banner ad.
 * onCreateView builds the pager, feeds the view model's shift and note maps to the pager adapter,
 * and reloads the month's shifts on each page change or month step. A long press on a cell starts
 * an action mode run by ActionModeCallback; while it is set, cell taps toggle selection instead of
 * opening the day detail. Dragging a shift, started by ShiftItemListener, reaches the delete and
 * edit drop targets handled by DragListener. AddPlantaoActivity results return to onAddResult.
 */
package app.fragment;

import app.calendar.CalendarPagerAdapter;
import app.calendar.TimeSlotAdapter;

import alarm.model.DayDate;
import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;
import alarm.model.ScheduledAlarm;

import app.core.AppLog;
import app.core.InterstitialAds;
import app.core.Prefs;

import plan.viewmodel.ReportViewModel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import br.kms.plantaofacil.CalendarView;
import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.activity.AddPlantaoActivity;
import br.kms.plantaofacil.activity.BaseDriveActivity;
import br.kms.plantaofacil.activity.DetalheDiaActivity;
import br.kms.plantaofacil.activity.MainActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * @noinspection unused
 */
public class HomeCalendarFragment extends BaseFragment {

    /**
     * Formats dates as day-month-year with two-digit day and month in the default locale;
     * ActionModeCallback and openDayDetail share it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    private DragListener deleteListener;
    private DragListener editListener;
    private ImageView editView;
    private ImageView deleteView;
    ReportViewModel viewModel;
    private CalendarPagerAdapter adapter;
    private AdView adView;
    /**
     * The LiveData observed for the month on screen; kept so reloadMonthData can drop the previous
     * month's observer first.
     */
    private LiveData<List<ScaleSelection>> monthShifts;
    ViewPager2 viewPager;
    private RecyclerView recyclerView;
    /**
     * Registered as a field initializer because the result API requires registration before the
     * fragment starts. Launches from ShiftItemListener and from the edit drop target both report
     * back to onAddResult.
     */
    ActivityResultLauncher launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onAddResult
    );
    private LinearLayout rootLayout;
    /**
     * Non-null while day selection is active: set on a cell long press, cleared through
     * setActionMode(null) when the mode is destroyed.
     */
    private ActionMode actionMode;
    LayoutInflater inflater;
    public HomeCalendarFragment() {
    }
    /**
     * One instance per drop target; mode "delete" or "edit" picks the behaviour. ShiftItemListener
     * sets the ids on long press, and ACTION_DRAG_ENDED resets them.
     */
    class DragListener implements View.OnDragListener {

        Integer plantaoId;
        Integer dayId;
        String mode;

        DragListener(String mode) {
            plantaoId = null;
            dayId = null;
            this.mode = mode;
        }

        /**
         * True adds the calendar event for the shift group and false deletes it. Without an
         * activity, nothing happens.
         * The group is handed over from the drop, as ACTION_DRAG_ENDED clears the field before
         * the answer arrives.
         */
        private void handleDropResult(Boolean hasEvents, Integer plantaoId) {
            if (getActivity() != null) {
                if (hasEvents) {
                    ((MainActivity) getActivity()).insertCalendarEvent(plantaoId);
                } else {
                    ((MainActivity) getActivity()).deleteCalendarEvent(plantaoId);
                }
            }
        }

        public void setDayId(Integer dayId) {
            this.dayId = dayId;
        }

        public void setPlantaoId(Integer plantaoId) {
            this.plantaoId = plantaoId;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();
            // The dragged shift item view, passed as local state by ShiftItemListener when the
            // drag starts.
            final View view = (View) event.getLocalState();
            switch (action) {
                // Entering and leaving swap between two icon variants so the target under the
                // finger stands out.
                case DragEvent.ACTION_DRAG_ENTERED: {
                    if (mode.equals("delete")) {
                        ((ImageView) v).setImageResource(R.drawable.baseline_highlight_off_black_36_12999);
                    }
                    if (mode.equals("edit")) {
                        ((ImageView) v).setImageResource(R.drawable.baseline_edit_black_36_12999);
                    }
                    break;
                }
                case DragEvent.ACTION_DRAG_EXITED: {
                    if (mode.equals("delete")) {
                        ((ImageView) v).setImageResource(R.drawable.baseline_highlight_off_black_36i);
                    }
                    if (mode.equals("edit")) {
                        ((ImageView) v).setImageResource(R.drawable.baseline_edit_black_36i);
                    }
                    break;
                }
                case DragEvent.ACTION_DROP: {
                    // The alarm ids are read before deleteEscala runs. The calendar event is then
                    // added or removed according to what plantaoExists first reports for the group.
                    // This branch does not check plantaoId or dayId for null.
                    if (mode.equals("delete")) {
                        ((ImageView) v).setImageResource(R.drawable.baseline_highlight_off_black_36i);
                        ScheduledAlarm.cancelOnce(getContext(), viewModel.getAlarmIdsOfEscala(dayId));
                        viewModel.deleteEscala(dayId, plantaoId);
                        adapter.updateFragments(2);
                        sendWidgetUpdate();
                        final Integer group = plantaoId;
                        LiveData<Boolean> hasEventsData = viewModel.plantaoExists(group);
                        hasEventsData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                            @Override
                            public void onChanged(Boolean hasEvents) {
                                hasEventsData.removeObserver(this);
                                handleDropResult(hasEvents, group);
                            }
                        });
                    } else if (mode.equals("edit")) {
                        ((ImageView) v).setImageResource(R.drawable.baseline_edit_black_36i);
                        // The edit target only needs the group; dayId is never set on it.
                        if (plantaoId != null){
                            Intent intent = new Intent(getContext(), AddPlantaoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id_plantao", plantaoId);
                            intent.putExtra("bundle", bundle);
                            launcher.launch(intent);
                        }
                    }
                    break;
                }
                // Both targets return true for every event, so both receive this end event: the
                // ids reset, the target hides and the dragged item shows again.
                case DragEvent.ACTION_DRAG_ENDED: {
                    plantaoId = null;
                    dayId = null;
                    v.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    break;
                }
            }
            // Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the
            // rest of the drag's events.
            return true;
        }
    }

    private ActionMode.Callback createActionCallback() {
        return new ActionModeCallback(this);
    }

    ImageView getDeleteView() {
        return deleteView;
    }

    ImageView getEditView() {
        return editView;
    }

    DragListener getDeleteListener() {
        return deleteListener;
    }

    DragListener getEditListener() {
        return editListener;
    }

    void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    /**
     * Converts the screen width to density-independent pixels for an inline adaptive banner.
     * Example: 1080 px at density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        final float density = outMetrics.density;
        final float width = outMetrics.widthPixels / density;

        int adWidth = (int) width;

        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(activity.getApplicationContext(), adWidth);
    }

    /**
     * Gathers the enabled non-null cells of the page fragment tagged "f" plus the current pager
     * position. With no such fragment the list is empty, so callers see no selection.
     */
    ArrayList<DayDate> collectSelectedCells() {
        ArrayList<DayDate> days = new ArrayList<>();
        CalendarFragment fragment = (CalendarFragment) getChildFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
        if (fragment == null) {
            return days;
        }
        for (DayDate model : Objects.requireNonNull(fragment.getCalendarView()).getCells()) {
            if (model != null && model.getEnabled())
                days.add(model);
        }
        return days;
    }

    private void insertCalendarEvent(Integer groupId) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).insertCalendarEvent(groupId);
        }
    }

    /**
     * Acts only on RESULT_OK with result data, reading the group id from the nested "bundle"
     * extra; Bundle.getInt yields 0 when the key is absent.
     */
    private void onAddResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) return;
            Bundle bundle = data.getBundleExtra("bundle");
            Integer groupId = bundle.getInt("id_plantao");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).insertCalendarEvent(groupId);
            }
        }
    }

    /**
     * Hands the adapter a copy of the emitted map, then refreshes its pages.
     */
    private void applyEventsMap(Map<String, List<ScaleEntry>> data) {
        adapter.setShiftsByDay(new HashMap<>(data));
        adapter.updateFragments(2);
    }

    /**
     * Same as applyEventsMap, for the per-day notes map.
     */
    private void applyCellsMap(Map<String, List<String>> data) {
        adapter.setNotesByDay(new HashMap<>(data));
        adapter.updateFragments(3);
    }

    /**
     * Builds a fresh adapter on each emission, so ShiftItemListener always reads positions from
     * the list currently shown.
     */
    private void showShifts(List<ScaleSelection> data) {
        TimeSlotAdapter tsAdapter = new TimeSlotAdapter(getContext(), data);
        tsAdapter.setClickListener(new ShiftItemListener(this, tsAdapter));
        recyclerView.setAdapter(tsAdapter);
    }

    private void attachAd(LinearLayout adContainer) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        // The AdView is added even for purchasers but kept GONE, so hideAdIfPremium, onPause and
        // onResume still have a view to act on. A request is loaded only when the activity reports
        // no purchase.
        // A view recreated while the fragment lives replaces the banner, so the old one goes.
        if (adView != null) adView.destroy();
        adView = new AdView(activity);
        adView.setAdUnitId(getString(R.string.ad_id));
        AdSize adSize = getAdSize(activity);
        adView.setAdSize(adSize);
        adContainer.addView(adView);
        if (!((BaseDriveActivity) activity).isPurchased()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    public static HomeCalendarFragment newInstance(Calendar calendar) {
        HomeCalendarFragment fragment = new HomeCalendarFragment();
        Bundle args = new Bundle();
        args.putSerializable("currentMonth", calendar);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The title is the selection size; three enabled cells give "3". Nothing happens outside an
     * action mode.
     */
    private void updateActionTitle() {
        if (actionMode != null) {
            List<DayDate> selected = collectSelectedCells();
            actionMode.setTitle(String.valueOf(selected.size()));
        }
    }

    /**
     * Removing earlier observers first leaves a single observer, so each new shift id adds its
     * calendar event once.
     */
    public void refreshView() {
        adapter.updateFragments(2);
        sendWidgetUpdate();
        viewModel.getNewPlantaoId().removeObservers(getViewLifecycleOwner());
        viewModel.getNewPlantaoId().observe(getViewLifecycleOwner(), this::insertCalendarEvent);
    }

    /**
     * The chosen day travels to DetalheDiaActivity as "dataStr" inside the same nested "bundle"
     * extra that AddPlantaoActivity intents use.
     */
    public void openDayDetail(Date data) {
        AppLog.logError("openDialogDay Click");
        AppLog.logError("data: " + data.toString());
        String dataStr = dateFormat.format(data);
        Intent intent = new Intent(getContext(), DetalheDiaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("dataStr", dataStr);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * The range runs from midnight on the first day of the shown month to the same moment one
     * month later; without a calendar view the current month is used.
     */
    public void reloadMonthData() {
        CalendarFragment fragment = (CalendarFragment) getChildFragmentManager()
                .findFragmentByTag("f" + viewPager.getCurrentItem());

        Calendar first = Calendar.getInstance(Locale.getDefault());
        if (fragment != null && fragment.getCalendarView() != null) {
            first = fragment.getCalendarView().getCurrentDate();
        }
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);

        Calendar last = (Calendar) first.clone();
        last.add(Calendar.MONTH, 1);

        // Only the month on screen is observed.
        if (monthShifts != null) monthShifts.removeObservers(getViewLifecycleOwner());
        monthShifts = viewModel.getBetween(first.getTime(), last.getTime());
        monthShifts.observe(getViewLifecycleOwner(), this::showShifts);
    }

    public void hideAdIfPremium() {
        // Premium status here comes from the application's billing manager, not from the activity's
        // isPurchased.
        if (PlantaoFacilApplication.getInstance().services.repository.isGoldSubscriber()) {
            if (this.adView != null) this.adView.setVisibility(View.GONE);
        }
    }
    @SuppressLint("NotifyDataSetChanged")
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar_4, container, false);
        this.inflater = inflater;
        viewPager = rootView.findViewById(R.id.pager);

        // Scoped to this fragment, so the view model outlives a recreated view.
        viewModel = new ViewModelProvider(this).get(ReportViewModel.class);
        adapter = new CalendarPagerAdapter(
                getContext(),
                getChildFragmentManager(),
                getLifecycle(),
                500,
                new HashMap<>(),
                new HashMap<>()
        );

        // Set up the ViewPager with the sections adapter.
        viewPager.setAdapter(adapter);
        // The start page matches the 500 given to the adapter; false skips the scroll animation.
        viewPager.setCurrentItem(500, false);
        viewModel.getEscalaDays().observe(getViewLifecycleOwner(), this::applyEventsMap);
        viewModel.getNoteDays().observe(getViewLifecycleOwner(), this::applyCellsMap);
        adapter.setListener(new CalendarView.EventHandler() {

            @Override
            public void onCellClick(DayDate model) {
                // Outside an action mode a tap opens the day; inside it, the tap toggles the cell,
                // and removing the last selected day ends the mode.
                if (actionMode == null) {
                    openDayDetail(model.getDate());
                } else {
                    model.toggleEnabled();
                    ArrayList<DayDate> daysList = collectSelectedCells();
                    if (daysList.isEmpty()) {
                        actionMode.finish();
                    } else {
                        updateActionTitle();
                        CalendarFragment fragment = (CalendarFragment) getChildFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                        if (fragment == null) {
                            return;
                        }
                        Objects.requireNonNull(fragment.getCalendarView()).getAdapter().notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCellLongClick(AdapterView<?> parent, View view, DayDate cell) {
                // A long press during an active mode is ignored. The mode starts before the cell
                // toggles, so a null cell still opens it with no day selected.
                if (actionMode != null) return;
                actionMode = ((MainActivity) requireActivity()).startSupportActionMode(createActionCallback());
                if (cell == null) return;
                cell.toggleEnabled();

                CalendarFragment fragment = (CalendarFragment) getChildFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                if (fragment == null) {
                    return;
                }
                Objects.requireNonNull(fragment.getCalendarView()).getAdapter().notifyDataSetChanged();
                updateActionTitle();
            }

            @Override
            public void onPreviousMonth(Calendar calendar) {
                // The adapter moves to the new month before the shift list reloads for it.
                adapter.previousMonth();
                reloadMonthData();
            }

            @Override
            public void onNextMonth(Calendar calendar) {
                adapter.nextMonth();
                reloadMonthData();
            }
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Selection lives on the current page only, so changing pages ends the mode before
                // the new month's shifts load.
                if (actionMode != null) {
                    actionMode.finish();
                    adapter.updateFragments(0);
                }
                reloadMonthData();
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerView);
        // The column count comes from the gridSize integer resource.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.gridSize)));
        // Loads the first month's shifts; later loads follow page changes and month steps.
        reloadMonthData();

        deleteListener = new DragListener("delete");
        editListener = new DragListener("edit");
        deleteView = rootView.findViewById(R.id.deleteView);
        deleteView.setOnDragListener(deleteListener);
        editView = rootView.findViewById(R.id.editView);
        editView.setOnDragListener(editListener);

        rootLayout = rootView.findViewById(R.id.layout);
        rootLayout.setBackgroundColor(Prefs.getColor(getContext(), "background_color", Color.parseColor("#FFFFFF")));

        LinearLayout adContainer = rootView.findViewById(R.id.adContainer);
        // Defers attachAd to a later pass of the UI thread instead of running it during
        // onCreateView.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                attachAd(adContainer);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the banner together with the fragment; attachAd also destroys the old one when
        // the view is rebuilt.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only non-purchasers get a loaded banner in attachAd, so only they pause it here and
        // resume it in onResume.
        if (adView != null && getActivity() != null) {
            boolean isPremium = ((BaseDriveActivity) getActivity()).isPurchased();
            if (!isPremium) adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PlantaoFacilApplication application = PlantaoFacilApplication.getInstance();

        // At a counter of 3 an interstitial is loaded; above 3 it is shown and the counter resets.
        // Example: 3 loads, then 4 shows and resets.
        if (application.getCounter() > 3) {
            InterstitialAds.showAd(this.getActivity());
            application.resetCounter();
        }
        if (application.getCounter() == 3) {
            Context context = getActivity();
            if (context != null)
                InterstitialAds.loadAd(context.getApplicationContext(), new InterstitialAds.InterstitialLoadListener() {
                    @Override
                    public void onLoadFinished() {

                    }
                });
        }
        if (adView != null && getActivity() != null) {
            if (!((BaseDriveActivity) getActivity()).isPurchased()) adView.resume();
        }
    }
}
