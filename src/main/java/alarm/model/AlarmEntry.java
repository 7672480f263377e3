/*
 * Holds one alarm: a date text, a start hour and minute, the escala id and a name, under an id.
 * Schedule.createAlarms builds these objects. Gson stores them with one-letter keys, and the
 * Parcel methods carry them inside a Schedule. cancelAlarm pairs the id with an AlarmReceiver
 * intent and leaves the cancelling to AlarmScheduler.
 */
package alarm.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.AlarmScheduler;

import br.kms.alarm.AlarmReceiver;

import com.google.gson.annotations.SerializedName;

public class AlarmEntry implements Parcelable {

    /**
     * Keys are single letters, and startMinute uses f out of sequence. Changing a key stops
     * previously stored JSON from filling that field.
     */
    @SerializedName("a")
    private Integer id;
    @SerializedName("b")
    private String date;
    @SerializedName("c")
    private Integer startHour;

    @SerializedName("f")
    private Integer startMinute;

    @SerializedName("d")
    private Integer escalaId;

    @SerializedName("e")
    private String name;

    /**
     * Schedule.createAlarms passes the date as dd-MM-yyyy text, the scale's delay as the hour and
     * the scale's offset as the minute.
     */
    public AlarmEntry(Integer id, String date, Integer startHour, Integer startMinute, Integer escalaId, String name) {
        this.id = id;
        this.date = date;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.escalaId = escalaId;
        this.name = name;
    }

    /**
     * The intent carries no extras, only the AlarmReceiver target, and the id is what identifies
     * the alarm to AlarmScheduler.
     */
    public void cancelAlarm(Context context) {
        Intent broadcastIntent = new Intent(context, AlarmReceiver.class);
        AlarmScheduler.cancelAlarm(context, broadcastIntent, id);
    }

    public String getDate() {
        return date;
    }

    public Integer getEscalaId() {

        return escalaId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getId() {
        return id;
    }

    public Integer getStartHour() {
        return startHour;
    }

    /**
     * A missing startMinute becomes 0 and is kept, so writeToParcel never unboxes a null
     * startMinute.
     */
    public Integer getStartMinute() {
        if (startMinute == null) {
            startMinute = 0;
        }
        return startMinute;
    }

    public String getName() {
        return name;
    }

    /**
     * Write order must match the Parcel constructor. Id, start hour and escala id are unboxed, so
     * they must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getDate());
        dest.writeInt(getStartHour());
        dest.writeInt(getStartMinute());
        dest.writeInt(getEscalaId());
        dest.writeString(getName());
    }

    /**
     * Reads in writeToParcel's order. The four int reads always yield non-null values, even when
     * the written start minute came from the 0 default.
     */
    protected AlarmEntry(Parcel in) {
        id = in.readInt();
        date = in.readString();
        startHour = in.readInt();
        startMinute = in.readInt();
        escalaId = in.readInt();
        name = in.readString();
    }

    /**
     * Schedule's Parcel constructor uses this to rebuild its alarms list.
     */
    public static final Parcelable.Creator<AlarmEntry> CREATOR = new Parcelable.Creator<AlarmEntry>() {
        @Override
        public AlarmEntry createFromParcel(Parcel in) {
            return new AlarmEntry(in);
        }

        @Override
        public AlarmEntry[] newArray(int size) {
            return new AlarmEntry[size];
        }
    };
}
