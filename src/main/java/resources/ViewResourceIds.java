/*
 * Holds a single view resource id as a compile-time int constant.
 */
package resources;

public abstract class ViewResourceIds {
    public static final int resourceId = 2131362019;
}
