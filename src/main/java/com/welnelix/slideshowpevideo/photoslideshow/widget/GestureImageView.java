/*
 * Keeps one Matrix as the only record of where the picture sits. applyMode rebuilds it from the
 * mode and the view and drawable sizes, and the drag and pinch handlers then change it in place,
 * pushing each change with setImageMatrix. The fit scale that applyMode computes also sets the
 * pinch limits, so the limits follow the latest picture and view size. Any later setImageBitmap,
 * setImageDrawable or size change throws away the user's pan and zoom and places the picture
 * again.
 */
package com.welnelix.slideshowpevideo.photoslideshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that moves its picture with one finger and zooms it with two (pinch), through its
 * image matrix. fit() and fill() choose how the picture is placed; the choice is remembered and
 * applied again whenever the bitmap or the view size changes.
 */
public class GestureImageView extends ImageView {

    /**
     * Told when a finger first touches the view and when the last one leaves it.
     */
    public interface GestureCallback {
        void onGestureStart();

        void onGestureEnd();
    }

    /**
     * The placement applyMode rebuilds; only fit() and fill() change it.
     */
    private static final int MODE_FIT = 0;
    private static final int MODE_FILL = 1;

    /** Zoom limits, relative to the scale that fits the whole picture in the view. */
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 8f;

    private final Matrix imageMatrix = new Matrix();
    /**
     * Scratch buffer for reading the current scale in onScale.
     */
    private final float[] matrixValues = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureCallback gestureCallback;
    private int mode = MODE_FIT;
    /**
     * Set on each applyMode run. Before the first run the default of 1 keeps pinching between 0.5×
     * and 8× pixel scale.
     */
    private float fitScale = 1f;
    /**
     * Last pointer position, the origin of the next drag step.
     */
    private float lastX;
    private float lastY;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the scale stops exactly at a limit and does not pass it. Only
                // MSCALE_X is read, which works because every scale applied here is uniform. With
                // fitScale 0.5 the limits are 0.25 and 4. At scale 3.8 a factor of 1.1 would reach
                // 4.18, so the factor becomes 4 / 3.8 ≈ 1.053 and the scale stops at 4.
                float factor = detector.getScaleFactor();
                imageMatrix.getValues(matrixValues);
                float current = matrixValues[Matrix.MSCALE_X];
                float target = current * factor;
                float min = fitScale * MIN_ZOOM;
                float max = fitScale * MAX_ZOOM;
                if (target < min) {
                    factor = min / current;
                } else if (target > max) {
                    factor = max / current;
                }
                // Scaling about the focus point keeps the spot between the fingers still.
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    public void setGestureCallback(GestureCallback callback) {
        this.gestureCallback = callback;
    }

    /**
     * Shows the whole picture inside the view, centred.
     */
    public void fit() {
        mode = MODE_FIT;
        applyMode();
    }

    /**
     * Scales the picture to cover the whole view, centred; the overflow is cut off.
     */
    public void fill() {
        mode = MODE_FILL;
        applyMode();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyMode();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMode();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMode();
    }

    /**
     * Places the picture by the current mode; does nothing until both a drawable and a size are
     * known.
     */
    private void applyMode() {
        // Called from the super constructor (android:src) before the fields exist.
        if (imageMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // A 1080 × 1080 view and a 4000 × 3000 image give scaleX 0.27 and scaleY 0.36. Fit uses
        // 0.27, which gives a 1080 × 810 picture moved down 135 px. Fill uses 0.36, which gives a
        // 1440 × 1080 picture moved left 180 px, so 180 px is cut from each side.
        float scaleX = (float) viewWidth / imageWidth;
        float scaleY = (float) viewHeight / imageHeight;
        fitScale = Math.min(scaleX, scaleY);
        float scale = mode == MODE_FILL ? Math.max(scaleX, scaleY) : fitScale;
        // Starting from the identity matrix discards any earlier pan and zoom.
        imageMatrix.reset();
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((viewWidth - imageWidth * scale) / 2f,
                (viewHeight - imageHeight * scale) / 2f);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector first, so it sees each pointer go down and up,
        // including events the switch ignores.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (gestureCallback != null) {
                    gestureCallback.onGestureStart();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Restart the drag from the finger that stays, so the picture does not jump.
                int remaining = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                        && event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;

            case MotionEvent.ACTION_MOVE:
                // Panning pauses while a pinch runs or more than one finger is down, so a pinch
                // does not also move the picture.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    imageMatrix.postTranslate(x - lastX, y - lastY);
                    setImageMatrix(imageMatrix);
                    lastX = x;
                    lastY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gestureCallback != null) {
                    gestureCallback.onGestureEnd();
                }
                break;

            default:
                break;
        }
        // Always returning true keeps the whole gesture coming to this view, so views behind it
        // never get these touches.
        return true;
    }
}
