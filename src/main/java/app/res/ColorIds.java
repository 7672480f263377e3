/*
 * Holds four fixed integer constants as public static fields, with no other members or logic.
 */
package app.res;

public abstract class ColorIds {
    public static final int firstId = 2130969552;
    public static final int secondId = 2130969664;
    public static final int thirdId = 2130969939;
    public static final int fourthId = 2130969941;
}
