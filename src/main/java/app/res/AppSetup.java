package app.res;

import android.app.Activity;

/**
 * Set-up step run by the launcher before its super.onCreate. Nothing is applied yet: the theme and
 * locale come from the manifest and the device.
 */
public abstract class AppSetup {
    public static void apply(Activity activity) {
    }
}
