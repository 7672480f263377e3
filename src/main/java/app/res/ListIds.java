/*
 * Holds a single fixed integer constant as a public static field, with no logic.
 */
package app.res;

public abstract class ListIds {
    public static final int itemTextId = 2131166057;
}
