/*
 * Shows the stored shift entries in a list fed by the billing view model's live data, with an
 * adaptive banner ad loaded only for users who have not purchased. The menu's add item and a tap
 * on a row both open CadastroLocalActivity through result launchers. On success, a group id is
 * passed to MainActivity.insertCalendarEvent and widgets are refreshed; for an add, the id comes
 * from the view model, and for an edit, from the returned bundle. Row controls either toggle an
 * entry's active state or, after confirmation, delete it and then add or remove the group's
 * calendar event according to what plantaoExists reports.
 */
package app.fragment;

import alarm.model.ScaleEntry;
import alarm.model.ScheduledAlarm;

import app.calendar.ScheduleAdapter;

import app.core.Prefs;

import plan.viewmodel.BillingViewModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.activity.BaseDriveActivity;
import br.kms.plantaofacil.activity.CadastroLocalActivity;
import br.kms.plantaofacil.activity.MainActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ShiftListFragment extends BaseFragment {

    RecyclerView recyclerView;
    ScheduleAdapter adapter;
    private BillingViewModel viewModel;
    private AdView adView;

    /**
     * Launchers are created as field initializers because registerForActivityResult must be called
     * before the fragment is created; add results go to onEditResult.
     */
    ActivityResultLauncher<Intent> addShiftLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onEditResult(result));
    /**
     * Edit results carry the group id back inside the bundle extra, so unlike the add path no
     * view-model observer is needed.
     */
    ActivityResultLauncher<Intent> editShiftLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data == null) return;
                Bundle bundle = data.getBundleExtra("bundle");
                // Bundle.getInt gives 0 when id_plantao is absent.
                Integer groupId = bundle.getInt("id_plantao");
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).insertCalendarEvent(groupId);
                }
                sendWidgetUpdate();
            }
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_shift_list, container, false);
        view.setBackgroundColor(Prefs.getColor(getContext(), "background_color", Color.parseColor("#FFFFFF")));
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        List entries = new ArrayList();
        adapter = new ScheduleAdapter(getContext(), entries);
        // Separate ShiftItemListener instances serve row taps and in-row events; the class holds
        // no state.
        adapter.setEventHandler(new ShiftItemListener());
        adapter.setItemClickListener(new ShiftItemListener());
        recyclerView.setAdapter(adapter);
        viewModel = new ViewModelProvider(this).get(BillingViewModel.class);
        // Every emission replaces the adapter's items through updateList, and the observer ends
        // with the view's lifecycle.
        viewModel.getLiveData().observe(getViewLifecycleOwner(), list -> updateList(list));
        LinearLayout adContainer = view.findViewById(R.id.ad_main_shift_list);
        // post defers loading until the container is attached, so the ad is built against a live
        // activity window.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBanner(adContainer);
            }
        });
        return view;
    }

    private void loadBanner(LinearLayout adContainer) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // A view recreated while the fragment lives replaces the banner, so the old one goes.
        if (adView != null) adView.destroy();
        adView = new AdView(activity);
        adView.setAdUnitId(getString(R.string.shift_list));
        AdSize size = getAdSize(activity);
        adView.setAdSize(size);

        adContainer.addView(adView);

        // The banner view is always added; for purchasers it stays hidden and no ad request is
        // made. The host activity must be a BaseDriveActivity for this cast.
        if (!((BaseDriveActivity) activity).isPurchased()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Width in dp for the adaptive size: 1080 px at density 2.625 gives 411.43, truncated to
        // 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(activity.getApplicationContext(), adWidth);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause touch the banner only for non-purchasers, matching loadBanner, which
        // loads no ad for them.
        if ((adView != null) && (getActivity() != null)) {
            if (!((BaseDriveActivity) getActivity()).isPurchased()) {
                adView.resume();
            }
        }
    }

    @Override
    public void onPause() {
        if ((adView != null) && (getActivity() != null)) {
            if (!((BaseDriveActivity) getActivity()).isPurchased()) {
                adView.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Destroys the most recent banner; earlier ones are destroyed when loadBanner replaces
        // them.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items left by other screens before adding this screen's menu.
        menu.clear();
        inflater.inflate(R.menu.shift_list_menu_1, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            Intent intent = new Intent(getActivity(), CadastroLocalActivity.class);
            addShiftLauncher.launch(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void insertCalendarEvent(Integer id) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).insertCalendarEvent(id);
        }
    }

    private void onEditResult(ActivityResult res) {
        if (res.getResultCode() == Activity.RESULT_OK) {
            // The new group id is read from the view model rather than from the result intent, and
            // the calendar event is inserted once it is emitted.
            viewModel.getNewPlantaoId().observe(getViewLifecycleOwner(), id -> insertCalendarEvent(id));
            sendWidgetUpdate();
        }
    }

    private void updateList(List list) {
        adapter.setItems(list);
        // Setting the adapter again after setItems makes the RecyclerView rebind every row.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the repository's gold-subscriber flag, a different source than the isPurchased check
     * in loadBanner, and only ever hides the banner.
     */
    public void hideAdIfPremium() {
        if (PlantaoFacilApplication.getInstance().services.repository.isGoldSubscriber()) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
    }

    class ShiftItemListener implements ScheduleAdapter.OnScheduleEventListener, ScheduleAdapter.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            // The parcelable entry goes under escala inside the bundle extra; the edit launcher
            // reads the group id back from the result.
            ScaleEntry entry = adapter.getSlot(position);
            Intent intent = new Intent(getContext(), CadastroLocalActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("escala", entry);
            intent.putExtra("bundle", bundle);
            editShiftLauncher.launch(intent);
        }

        @Override
        public void onCellClick(ScaleEntry entry, int position) {
            // Turning an entry off cancels its alarms here, while turning it on only sets the
            // flag; in both cases the entry is then handed to viewModel.submit.
            if (entry.isActive()) {
                entry.setActive(false);
                ScheduledAlarm.cancelOnce(getContext(), viewModel.getAlarmIdsOfEscala(entry.getId()));
            } else {
                entry.setActive(true);
            }
            viewModel.submit(entry);
        }

        @Override
        public void onMarkerClick(ScaleEntry entry, int position) {
            // The No button does nothing; only Yes runs ConfirmClickListener.
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.define_o_plantao_atual)
                    .setMessage(R.string.confirma_plantao_atual)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.sim, new ConfirmClickListener(this, entry))
                    .setNegativeButton(R.string.no, null)
                    .show();
        }

        /**
         * Carries the entry for the confirm dialog's Yes button.
         */
        class ConfirmClickListener implements DialogInterface.OnClickListener {
            final ShiftItemListener itemListener;
            final ScaleEntry entry;

            ConfirmClickListener(ShiftItemListener listener, ScaleEntry entry) {
                this.itemListener = listener;
                this.entry = entry;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // deleteEscala takes the entry's id and group; the refresh or clear that follows
                // targets the whole group.
                viewModel.deleteEscala(entry.getId(), entry.getGroup());
                // The calendar update waits for plantaoExists to emit, then calls
                // insertCalendarEvent when it reports true and deleteCalendarEvent when it reports
                // false.
                viewModel.plantaoExists(entry.getGroup()).observe(getViewLifecycleOwner(), hasEvents -> applyShiftState(entry, hasEvents));
                sendWidgetUpdate();
            }

            private void applyShiftState(ScaleEntry entry, Boolean hasEvents) {
                if (getActivity() != null) {
                    // hasEvents is unboxed, so a null value throws NullPointerException.
                    if (hasEvents) {
                        ((MainActivity) getActivity()).insertCalendarEvent(entry.getGroup());
                    } else {
                        ((MainActivity) getActivity()).deleteCalendarEvent(entry.getGroup());
                    }
                }
            }
        }
    }
}
