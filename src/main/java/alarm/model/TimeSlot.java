package alarm.model;

/**
 * Nothing sets lastTime or enabled, so they read as 0 and null.
 */
public class TimeSlot {

    private long firstTime;
    private Integer repeat;
    private long lastTime;
    private Boolean enabled;

    public TimeSlot(long time, Integer repeat) {
        this.firstTime = time;
        this.repeat = repeat;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public Integer getRepeat() {
        return repeat;
    }

    public long getLastTime() {
        return lastTime;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
