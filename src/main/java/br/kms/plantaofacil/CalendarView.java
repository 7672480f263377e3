/*
 * A month calendar widget: it inflates a header-and-grid layout, fills a GridView with DayDate
 * cells for the month held in currentDate, colours the header by season and shows a line of that
 * month's holidays, fixed or reckoned from Easter. The next and previous buttons and grid taps go
 * to an external EventHandler, which is handed currentDate as it is; the widget never moves the
 * month itself. escalaDays and notesDays are only passed on to CalendarDayAdapter. refreshCalendar
 * rebuilds cells and the adapter on each call and needs monthNames and holidayNotes to be filled
 * first, which init does in that order.
 */
package br.kms.plantaofacil;

import alarm.model.DayDate;
import alarm.model.ScaleEntry;

import app.calendar.CalendarDayAdapter;
import app.core.AppLog;
import app.core.Prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarView extends LinearLayout{

    // header color of each season; monthColorIndex gives the season of each month
    int[] monthColors = {  R.color.verde,
                           R.color.vermelho,
                           R.color.amarelo,
                           R.color.verde_i };

    /**
     * Indexed by Calendar.MONTH (0 = January) to pick a slot in monthColors; for example January
     * maps to 2, so its header uses R.color.amarelo.
     */
    int[] monthColorIndex = {
                           2, 2, 3, 3, 3, 0, 0, 0, 1, 1, 1, 2 };

    // date format
    private String headerPattern;

    // current displayed month
    private Calendar currentDate = null;
    
    //event handling
    private EventHandler eventHandler = null;
    
    // internal components
    private LinearLayout headerLayout;
    private ImageView prevButton;
    private ImageView nextButton;
    private TextView titleView;
    private TextView notesView;
    private GridView gridView;
    /**
     * One entry per grid position: a DayDate, or null for a blank padding cell when
     * neighbouring-month days are hidden.
     */
    private ArrayList cells;
    
    private CalendarDayAdapter adapter;

    /**
     * Index 0 holds a placeholder, so index 1 to 12 matches the two-digit month that
     * refreshCalendar parses from the formatted header.
     */
    private List monthNames = null;
    
    /**
     * Keys are Calendar.MONTH values (0 to 11) and values are lists of "day - name" strings; July
     * and August have no key, and June has one only when Corpus Christi falls in it.
     */
    private HashMap holidayNotes; // map of months and their current holidays
    
    /**
     * Both maps may stay null until a setter or update call provides them; they go unchanged into
     * each new CalendarDayAdapter.
     */
    private Map escalaDays = null;
    private Map notesDays;

    private void setListeners()
    {
    	nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Holidays are rebuilt from currentDate as it stands before the handler is called
				// with it.
				buildHolidays();
				if (eventHandler == null)
				{ 
					AppLog.logDebug( "Erro EventHandler null"); return; }
				eventHandler.onNextMonth(currentDate);
			}
		});
    	
    	prevButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buildHolidays();
				if (eventHandler == null)
				{
					AppLog.logDebug("Erro EventHandler null" );
					return; }
				eventHandler.onPreviousMonth(currentDate);
				}
		});
    	
    	gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parentView, View view,
					int position, long id) {
				// Returning false for a blank padding cell (null item) or a missing handler leaves
				// the long press unconsumed.
				if ((eventHandler == null) || (parentView.getItemAtPosition(position) == null)) return false;
				eventHandler.onCellLongClick(parentView,view,(DayDate) parentView.getItemAtPosition(position));
				return true;
			}

			
		});
    	
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {
					// Taps on null padding cells, or taps with no handler set, are only logged.
					if ((eventHandler != null) && (parentView.getItemAtPosition(position) != null))
					{
						eventHandler.onCellClick((DayDate) parentView.getItemAtPosition(position));
					}
					else
					{
						 AppLog.logDebug("Erro em onItemClick");
						return;
					}
					}	
		});
    }

    // retrieve interface components
    private void bindViews() {
        headerLayout = findViewById(R.id.calendar_header_layout);
        prevButton = findViewById(R.id.calendar_prev_button);
        nextButton = findViewById(R.id.calendar_next_button);
        titleView = findViewById(R.id.calendar_title_header_textview);
        gridView = findViewById(R.id.calendar_gridview);
        notesView = findViewById(R.id.notesHeader);
    }

    private void loadMonthNames()
    {
        monthNames = new ArrayList();
        //Posição 0 é só um marcador: o rótulo usa o número do mês do cabeçalho
        //e janeiro = 1
        monthNames.add("zero");
		monthNames.add( getResources().getString(R.string.mes01_jan));
		monthNames.add( getResources().getString(R.string.mes02_fev));
		monthNames.add( getResources().getString(R.string.mes03_mar)) ;
		monthNames.add( getResources().getString(R.string.mes04_abr));
		monthNames.add( getResources().getString(R.string.mes05_mai));
		monthNames.add( getResources().getString(R.string.mes06_jun));
		monthNames.add( getResources().getString(R.string.mes07_jul));
		monthNames.add( getResources().getString(R.string.mes08_ago));
		monthNames.add( getResources().getString(R.string.mes09_set));
		monthNames.add( getResources().getString(R.string.mes10_out));
		monthNames.add( getResources().getString(R.string.mes11_nov));
		monthNames.add( getResources().getString(R.string.mes12_dez));
    }
    
    // show the month of the given date
    public CalendarView(Context context, Calendar valida_data) {
        // valida_data must not be null, since init ends in refreshCalendar, which clones it; it is
        // kept as is, not copied.
        super(context);
        currentDate = valida_data;
        eventHandler = null;
 
        init(context, null);
    }

    // load control XML layout
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so bindViews must come after it to find the child
        // ids.
        inflater.inflate(R.layout.calendar_week_view, this);
 
        //Recuperar formatos
        readAttributes(attrs);
        
        bindViews();
        setListeners();
        // holidayNotes and monthNames must exist before refreshCalendar, which reads monthNames
        // for the title and holidayNotes through refreshNotesView.
        buildHolidays();
        loadMonthNames();
        refreshCalendar();
    }

    private void readAttributes(AttributeSet attrs) {
        // The only constructor passes null attrs, so no dateFormat is found here and the default
        // pattern applies.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CalendarView);
 
        try {
            // header title pattern
            headerPattern = arr.getString(R.styleable.CalendarView_dateFormat);
            // refreshCalendar parses the first two characters of the formatted header as the month
            // number, so any pattern must begin with a two-digit month such as "MM".
            if (headerPattern == null) headerPattern = "MM yyyy";

        } finally {
            arr.recycle();
        }      
    }

	// Build the holiday notes of each month, including the movable ones based on Easter
    public void buildHolidays()
    {
    	
    	// A new map on each call, so notes for a year left behind do not remain.
    	holidayNotes = new HashMap();
    	
    	Calendar pascoa = getPascoa();
    	Calendar paixao = (Calendar) pascoa.clone();
    	Calendar carnaval = (Calendar) pascoa.clone();
    	Calendar corpo_de_cristo = (Calendar) pascoa.clone();

    	
    	
    	// Carnival Tuesday is 47 days before Easter, Good Friday 2 days before, Corpus Christi 60
    	// days after; for Easter on 31 March 2024 this gives 13 February, 29 March and 30 May.
    	carnaval.add(Calendar.DAY_OF_MONTH, -47);
    	paixao.add(Calendar.DAY_OF_MONTH, -2);

    	// Send to Corpus Christi (thursday)
    	corpo_de_cristo.add(Calendar.DAY_OF_MONTH, 60);
    	
    	int pas_dia = pascoa.get(Calendar.DAY_OF_MONTH);
    	int pas_mes = pascoa.get(Calendar.MONTH);
    	
    	int carnaval_dia = carnaval.get(Calendar.DAY_OF_MONTH);
    	int carnaval_mes = carnaval.get(Calendar.MONTH);

    	int corpo_dia = corpo_de_cristo.get(Calendar.DAY_OF_MONTH);
    	int corpo_mes = corpo_de_cristo.get(Calendar.MONTH);

    	int paixao_dia = paixao.get(Calendar.DAY_OF_MONTH);
    	int paixao_mes = paixao.get(Calendar.MONTH);

    	List datas_mes = new ArrayList();
    	// meses que possuem feriados
    	datas_mes.add( "1 - "+ getResources().getString(R.string.holiday_confraternizacao) );
    	
    	holidayNotes.put(0, datas_mes);
    		
    	datas_mes = new ArrayList();
    	datas_mes.add( String.format( "%d - "+getResources().getString(R.string.holiday_carnaval), carnaval_dia));
    	// Carnival can fall only in February or March; when it is in March the list is not reset,
    	// so its entry opens the March list built next.
    	if (carnaval_mes == 1)
    	{
    		holidayNotes.put(1, datas_mes);
    		datas_mes = new ArrayList();
    	}
    	
    	if (paixao_mes == 2)
    		datas_mes.add( String.format( "%d - "+ getResources().getString(R.string.holiday_paixao), paixao_dia));
    	
    	if (pas_mes == 2)
    		datas_mes.add( String.format( "%d - "+ getResources().getString(R.string.holiday_pascoa), pas_dia));

    	// March is always stored, even with an empty list when no movable date falls in it.
    	holidayNotes.put(2, datas_mes);
    	// April
    	datas_mes = new ArrayList();
		// With Easter on 1 or 2 April, Good Friday lands in March, which is why paixao_mes is
		// tested again inside. For example, Easter on 20 April gives "18 Paixão, 20 Páscoa, 21
		// Tiradentes".
		if (pas_mes == 3)
		{
    	// Orders the April notes by day: Easter-related dates go before Tiradentes when Easter is
    	// before the 21st. With Easter in March, April holds Tiradentes alone.
    	if (pas_dia < 21)
    	{
    		if (paixao_mes == 3)
        		datas_mes.add(String.format( "%d - "+ getResources().getString(R.string.holiday_paixao), paixao_dia));
    		datas_mes.add(String.format( "%d - "+ getResources().getString(R.string.holiday_pascoa), pas_dia));
			datas_mes.add( "21 - " + getResources().getString(R.string.holiday_tiradentes));
    	}
    	else
    	{
    		datas_mes.add( "21 - " + getResources().getString(R.string.holiday_tiradentes));
    		if (paixao_mes == 3)
        		datas_mes.add( String.format( "%d - "+ getResources().getString(R.string.holiday_paixao), paixao_dia));
    		datas_mes.add( String.format("%d - "+ getResources().getString(R.string.holiday_pascoa), pas_dia));
    	}
		}
		else datas_mes.add( "21 - " + getResources().getString(R.string.holiday_tiradentes));
		holidayNotes.put(3, datas_mes);
		//May
    	datas_mes = new ArrayList();
    	datas_mes.add( "1 - "+ getResources().getString(R.string.holiday_trabalho));
    	// Easter plus 60 days falls in May or June, so exactly one of this test and the June test
    	// below adds it.
    	if (corpo_mes == 4)
    		datas_mes.add( String.format( "%d - "+getResources().getString(R.string.holiday_corpo_de_cristo), corpo_dia));
    	holidayNotes.put(4, datas_mes);
    	//June
    	if (corpo_mes == 5)
    	{
    		datas_mes = new ArrayList();
    		datas_mes.add(String.format( "%d - "+ getResources().getString(R.string.holiday_corpo_de_cristo), corpo_dia));
    		holidayNotes.put(5, datas_mes);
    	}
    	
    	
    	//Sep
    	datas_mes = new ArrayList();
    	datas_mes.add("7 - " + getResources().getString(R.string.holiday_independencia));
    	holidayNotes.put(8, datas_mes);
    	//Oct
    	datas_mes = new ArrayList();
    	datas_mes.add( "12 - " +getResources().getString(R.string.holiday_aparecida));
    	holidayNotes.put(9, datas_mes);
    	//Nov
    	datas_mes = new ArrayList();
    	datas_mes.add("2 - " + getResources().getString(R.string.holiday_fieis));
    	datas_mes.add("15 - " + getResources().getString(R.string.holiday_republica) );
    	holidayNotes.put(10, datas_mes);
    	//Dec
    	datas_mes = new ArrayList();
    	datas_mes.add("25 - " + getResources().getString(R.string.holiday_natal) );
    	holidayNotes.put(11, datas_mes);
    	
    }
    
    public CalendarDayAdapter getAdapter()
    {
    	return adapter;
    }
    
    public void refreshCalendar()
    {
    	cells = new ArrayList();
        // Works on a clone, so setting the day and stepping through the grid leave currentDate
        // untouched.
        Calendar cal = (Calendar) currentDate.clone();
        
        cal.set(Calendar.DAY_OF_MONTH,1);
    	// last day of the month
		Calendar cal2 = (Calendar) cal.clone();
		cal2.add(Calendar.MONTH,1);
		cal2.add(Calendar.DATE, -1);


        // days in first week
        int totalne = 0;
        
        // The "russo" and "frances" layouts start the week on Monday. DAY_OF_WEEK runs 1 (Sunday)
        // to 7, so a month starting on Sunday needs 6 leading cells, and -1 is turned into 6. For
        // a Sunday-first week, a month starting on Wednesday (4) gets 3.
        if ((getResources().getString( R.string.miolo_calendario).equals("russo")) || getResources().getString( R.string.miolo_calendario).equals("frances"))
		{
        	totalne = cal.get(Calendar.DAY_OF_WEEK)-2;
        	if (totalne == -1) totalne = 6;
		}
        else
        	totalne = cal.get(Calendar.DAY_OF_WEEK)-1;
        
        // When set, padding cells hold real dates from the months on either side instead of null.
        final boolean mostrar_dias_inviveis = Prefs.getBoolean(getContext(), "show_days_out", false);

        
       
        if (mostrar_dias_inviveis)
        {
        	// Steps back to the first visible date and forward again, so cal ends on day 1 of the
        	// month either way.
        	cal.add(Calendar.DATE, -(totalne));
        	for (int i = 0; i < totalne; i++)
        	{
        		cells.add(new DayDate(cal.getTime()));
        		cal.add(Calendar.DATE, +1);
        	}

        }
        else
        {
            for (int i = 0; i < totalne; i++)
        	{
        		cells.add(null);
        	}
        }
        // main month
        int nmes = cal2.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < nmes ; i++)
    	{
    		cells.add(new DayDate(cal.getTime()));
    		cal.add(Calendar.DATE, +1);
    	}

        int totald = 0;
        if (mostrar_dias_inviveis)
        {
        	if ((getResources().getString( R.string.miolo_calendario).equals("russo")) || getResources().getString( R.string.miolo_calendario).equals("frances"))
        	{
        		// Trailing cells fill the last row: for a Sunday-first week a month ending on
        		// Thursday (5) gets 7 - 5 = 2; for a Monday-first week it is 8 - DAY_OF_WEEK, with
        		// a Sunday end (8 - 1 = 7) set to 0.
        		totald = ((cal2.get(Calendar.DAY_OF_WEEK)-7)*(-1))+1;
        		if (totald == 7) totald = 0;
        	}
        	else
        		totald = ((cal2.get(Calendar.DAY_OF_WEEK)-7)*(-1));
        	
        	for (int i = 0; i < totald; i++)
        	{
        		cells.add(new DayDate(cal.getTime()));
        		cal.add(Calendar.DATE, +1);
        	}
        }
    
        // A new adapter is made on each refresh, so an object from an earlier getAdapter call no
        // longer drives the grid.
        adapter = new CalendarDayAdapter(getContext(), cells, escalaDays, notesDays);
        gridView.setAdapter(adapter);

  		String formatado = new SimpleDateFormat(this.headerPattern, Locale.getDefault()).format(currentDate.getTime());
	 	// For "MM yyyy" and March 2024 this formats "03 2024", so the title becomes monthNames[3]
	 	// followed by " 2024".
	 	int posicao_mes = Integer.parseInt( formatado.substring(0,2));
		Date data_atual = new Date();

		Calendar today = Calendar.getInstance();
		today.setTime(data_atual);

		int c_m = today.get(Calendar.MONTH);

		int c_a = today.get(Calendar.YEAR);
    	
        int ac_m = currentDate.get(Calendar.MONTH);
    	int ac_a = currentDate.get(Calendar.YEAR);
    	
    	// The header colour follows the month of currentDate; the title and notes text colour
    	// depends on whether the month shown is today's month and year.
    	int indice = monthColorIndex[ac_m];
    	
        int cor = monthColors[indice];

        String titulo = (String) monthNames.get(posicao_mes)+formatado.substring(2);
        titleView.setText( titulo );

		if ((ac_m==c_m) && (ac_a==c_a))
			titleView.setTextColor(Prefs.getInt(getContext(),"font_color_current",Color.parseColor("#000000")));
		else
			titleView.setTextColor(Prefs.getInt(getContext(),"font_color_off",ContextCompat.getColor(getContext(), R.color.gray)));

		headerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), cor));
		
		refreshNotesView();
    }
	
	/**
	 * Each update method replaces its data and redraws at once, whereas the set... methods below
	 * only store.
	 */
	public void updateEscalaDays(Map escala)
	{
		escalaDays = escala;
		refreshCalendar();
	}
	
	public void updateNotesDays(Map notes_map, int index)
	{
		notesDays = notes_map;
		refreshCalendar();
	}
	
	public void updateData(Map ed, Map nd)
	{
		escalaDays = ed;
		notesDays = nd;
		refreshCalendar();
	}
