/*
 * Describes one escala: a name, break, interval and delay values, an offset, a slot, a group, a
 * weight, and active and fixed flags. Schedule reads break plus interval as the hours between
 * days, delay as the start hour and offset as the start minute. Several getters replace a null
 * field with a default and keep it, so a value read through a getter can differ from the raw
 * field. Equality and hashing use only the id. The same fields travel through Gson with one-letter
 * keys and through a Parcel.
 */
package alarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.AppLog;

import com.google.gson.annotations.SerializedName;

public class ScaleEntry implements Parcelable {

    @SerializedName("a")
    private Integer id;
    @SerializedName("b")
    private String name;
    @SerializedName("c")
    private Integer breakMinutes;
    @SerializedName("d")
    private Integer intervalMinutes;
    @SerializedName("e")
    private Integer delayMinutes;


    @SerializedName("j")
    private Integer offset;
    @SerializedName("f")
    private Integer slot;
    @SerializedName("g")
    private Integer group;
    @SerializedName("h")
    private Float weight;
    @SerializedName("i")
    private Boolean active;

    @SerializedName("k")
    private Boolean fixed;

    public ScaleEntry() {}

    /**
     * fixed starts false, while active and group stay null and later read as true and -1.
     */
    public ScaleEntry(Integer id, String name, Integer breakMinutes, Integer intervalMinutes, Integer delayMinutes,
                      Integer offset, Integer slot, Float weight){
        this.id = id;
        this.name = name;
        this.breakMinutes = breakMinutes;
        this.intervalMinutes = intervalMinutes;
        this.delayMinutes = delayMinutes;
        this.offset = offset;
        this.slot = slot;
        this.weight = weight;
        this.fixed = false;
    }

    /**
     * A null active reads as true and is stored.
     */
    public Boolean isActive() {
        if (active == null) {
            active = true;
        }
        return active;
    }

    /**
     * The copy keeps group and active. fixed returns to false through the constructor, and a null
     * weight stays null.
     */
    public ScaleEntry copy() {
        ScaleEntry entry = new ScaleEntry(id, name, breakMinutes, intervalMinutes, delayMinutes, offset, slot, weight);
        entry.setGroup(this.getGroup());
        entry.setActive(this.isActive());
        return entry;
    }

    public Integer getSlot() {
        return slot;
    }

    /**
     * Null becomes -1 and is kept. Schedule adds this value to the break, so a missing interval
     * shortens every step by one hour.
     */
    public Integer getInterval() {
        if (intervalMinutes == null) {
            intervalMinutes = -1;
        }
        return intervalMinutes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getBreak() {
        if (breakMinutes == null) {
            breakMinutes = -1;
        }
        return breakMinutes;
    }
    /**
     * Two entries with the same id are equal whatever their other fields hold, which matches
     * hashCode. This entry's id must be non-null.
     */
    @Override
    public boolean equals(Object o) {

        // Object.equals here is an identity check.
        if (super.equals(o)) {
            AppLog.logDebug("Same objects Escala in TypeClass identico");
            return true;
        }

        if (o == null) {
            return false;
        } else if (o instanceof ScaleEntry && this.getId().equals(((ScaleEntry) o).getId())) {
            AppLog.logDebug("Objetos iguais de Escala pelo ID... ");
            return  true;
        }

        return false;
    }

    public Integer getDelay() {
        if (delayMinutes == null) {
            delayMinutes = -1;
        }
        return delayMinutes;
    }

    public Integer getId() {
        return id;
    }

    public Integer getOffset() {
        if (offset == null) {
            offset = 0;
        }

        return offset;

    }

    @Override
    public int hashCode() {
        return  id.hashCode();
    }

    public String getName() {
        return name;
    }

    public Integer getGroup() {
        if (group == null) {
            group = -1;
        }
        return group;
    }

    /**
     * Unlike the other defaulting getters, this one returns 0 without storing it, so the field
     * stays null.
     */
    public Float getWeight() {
        if (weight == null) {
            return 0.f;
        }
        return weight;
    }

    public Boolean isFixed() {
        if (fixed == null) {
            fixed = false;
        }
        return fixed;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setSlot(Integer slot) {
        this.slot = slot;
    }

    public void setInterval(Integer interval) {
        this.intervalMinutes = interval;
    }

    public void setBreak(Integer breakMinutes) {
        this.breakMinutes = breakMinutes;
    }

    public void setDelay(Integer delay) {
        this.delayMinutes = delay;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFixed(Boolean fixed) {
        this.fixed = fixed;
    }

    public void setGroup(Integer group) {
        this.group = group;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    /**
     * Order must match the Parcel constructor. id, breakMinutes, intervalMinutes, delayMinutes and
     * slot are unboxed from the fields, not the getters, so they must be non-null. The booleans
     * are written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(breakMinutes);
        dest.writeInt(intervalMinutes);
        dest.writeInt(delayMinutes);
        dest.writeInt(getOffset());
        dest.writeInt(slot);
        dest.writeInt(getGroup());
        dest.writeFloat(getWeight());
        dest.writeInt(isActive() ? 1 : 0);
        dest.writeInt(isFixed() ? 1 : 0);
    }

    /**
     * After this constructor, every field is non-null. A weight written as the 0 default comes
     * back as 0, not null.
     */
    protected ScaleEntry(Parcel in) {
        id = in.readInt();
        name = in.readString();
        breakMinutes = in.readInt();
        intervalMinutes = in.readInt();
        delayMinutes = in.readInt();
        offset = in.readInt();
        slot = in.readInt();
        group = in.readInt();
        weight = in.readFloat();
        active = in.readInt() == 1;
        fixed = in.readInt() == 1;
    }

    /**
     * Schedule reads its daily lists through this creator, but it calls the Parcel constructor
     * directly for scale and altScale.
     */
    public static final Creator<ScaleEntry> CREATOR = new Creator<ScaleEntry>() {
        @Override
        public ScaleEntry createFromParcel(Parcel in) {
            return new ScaleEntry(in);
        }

        @Override
        public ScaleEntry[] newArray(int size) {
            return new ScaleEntry[size];
        }
    };
}
