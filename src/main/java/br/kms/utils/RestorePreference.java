/*
 * A preference row that, after a confirmation dialog, overwrites four color keys in Prefs with
 * fixed values. Only OK writes anything; Cancel has a null listener and just closes the dialog.
 * ColorPreference rereads its persisted int on each rebind, so rows stored under these keys show
 * the reset values once the hierarchy is rebound.
 */
package br.kms.utils;

import app.core.Prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import br.kms.plantaofacil.R;

public class RestorePreference extends Preference {

    private final Context context;


    public RestorePreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public RestorePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public CharSequence getSummary() {
        return "";
    }

    @Override
    protected void onClick() {
        super.onClick();
        new AlertDialog.Builder(context).setTitle("Resetar Preferências")
                .setMessage("Deseja resetar preferencias?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Each key gets a fixed color, except font_color_off, which takes its
                        // value from the cor_font_target_default resource.
                        Prefs.putInt(context, "font_color_current", Color.parseColor("#000000"));
                        Prefs.putInt(context, "font_color_off", ContextCompat.getColor(context, R.color.cor_font_target_default));
                        Prefs.putInt(context, "background_color", Color.parseColor("#FFFFFF"));
                        Prefs.putInt(context, "icon_note_color", Color.parseColor("#FEEF00"));
                        // Makes the preference screen rebind its rows, so the swatches reread the
                        // values just written.
                        notifyHierarchyChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }
}
