/*
 * Shows one day, named by a date string from the launch extras, with the shifts assigned to it and
 * its reminders. LiveData queries from SummaryViewModel for that date refill both lists through
 * updateSchedules and updateNotes whenever the data changes. Tapping a shift removes it from the
 * day and, for today or tomorrow, cancels its alarm. Header buttons add a shift from a dialog of
 * available entries or add a reminder. Reminders are edited on tap and deleted on long press after
 * confirmation. Each change calls sendWidgetUpdate, and a banner ad loads after layout unless the
 * user is a gold subscriber.
 */
package br.kms.plantaofacil.activity;

import alarm.model.DayDate;
import alarm.model.Reminder;
import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;
import alarm.model.ScheduledAlarm;

import app.calendar.ItemAdapter;
import app.calendar.ShiftListAdapter;
import app.calendar.TimeSlotAdapter;

import app.core.AppLog;
import app.core.Prefs;

import plan.viewmodel.SummaryViewModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class DetalheDiaActivity extends BaseDriveActivity implements ShiftListAdapter.OnShiftClickListener, View.OnClickListener {

    private LayoutInflater layoutInflater;
    /**
     * Produces todayStr and tomorrowStr; onShiftClick compares them with date.getText() as
     * strings, so they match only when that text uses the same form.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    private String todayStr;
    private String dateStr;
    private String tomorrowStr;
    /**
     * Raw list shared with schedulesAdapter. onCreate creates it only when the launch extras
     * exist, and setupViews needs it to be non-null.
     */
    private List schedules;
    private ShiftListAdapter schedulesAdapter;
    private RecyclerView schedulesRecycler;
    private RecyclerView notesRecycler;
    /**
     * Created in setupViews and handed to notesAdapter; updateNotes refills it in place.
     */
    private List notes;
    private ItemAdapter notesAdapter;
    private ImageButton addScheduleButton;
    private ImageButton addNoteButton;
    private SummaryViewModel viewModel;
    /**
     * Parsed from the extras; stays null when parsing throws, and the date queries in setupViews
     * are then skipped.
     */
    private DayDate date;

    /**
     * Copies the list so the adapter holds its own instance, then redraws the whole dialog list.
     */
    private static void replaceDialogItems(TimeSlotAdapter adapter, List items) {
        adapter.setItems(new ArrayList(items));
        adapter.notifyDataSetChanged();
    }

    /**
     * A tap on a listed entry adds it to this day, refreshes the widget and closes the dialog; a
     * long press is not handled.
     */
    private void showAddScheduleDialog() {
        AppLog.logError("add escala in day DetalheDIaACTIVITY " + dateStr);
        Context context = asContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TimeSlotAdapter adapter = new TimeSlotAdapter(context, new ArrayList<>(), false);
        // Each opening of the dialog registers an observer tied to the activity's lifecycle; the
        // dialog removes it when it closes.
        Observer<List<ScaleSelection>> observer = value -> replaceDialogItems(adapter, value);
        viewModel.getEscalaList().observe(this, observer);
        View layout = layoutInflater.inflate(R.layout.dialogo_add_escala, null);
        // Dialog colors come from the saved theme preferences, defaulting to a white background
        // and black text.
        layout.setBackgroundColor(Prefs.getInt(context, "background_color", Color.parseColor("#FFFFFF")));
        TextView title = layout.findViewById(R.id.caption);
        TextView line = layout.findViewById(R.id.line);
        title.setTextColor(Prefs.getInt(context, "font_color_current", Color.parseColor("#000000")));
        line.setBackgroundColor(Prefs.getInt(context, "font_color_current", Color.parseColor("#000000")));
        RecyclerView listPlantoes = layout.findViewById(R.id.slotlist);
        listPlantoes.setLayoutManager(new LinearLayoutManager(context));
        listPlantoes.setAdapter(adapter);
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(closed -> viewModel.getEscalaList().removeObserver(observer));
        dialog.show();
        adapter.setClickListener(new TimeSlotAdapter.OnSlotClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ScaleEntry selectedEntry = adapter.getEntry(position).scale;
                viewModel.addEscala(selectedEntry, date);
                sendWidgetUpdate();
                dialog.dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    /**
     * Must run after onCreate has set dateStr, date, schedules and layoutInflater. The banner is
     * posted so it loads once the header has been laid out.
     */
    private void setupViews() {
        View header = findViewById(R.id.header);
        header.setBackgroundColor(Prefs.getInt(asContext(), "background_color", Color.parseColor("#FFFFFF")));


        Toolbar toolbar = header.findViewById(R.id.toolbar);
        String toolbarTitle = getString(R.string.detalhes) + ": " + dateStr;
        toolbar.setTitle(toolbarTitle);
        this.setTitle(toolbarTitle);

        schedulesRecycler = findViewById(R.id.escalas);
        schedulesRecycler.setLayoutManager(new LinearLayoutManager(this));
        AppLog.logError("criando adapter size escalas: " + schedules.size());
        schedulesAdapter = new ShiftListAdapter(layoutInflater, this,
                R.layout.celula_escala, schedules);
        schedulesAdapter.setListener(this);
        schedulesRecycler.setAdapter(schedulesAdapter);

        addScheduleButton = header.findViewById(R.id.add_escala);
        addScheduleButton.setOnClickListener(this);
        addNoteButton = header.findViewById(R.id.add_anotacao);
        addNoteButton.setOnClickListener(this);

        notesRecycler = header.findViewById(R.id.anotacoes);
        notes = new ArrayList();
        notesAdapter = new ItemAdapter(layoutInflater, this, (ArrayList) notes);
        notesRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Both queries are observed for the activity's lifetime, and each emission replaces the
        // contents of its list.
        if (date != null) {
            viewModel.findEscalasByDate(date.getText())
                    .observe(this, value -> updateSchedules(value));
            viewModel.findRemindersByDate(date.getText())
                    .observe(this, value -> updateNotes(value));
        }

        notesAdapter.setListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Reminder item = notesAdapter.getItem(position);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(asContext());
                View dialogView = LayoutInflater.from(asContext()).inflate(R.layout.dialogo_edita_anotacao, null);
                EditText nameEditText = dialogView.findViewById(R.id.name);
                nameEditText.setText(item.getTitle());
                Button positiveButton = dialogView.findViewById(R.id.positive);
                dialogBuilder.setView(dialogView);
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty title is ignored, but the dialog still closes.
                        if (!nameEditText.getText().toString().equals("")) {
                            item.setTitle(nameEditText.getText().toString());
                            viewModel.updateReminder(item);
                        }
                        alertDialog.dismiss();
                    }
                });
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                Reminder item = notesAdapter.getItem(position);
                new AlertDialog.Builder(asContext())
                        .setTitle(R.string.exclusao)
                        .setMessage(R.string.confirma_exclusao)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.confirmar, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                viewModel.deleteReminder(item);
                                sendWidgetUpdate();
                            }
                        }).setNegativeButton(R.string.cancelar, null).show();
                // Returning true consumes the long press so it is not also treated as a click.
                return true;
            }
        });
        notesRecycler.setAdapter(notesAdapter);

        LinearLayout adContainer = header.findViewById(R.id.adViewDetalhe);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd(adContainer);
            }
        });
    }

    /**
     * Width in dp from the display metrics, e.g. 720 px at density 2.0 gives 360 dp, for an inline
     * adaptive banner in the current orientation.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        float adWidthPixels = displayMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Refills the shared list in place and hands that same list back to the adapter.
     */
    private void updateSchedules(List scheds) {
        schedules.clear();
        schedules.addAll(scheds);
        schedulesAdapter.setItems(schedules);
    }

    /**
     * Unlike updateSchedules, this also calls notifyDataSetChanged itself.
     */
    private void updateNotes(List items) {
        notes.clear();
        notes.addAll(items);
        notesAdapter.setItems(notes);
        notesAdapter.notifyDataSetChanged();
    }

    /**
     * A null id from the query is ignored. Math.toIntExact throws ArithmeticException for an id
     * outside the int range.
     */
    private void cancelAlarm(Long alarmId) {
        if (alarmId != null) {
            AppLog.logError("id para cancelar alarme" + alarmId);
            ScheduledAlarm.cancelById(asContext(), Math.toIntExact(alarmId));
        }
    }

    private void loadBannerAd(LinearLayout adContainer) {
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.detalhe_banner_ad_unit_id));
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        adContainer.addView(adView);

        // Each banner load increments the application's counter, whether or not an ad is
        // requested.
        PlantaoFacilApplication app = PlantaoFacilApplication.getInstance();
        app.incrementCounter();
        if (!app.services.repository.isGoldSubscriber()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShiftClick(ScaleEntry clickedEntry) {
        // Alarms are cancelled only for today and tomorrow. The alarm id arrives later through the
        // observer, while the entry is removed from the day at once.
        if (clickedEntry == null) return;
        if (Objects.equals(todayStr, date.getText()) || Objects.equals(tomorrowStr, date.getText())) {
            viewModel.getAlarmId(clickedEntry.getId(), date.getDate())
                    .observe(this, value -> cancelAlarm(value));
        }
        viewModel.removeEscala(clickedEntry, date);
        sendWidgetUpdate();
    }

    @Override
    public void onClick(View v) {
        if (v == addScheduleButton) {
            showAddScheduleDialog();
        } else if (v == addNoteButton) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View dialogView = layoutInflater.inflate(R.layout.dialogo_edita_anotacao, null);
            EditText nameEditText = dialogView.findViewById(R.id.name);
            Button positiveButton = dialogView.findViewById(R.id.positive);
            dialogBuilder.setView(dialogView);
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty title saves nothing, but the dialog still closes.
                    if (!nameEditText.getText().toString().equals("")) {
                        viewModel.saveReminder(nameEditText.getText().toString(), date);
                        sendWidgetUpdate();
                    }
                    alertDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalhes_dia);
        setupToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.viewModel = new ViewModelProvider(this).get(SummaryViewModel.class);
        layoutInflater = this.getLayoutInflater();

        // Without the bundle extra, dateStr, date and schedules all stay null.
        Bundle extras = getIntent().getBundleExtra("bundle");
        if (extras != null) {
            dateStr = extras.getString("dataStr");

            try {
                date = new DayDate(dateStr);
            } catch (Exception e) {
                AppLog.logError("erro no parse dateTyoe");
            }
            schedules = new ArrayList();
        }

        setupViews();

        // Computed after setupViews; they are read only in onShiftClick, which runs on a later
        // user tap.
        Calendar todayTimestamp = Calendar.getInstance();
        todayStr = dateFormat.format(todayTimestamp.getTime());

        Calendar tomorrowTimestamp = Calendar.getInstance();
        tomorrowTimestamp.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowStr = dateFormat.format(tomorrowTimestamp.getTime());
    }

    @Override
    public void onPause() {
        // Turns off the closing animation when the activity leaves. API 34 and later use
        // overrideActivityTransition, and older releases use overridePendingTransition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0);
        } else {
            overridePendingTransition(0, 0);
        }
        super.onPause();
    }
}
