package alarm.model;

public class Reminder {

    private String title;
    private long startTime;
    private long endTime;

    public Reminder () {}

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The given time becomes endTime. startTime stays 0 until it is set.
     */
    public Reminder(String title, long tempo) {

        this.title = title;
        this.endTime = tempo;
    }
}
