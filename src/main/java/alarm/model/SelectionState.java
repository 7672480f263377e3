/*
 * Holds a raw, mutable item list and an expanded flag that starts false. getItems returns the live
 * list, and toggling needs a non-null flag.
 */
package alarm.model;

import java.util.ArrayList;
import java.util.List;

public class SelectionState {

    private List items = new ArrayList<>();
    private Boolean expanded;

    public SelectionState() {
        expanded = false;
    }

    public List getItems() {
        return items;
    }

    public Boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(Boolean status) {
        expanded = status;
    }

    public void toggleExpanded() {
        expanded =! expanded;
    }
}
