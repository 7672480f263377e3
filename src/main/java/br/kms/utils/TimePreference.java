/*
 * A preference that stores a time of day as a millisecond timestamp and edits it with a 24-hour
 * TimePicker in a dialog. onGetDefaultValue parses the XML default, an "HH:mm" string, into
 * milliseconds, and onSetInitialValue loads the persisted long or that default. OK rebuilds a
 * timestamp from the picked hour and minute through setHourAndMinute and setTime, and the summary
 * formats the stored value back as "HH:mm".
 */
package br.kms.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TimePicker;

import androidx.preference.Preference;

import br.kms.plantaofacil.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimePreference extends Preference {

    private TimePicker timePicker;
    /**
     * Set only in onGetDefaultValue; it stays 0 when the XML declares no default.
     */
    private long defaultTime;
    private long time;

    private void setHourAndMinute(int hour, int minute) {
        // Fields other than hour and minute come from the current moment, seconds and milliseconds
        // included, so the stored value falls on today's date; only hour and minute are read back.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        setTime(calendar.getTimeInMillis());
    }

    public TimePreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public CharSequence getSummary() {
        Calendar now = new GregorianCalendar();
        now.setTimeInMillis(getTime());
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return dateFormat.format(new Date(now.getTimeInMillis()));
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
        // The field changes even when the listener rejects the value; only persisting and the
        // refresh depend on its answer.
        if (callChangeListener(time)) {
            persistLong(time);
            notifyChanged();
        }
    }

    @Override
    protected void onClick() {
        super.onClick();

        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(getTime());

        // Kept in a field, where the OK listener reads the chosen hour and minute.
        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(timePicker);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setHourAndMinute(timePicker.getHour(), timePicker.getMinute());
            }
        });
        builder.create().show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String value = a.getString(index);
        // Parsing "07:30" yields a Date on 1 January 1970 at 07:30 local time; a string that fails
        // to parse lands in the catch and uses the current time instead.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Calendar time = new GregorianCalendar();
        try {
            Date initial = formatter.parse(value);
            if (initial != null)
                time.setTime(initial);
        } catch (Exception ignored) {
            time.setTimeInMillis(System.currentTimeMillis());
        }
        // The value is also kept in defaultTime, which onSetInitialValue() passes to
        // getPersistedLong() instead of its own argument.
        defaultTime = time.getTimeInMillis();
        return defaultTime;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setTime(getPersistedLong(defaultTime));
    }
}
