/*
 * An image view with pinch-zoom and one-finger panning, driven by its own Matrix. Whenever the
 * drawable or the view size changes, fitImage resets the matrix to fit and center the image at
 * scale 1. A pinch multiplies the scale within 1 to MAX_SCALE around the fingers' focus point, and
 * a drag translates the image. After each change, fixTranslation pulls the image back so it covers
 * the view, or centers it on any axis where it is smaller. canScrollHorizontally reports the
 * remaining pan room, so ExtendedViewPager can choose between panning and paging.
 */
package com.norralix.expogrow.CustomView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class TouchImageView extends AppCompatImageView {

    /**
     * Upper bound on zoom relative to the fitted size, so the image can grow to four times its
     * fitted size.
     */
    private static final float MAX_SCALE = 4f;

    private Matrix matrix = new Matrix();
    /**
     * Zoom relative to the fitted image, where 1 means fitted. onScale keeps it in step with the
     * matrix, and fitImage resets it.
     */
    private float scale = 1f;
    /**
     * Last pointer position, used to turn each move into a translation delta.
     */
    private PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw through the image matrix set here; other scale
        // types would ignore it.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the factor so the resulting scale stays within 1 to 4. At scale 3 with a
                // factor of 2, min(2, 4/3) gives 1.333 and the scale becomes 4. At scale 1.2 with
                // a factor of 0.5, max(1/1.2, 0.5) gives 0.833 and the scale becomes 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                // Scaling about the focus point keeps the spot under the fingers fixed.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // If this runs before layout, the width is still 0 and fitImage returns early;
        // onSizeChanged fits the image once the view has a size.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first; the switch below only handles panning.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Only single-finger moves pan, so a pinch does not also translate the image.
                if (event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                    last.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, last moves to a remaining pointer (index 1 if index 0
                // lifted, otherwise 0), so the next one-finger move does not jump.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
        }
        // Returning true for every event keeps the whole gesture stream coming to this view.
        return true;
    }

    // Indica si la imagen se puede desplazar en horizontal en esa dirección
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = imageRect();
        if (rect == null) {
            return false;
        }
        // Rounding ignores sub-pixel leftovers. With a rect from -120 to 900 in a 720-wide view,
        // both directions report room; a left edge of -0.3 rounds to 0 and reports none to the
        // left.
        return direction < 0 ? Math.round(rect.left) < 0 : Math.round(rect.right) > getWidth();
    }

    private RectF imageRect() {
        Drawable drawable = getDrawable();
        // Without a drawable, or with one that reports no intrinsic size, there is no image rect,
        // so callers skip their work.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's bounds through the current matrix into view coordinates.
        matrix.mapRect(rect);
        return rect;
    }

    // Ajusta la imagen a la vista (escala 1)
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER fits the whole image inside the view, keeping its aspect ratio. A 1000x500 image
        // in a 500x500 view is scaled by 0.5 to 500x250, with its top at 125.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    // Mantiene la imagen dentro de la vista, centrada si es más pequeña
    private void fixTranslation() {
        RectF rect = imageRect();
        if (rect == null) {
            return;
        }
        float dx = 0, dy = 0;
        // In a 720-wide view, a 600-wide rect at left 50 shifts by 60-50=10 to center. A wider
        // rect only shifts when an edge has pulled inside the view, and then just far enough to
        // close the gap.
        if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
        else if (rect.left > 0) dx = -rect.left;
        else if (rect.right < getWidth()) dx = getWidth() - rect.right;
        if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
        matrix.postTranslate(dx, dy);
        // Pushing the matrix back with setImageMatrix is what makes the view redraw with the new
        // position.
        setImageMatrix(matrix);
    }
}
