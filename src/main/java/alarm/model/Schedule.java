/*
 * Expands a date range into a map from dd-MM-yyyy day text to the ScaleEntry list for that day, in
 * one of two ways. buildSchedule steps forward by each scale's break plus interval hours and
 * stores copies. createAlarms follows a repeating on/off day mask and also builds numbered
 * AlarmEntry objects. Both methods replace scalesByDate and alarms, so whichever ran last decides
 * both. Alarm ids come from a counter kept in Prefs, and cancelAlarms cancels every entry in
 * alarms through AlarmEntry.
 */
package alarm.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.core.Prefs;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Scale plan between two "dd-MM-yyyy" dates. When alternating is true, days alternate
 * between scale and altScale. Stored through Gson with one-letter keys and sent as a Parcel.
 */
public class Schedule implements Parcelable {

    @SerializedName("a")
    private Integer id;
    @SerializedName("b")
    private ScaleEntry scale;
    @SerializedName("c")
    private boolean alternating;
    @SerializedName("d")
    private ScaleEntry altScale;
    @SerializedName("e")
    private String startDate;
    @SerializedName("f")
    private String endDate;
    @SerializedName("g")
    private Map<String, List<ScaleEntry>> scalesByDate;
    @SerializedName("h")
    private List<AlarmEntry> alarms;

    /**
     * Leaves every field unset; getScalesByDate and getAlarms create empty collections on first
     * use.
     */
    public Schedule() {}

    /**
     * Tags scale with this schedule's id as its group, so scale must be non-null. altScale is
     * tagged only when alternating is true.
     */
    public Schedule(Integer id, ScaleEntry scale, boolean alternating, ScaleEntry altScale,
                    String startDate, String endDate) {

        this.id = id;
        this.scale = scale;
        scale.setGroup(id);
        this.alternating = alternating;
        this.altScale = altScale;
        if (alternating && altScale !=null) {
            altScale.setGroup(this.id);
        }
        this.startDate = startDate;
        this.endDate = endDate;
        this.alarms = null;
    }


