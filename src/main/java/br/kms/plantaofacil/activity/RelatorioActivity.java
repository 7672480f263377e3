/*
 * Shows a report of AlarmSettings entries for a date range passed in the start and end Intent
 * extras. onCreate cuts both dates to midnight and observes HistoryViewModel.getRange. Each
 * emission replaces the item list and calls refreshView, which redraws the period label, the list
 * and the summed total. The menu switches between two summing modes and starts a PDF export.
 */
package br.kms.plantaofacil.activity;

import app.calendar.SummaryAdapter;
import app.core.PdfShareTask;
import alarm.model.AlarmSettings;
import plan.viewmodel.HistoryViewModel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.kms.plantaofacil.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RelatorioActivity extends BaseDriveActivity {

    /**
     * True is the received mode, which sums getTotalDiarias; false sums getTotalHoras. The flag is
     * also handed to SummaryAdapter.
     */
    private boolean showingReceived = true;
    /**
     * Null until the first load; getItems replaces null with an empty list.
     */
    private List items;
    private RecyclerView recyclerView;
    private TextView periodLabel;
    private TextView totalValue;
    private TextView modeLabel;
    private Calendar startDate;
    private Calendar endDate;

    private void bindViews() {
        periodLabel = findViewById(R.id.relatorio_range_label);
        totalValue = findViewById(R.id.relatorio_total_value);
        modeLabel = findViewById(R.id.relatorio_mode_label);
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
    }

    private void onItemsLoaded(List entries) {
        // Copied into a new list, so adding to or removing from the emitted list later does not
        // change what the adapter holds.
        items = new ArrayList(entries);
        refreshView();
    }

    //Exportar relatório
    public void showExportDialog(){
        // Passes the activity context and the app bar view to PdfShareTask and keeps no reference
        // to the instance.
        new PdfShareTask(asContext(), findViewById(R.id.app_bar));
    }

    public List getItems() {
        if (items == null) {
            items = new ArrayList();
        }
        return items;
    }

    public void toggleMode() {
        showingReceived = !showingReceived;
        refreshView();
    }

    /**
     * Needs startDate and endDate to be set, because they are formatted without a null check.
     */
    public void refreshView() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String fromText = dateFormat.format(startDate.getTime());
        String toText = dateFormat.format(endDate.getTime());
        periodLabel.setText(getString(R.string.select_period) + " " + fromText + " - " + toText);

        // getItems is called first, so the loops below see a non-null list; with no items the
        // total stays 0.
        SummaryAdapter adapter = new SummaryAdapter(getApplicationContext(), getItems(), showingReceived, null);
        recyclerView.setAdapter(adapter);

        // Each item must be an AlarmSettings. Received mode sums getTotalDiarias and the other mode sums
        // getTotalHoras.
        Float total = 0.0F;
        if (showingReceived) {
            for (int i = 0; i < items.size(); i++) {
                total += ((AlarmSettings)items.get(i)).getTotalDiarias();
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                total += ((AlarmSettings)items.get(i)).getTotalHoras();
            }
        }

        modeLabel.setText(showingReceived ? getString(R.string.received) : getString(R.string.to_receive));
        // Formats to two decimals in the default locale: entries of 120.5 and 80 give 200.50, with
        // a comma instead in locales that use one.
        totalValue.setText(String.format("%.2f", total));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relatorio);
        setupToolbar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bindViews();

        Intent intent = getIntent();
        startDate = (Calendar) intent.getSerializableExtra("start");
        endDate = (Calendar) intent.getSerializableExtra("end");
        // With either extra missing, nothing is loaded and refreshView is never called from here.
        if (startDate != null && endDate != null) {
            // Both ends are cut to 00:00:00.000, so a start at 14:30 becomes the start of that day
            // before the range query.
            startDate.set(Calendar.HOUR_OF_DAY, 0);
            startDate.set(Calendar.MINUTE, 0);
            startDate.set(Calendar.SECOND, 0);
            startDate.set(Calendar.MILLISECOND, 0);
            endDate.set(Calendar.HOUR_OF_DAY, 0);
            endDate.set(Calendar.MINUTE, 0);
            endDate.set(Calendar.SECOND, 0);
            endDate.set(Calendar.MILLISECOND, 0);

            // The ViewModel is scoped to this activity, and observe ties updates to its lifecycle.
            HistoryViewModel historyViewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
            historyViewModel.getRange(startDate.getTime(), endDate.getTime())
                    .observe(this, entries -> onItemsLoaded(entries));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_relatorio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both handled items return true to consume the click; any other item goes to the
        // superclass.
        if (id == R.id.action_toggle_summary_mode) {
            toggleMode();
            return true;
        }
        if (id == R.id.action_export_report) {
            showExportDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
