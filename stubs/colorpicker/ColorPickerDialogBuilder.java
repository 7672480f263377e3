/*
 * Builds a dialog with a grid of swatches instead of the library's colour wheel, so the wheel type
 * and lightness slider settings change nothing.
 */
package colorpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for the colour-picker dialog library (not served): one plain facade for its three
 * callers. build() gives a dialog with a preview of the selected colour above a grid of swatches:
 * a row of greys, then rows of hues (density columns) from light to dark. The initial colour is
 * preselected, a tap selects a swatch, and the positive button reports the selected colour.
 */
public class ColorPickerDialogBuilder {

    private final Context context;
    private final AlertDialog.Builder builder;
    private int selectedColor = Color.WHITE;
    private int density = 8;
    private CharSequence positiveText;
    private ColorPickerListener positiveListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int titleResId) {
        builder.setTitle(titleResId);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        selectedColor = initialColor;
        return this;
    }

    /**
     * Ignores the preset. The library switches how the wheel is drawn; this stub draws the same
     * grid for every preset.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerStyle.Preset preset) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        // Kept at 2 or more, so the density - 1 that grey() divides by is never zero.
        this.density = Math.max(2, density);
        return this;
    }

    /**
     * The grid already runs from light to dark, so there is no separate slider.
     */
    public ColorPickerDialogBuilder lightnessSliderOnly() {
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textResId, ColorPickerListener listener) {
        return setPositiveButton(context.getText(textResId), listener);
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textResId, listener);
        return this;
    }

    public AlertDialog build() {
        float dp = context.getResources().getDisplayMetrics().density;
        int gap = Math.round(2 * dp);
        int swatchHeight = Math.round(28 * dp);
        // An odd number of hue rows, so the middle one holds the pure hues.
        int levels = Math.max(3, (density / 2) | 1);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * dp);
        content.setPadding(padding, padding / 2, padding, 0);

        View preview = new View(context);
        preview.setBackground(swatch(selectedColor, false, dp));
        LinearLayout.LayoutParams previewParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(36 * dp));
        previewParams.bottomMargin = Math.round(8 * dp);
        content.addView(preview, previewParams);

        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        content.addView(grid, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View.OnClickListener select = v -> {
            selectedColor = (Integer) v.getTag();
            preview.setBackground(swatch(selectedColor, false, dp));
            markSelected(grid, dp);
        };

        // With the default density 8, levels is max(3, 4 | 1) = 5. That gives rows 0 to 5: one row
        // of greys and five rows of hues, 48 swatches in all.
        for (int row = 0; row <= levels; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = 0; column < density; column++) {
                int color = row == 0 ? grey(column) : hue(column, row, levels);
                View cell = new View(context);
                cell.setTag(color);
                cell.setOnClickListener(select);
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, swatchHeight, 1f);
                cellParams.setMargins(gap, gap, gap, gap);
                line.addView(cell, cellParams);
            }
            grid.addView(line);
        }
        markSelected(grid, dp);

        builder.setView(content);
        builder.setPositiveButton(positiveText, (dialog, which) -> {
            if (positiveListener != null) {
                positiveListener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
            }
        });
        return builder.create();
    }

    /**
     * White to black in density steps.
     */
    private int grey(int column) {
        int value = Math.round(255f * (density - 1 - column) / (density - 1));
        return Color.rgb(value, value, value);
    }

    /**
     * Hue by column; the upper rows are paler, the lower rows darker.
     */
    private int hue(int column, int row, int levels) {
        float hue = 360f * column / density;
        // With levels 5, row 3 gives position 0.5, so saturation and value are both 1. Row 1 gives
        // 1/6: saturation 1/3 and value 1.
        float position = (float) row / (levels + 1);
        float saturation = Math.min(1f, 2f * position);
        float value = Math.min(1f, 2f * (1f - position));
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    private void markSelected(LinearLayout grid, float dp) {
        for (int row = 0; row < grid.getChildCount(); row++) {
            ViewGroup line = (ViewGroup) grid.getChildAt(row);
            for (int column = 0; column < line.getChildCount(); column++) {
                View cell = line.getChildAt(column);
                int color = (Integer) cell.getTag();
                cell.setBackground(swatch(color, color == selectedColor, dp));
            }
        }
    }

    private static GradientDrawable swatch(int color, boolean selected, float dp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(4 * dp);
        if (selected) {
            // A ring that shows on light and dark swatches alike.
            boolean dark = Color.red(color) + Color.green(color) + Color.blue(color) < 3 * 128;
            drawable.setStroke(Math.round(3 * dp), dark ? Color.WHITE : Color.BLACK);
        } else {
            drawable.setStroke(Math.max(1, Math.round(dp)), Color.LTGRAY);
        }
        return drawable;
    }
}
