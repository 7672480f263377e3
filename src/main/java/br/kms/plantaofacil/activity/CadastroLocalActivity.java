/*
 * Lets the user create or edit a shift entry with a name, a start time, a length in whole hours, a
 * color and a rate. Two TimePickers built in code sit inside confirm dialogs that open when the
 * start and end fields are tapped. Confirming either dialog copies its minute to the other picker
 * and refreshes both fields. The save menu item runs validateAndSave, which inserts a new Schedule
 * or syncs the edited entry through ScheduleViewModel, and returnResult then finishes with the
 * group id. Picker values and the midnight-crossing fields are kept across rotation by
 * onSaveInstanceState and onCreate, and a banner ad loads after layout unless the app is
 * purchased.
 */
package br.kms.plantaofacil.activity;

import alarm.model.ScaleEntry;
import alarm.model.Schedule;

import binding.ActivityCadastroLocalBinding;

import plan.viewmodel.ScheduleViewModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import br.kms.plantaofacil.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;

import colorpicker.ColorPickerDialogBuilder;
import colorpicker.ColorPickerListener;
import colorpicker.ColorPickerStyle;

public class CadastroLocalActivity extends BaseDriveActivity implements View.OnClickListener {
    /**
     * A color resource id, not a color value; onCreate resolves it with ContextCompat.getColor
     * before it is used.
     */
    private static final Integer DEFAULT_COLOR = R.color.my_primary_text;

    /**
     * ARGB color used both for the saved entry and for the color button swatch.
     */
    private Integer selectedColor;
    private ScheduleViewModel viewModel;
    /**
     * Entry being edited; null while creating. After a new entry is saved, it holds the inserted
     * ScaleEntry, so a later save takes the edit branch.
     */
    private ScaleEntry schedule;

    private EditText nameInput;
    private EditText startTimeInput;
    private EditText endTimeInput;
    private EditText rateInput;
    private ImageButton colorButton;
    /**
     * Start hour the edited entry had when loaded; on save it is compared with the picker to tell
     * whether the start was changed.
     */
    private Integer initialStartHour;
    /**
     * The pickers are never added to the layout; each one is the content of its dialog and keeps
     * the chosen time between openings.
     */
    private TimePicker startPicker;
    private TimePicker endPicker = null;
    private AlertDialog startTimeDialog, endTimeDialog;

    // Original duration and end hour, kept for shifts that cross midnight
    private Integer duration;
    /**
     * Set in onCreate when start hour plus length reaches 24 or more; false for a new entry.
     */
    private boolean crossesMidnight;
    /**
     * End hour of the loaded entry, already reduced modulo 24 when crossesMidnight is true.
     */
    private Integer endHourTotal;

    /**
     * Null until the posted loadAd has run, so the lifecycle methods check it before use.
     */
    private AdView adView;

