/*
 * An image view that draws its drawable as a circle, with an optional colored ring and drop
 * shadow. The constructor reads the border, border color and shadow flags from styled attributes.
 * onDraw turns the drawable into a bitmap, scales it to a square the size of the smaller canvas
 * side, and paints it through a BitmapShader inside a larger circle drawn with shadowPaint, which
 * also serves as the border paint. Setup is skipped in the layout editor.
 */
package br.kms.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import br.kms.plantaofacil.R;

public class RoundedImageView extends AppCompatImageView {

    private Bitmap sourceBitmap;
    /**
     * shadowPaint fills the ring behind the image and carries the shadow layer; imagePaint holds
     * the shader of the scaled bitmap.
     */
    private Paint imagePaint, shadowPaint;
    /**
     * diameter is recomputed on each draw from the canvas; before the first draw it is 0, which is
     * the size used for UNSPECIFIED measure specs.
     */
    private int diameter, borderWidth;

    public RoundedImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.roundedImageViewStyle);
    }

    public RoundedImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            imagePaint = new Paint();
            imagePaint.setAntiAlias(true);
            shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
            if (styledAttributes.getBoolean(R.styleable.RoundedImageView_border, true)) {
                // The default width is (int)(0 * density + 0.5) = 0 pixels; with no border_width
                // set, the ring circle has the same radius as the image circle and is covered by
                // it.
                setBorderWidth(styledAttributes.getDimensionPixelOffset(R.styleable.RoundedImageView_border_width, (int) (0.0f * getContext().getResources().getDisplayMetrics().density + 0.5f)));
                setBorderColor(styledAttributes.getColor(R.styleable.RoundedImageView_border_color, Color.WHITE));
            }
            if (styledAttributes.getBoolean(R.styleable.RoundedImageView_shadow, false)) {
                addShadow();
            }
        }
    }

    private int measureHeight(final int heightMeasureSpec) {
        final int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        if (specMode != MeasureSpec.EXACTLY && specMode != MeasureSpec.AT_MOST) {
            specSize = diameter;
        }
        // The 2 extra pixels are added in every mode, so an EXACTLY spec of 100 measures 102 tall.
        return specSize + 2;
    }


    private int measureWidth(final int widthMeasureSpec) {
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int size;

        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            size = specSize;
        } else {
            size = diameter;
        }
        return size;
    }

    public void addShadow() {
        // The software layer is needed because, on older API levels, hardware acceleration does
        // not render setShadowLayer on drawn shapes.
        setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);
        shadowPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        else if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        // A drawable without an intrinsic size (-1), such as a color, is drawn at the view's size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth(),
                drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            sourceBitmap = drawableToBitmap(getDrawable());
            if (sourceBitmap == null) {
                return;
            }
            diameter = canvas.getWidth();
            if (canvas.getHeight() < diameter) {
                diameter = canvas.getHeight();
            }
            // Example: a 200x150 canvas gives diameter 150, so the bitmap is stretched to 150x150
            // without filtering and clamped at its edges.
            BitmapShader shader = new BitmapShader(Bitmap.createScaledBitmap(sourceBitmap, diameter, diameter, false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            imagePaint.setShader(shader);
            // Border circle drawn with the shadow paint, image circle drawn inside it
            float radiusBorder = ((diameter - borderWidth * 2) / 2) + borderWidth - 4.0f;
            // The integer division happens first; with diameter 150 and borderWidth 5 the center
            // is 5 + 70 = 75, the ring radius is 70 + 5 - 4 = 71 and the image radius is 70 - 4 =
            // 66, leaving a 5 px ring.
            canvas.drawCircle(borderWidth + (diameter - (borderWidth * 2)) / 2,
                    borderWidth + (diameter - (borderWidth * 2)) / 2, radiusBorder, shadowPaint);
            float radius = ((diameter - borderWidth * 2) / 2) - 4.0f;
            canvas.drawCircle(borderWidth + (diameter - (borderWidth * 2)) / 2,
                    borderWidth + (diameter - (borderWidth * 2)) / 2, radius, imagePaint);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    public void setBorderColor(int borderColor) {
        // The null check covers edit mode, where the paints are never created.
        if (shadowPaint != null)
            shadowPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        requestLayout();
        invalidate();
    }

}
