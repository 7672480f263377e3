/*
 * A NestedScrollView, created from XML through its two-argument constructor, that differs from its
 * parent only in what happens when a resize throws.
 */
package br.kms.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

public class FixNestedScrollView extends NestedScrollView {
    public FixNestedScrollView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Exceptions thrown by the parent while resizing are logged and ignored
        try {
            super.onSizeChanged(w, h, oldw, oldh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