    /**
     * Records the current day, then moves forward by hours, and repeats until it passes endDate.
     * alarms is emptied and not refilled. When two steps land on the same day text, the later list
     * replaces the earlier one.
     */
    public void buildSchedule() {

        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Date dateInicial = null;
        Date dateFinal = null;

        try {
            dateInicial = formatter.parse(this.startDate);
            dateFinal = formatter.parse(this.endDate);
        } catch (ParseException e) {
            Log.e("NGVL","Erro parse dataInicial ");
            e.printStackTrace();
        }

        // A delay that reads as -1 makes the lenient Calendar roll back to 23:00 of the previous
        // day.
        Calendar startCal = Calendar.getInstance();
        // Start and end both sit at the scale's delay hour and offset minute. The
        // loop runs while start is not after end.
        startCal.setTime(dateInicial); startCal.set(Calendar.HOUR_OF_DAY, scale.getDelay()); startCal.set(Calendar.MINUTE, scale.getOffset());
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(dateFinal); endCal.set(Calendar.HOUR_OF_DAY, scale.getDelay());
        endCal.set(Calendar.MINUTE, scale.getOffset());
        scalesByDate = new HashMap<>();
        alarms = new ArrayList<>();
        // Hours still left of a break longer than 24, counted down one day at a time.
        Integer accumulatedBreak;

        if (!alternating) {
            accumulatedBreak = scale.getBreak();
            while (startCal.compareTo(endCal) < 1) {

                String date = formatter.format(startCal.getTime());
                List<ScaleEntry> todaysEscalas = new ArrayList<>();

                todaysEscalas.add(scale.copy());
                scalesByDate.put(date, todaysEscalas);

                // A short break takes one step of break plus interval hours. Break 12 with
                // interval 12 gives one entry per day; break 6 with interval 0 gives four steps a
                // day under one day key.
                if (scale.getBreak() <= 24) {
                    startCal.add(Calendar.HOUR_OF_DAY, scale.getBreak() + scale.getInterval());
                } else if (accumulatedBreak <= 24) {
                    startCal.add(Calendar.HOUR_OF_DAY, accumulatedBreak + scale.getInterval());
                    accumulatedBreak = scale.getBreak();
                } else {
                    startCal.add(Calendar.HOUR_OF_DAY, 24);
                    accumulatedBreak = accumulatedBreak - 24;
                }
            }
        } else {
            // altScale must be non-null here, because its break and interval are read whenever the
            // scale side finishes.
            accumulatedBreak = scale.getBreak();
            boolean useScale = true;

            while (startCal.compareTo(endCal) < 1) {
                String date = formatter.format(startCal.getTime());
                List<ScaleEntry> todaysEscalas = new ArrayList<>();

                // Example: scale break 12 interval 12 and altScale break 12 interval 36 give day 1
                // scale, day 2 altScale, day 4 scale and day 5 altScale.
                if (useScale) {
                    todaysEscalas.add(scale.copy());
                    if (scale.getBreak() <= 24) {
                        startCal.add(Calendar.HOUR_OF_DAY, scale.getBreak() + scale.getInterval());
                        accumulatedBreak = altScale.getBreak();
                        useScale = false;
                    } else if (accumulatedBreak > 24) {
                        startCal.add(Calendar.HOUR_OF_DAY, 24);
                        accumulatedBreak = accumulatedBreak - 24;
                    } else {
                        startCal.add(Calendar.HOUR_OF_DAY, accumulatedBreak + scale.getInterval());
                        accumulatedBreak = altScale.getBreak();
                        useScale = false;
                    }
                } else {
                    todaysEscalas.add(altScale.copy());
                    if (altScale.getBreak() <= 24) {
                        startCal.add(Calendar.HOUR_OF_DAY, altScale.getBreak() + altScale.getInterval());
                        accumulatedBreak = scale.getBreak();
                        useScale = true;
                    } else if (accumulatedBreak > 24) {
                        startCal.add(Calendar.HOUR_OF_DAY, 24);
                        accumulatedBreak = accumulatedBreak - 24;
                    } else {
                        startCal.add(Calendar.HOUR_OF_DAY, accumulatedBreak + altScale.getInterval());
                        accumulatedBreak = scale.getBreak();
                        useScale = true;
                    }
                }
                scalesByDate.put(date, todaysEscalas);
            }
        }
    }

    /**
     * Rebuilds scalesByDate and alarms from a day mask. activeDates is read cyclically from the
     * start date, and a 1 at the current position adds that day with the given scale and a new
     * AlarmEntry. A mask of [1, 0] over five days marks days 1, 3 and 5. The scale parameter is
     * used, not this.scale.
     */
    public void createAlarms(Context cxt, ScaleEntry scale, List activeDates) {

        // Reads the stored next alarm id, passing 1 as the fallback.
        Integer alarmId = Prefs.getInt(cxt, "sequence_alarme", 1);

        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Date dateInicial = null;
        Date dateFinal = null;

        try {
            dateInicial = formatter.parse(this.startDate);
            dateFinal = formatter.parse(this.endDate);
        } catch (ParseException e) {
            Log.e("NGVL","Erro parse dataInicial ");
            e.printStackTrace();
        }

        Calendar startCal = Calendar.getInstance();
        startCal.setTime(dateInicial);

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(dateFinal);

        scalesByDate = new HashMap<>();
        alarms = new ArrayList<>();
        int repeatIndex = 0;

        while (startCal.compareTo(endCal) < 1) {

            // Elements must be Integer values, because the raw list is cast. The mask must not be
            // empty, because position 0 is read on the first day.
            if ((int)activeDates.get(repeatIndex) == 1) {
                String date = formatter.format(startCal.getTime());
                List<ScaleEntry> todaysEscalas = new ArrayList<>();

                // The same scale instance is stored, not a copy. Each entry's escalaId field
                // receives the scale id.
                todaysEscalas.add(scale);
                scalesByDate.put(date, todaysEscalas);
                // The alarm's hour and minute are the scale's delay and offset, with their -1 and
                // 0 defaults when null.
                AlarmEntry alarm = new AlarmEntry(alarmId, date, scale.getDelay(), scale.getOffset(),
                        scale.getId(), scale.getName());

                alarmId++;
                alarms.add(alarm);
            }
            startCal.add(Calendar.DATE, 1);
            repeatIndex++;
            // Wraps the mask, so a three-entry mask repeats every three days.
            if (repeatIndex == activeDates.size()) {
                repeatIndex = 0;
            }
        }

        // Stores the next unused id. Starting from 7 with three marked days, ids 7, 8 and 9 are
        // used and 10 is stored.
        Prefs.putInt(cxt, "sequence_alarme", alarmId);

    }

