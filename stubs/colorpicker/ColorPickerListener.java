package colorpicker;

import android.content.DialogInterface;

/**
 * Part of the stand-in for the colour-picker dialog library (not served): called by the positive
 * button with the selected colour.
 */
public interface ColorPickerListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
