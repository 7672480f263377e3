/*
 * Pairs a ScaleEntry with a Schedule in two public fields, with no logic.
 */
package alarm.model;

public class ScaleSelection {

    public ScaleEntry scale;
    public Schedule schedule;

}
