package alarm.model;

/**
 * Nothing sets id or paid, so they read as 0 and null.
 */
public class TimeSlot {

    private long dateTypeId;
    private Integer escalaId;
    private long id;
    private Boolean paid;

    public TimeSlot(long dateTypeId, Integer escalaId) {
        this.dateTypeId = dateTypeId;
        this.escalaId = escalaId;
    }

    public long getDateTypeId() {
        return dateTypeId;
    }

    public Integer getEscalaId() {
        return escalaId;
    }

    public long getId() {
        return id;
    }

    public Boolean getPaid() {
        return paid;
    }
}
