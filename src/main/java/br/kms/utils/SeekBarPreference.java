/*
 * Edits an integer from 0 to 15 with a seek bar in the preference_seekbar layout. The value lives
 * in progress. onSetInitialValue sets it from the persisted int, or 15 when nothing is stored.
 * Each bind pushes it to the seek bar, and only user touches write it back and persist it. The
 * summary is always empty. Toggling selectability rebinds the view, so the seek bar's enabled
 * state and the title colour follow it.
 */
package br.kms.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import br.kms.plantaofacil.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private boolean lastSelectable = true;
    /**
     * 15 equals the seek bar maximum, so an unset preference starts at full.
     */
    private int progress = 15;

    public SeekBarPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPreference(final Context context, final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.preference_seekbar);
    }

    @Override
    public CharSequence getSummary() {
        return "";
    }

    @Override
    public void onBindView(final View view) {
        super.onBindView(view);
        SeekBar seekBar = view.findViewById(R.id.seekbar);
        seekBar.setMax(15);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);

        TextView title = view.findViewById(R.id.title);
        // A non-selectable preference gets a disabled seek bar and a greyed-out title.
        if (isSelectable()) {
            seekBar.setEnabled(true);
            title.setTextColor(androidx.core.content.a_2.c(getContext(), R.color.black));
        }
        else {
            seekBar.setEnabled(false);
            title.setTextColor(androidx.core.content.a_2.c(getContext(), R.color.greyed_out));
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        // The XML default is read as a string, but onSetInitialValue ignores it and falls back to
        // 15.
        return a.getString(index);
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int newProgress, final boolean fromTouch) {
        // Skips programmatic changes such as setProgress in onBindView, so binding never writes
        // the stored value.
        if (false == fromTouch) {
            return;
        }
        if (shouldPersist()) {
            // Persists on every step of a drag, not only on release.
            persistInt(newProgress);
        }
        if (newProgress != progress) {
            progress = newProgress;
        }
    }

    @Override
    protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
        if (restorePersistedValue) {
            progress = getPersistedInt(15);
        }
        else {
            progress = 15;
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) { /* do nothing */ }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) { /* do nothing */ }

    @Override
    public void setSelectable(final boolean selectable) {
        super.setSelectable(selectable);
        // Only a real change calls notifyChanged, which rebinds the view to reapply the enabled
        // state and colour.
        if (lastSelectable != selectable) {
            lastSelectable = selectable;
            notifyChanged();
        }
    }

}