    private void setupClickListeners() {
        startTimeInput.setOnClickListener(this);
        endTimeInput.setOnClickListener(this);
        // The color dialog starts from the current color, and only its positive button changes
        // anything, through applyColor.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialogBuilder.with(CadastroLocalActivity.this)
                        .setTitle(R.string.color_picker_default_title)
                        .initialColor(selectedColor)
                        .wheelType(ColorPickerStyle.Preset.FLOWER)
                        .density(12)
                        .setPositiveButton(R.string.confirmar, new ColorPickerListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                applyColor(selectedColor);
                            }
                        })
                        .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).build().show();
            }
        });
    }

    /**
     * Must run after the content view is set and before setupClickListeners, which uses these
     * fields.
     */
    private void bindViews() {
        nameInput = findViewById(R.id.edit_text_name);
        colorButton = findViewById(R.id.color);
        startTimeInput = findViewById(R.id.start_time_et);
        endTimeInput = findViewById(R.id.end_time_et);
        rateInput = findViewById(R.id.edit_text_rate);
    }

    /**
     * Keeps the field and the button swatch in step; onSaveInstanceState later stores this value.
     */
    private void applyColor(int color) {
        selectedColor = color;
        colorButton.setBackground(createColorDrawable(color));
    }

    /**
     * Inline adaptive banner width in dp is the pixel width divided by density, e.g. 1080 px at
     * density 2.75 gives 392 dp. On API 30 and later the current window bounds are used instead,
     * so a split-screen window gets a narrower banner.
     */
    private AdSize computeAdSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        int adWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            adWidth = (int) ((getWindowManager().
                    getCurrentWindowMetrics().getBounds().width()) / displayMetrics.density);
        } else {
            adWidth = (int) (widthPixels / displayMetrics.density);
        }
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, adWidth);
    }

    private Integer getPickerHour(TimePicker picker) {
        return picker.getHour();
    }

    /**
     * Swatch for the color button: a filled oval in the color, with the colorize drawable painted
     * over it, because LayerDrawable draws its layers in array order.
     */
    private LayerDrawable createColorDrawable(int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(color);
        Drawable[] drawables = {
                shapeDrawable,
                ContextCompat.getDrawable(this, R.drawable.colorize)
        };
        return new LayerDrawable(drawables);
    }

    private Integer getPickerMinute(TimePicker picker) {
        return picker.getMinute();
    }

    /**
     * Uses only the picker's hour and minute on today's date, formatted by the device's time
     * setting, so 19:00 may appear as 7:00 PM.
     */
    private String formatPickerTime(TimePicker picker) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, getPickerHour(picker));
        calendar.set(Calendar.MINUTE, getPickerMinute(picker));
        return DateFormat.getTimeFormat(asContext()).format(new Date(calendar.getTimeInMillis()));
    }

    /**
     * The AdView is added to the container in every case; for a purchased app it stays GONE and no
     * request is sent.
     */
    private void loadAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        LinearLayout adContainer = findViewById(R.id.adView);
        AdSize adSize = computeAdSize();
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
     * Saving happens first. On a validation failure (1) the activity stays open with the toast
     * shown. On success the result carries the entry's group as id_plantao, or 0 when getGroup
     * returns null.
     */
    public void returnResult() {
        if (validateAndSave() == 1) {
            return;
        }
        Intent returnIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("id_plantao",
                schedule.getGroup() != null ? schedule.getGroup() : 0);
        returnIntent.putExtra("bundle", extras);
        setResult(Activity.RESULT_OK, returnIntent);
        this.finish();
    }

    /**
     * Returns 0 after saving and 1 after showing a toast for the first missing field, checked in
     * the order name, start, end. An empty or unparsable rate is saved as 0.
     */
    public int validateAndSave() {
        String scheduleName = nameInput.getText().toString();
        String message = null;
        if (scheduleName.equals("")) {
            message = getString(R.string.name_shift_toast);
        } else {
            String startTimeText = startTimeInput.getText().toString();
            String endTimeText = endTimeInput.getText().toString();
            if (startTimeText.equals("")) {
                message = getString(R.string.start_shift_toast);
            } else if (endTimeText.equals("")) {
                message = getString(R.string.end_shift_toast);
            } else {
                // Start hour and minute are stored as delay and offset. The length comes from the
                // picker hours alone, since the dialogs keep both minutes equal.
                Integer delay = getPickerHour(startPicker);
                Integer offset = getPickerMinute(startPicker);
                Integer pickerEndHour = getPickerHour(endPicker);
                // The length wraps past midnight. Start 7 and end 19 give 12. Start 19 and end 7
                // give -12, so the length is (24-19)+7 = 12. Equal hours give 24, not 0.
                Integer breakHours = (pickerEndHour - delay) <= 0
                        ? (24 - delay) + pickerEndHour
                        : pickerEndHour - delay;
                String rateText = rateInput.getText().toString();
                Float rate;
                try {
                    rate = Float.parseFloat(rateText);
                } catch (NumberFormatException e) {
                    rate = 0F;
                }
                if (schedule == null) {
                    schedule = new ScaleEntry(null, scheduleName, breakHours, 0, delay, offset, selectedColor, rate);
                    Schedule newSchedule = new Schedule(null, schedule, false, null, null, null);
                    viewModel.insert(newSchedule);
                } else {
                    schedule.setName(scheduleName);
                    // On a shift that crosses midnight, the stored length is kept when neither the
                    // start hour nor the end hour changed, because recomputing from the pickers
                    // drops whole days. Example: start 19 with length 36 loads as end hour 55 % 24
                    // = 7, and saving unchanged keeps 36 instead of 12. Otherwise the length is
                    // recomputed and the interval reset to 0.
                    if (crossesMidnight && (pickerEndHour == endHourTotal && initialStartHour == delay)) {
                        schedule.setBreak(duration);
                    } else {
                        schedule.setBreak(breakHours);
                        schedule.setInterval(0);
                    }
                    schedule.setDelay(delay);
                    schedule.setOffset(offset);
                    schedule.setSlot(selectedColor);
                    schedule.setWeight(rate);
                    viewModel.sync(schedule);
                }
                return 0;
            }
        }
        // Reached only when a field check failed and message is set.
        showToast(message);
        return 1;
    }

    @Override
    public void onClick(View v) {
        // Compared by identity. The fields take no keyboard input, so a tap only opens the
        // matching time dialog.
        if (v == this.startTimeInput) {
            startTimeDialog.show();
        }
        if (v == this.endTimeInput) {
            endTimeDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data binding exposes this activity to the layout as its activity variable.
        ActivityCadastroLocalBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_cadastro_local);
        binding.setActivity(this);
        setupToolbar();
        viewModel = new ViewModelProvider(this).get(ScheduleViewModel.class);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The pickers are created before any restore so that saved or loaded hours and minutes can
        // be applied to them.
        startPicker = new TimePicker(asContext());
        startPicker.setIs24HourView(true);
        endPicker = new TimePicker(asContext());
        endPicker.setIs24HourView(true);

        bindViews();
        setupClickListeners();

        // Rotation state takes priority over the launch extras. The midnight keys are absent when
        // crossesMidnight was false, and getInt then returns 0.
        if (savedInstanceState != null) {
            schedule = savedInstanceState.getParcelable("escala");
            selectedColor = savedInstanceState.getInt("currentColor1");
            // The pickers and the stored length as they were before the rotation.
            startPicker.setHour(savedInstanceState.getInt("startHour"));
            startPicker.setMinute(savedInstanceState.getInt("startMinute"));
            endPicker.setHour(savedInstanceState.getInt("endHour"));
            endPicker.setMinute(savedInstanceState.getInt("endMinute"));
            crossesMidnight = savedInstanceState.getBoolean("crossesMidnight");
            initialStartHour = savedInstanceState.getInt("initialStartHour");
            endHourTotal = savedInstanceState.getInt("endHourTotal");
            duration = savedInstanceState.getInt("duration");
        } else {
            Bundle extras = getIntent().getBundleExtra("bundle");
            if (extras != null) {
                schedule = extras.getParcelable("escala");
            }
            // A new entry starts at 07:00 to 19:00, but both text fields stay empty until a time
            // dialog is confirmed, so a time dialog must be confirmed before the first save passes
            // validation.
            if (schedule == null) {
                selectedColor = ContextCompat.getColor(this, DEFAULT_COLOR);
                startPicker.setHour(7);
                startPicker.setMinute(0);
                endPicker.setHour(19);
                endPicker.setMinute(0);
            } else {
                getSupportActionBar().setTitle(getString(R.string.edit_shift));
                selectedColor = schedule.getSlot();
                initialStartHour = schedule.getDelay();
                startPicker.setHour(schedule.getDelay());
                startPicker.setMinute(schedule.getOffset());
                startTimeInput.setText(formatPickerTime(startPicker));
                // End hour is start plus length and may exceed 23, e.g. start 22 with length 12
                // gives 34, which becomes 10 with crossesMidnight set.
                endHourTotal = schedule.getDelay() + schedule.getBreak();
                // End minute equals the start minute because lengths are whole hours.
                endPicker.setMinute(schedule.getOffset());
                duration = schedule.getBreak();
                nameInput.setText(schedule.getName());
                rateInput.setText(String.valueOf(schedule.getWeight()));
                crossesMidnight = false;
                if (endHourTotal >= 24) {
                    endHourTotal = endHourTotal % 24;
                    crossesMidnight = true;
                }
                endPicker.setHour(endHourTotal);
                endTimeInput.setText(formatPickerTime(endPicker));
            }
        }

        // TYPE_NULL keeps the soft keyboard closed, so the field acts as a button for its picker
        // dialog.
        startTimeInput.setInputType(InputType.TYPE_NULL);
        AlertDialog.Builder startDialogBuilder = new AlertDialog.Builder(this);
        startDialogBuilder.setView(startPicker);
        startDialogBuilder.setNegativeButton(R.string.cancelar, null);
        startDialogBuilder.setPositiveButton(R.string.confirmar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Copies the start minute to the end picker so both times share one minute, then
                // rewrites both fields, so confirming either dialog fills both.
                endPicker.setMinute(getPickerMinute(startPicker));
                startTimeInput.setText(formatPickerTime(startPicker));
                endTimeInput.setText(formatPickerTime(endPicker));
            }
        });
        startTimeDialog = startDialogBuilder.create();

        endTimeInput.setInputType(InputType.TYPE_NULL);
        AlertDialog.Builder endDialogBuilder = new AlertDialog.Builder(this);
        endDialogBuilder.setView(endPicker);
        endDialogBuilder.setNegativeButton(R.string.cancelar, null);
        endDialogBuilder.setPositiveButton(R.string.confirmar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startPicker.setMinute(getPickerMinute(endPicker));
                startTimeInput.setText(formatPickerTime(startPicker));
                endTimeInput.setText(formatPickerTime(endPicker));
            }
        });
        endTimeDialog = endDialogBuilder.create();

        // Runs after both branches above, so the swatch shows the default, loaded or restored
        // color.
        colorButton.setBackground(createColorDrawable(selectedColor));

        // Defer loading the ad until the container is attached
        LinearLayout adContainer = findViewById(R.id.adView);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Uses the same purchase check as loadAd, plus a null check because adView stays null
        // until the posted loadAd has run.
        if (adView != null && !isPurchased()) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            returnResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
        outState.putParcelable("escala", schedule);
        outState.putInt("currentColor1", selectedColor);
        outState.putInt("startHour", startPicker.getHour());
        outState.putInt("startMinute", startPicker.getMinute());
        outState.putInt("endHour", endPicker.getHour());
        outState.putInt("endMinute", endPicker.getMinute());
        // validateAndSave reads these three only for a shift that crosses midnight; a new shift
        // has them null.
        outState.putBoolean("crossesMidnight", crossesMidnight);
        if (crossesMidnight) {
            outState.putInt("initialStartHour", initialStartHour);
            outState.putInt("endHourTotal", endHourTotal);
            outState.putInt("duration", duration);
        }
    }
}
