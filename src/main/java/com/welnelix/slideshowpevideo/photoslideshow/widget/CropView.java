/*
 * Stacks a GestureImageView and a GridOverlayView in one FrameLayout so the thirds guide is drawn
 * over the picture while touches go through to the picture. CropView keeps no placement state of
 * its own. fitImage, fillImage and setImageBitmap forward to the image view, which remembers the
 * mode. The grid draws only on the main thread, so a canvas rendered on another thread gets the
 * picture without the lines.
 */
package com.welnelix.slideshowpevideo.photoslideshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The editor's photo area: a pan/zoom image with a rule-of-thirds grid drawn above it. The
 * placement chosen with fitImage or fillImage is kept and applied to every bitmap set later.
 */
public class CropView extends FrameLayout {

    private GestureImageView mImageView;
    private GridOverlayView mGridView;

    public CropView(Context context) {
        super(context);
        init(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Children are drawn in the order they are added, so the grid, added second, lies over the
     * image. Both fill the frame, so the thirds follow the view's edges, not the picture's.
     */
    private void init(Context context) {
        mImageView = new GestureImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGridView = new GridOverlayView(context);
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the whole image inside the view, centred; may be called before any bitmap is set.
     */
    public void fitImage() {
        mImageView.fit();
    }

    /**
     * Makes the image cover the whole view, centred.
     */
    public void fillImage() {
        mImageView.fill();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public GestureImageView getmImageView() {
        return mImageView;
    }

    public GridOverlayView getmGridView() {
        return mGridView;
    }

    /**
     * Two vertical and two horizontal lines splitting the view into thirds, while showGrid is true.
     * It takes no touches, so they reach the image below.
     */
    public static class GridOverlayView extends View {

        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean showGrid = true;

        public GridOverlayView(Context context) {
            super(context);
            linePaint.setColor(Color.argb(160, 255, 255, 255));
            linePaint.setStyle(Paint.Style.STROKE);
            // One density-independent pixel, never thinner than 1 px; density 2.75 gives a 2.75 px
            // line.
            linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        }

        public void setShowGrid(boolean showGrid) {
            this.showGrid = showGrid;
            // postInvalidate queues a redraw rather than drawing at once, so the change shows on
            // the next frame.
            postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The grid is an on-screen guide only: the editor flattens its canvas on a worker
            // thread when saving, and the lines must not end up in that image.
            if (!showGrid || Looper.myLooper() != Looper.getMainLooper()) {
                return;
            }
            float width = getWidth();
            float height = getHeight();
            // i takes the values 1 and 2, giving lines at one third and two thirds: a 720 × 480
            // view gets x = 240 and 480, and y = 160 and 320.
            for (int i = 1; i < 3; i++) {
                float x = width * i / 3f;
                float y = height * i / 3f;
                canvas.drawLine(x, 0, x, height, linePaint);
                canvas.drawLine(0, y, width, y, linePaint);
            }
        }
    }
}
