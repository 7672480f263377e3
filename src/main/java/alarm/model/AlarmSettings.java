package alarm.model;

/**
 * The no-argument constructor only sets vibrate. Every other field starts null.
 */
public class AlarmSettings {

    private Integer startHour;
    private Integer slotCount;
    private String label;
    private Integer endHour;
    private Float volume;
    private Boolean repeat;
    private Float tempo;
    private Float pitch;
    private Boolean vibrate;

    public AlarmSettings() {
        this.vibrate = false;
    }

    public Integer getEndHour() {

        return endHour;
    }

    public Integer getStartHour() {
        return startHour;
    }

    public String getLabel() {
        return label;
    }

    public Float getVolume() {
        return volume;
    }

    public Float getTempo() { return tempo; }

    public Float getPitch() { return pitch; }

    /**
     * null reads as false and is kept.
     */
    public Boolean getRepeat() {
        if (repeat == null) {
            repeat = false;
        }
        return repeat;
    }

    public Boolean getVibrate() {
        if (vibrate == null) {
            vibrate = false;
        }

        return vibrate;
    }

    public void setEndHour(Integer endHour) {
        this.endHour = endHour;
    }

    public void setStartHour(Integer startHour) {
        this.startHour = startHour;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRepeat(Boolean repeat) {
        this.repeat = repeat;
    }

    public void setSlotCount(Integer slotCount) {
        this.slotCount = slotCount;
    }

    public void setVibrate(Boolean vibrate) { this.vibrate = vibrate; }

    public void setTempo(Float tempo) { this.tempo = tempo; }

    public void setPitch(Float pitch) { this.pitch = pitch; }

    /**
     * Reads the field, not getVibrate, so vibrate must be non-null here.
     */
    public void toggleVibrate() {
        vibrate =! vibrate;
    }

    /**
     * This constructor is the only way to set volume. slotCount can be written but is never read
     * back in this class.
     */
    public AlarmSettings(Integer hourStart, Integer slotCount, String label, Integer hourEnd, Float volume, Boolean repeat) {
        this.startHour = hourStart;
        this.slotCount = slotCount;
        this.label = label;
        this.endHour = hourEnd;
        this.volume = volume;
        this.repeat = repeat;
        this.vibrate = false;
    }
}
