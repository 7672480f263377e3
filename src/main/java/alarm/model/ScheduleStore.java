/*
 * Top-level Gson container holding lists of scales and lists of labels, each under a string key,
 * plus the list of Schedule objects. Each getter swaps a null field for a new empty collection and
 * keeps it. The getters return the live raw-typed collections, so callers add to the stored data
 * directly.
 */
package alarm.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScheduleStore {

    @SerializedName("a") private HashMap<String, List<ScaleEntry>> scalesByDate = new HashMap<>();
    @SerializedName("b") private HashMap<String, List<String>> labelsByDate = new HashMap<>();
    @SerializedName("c") private ArrayList<Schedule> schedules = new ArrayList<>();

    public ScheduleStore() {}

    public HashMap getScalesByDate() {
        if (scalesByDate == null) {
            scalesByDate = new HashMap<>();
        }

        return scalesByDate;
    }

    public HashMap getLabelsByDate() {
        if (labelsByDate == null) {
            labelsByDate = new HashMap<>();
        }
        return labelsByDate;
    }

    public ArrayList getSchedules() {
        if (schedules == null) {
            schedules = new ArrayList<>();
        }
        return schedules;
    }

}
