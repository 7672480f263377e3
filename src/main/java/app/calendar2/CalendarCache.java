/*
 * Holds the Google calendars the app has created, keyed by string. The key "notes" is reserved for
 * the notes calendar, and the other keys are numeric ids written as text. Gson serializes the map
 * under "calendars". Every accessor is synchronized, so compound steps such as find-then-put stay
 * atomic.
 */
package app.calendar2;

import com.google.api.services.calendar.model.Calendar;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CalendarCache {
    @SerializedName("calendars")
    private final Map<String, CalendarEntry> calendars = new ConcurrentHashMap<>(); 

    /**
     * An existing key keeps its entry object, and only that entry's id and summary are
     * overwritten.
     */
    synchronized void put(Calendar calendar, String key) {
        CalendarEntry entry = find(key);
        if(entry == null)
            calendars.put(key, new CalendarEntry(calendar));
        else
            entry.update(calendar);
    }

    /**
     * The notes entry is copied before the clear and then put back, so it is the only entry left.
     */
    synchronized void resetKeepNotes() {
        CalendarEntry notesEntry = calendars.get("notes");
        if(notesEntry != null)
            notesEntry = notesEntry.clone();
        calendars.clear();
        if(notesEntry != null)
            calendars.put("notes", notesEntry);
    }

    synchronized CalendarEntry find(String key) {
        return calendars.get(key);
    }

    synchronized void remove(String key) {
        calendars.remove(key);
    }

    /**
     * Returns sorted copies of every entry except "notes", so callers cannot change cached entries
     * through the list.
     */
    synchronized List getAll() {
        List entries = new ArrayList();
        for(String key : calendars.keySet()) {
            if(!key.equals("notes")) { // chave para anotações
                CalendarEntry entry = calendars.get(key);
                if (entry != null)
                    entries.add(entry.clone());
            }
        }

        Collections.sort(entries);
        return entries;
    }
}
