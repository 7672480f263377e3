/*
 * Stores the id and summary of one Google calendar, copied from an API Calendar model. Entries
 * order by summary, so cache listings come out sorted by name.
 */
package app.calendar2;

import com.google.api.client.util.Objects;
import com.google.api.services.calendar.model.Calendar;
import com.google.gson.annotations.SerializedName;

public class CalendarEntry implements Comparable, Cloneable {

    @SerializedName("id")
    private String calendarId;
    @SerializedName("summary")
    private String summary;

    CalendarEntry(Calendar calendar) {
        update(calendar);
    }

    /**
     * Both fields are immutable Strings, so the shallow copy from Object.clone fully detaches the
     * copy from the original.
     */
    @Override
    public CalendarEntry clone() {
        try {
            return (CalendarEntry)super.clone();
        } catch (CloneNotSupportedException e) {
            // Não deve acontecer: a classe implementa Cloneable
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses plain String.compareTo, so ordering is case-sensitive: "Zeta" sorts before "alpha"
     * because uppercase letters have lower codes.
     */
    public int compareSummary(CalendarEntry other) {
        return this.summary.compareTo(other.summary);
    }

    @Override
    public int compareTo(Object o) {
        return compareSummary((CalendarEntry)o);
    }

    public String getCalendarId() {
        return calendarId;
    }

    void update(Calendar calendar) {
        this.calendarId = calendar.getId();
        this.summary = calendar.getSummary();
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(CalendarEntry.class)
                .add("id", calendarId)
                .add("summary", summary)
                .toString();
    }
}
