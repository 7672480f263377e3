package alarm.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.AlarmScheduler;

import br.kms.alarm.AlarmReceiver;

import com.google.gson.annotations.SerializedName;

/**
 * Alarm record saved as JSON through Gson and passed between components as a Parcel. Saved JSON
 * uses the one-letter keys, so changing a SerializedName value loses that field in entries already
 * stored.
 */
public class AlarmEntry implements Parcelable {

    @SerializedName("a")
    private Integer id;
    @SerializedName("b")
    private String date;
    @SerializedName("c")
    private Integer startHour;

    @SerializedName("f")
    private Integer offset;

    @SerializedName("d")
    private Integer endHour;

    @SerializedName("e")
    private String name;

    public AlarmEntry(Integer id, String date, Integer startTime, Integer offset, Integer endHour, String name) {
        this.id = id;
        this.date = date;
        this.startHour = startTime;
        this.offset = offset;
        this.endHour = endHour;
        this.name = name;
    }

    public void cancelAlarm(Context context) {
        Intent broadcastIntent = new Intent(context, AlarmReceiver.class);
        AlarmScheduler.cancelAlarm(context, broadcastIntent, id);
    }

    public String getDate() {
        return date;
    }

    public Integer getEndHour() {

        return endHour;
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
     * A missing offset becomes 0 and is kept, so writeToParcel never unboxes a null offset.
     */
    public Integer getOffset() {
        if (offset == null) {
            offset = 0;
        }
        return offset;
    }

    public String getName() {
        return name;
    }

    /**
     * Write order must match the Parcel constructor. Id, start hour and end hour are unboxed, so
     * they must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getDate());
        dest.writeInt(getStartHour());
        dest.writeInt(getOffset());
        dest.writeInt(getEndHour());
        dest.writeString(getName());
    }

    protected AlarmEntry(Parcel in) {
        id = in.readInt();
        date = in.readString();
        startHour = in.readInt();
        offset = in.readInt();
        endHour = in.readInt();
        name = in.readString();
    }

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
