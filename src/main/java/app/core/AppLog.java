package app.core;

import android.util.Log;

public abstract class AppLog {

    static private Boolean debugEnabled = null;

    public static void logDebug(String s) {
        if (isLoggingEnabled())
            Log.d("NGVL", s);
    }

    public static void logError(String s) {
        if (isLoggingEnabled())
            Log.e("NGVL", s);
    }

    public static void logException(String msg, Throwable tr) {
        if (isLoggingEnabled())
            Log.e("NGVL", msg, tr);
    }

    /**
     * debugEnabled is lazily set to false and nothing here sets it to true, so every log call is a
     * no-op.
     */
    private static boolean isLoggingEnabled() {
        if (debugEnabled == null) {
            debugEnabled = Boolean.FALSE;
        }

        return debugEnabled;
    }
}
