/*
 * Pairs a Date with its dd-MM-yyyy text, an id and an enabled flag that starts false. One
 * constructor parses the text into the Date, and another formats the Date into text. Both use the
 * default locale.
 */
package alarm.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DayDate {

    private Date date;
    private String text;
    private Boolean enabled;
    private long id;

    /**
     * date and text are stored without any check that they agree. id is unboxed, so it must be
     * non-null.
     */
    public DayDate(Long id, Date date, String text) {
        this.id = id;
        this.date = date;
        this.text = text;
        this.enabled = false;
    }

    public Date getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public long getId() {
        return id;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setText(String text) {
        this.text = text;
    }


    public void setEnabled(Boolean status) {
        this.enabled = status;
    }

    /**
     * Works after any constructor, since each one sets enabled to false; only setEnabled(null)
     * breaks it.
     */
    public void toggleEnabled() {
        enabled =! enabled;
    }

    /**
     * Expects "dd-MM-yyyy" in the default locale. A ParseException reaches the caller undeclared
     * through rethrow. id stays 0 here and in the Date constructor.
     */
    public DayDate(String dateStr)  {

        try {
            this.date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(dateStr);
            this.setText(dateStr);
            enabled = false;
        }
        catch (Throwable e){
            throw rethrow(e);
        }

    }

    public DayDate(Date date) {
        DateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        this.date = date;
        this.text = f.format(date);
        enabled = false;
    }

    // repassa a exceção original sem precisar declará-la
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
