/*
 * Static helper that sets an ImageView's image from a given Drawable.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class ImageBinder {
    public static void setDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
