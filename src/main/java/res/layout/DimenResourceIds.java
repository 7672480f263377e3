/*
 * Holds a single dimension resource id as a compile-time int constant.
 */
package res.layout;

public abstract class DimenResourceIds {
    public static final int dimenId = 2131165304;
}