    /**
     * Calls AlarmEntry.cancelAlarm for each entry but leaves the list as it is.
     */
    public void cancelAlarms(Context cxt) {
        for (int i = 0; i < getAlarms().size(); i++) {
            ((AlarmEntry) getAlarms().get(i)).cancelAlarm(cxt);
        }
    }

    /**
     * The empty list is kept, so later adds through the returned reference land in the field.
     */
    public List getAlarms() {
        if (alarms == null) {
            alarms = new ArrayList<>();
        }
        return alarms;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public ScaleEntry getScale() {
        return scale;
    }

    public ScaleEntry getAltScale() {
        return altScale;
    }

    public Map getScalesByDate() {
        if (scalesByDate == null) {
            scalesByDate = new HashMap<>();
        }

        return scalesByDate;
    }

    public Integer getId() {
        return id;
    }

    public boolean isAlternating() {
        return  alternating;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Unlike the constructor, this does not set the scale's group to this id.
     */
    public void setScale(ScaleEntry scale) {
        this.scale = scale;
    }

    /**
     * Unlike the constructor, this tags the group whatever alternating is.
     */
    public void setAltScale(ScaleEntry altScale) {
        this.altScale = altScale;
         if (altScale != null) {
            altScale.setGroup(this.getId());
        }
    }

    /**
     * Turning this on does not tag altScale's group.
     */
    public void setAlternating(boolean switcher) {
        this.alternating = switcher;
    }

    /**
     * Scales already tagged keep the old id as their group.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Layout: id, scale, alternating flag, altScale, dates, map size followed by key and list pairs,
     * then alarms. The reader reads an altScale whenever the flag is 1, so alternating true requires a
     * non-null altScale. id and scale must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        scale.writeToParcel(dest, flags);
        dest.writeInt(alternating ? 1 : 0);
        if (alternating && altScale != null) {
            altScale.writeToParcel(dest, flags);
        }
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(getScalesByDate().size());
        for(Object o : getScalesByDate().entrySet()) {
            Map.Entry pair = (Map.Entry) o;
            dest.writeString((String) pair.getKey());
            dest.writeTypedList((List<ScaleEntry>) pair.getValue());
        }
        dest.writeTypedList(alarms);
    }

    /**
     * Reads in writeToParcel's order. altScale stays null when the flag is 0, and every map key
     * gets a fresh list.
     */
    protected Schedule(Parcel in) {
        id = in.readInt();
        scale = new ScaleEntry(in);

        alternating = in.readInt() == 1;
        if (alternating) {
            altScale = new ScaleEntry(in);
        }
        startDate = in.readString();
        endDate = in.readString();
        scalesByDate = new HashMap<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String k = in.readString();
            ArrayList<ScaleEntry> v = new ArrayList<>();
            in.readTypedList(v, ScaleEntry.CREATOR);
            scalesByDate.put(k, v);
        }
        alarms = new ArrayList<>();
        in.readTypedList(alarms, AlarmEntry.CREATOR);
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
