/*
 * Creates a new shift schedule or edits an existing one. A schedule is built from a main entry and
 * an optional alternate entry, each with a name, two duration numbers, a start time and a color,
 * plus a start and an end date. onCreate binds the views, creates the two off-screen TimePickers
 * behind the time dialogs, and either restores the schedule from saved state or observes the view
 * model for the id passed in the intent; updateViews then copies that schedule, or defaults when
 * there is none, into the form. The fields plantao, currentColor1/currentColor2 and the pickers
 * are the state shared between the dialogs and validateAndSave, which reads the form back, builds
 * or mutates the entries and hands the schedule to the view model. A banner ad is set up after the
 * first layout pass and is paused, resumed and destroyed with the activity unless isPurchased()
 * reports true.
 */
package br.kms.plantaofacil.activity;

import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;
import alarm.model.Schedule;
import alarm.model.ScheduledAlarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import br.kms.plantaofacil.R;

import app.core.AppLog;
import binding.ActivityAddPlantaoBinding;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import colorpicker.ColorPickerDialogBuilder;
import colorpicker.ColorPickerListener;
import colorpicker.ColorPickerStyle;

import plan.viewmodel.ScheduleViewModel;

public class AddPlantaoActivity extends BaseDriveActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Color resource ids, not color values; updateViews resolves them with ContextCompat.getColor
     * before they reach currentColor1 and currentColor2.
     */
    private static final Integer defaultColorOne = R.color.purple_500;
    private static final Integer defaultColorTwo =  R.color.purple_700;

    private ScheduleViewModel viewModel;
    /**
     * The schedule being edited, or null while creating a new one. updateViews and validateAndSave
     * branch on this null, and validateAndSave assigns it once a new schedule is built, so a
     * second save from the same screen takes the edit branch.
     */
    private Schedule plantao;
    /**
     * Resolved ARGB values of the two color buttons; set by updateViews or the color picker, and
     * stored as-is into the entries' slot on save and into the saved instance state.
     */
    private Integer currentColor1;
    private Integer currentColor2;
    /**
     * Pattern dd-MM-yyyy, used both to write the date fields and to check them in validateAndSave;
     * it is created in onCreate after bindViews, so updateViews must not run before that point.
     */
    private SimpleDateFormat dateFormat;

    private EditText titleInput;
    private EditText hoursInput;
    private EditText minutesInput;
    private EditText secondHoursInput;
    private EditText secondMinutesInput;
    /**
     * Pickers created in code rather than taken from the layout; they live inside the two time
     * dialogs and hold the chosen times, while the time text fields only show a formatted copy.
     */
    private TimePicker startTimePicker;
    private TimePicker endTimePicker = null;
    private DatePickerDialog startDatePickerDialog;
    private DatePickerDialog endDatePickerDialog;
    private AlertDialog startTimeDialog;
    private AlertDialog endTimeDialog;

    private EditText startDateInput;
    private EditText endDateInput;
    private EditText startTimeInput;
    private EditText endTimeInput;
    private CheckBox secondShiftCheckBox;

    private Button deleteButton;
    private LinearLayout secondShiftLayout;
    private ImageButton startColorButton;
    private ImageButton endColorButton;

    private AdView adView;

    /**
     * Attaches all form listeners; bindViews must run first, since every field used here is null
     * until then.
     */
    private void setupListeners() {
        //To make the keyboards done button go to the next step
        minutesInput.setOnEditorActionListener(this);
        secondMinutesInput.setOnEditorActionListener(this);


        // The date and time fields are not typed into (onCreate sets TYPE_NULL); a click on one of
        // them opens the matching dialog through onClick.
        startTimeInput.setOnClickListener(this);
        endTimeInput.setOnClickListener(this);
        startDateInput.setOnClickListener(this);
        endDateInput.setOnClickListener(this);

        secondShiftCheckBox.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the second-shift area's space, so the layout below does
        // not shift when the box is toggled. updateViews calling setChecked also fires this
        // listener whenever the state actually changes.
        secondShiftCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                secondShiftLayout.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                endColorButton.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            }
        });


        startColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker at the current first color; only OK applies the choice through
                // setStartColor, which updates both the field and the button background, while
                // Cancel leaves both unchanged.
                ColorPickerDialogBuilder
                        .with(AddPlantaoActivity.this)
                        .setTitle(R.string.choose_color2)
                        .initialColor(currentColor1)
                        .wheelType(ColorPickerStyle.Preset.FLOWER)
                        .density(12)
                        .setPositiveButton(getString(R.string.ok), new ColorPickerListener()
                        {    @Override
                            public void onClick(DialogInterface d, int color, Integer[] allColors)
                            {
                                setStartColor(color);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                        {    @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                        .build()
                        .show();
            }
        });

        endColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same dialog for the second color, applied through setEndColor.
                ColorPickerDialogBuilder
                        .with(AddPlantaoActivity.this)
                        .setTitle(R.string.choose_color2)
                        .initialColor(currentColor2)
                        .wheelType(ColorPickerStyle.Preset.FLOWER)
                        .density(12)
                        .setPositiveButton(getString(R.string.ok), new ColorPickerListener()
                        {    @Override
                            public void onClick(DialogInterface d, int color, Integer[] allColors)
                            {
                                setEndColor(color);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                        {    @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                        .build()
                        .show();
            }
        });
    }

    /**
     * Looks up the form views; onCreate calls it before setupListeners and updateViews, both of
     * which use these fields.
     */
    private void bindViews() {

        // On API 31 and later, scrolling the form drops focus from whichever field holds it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ScrollView form = findViewById(R.id.main_scroller);
            form.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    View focused = getCurrentFocus();
                    if (focused != null)
                        focused.clearFocus();
                }
            });
        }

        titleInput = findViewById(R.id.title_input);
        startColorButton = findViewById(R.id.start_color_button);
        endColorButton = findViewById(R.id.end_color_button);

        hoursInput = findViewById(R.id.hours_input);
        secondHoursInput = findViewById(R.id.second_hours_input);
        secondShiftCheckBox = findViewById(R.id.second_shift_toggle);
        minutesInput = findViewById(R.id.minutes_input);
        secondMinutesInput = findViewById(R.id.second_minutes_input);

        startTimeInput = findViewById(R.id.start_time_input);
        endTimeInput = findViewById(R.id.end_time_input);

        secondShiftLayout = findViewById(R.id.second_shift);

        startDateInput = findViewById(R.id.start_date_input);
        endDateInput = findViewById(R.id.end_date_input);

        deleteButton = findViewById(R.id.delete_button);
    }

    /**
     * Keeps currentColor1 and the button background in step; saving reads the field, not what the
     * button shows.
     */
    private void setStartColor(int newColor) {
        currentColor1 = newColor;
        startColorButton.setBackground(createColorDrawable(newColor));
    }

    private void setEndColor(int newColor) {
        currentColor2 = newColor;
        endColorButton.setBackground(createColorDrawable(newColor));
    }

    /**
     * Converts the usable width from pixels to dp for the inline adaptive banner, e.g. 1080 px at
     * density 2.75 gives (int) 392.7 = 392 dp.
     */
    private AdSize getAdSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;

        // On API 30 and later the current window's bounds replace the display width, which can be
        // narrower in multi-window mode.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            Rect bounds = getWindowManager().getCurrentWindowMetrics().getBounds();
            widthPixels =  bounds.width();
        }

        float density = displayMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, adWidth);
    }

    private Integer getPickerHour(TimePicker picker) {
        return picker.getHour();
    }

    /**
     * Layers the plus icon over a filled circle of the given color; ShapeDrawable has no intrinsic
     * size, so the circle stretches to whatever bounds the button gives the layer.
     */
    private LayerDrawable createColorDrawable(int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        Drawable plus = ContextCompat.getDrawable(this, R.drawable.icon_plus);
        Drawable[] layers = {circle, plus};
        return new LayerDrawable(layers);
    }

    private Integer getPickerMinute(TimePicker picker) {
        return picker.getMinute();
    }

    /**
     * Builds a Calendar for today with the picker's hour and minute and formats it with the
     * device's time format, so hour 19 minute 0 shows as 19:00 or 7:00 PM depending on the system
     * 12/24-hour setting.
     */
    private String formatTime(TimePicker picker) {

        Calendar time = Calendar.getInstance();

        time.set(Calendar.HOUR_OF_DAY, getPickerHour(picker));
        time.set(Calendar.MINUTE, getPickerMinute(picker));

        return DateFormat.getTimeFormat(asContext()).format(
                new Date(time.getTimeInMillis()));
    }

    /**
     * Receives the rows for one schedule id: the first row supplies the schedule and its main
     * entry, a second row, when present, the alternate entry. An empty list makes get(0) throw. As
     * a LiveData observer it runs again on each emission while the activity is started, each time
     * replacing plantao and refilling the form.
     */
    private void onPlantaoLoaded(List plantoes) {
        plantao = ((ScaleSelection) plantoes.get(0)).schedule;
        plantao.setScale(((ScaleSelection) plantoes.get(0)).scale);
        if (plantoes.size() > 1) {
            plantao.setAltScale(((ScaleSelection) plantoes.get(1)).scale);
        }
        updateViews();
    }

    /**
     * Cancels each alarm id in the list; Math.toIntExact throws ArithmeticException for an id
     * outside the int range instead of truncating it.
     */
    private void cancelAlarms(List alarms) {
        for (Long id :(List<Long>) alarms) {
            AppLog.logError("id para cancelar alarme" + id);
            ScheduledAlarm.cancelById(asContext(), Math.toIntExact(id));
        }
    }

    /**
     * Runs from a post in onCreate, after the container has been laid out. The AdView is always
     * added, so onPause, onResume and onDestroy see it as non-null, but a request is loaded and
     * the view shown only when isPurchased() is false.
     */
    private void setupAdView() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_app_id));

        LinearLayout adContainer = findViewById(R.id.add_plantao_ad_container);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adContainer.addView(adView);

        if (!isPurchased()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the form from plantao, or from defaults when it is null, and always ends by repainting
     * both color buttons from currentColor1 and currentColor2; the pickers, dateFormat and bound
     * views must exist before this runs.
     */
    private void updateViews() {
        //Se não tem plantao, manter valores padrão
        if (plantao == null) {
            currentColor1 = ContextCompat.getColor(this,defaultColorOne);
            currentColor2 = ContextCompat.getColor(this, defaultColorTwo);

            // Defaults are 07:00 to 19:00 and a date range from today to three months later, both
            // dates written in dd-MM-yyyy.
            startTimePicker.setHour(7);
            startTimePicker.setMinute(0);
            endTimePicker.setHour(19);
            endTimePicker.setMinute(0);

            startTimeInput.setText(formatTime(startTimePicker));
            endTimeInput.setText(formatTime(endTimePicker));

            Calendar cal = Calendar.getInstance();

            startDateInput.setText(dateFormat.format(cal.getTime()));
            cal.add(Calendar.MONTH, 3);
            endDateInput.setText(dateFormat.format(cal.getTime()));

            //Escondo o botão deletar, já que não estou
            // editando
            deleteButton.setVisibility(View.GONE);

        } else { //Se não, carregar os valores do plantao

            deleteButton.setVisibility(View.VISIBLE);
            setTitle(getResources().getString(R.string.edit_plantao_title));

            currentColor1 =  plantao.getScale().getSlot();
            startTimePicker.setHour(plantao.getScale().getDelay());
            startTimePicker.setMinute(plantao.getScale().getOffset());
            startTimeInput.setText(formatTime(startTimePicker));
            titleInput.setText(plantao.getScale().getName());

            // A negative stored value is shown as 0, e.g. -1 displays "0"; the alternate entry's
            // value further down is shown without this clamp.
            Integer restInputText = plantao.getScale().getBreak() < 0 ? 0:plantao.getScale().getBreak();
            hoursInput.setText(String.valueOf(restInputText));
            minutesInput.setText(String.valueOf(plantao.getScale().getInterval()));
            // Setting the check box here also shows or hides the second-shift area through its
            // change listener, when the state changes.
            secondShiftCheckBox.setChecked(plantao.isAlternating());
            startDateInput.setText(plantao.getStartDate());
            endDateInput.setText(plantao.getEndDate());

            // Without an alternate entry the second row gets the default color and 19:00, and its
            // duration fields are left as they are.
            if (plantao.getAltScale() == null) {
                currentColor2 = ContextCompat.getColor(this, defaultColorTwo);
                endTimePicker.setHour(19);
                endTimePicker.setMinute(0);
                endTimeInput.setText(formatTime(endTimePicker));
            } else {
                currentColor2 =  plantao.getAltScale().getSlot();
                endTimePicker.setHour(plantao.getAltScale().getDelay());
                endTimePicker.setMinute(plantao.getAltScale().getOffset());
                endTimeInput.setText(formatTime(endTimePicker));
                secondHoursInput.setText(String.valueOf(plantao.getAltScale().getBreak()));
                secondMinutesInput.setText(String.valueOf(plantao.getAltScale().getInterval()));
            }
        }

        startColorButton.setBackground(createColorDrawable(currentColor1));
        endColorButton.setBackground(createColorDrawable(currentColor2));
    }

    /**
     * Saves with activation and closes with RESULT_OK, passing the schedule id in a bundle under
     * id_plantao (0 when the id is null). When validateAndSave returns 1 it has already shown its
     * own toast, and the screen stays open.
     */
    public void saveAndClose() {

        int validationStatus = validateAndSave(true);
        if (1 == validationStatus) return;

        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("id_plantao", plantao.getId() != null ? plantao.getId() : 0);
        result.putExtra("bundle", bundle);
        setResult(Activity.RESULT_OK, result);
        finish();
    }


    /**
     * Same flow as saveAndClose but saves with activate false, which for an existing schedule
     * means setActive(false) and no alarm cancelling.
     */
    public void saveQuietly() {
        int validationStatus = validateAndSave(false);
        if (1 == validationStatus) return;

        Intent result = new Intent();
        Bundle bundle = new Bundle();
        // As in saveAndClose, a schedule created in this call may still have a null id.
        bundle.putInt("id_plantao", plantao.getId() != null ? plantao.getId() : 0);
        result.putExtra("bundle", bundle);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Checks the form in order and stops at the first problem with a toast and a return of 1; 0
     * means the schedule was handed to the view model. When editing, the loaded entries are
     * mutated in place, so they already hold new values if a later check fails. For a new schedule
     * the activate flag is not used; for an existing one it goes to setActive, and true also
     * observes the schedule's alarm ids and cancels them.
     */
    public int validateAndSave(boolean activate) {
        String error = "";
        String startDate = startDateInput.getText().toString();
        String endDate = endDateInput.getText().toString();


        String title = titleInput.getText().toString();

        // Only an exactly empty title is rejected; a title of spaces passes.
        if (title.equals("")) {
            error = getString(R.string.empty_name);
            showToast(error);
            return 1;
        }

        String hours = hoursInput.getText().toString();
        String minutes = minutesInput.getText().toString();

        Integer hoursInt;
        Integer minutesInt;

        // Validando duração

        if (hours.equals("")) {
            error = getString(R.string.empty_hours);
            showToast(error);
            return 1;
        }

        if (minutes.equals("")) {
            error = getString(R.string.empty_minutes);
            showToast(error);
            return 1;
        }

        // Integer.parseInt accepts a leading sign, so -2 passes and only 0 is refused here; text
        // such as 1.5, or a value beyond the int range, ends in the invalid-hours toast.
        try {
            hoursInt = Integer.parseInt(hours);
            if (hoursInt == 0) {
                error = getString(R.string.zero_hours);
                showToast(error);
                return 1;
            }
        } catch (NumberFormatException e) {
            error = getString(R.string.invalid_hours);
            showToast(error);
            return 1;
        }

        // Minutes have no zero or sign check; 0 and negative numbers pass.
        try {
            minutesInt = Integer.parseInt(minutes);
        }catch(NumberFormatException e){
            error = getString(R.string.invalid_minutes);
            showToast(error);
            return 1;
        }

        Integer startTimeHour = getPickerHour(startTimePicker);
        Integer startTimeMinute = getPickerMinute(startTimePicker);

        ScaleEntry scale1 = null;
        ScaleEntry scale2 = null;

        // A new entry gets a null id and 0f as its last argument; when editing, the loaded entries
        // are updated field by field instead, keeping their ids.
        if (plantao == null) {
            scale1 = new ScaleEntry(
                    null,
                    title,
                    hoursInt,
                    minutesInt,
                    startTimeHour,
                    startTimeMinute,
                    currentColor1, 0f);
        } else {
            scale1 = plantao.getScale();
            scale2 = plantao.getAltScale();

            scale1.setName(title);
            scale1.setBreak(hoursInt);
            scale1.setInterval(minutesInt);
            scale1.setDelay(startTimeHour);
            scale1.setOffset(startTimeMinute);
            scale1.setSlot(currentColor1);
        }

        // The second-shift fields are read only when the box is checked. If it is not, scale2
        // stays null for a new schedule, or keeps the loaded alternate entry when editing, and
        // that value is what setAltScale stores below.
        if (secondShiftCheckBox.isChecked()) {

            String secondHours = secondHoursInput.getText().toString();
            String secondMinutes = secondMinutesInput.getText().toString();

            Integer secondHoursInt;
            Integer secondMinutesInt;

            if (secondHours.equals("")) {
                error = getString(R.string.empty_hours);
                showToast(error);
                return 1;
            }

            if (secondMinutes.equals("")) {
                error = getString(R.string.empty_minutes);
                showToast(error);
                return 1;
            }

            // Unlike the first shift, a parsed value of 0 is accepted here.
            try {
                secondHoursInt = Integer.parseInt(secondHours);
            } catch (NumberFormatException e) {
                error = getString(R.string.invalid_hours);
                showToast(error);
                return 1;
            }

            try {
                secondMinutesInt = Integer.parseInt(secondMinutes);
            }catch(NumberFormatException e){
                error = getString(R.string.invalid_minutes);
                showToast(error);
                return 1;
            }

            Integer endTimeHour = getPickerHour(endTimePicker);
            Integer endTimeMinute = getPickerMinute(endTimePicker);

            // A fresh alternate entry is built whenever none was loaded, so checking the box on a
            // schedule that had no alternate entry adds one instead of calling setters on null.
            if (plantao == null || plantao.getAltScale() == null) {
                scale2 = new ScaleEntry(
                        null,
                        title,
                        secondHoursInt,
                        secondMinutesInt,
                        endTimeHour,
                        endTimeMinute,
                        currentColor2, 0f);
            } else {

                scale2.setName(title);
                scale2.setBreak(secondHoursInt);
                scale2.setInterval(secondMinutesInt);
                scale2.setDelay(endTimeHour);
                scale2.setOffset(endTimeMinute);
                scale2.setSlot(currentColor2);
            }
        }

        //valida a data de inicio
        try {
            // The parsed value is discarded; this only checks the text. SimpleDateFormat is
            // lenient by default and parses from the start of the string, so a day such as 32
            // rolls into the next month and trailing characters are ignored; the raw text is what
            // gets stored.
            dateFormat.parse(startDate);
        } catch (ParseException e) {
            error = getString(R.string.invalid_start_date);
            showToast(error);
            return 1;
        }

        //valida a data de fim
        try {
            dateFormat.parse(endDate);
        } catch (ParseException e) {
            error = getString(R.string.invalid_end_date);
            showToast(error);
            return 1;
        }

        // Inserindo ou modificando plantao
        if (plantao == null) {
            // plantao now refers to this object, so a later save from the same screen takes the
            // edit branch.
            plantao = new Schedule(null, scale1, secondShiftCheckBox.isChecked(), scale2, startDate, endDate);
            viewModel.update(plantao);
        } else {
            // The main entry was already mutated in place above, so only the flag, the alternate
            // entry and the dates are set on the schedule itself.
            plantao.setAlternating(secondShiftCheckBox.isChecked());
            plantao.setAltScale(scale2);
            plantao.setStartDate(startDate);
            plantao.setEndDate(endDate);
            if (activate) {
                // The observer stays registered for this activity's lifecycle, so each emission of
                // the id list runs cancelAlarms again.
                viewModel.getAlarmIdsOfPlantao(plantao.getId()).observe(this, alarms -> cancelAlarms(alarms));
            }
            viewModel.setActive(plantao, activate);
        }

        return 0;
    }

    /**
     * Dispatches clicks from the four read-only date and time fields; the date branches first hide
     * the soft keyboard of any focused field so it does not stay over the calendar dialog.
     */
    @Override
    public void onClick(View view) {

        if (view == startDateInput) {
            View focused = getCurrentFocus();
            if (focused != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
            startDatePickerDialog.show();
        }

        if (view == endDateInput) {
            View focused = getCurrentFocus();
            if (focused != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
            endDatePickerDialog.show();
        }

        if (view == startTimeInput) {
            startTimeDialog.show();
        }

        if (view == endTimeInput) {
            endTimeDialog.show();
        }
    }

    /**
     * Order matters: the pickers must exist before updateViews uses them, and dateFormat must be
     * set before it too. On a fresh start updateViews first shows defaults, and the observed
     * schedule, when an id was passed, replaces them once it arrives; after a rotation the
     * schedule comes from saved state instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActivityAddPlantaoBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_add_plantao);
        // Exposes this activity to the layout's binding expressions.
        binding.setActivity(this);

        setupToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        viewModel = new ViewModelProvider(this).get(ScheduleViewModel.class);
        startTimePicker = new TimePicker(asContext());
        startTimePicker.setIs24HourView(true);
        endTimePicker = new TimePicker(asContext());
        endTimePicker.setIs24HourView(true);

        bindViews();
        setupListeners();

        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        if(savedInstanceState != null) {
            plantao = savedInstanceState.getParcelable("plantao");
        } else {
            // The id arrives in a nested bundle under the key bundle, the same shape saveAndClose
            // returns; without that extra plantao stays null and the form creates a new schedule.
            Bundle extras = getIntent().getBundleExtra("bundle");
            if (extras != null) {
                viewModel.getPlantaoEscalas(extras.getInt("id_plantao"))
                        .observe(this, plantoes -> onPlantaoLoaded(plantoes));
            }
        }


        updateViews();
        // The colors and times chosen before a rotation replace what updateViews set.
        if (savedInstanceState != null) {
            setStartColor(savedInstanceState.getInt("currentColor1"));
            setEndColor(savedInstanceState.getInt("currentColor2"));
            startTimePicker.setHour(savedInstanceState.getInt("startHour"));
            startTimePicker.setMinute(savedInstanceState.getInt("startMinute"));
            endTimePicker.setHour(savedInstanceState.getInt("endHour"));
            endTimePicker.setMinute(savedInstanceState.getInt("endMinute"));
        }

        // TYPE_NULL stops the soft keyboard from editing the field, so its text only changes
        // through the date dialog.
        startDateInput.setInputType(InputType.TYPE_NULL);
        // The start dialog opens at today whatever the field shows; the chosen day is written back
        // using dateFormat.
        Calendar startDateCalendar = Calendar.getInstance();

        startDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, month, dayOfMonth);
                startDateInput.setText(dateFormat.format(newDate.getTime()));
            }
        }, startDateCalendar.get(Calendar.YEAR), startDateCalendar.get(Calendar.MONTH), startDateCalendar.get(Calendar.DAY_OF_MONTH));
        startDatePickerDialog.setTitle(getResources().getString(R.string.start_date_dialog_title));



        endDateInput.setInputType(InputType.TYPE_NULL);
        Calendar endDateCalendar = Calendar.getInstance();
        // The end dialog opens one year ahead of today, independent of the three-month default
        // shown in the field.
        endDateCalendar.add(Calendar.YEAR, 1);

        endDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, month, dayOfMonth);
                endDateInput.setText(dateFormat.format(newDate.getTime()));
            }
        }, endDateCalendar.get(Calendar.YEAR), endDateCalendar.get(Calendar.MONTH), endDateCalendar.get(Calendar.DAY_OF_MONTH));
        endDatePickerDialog.setTitle(getResources().getString(R.string.end_date_dialog_title));


        startTimeInput.setInputType(InputType.TYPE_NULL);

        AlertDialog.Builder timeDialogBuilder = new AlertDialog.Builder(this);

        // The picker itself keeps whatever the user scrolled to, even on Cancel; only OK copies it
        // into the text field, while validateAndSave reads the picker, not the text.
        timeDialogBuilder.setView(startTimePicker);
        timeDialogBuilder.setNegativeButton(R.string.cancel, null);
        timeDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startTimeInput.setText(formatTime(startTimePicker));
            }
        });
        startTimeDialog = timeDialogBuilder.create();


        endTimeInput.setInputType(InputType.TYPE_NULL);

        timeDialogBuilder = new AlertDialog.Builder(this);

        timeDialogBuilder.setView(endTimePicker);
        timeDialogBuilder.setNegativeButton(R.string.cancel, null);
        timeDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                endTimeInput.setText(formatTime(endTimePicker));
            }
        });
        endTimeDialog = timeDialogBuilder.create();

        LinearLayout adContainer = findViewById(R.id.add_plantao_ad_container);
        // post delays the ad setup until the container is attached and laid out.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                setupAdView();
            }
        });
    }


    @Override
    public void onDestroy() {
        // adView is null if the activity ends before the posted setup has run, hence the check.
        if (adView != null && !isPurchased()) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Consumes IME_ACTION_NEXT from the two minute fields by returning true, which stops the
     * default move to the next focusable view. From the first, focus goes to the second hours
     * field only when the second shift is checked, otherwise nowhere. Other actions and fields
     * return false and keep the default handling.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (textView == minutesInput) {
            if (EditorInfo.IME_ACTION_NEXT == actionId) {
                minutesInput.clearFocus();
                if (secondShiftCheckBox.isChecked()) {
                    secondHoursInput.requestFocus();
                    secondHoursInput.setCursorVisible(true);
                }
                return true;
            }
        }
        if (textView == secondMinutesInput) {
            if (EditorInfo.IME_ACTION_NEXT == actionId) {
                secondMinutesInput.clearFocus();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        if (adView != null && !isPurchased()) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null && !isPurchased()) {
            adView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the schedule and the colors and picker times that onCreate reapplies after
        // updateViews. currentColor1 and currentColor2 are unboxed here; updateViews sets both
        // during onCreate, so they are not null by then.
        outState.putParcelable("plantao", plantao);
        outState.putInt("currentColor1", currentColor1);
        outState.putInt("currentColor2", currentColor2);
        outState.putInt("startHour", startTimePicker.getHour());
        outState.putInt("startMinute", startTimePicker.getMinute());
        outState.putInt("endHour", endTimePicker.getHour());
        outState.putInt("endMinute", endTimePicker.getMinute());
    }

}