/**
 * Joins the month's holiday strings with two spaces, or shows an empty string when the month has
 * no key.
 */
public void refreshNotesView()
{
	if (notesView == null) return;

	List datas = (List) holidayNotes.get(currentDate.get(Calendar.MONTH));
	String notas = null;
	if (datas != null)
	{
		for (int n=0;n<datas.size(); n++)
		{
			if (notas == null) notas = (String) datas.get(n);
			else
			notas = notas + "  "+(String) datas.get(n);
		}
	}
	if (notas == null) notas = new String();
	notesView.setText(notas);

	Date data_atual = new Date();

	Calendar today = Calendar.getInstance();
	today.setTime(data_atual);

	int c_m = today.get(Calendar.MONTH);
	int c_a = today.get(Calendar.YEAR);

	int ac_m = currentDate.get(Calendar.MONTH);
	int ac_a = currentDate.get(Calendar.YEAR);

	if ((ac_m==c_m) && (ac_a==c_a))
		notesView.setTextColor(Prefs.getInt(getContext(),"font_color_current",Color.parseColor("#000000")));
	else
		notesView.setTextColor(Prefs.getInt(getContext(),"font_color_off",ContextCompat.getColor(getContext(), R.color.gray)));
}
    /**
     * The raw cells list returned here may contain nulls for padding when neighbouring-month days
     * are hidden.
     */
    public ArrayList<DayDate> getCells()
    {
    	return cells;
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    // EVENT INSTANCE
    ///////////////////////////////////////////////////////////////////////////////
    public interface EventHandler {
    	/**
    	 * Cell callbacks receive only non-null DayDate items, since padding taps are filtered out
    	 * before calling them.
    	 */
    	void onCellClick(DayDate date_pull_info);
    	void onCellLongClick(AdapterView<?> parentView, View view,DayDate date_pull_info);
        void onNextMonth(Calendar novo_mes);
        void onPreviousMonth(Calendar novo_mes);
    }
   
   
///////////////////////////////////////////////////////////////////////////
// Utils
///////////////////////////////////////////////////////////////////////////
    
    public Calendar getCurrentDate()
    {
    	// Returns the live instance; changes made to it by the caller change what the next refresh
    	// shows.
    	return currentDate;
    }

    // Easter Sunday of the displayed year (Gauss method)
    public Calendar getPascoa()
    {
    	// Only the year of currentDate is used; month and day are then set on this clone.
    	Calendar pascoa = (Calendar) currentDate.clone();

    	int ano = pascoa.get(Calendar.YEAR);
    	int dia=0;
    	int mes=0;
    	int A,B,C,M,N;
    	// The Gauss constants M and N depend on the century; this code uses N = 5 for 1900 to 2099
    	// and N = 6 for all other years.
    	if ((ano >= 1900) && (ano < 2100))
    	{
    		M = 24;
    		N = 5;
    	}
    	else
    	{
    		M = 24;
    		N = 6;
    	}
    	A = ano % 19;
    	B = ano % 4;
    	C = ano % 7;
    	// For 2024: A = 10, B = 0, C = 1, D = 214 % 30 = 4, E = 33 % 7 = 5, so D + E = 9 < 10
    	// gives day 31 of March (month 2).
    	int D = (19 * A + M) % 30;
    	int E = (2*B+4*C+6 * D + N) % 7;
    	int num = D+E;

    	if (num < 10)
    	{
    		dia = 22+D+E;
    		mes = 2;
    	}
    	else
    	{
    		dia = D+E-9;
    		mes = 3;

    	}
    	
		// The two Gauss exceptions: a result of 26 April becomes 19 April, and 25 April with D =
		// 28 and A > 10 becomes 18 April.
		if ((dia == 26) && (mes == 3))
		{
			dia = 19;
		}
    	
    	if ((dia == 25) && (mes == 3) && (D==28) && (A> 10))
    	{
    		dia = 18;
    	}
    	
    	// The day is set to 1 before the month so the date stays valid whatever day currentDate
    	// held.
    	pascoa.set(Calendar.DAY_OF_MONTH,1);

    	pascoa.set(Calendar.MONTH,mes);
    	pascoa.set(Calendar.DAY_OF_MONTH,dia);
    	
    	
    	return pascoa;
    }
	/**
	 * Only stores the date; the grid, title and notes change after refreshCalendar, and
	 * holidayNotes follow a new year only after buildHolidays.
	 */
	public void setCurrentDate(Calendar currentDate) {
		this.currentDate = currentDate;
	} 
	/**
	 * Stores without redrawing; the new data reaches the grid on the next refreshCalendar.
	 */
	public void setEscalaDays_geral(Map<String, List<ScaleEntry>> escalaDays_geral) {
		escalaDays = escalaDays_geral;
	}


	/**
	 * While no handler is set, navigation and cell taps are logged and ignored.
	 */
	public void setEventHandler(EventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}


	public void setNotes_days(Map<String, List<String>> notes_days) {
		notesDays = notes_days;
	}

}
