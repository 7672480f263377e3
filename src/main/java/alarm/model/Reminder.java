/*
 * Holds a reminder title, the id of its date type and its own id. The no-argument constructor
 * leaves the title null and both ids 0, to be filled through the setters.
 */
package alarm.model;

public class Reminder {

    private String title;
    private long id;
    private long dateTypeId;

    public Reminder () {}

    public long getDateTypeId() {
        return dateTypeId;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setDateTypeId(long dateTypeId) {
        this.dateTypeId = dateTypeId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * id stays 0 until it is set.
     */
    public Reminder(String title, long dateTypeId) {

        this.title = title;
        this.dateTypeId = dateTypeId;
    }
}
