/*
 * Sets a TextView's text only when it differs from what is shown, so an unchanged value causes no
 * setText call. Spanned text is compared with equals, so span changes count; other text is
 * compared character by character.
 */
package app.ui;

import android.text.Spanned;
import android.widget.TextView;

public abstract class TextBinder {
    /**
     * Null equals only null. Otherwise length, then characters decide, so "abc" and "abd" differ
     * at index 2.
     */
    private static boolean differs(CharSequence cs1, CharSequence cs2) {
        if ((cs1 == null) != (cs2 == null))
            return true;
        if (cs1 == null)
            return false;
        final int length = cs1.length();
        if (length != cs2.length())
            return true;
        for (int i = 0; i < length; i++)
            if (cs1.charAt(i) != cs2.charAt(i))
                return true;
        return false;
    }

    public static void setTextIfChanged(TextView view, CharSequence text) {
        final CharSequence previousText = view.getText();
        // Skips the same object, and treats null as equal to empty shown text: a previous "" and a
        // new null make no call.
        if (text != previousText && (text != null || previousText.length() != 0)) {
            if (text instanceof Spanned) {
                if (!text.equals(previousText))
                    view.setText(text);
            }
            else if (differs(text, previousText))
                view.setText(text);
        }
    }
}
