/*
 * Attaches a click listener, then sets clickability afterwards, so a false value is the one that
 * stays.
 */
package app.ui;

import android.view.View;

public abstract class ClickBinder {
    public static void setClickListener(View view, View.OnClickListener listener, boolean clickable) {
        view.setOnClickListener(listener);
        view.setClickable(clickable);
    }
}
