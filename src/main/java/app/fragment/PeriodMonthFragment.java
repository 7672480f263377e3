/*
 * Shows a one-month summary: a title with the localized month name and year, a list with one row
 * per scale entry found in that month, and the grand total of those rows. buildItems walks each
 * day of the month and looks up that day's entries in the events map, keyed by a dd-MM-yyyy date.
 * For each entry id it sums either the weight (daily mode) or the break value, then sorts the
 * rows. refreshView turns those rows into a new adapter, a label and a total. The calendar comes
 * from the arguments, while the events and the listener come from setters; the arrow buttons only
 * notify the listener.
 */
package app.fragment;

import app.calendar.SummaryAdapter;

import alarm.model.AlarmSettings;
import alarm.model.ScaleEntry;

import app.core.PdfShareTask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.kms.plantaofacil.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PeriodMonthFragment extends BaseFragment {
    private View rootView;
    private TextView monthTitle;
    private RecyclerView recyclerView;
    private SummaryAdapter adapter;
    /**
     * Rows for the current month; each buildItems call replaces the whole list.
     */
    private List<AlarmSettings> items;
    private Calendar calendar;
    /**
     * Maps a dd-MM-yyyy day key to the list of ScaleEntry on that day; while it is null the
     * summary stays empty.
     */
    private Map events;
    private List monthNames;
    private DayActionListener listener;
    private boolean showDiarias = true;
    /**
     * Records that setShowDiarias ran, so onCreate does not overwrite that choice with the
     * argument value.
     */
    private boolean showDiariasSet = false;
    private TextView labelText;
    private TextView totalText;

    private void loadMonthNames() {
        monthNames = new ArrayList();
        // Index 0 is a placeholder so that month numbers (1-12) map directly
        monthNames.add("zero");
        monthNames.add(getResources().getString(R.string.january));
        monthNames.add(getResources().getString(R.string.february));
        monthNames.add(getResources().getString(R.string.march));
        monthNames.add(getResources().getString(R.string.april));
        monthNames.add(getResources().getString(R.string.may));
        monthNames.add(getResources().getString(R.string.june));
        monthNames.add(getResources().getString(R.string.july));
        monthNames.add(getResources().getString(R.string.august));
        monthNames.add(getResources().getString(R.string.september));
        monthNames.add(getResources().getString(R.string.october));
        monthNames.add(getResources().getString(R.string.november));
        monthNames.add(getResources().getString(R.string.december));
    }

    /**
     * Passes the calendar and the mode through the arguments so they survive fragment recreation;
     * showDiarias is unboxed, so it must not be null.
     */
    public static PeriodMonthFragment newInstance(Calendar calendar, Boolean showDiarias) {
        Bundle args = new Bundle();
        args.putSerializable("calendar", calendar);

        args.putBoolean("showdiarias", showDiarias);

        PeriodMonthFragment fragment = new PeriodMonthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only stores the map; the list reflects it at the next refresh.
     */
    public void setEvents(HashMap events) {
        this.events = events;
    }

    public void setListener(DayActionListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the view at once when the fragment is attached and has a month; otherwise the value
     * waits for onCreate and the first build.
     */
    public void setShowDiarias(boolean b) {
        showDiariasSet = true;
        this.showDiarias = b;
        if (calendar != null && isAdded())
            refreshView();
    }

    /**
     * Requires the views from onCreateView and a non-null calendar.
     */
    public void refreshView() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM yyyy", Locale.getDefault());

        String currentDate = sdf.format(calendar.getTime());

        // The MM yyyy pattern puts the two-digit month first: for example "03" parses to 3, which
        // picks the March name, and the remaining " yyyy" part is appended after it.
        String month = currentDate.substring(0, 2);

        int mes = Integer.parseInt(month);

        currentDate = monthNames.get(mes) + currentDate.substring(2);

        monthTitle.setText(currentDate);

        buildItems();

        // A new adapter is built on every refresh over the rebuilt list.
        adapter = new SummaryAdapter(getContext(), getItems(), showDiarias, listener);

        recyclerView.setAdapter(adapter);

        // The grand total is the sum of each row's total, which buildItems set from the weight or
        // break sums of the current mode.
        float controle = 0.0f;

        for (int i = 0; i < items.size(); i++) {
            controle = controle + items.get(i).getTotal();
        }

        if (showDiarias) {
            labelText.setText(getString(R.string.total_diarias));
        } else {
            labelText.setText(getString(R.string.total_baixas));
        }

        // Shown with two decimals in the default locale; for example, rows of 1.5 and 2 give 3.50.
        totalText.setText(String.format("%.2f", controle));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            calendar = (Calendar) getArguments().getSerializable("calendar");

            // The argument is read only when setShowDiarias has not already chosen the mode.
            if (!showDiariasSet)
                showDiarias = getArguments().getBoolean("showdiarias");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_calendar_2, container, false);

        loadMonthNames();
        monthTitle = rootView.findViewById(R.id.calendarTitle);
        totalText = rootView.findViewById(R.id.total_weight);
        labelText = rootView.findViewById(R.id.label_summary);

        ImageView previousButton = rootView.findViewById(R.id.previous_month_btn);
        ImageView nextButton = rootView.findViewById(R.id.next_month_btn);

        // The arrows do not change the month themselves; month changes are left to the listener.
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPreviousMonth();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNextMonth();
                }
            }
        });

        recyclerView = rootView.findViewById(R.id.recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        // The first build runs here, so the calendar and, for a filled list, the events must be
        // set before the view is created.
        refreshView();

        return rootView;
    }

    public void showHelp() {
        new PdfShareTask(getContext(), rootView);
    }

    public interface DayActionListener {
        void onItemClick(AlarmSettings day, Integer tag);

        void onItemLongClick(AlarmSettings day, Integer tag);

        void onPreviousMonth();

        void onNextMonth();
    }

    Calendar getCalendar() {
        return calendar;
    }

    /**
     * Creates the list on first use, so callers never get null before the first build.
     */
    public List<AlarmSettings> getItems() {
        if (items == null) items = new ArrayList<>();
        return items;
    }

    public SummaryAdapter getAdapter() {
        return adapter;
    }

    /**
     * Same as refreshView, but does nothing while no calendar is known or once the pager has
     * removed the page.
     */
    public void refresh() {
        if (calendar != null && isAdded()) {
            refreshView();
        }
    }

    /**
     * Rebuilds items from scratch and moves the fragment's calendar to day 1 of its month as a
     * side effect. When the calendar or the events map is null, the list stays empty.
     */
    public void buildItems() {
        items = new ArrayList<>();

        List<ScaleEntry> dayEvents;

        // eventos holds each distinct entry once, judged by equals, in first-seen order; soma and
        // fixo are keyed by entry id.
        List<ScaleEntry> eventos = new ArrayList();

        Map soma = new HashMap<String, Float>();

        Map fixo = new HashMap<String, Boolean>();

        if (calendar != null && events != null) {
            calendar.set(Calendar.DATE, 1);

            Calendar lastDay = (Calendar) calendar.clone();

            // cursor steps through the month day by day. lastDay is only read for the day count.
            Calendar cursor = (Calendar) calendar.clone();

            // lastDay becomes the last day of the month
            lastDay.add(Calendar.MONTH, 1);

            // Starting from day 1, adding one month and then subtracting one day lands on the
            // month's last day; for February in a leap year that is day 29, so the loop runs 29
            // times.
            lastDay.add(Calendar.DATE, -1);

            // Get an instance of the SimpleDateFormat
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

            // Sum each entry's value over every day of the month
            for (int i = 0; i < lastDay.get(Calendar.DAY_OF_MONTH); i++) {

                // The date is taken before cursor advances, so the first pass reads day 1.
                Date data = cursor.getTime();

                cursor.add(Calendar.DATE, 1);

                // The key format must match how the events map was built; a day with no key adds
                // nothing.
                dayEvents = (List<ScaleEntry>) events.get(sdf.format(data));

                if (dayEvents != null && !dayEvents.isEmpty()) {
                    for (ScaleEntry scale : dayEvents) {
                        Float peso;

                        // Daily mode sums the weight; otherwise the break value is narrowed from
                        // double to float and summed.
                        if (showDiarias) {
                            peso = scale.getWeight();
                        } else {
                            double x = scale.getBreak();

                            peso = (float) x;
                        }

                        Boolean isFixo = scale.isFixed();

                        // Membership relies on ScaleEntry equality, while the sums use the id. For
                        // example, one entry on days 3 and 10 with weight 1.5 ends with a sum of
                        // 3.0.
                        if (!eventos.contains(scale)) {
                            eventos.add(scale);

                            soma.put(scale.getId(), peso);

                            fixo.put(scale.getId(), isFixo);
                        } else {
                            Float valor = (Float) soma.get(scale.getId());

                            if (valor != null) {
                                peso += valor.floatValue();
                            }

                            soma.put(scale.getId(), peso);

                            Boolean fix = (Boolean) fixo.get(scale.getId());

                            // The fixed flag is AND-ed across occurrences: once any occurrence is
                            // not fixed, the stored value stays false for the rest of the month.
                            if (fix != null && fix == true) {
                                fixo.put(scale.getId(), isFixo);
                            }
                        }
                    }
                }
            }

            // Rows are ordered by name, and entries with the same name are ordered by id.
            Collections.sort(eventos, new Comparator<ScaleEntry>() {
                @Override
                public int compare(ScaleEntry o1, ScaleEntry o2) {
                    int i = o1.getName().compareTo(o2.getName());

                    if (i != 0)
                        return i;

                    return o1.getId().compareTo(o2.getId());
                }
            });

            for (int i = 0; i < eventos.size(); i++) {
                ScaleEntry scale = eventos.get(i);

                // The total comes from soma, so its meaning follows the mode that was active
                // during the build.
                AlarmSettings alarm = new AlarmSettings(scale.getId(), scale.getGroup(), scale.getName(), scale.getSlot(), (Float) soma.get(scale.getId()), (Boolean) fixo.get(scale.getId()));

                // Both totals receive the same summed value, whichever mode produced it.
                alarm.setTotalDiarias(alarm.getTotal());

                alarm.setTotalHoras(alarm.getTotal());

                items.add(alarm);
            }
        }
    }

}
