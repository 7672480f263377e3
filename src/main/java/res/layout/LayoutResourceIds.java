/*
 * Holds a single layout resource id as a compile-time int constant.
 */
package res.layout;

public abstract class LayoutResourceIds {
    public static final int layoutId = 2130969024;
}
