/*
 * A preference row that shows a color swatch and opens a color-wheel picker when tapped. The XML
 * default arrives as a string, is parsed in onSetInitialValue, and applies only while no int is
 * persisted. The picker's OK button sends the choice through applyColor, which stores it and asks
 * for a rebind that repaints the swatch from storage. The summary is always empty.
 */
package br.kms.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import br.kms.plantaofacil.R;

import colorpicker.ColorPickerDialogBuilder;
import colorpicker.ColorPickerListener;
import colorpicker.ColorPickerStyle;

public class ColorPreference extends Preference {

    private final Context context;
    /**
     * Starts as white until onSetInitialValue() replaces it with the parsed default.
     */
    int color = Color.parseColor("#FFFFFF");


    public ColorPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The widget layout must contain color_dialog_pref_color, which onBindViewHolder casts to
        // ImageView.
        setWidgetLayoutResource(R.layout.listpreference_color);

    }

    /**
     * A color the change listener rejects is neither kept nor persisted.
     */
    private void applyColor(int rgb) {
        if (callChangeListener(rgb)) {
            color = rgb;
            persistInt(rgb);
            notifyChanged();
        }
    }

    @Override
    public CharSequence getSummary() {
        return "";
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        ImageView imageView = (ImageView) (holder.findViewById(R.id.color_dialog_pref_color));
        // Rebinding reads the stored colour, so a reset by RestorePreference shows at once.
        color = getPersistedInt(color);
        imageView.setBackgroundColor(color);

        super.onBindViewHolder(holder);

    }

    @Override
    protected void onClick() {
        super.onClick();

        // The picker opens on the current color; the Cancel listener does nothing, so dismissing
        // leaves both the field and storage unchanged.
        ColorPickerDialogBuilder.with(context)
                .setTitle(R.string.color_picker_default_title)
                .initialColor(color)
                .wheelType(ColorPickerStyle.Preset.FLOWER)
                .density(12)
                .lightnessSliderOnly()
                .setPositiveButton(context.getString(R.string.ok), new ColorPickerListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        applyColor(selectedColor);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build().show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is returned as a string, and onSetInitialValue casts it back, so the XML
        // value must be a color string that Color.parseColor accepts, such as a # hex code.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        String defaultColor = "#FFFFFF";
        if (defaultValue != null) {
            defaultColor = (String) defaultValue;
        }
        // A persisted int takes precedence; only when none is stored is the parsed default used.
        color = getPersistedInt(Color.parseColor(defaultColor));
    }
}
