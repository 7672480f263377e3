/*
 * Wraps android.util.Log under the tag "NGVL", passing each message through only when logging is
 * enabled.
 */
package app.core;

import android.util.Log;

public abstract class AppLog {

    /**
     * Set to false on the first check and never set to true by this class, so the three log
     * methods write nothing.
     */
    static private Boolean debugEnabled = null;

    public static void logDebug(String msg) {
        if (isLoggingEnabled())
            Log.d("NGVL", msg);
    }

    public static void logError(String msg) {
        if (isLoggingEnabled())
            Log.e("NGVL", msg);
    }

    public static void logException(String msg, Throwable tr) {
        if (isLoggingEnabled())
            Log.e("NGVL", msg, tr);
    }

    private static boolean isLoggingEnabled() {
        if (debugEnabled == null) {
            debugEnabled = Boolean.FALSE;
        }

        return debugEnabled;
    }
}
