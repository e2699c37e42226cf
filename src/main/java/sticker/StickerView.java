/*
 * Keeps the sticker's place on screen in one Matrix. placeInCentre builds it once for each bitmap,
 * and dragging then adds translations to it. stickerBounds is recomputed from that matrix when
 * needed, so the frame, the delete handle and the hit test follow the sticker. Placement waits
 * until both a bitmap and a view size exist, which is why placeInCentre is retried from
 * setStickerImage, onSizeChanged, onDraw and ACTION_DOWN. Edit mode only switches drawing and hit
 * testing. The view never turns it on itself and leaves selecting and deleting to the listener.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A sticker bitmap drawn over the whole view it fills, first centred, then moved by dragging it.
 * In edit mode it shows a frame and a delete handle at its top-left corner. Touches outside the
 * sticker are not taken, so they reach the views below (another sticker, the photo).
 */
public class StickerView extends View {

    /**
     * onStickerSelected: the sticker was touched while not in edit mode; onStickerDeleted: its
     * delete handle was touched. onStickerReplaced is for holders that swap one sticker view for
     * another; this view never calls it.
     */
    public interface StickerOperationListener {
        void onStickerReplaced(StickerView v);

        void onStickerDeleted();

        void onStickerSelected(StickerView v);
    }

    /** Share of the view's shorter side given to the longer side of an auto-scaled sticker. */
    private static final float AUTO_SCALE_SHARE = 1f / 3f;

    /**
     * True: the sticker is scaled to a third of the view's shorter side (emoji, whose drawables
     * come in any size). False: it keeps its bitmap size (text rendered at its on-screen size),
     * shrunk only if it would not fit in the view.
     */
    private final boolean autoScale;

    /**
     * Maps bitmap pixels to view coordinates. After placement only translations are added, so the
     * sticker keeps the size placeInCentre chose.
     */
    private final Matrix stickerMatrix = new Matrix();
    private final RectF stickerBounds = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    private Bitmap stickerBitmap;
    private Drawable frameDrawable;
    /**
     * Keeps placeInCentre from undoing a drag. Only setStickerImage clears it, so a size change
     * after placement leaves the sticker where it is and unscaled.
     */
    private boolean positioned;
    /**
     * volatile because setInEdit may write it from another thread while onDraw and onTouchEvent
     * read it on the UI thread.
     */
    private volatile boolean inEdit;
    /**
     * True only when ACTION_DOWN landed on the sticker, and it decides whether later move and up
     * events are consumed.
     */
    private boolean dragging;
    private float lastX;
    private float lastY;
    private StickerOperationListener operationListener;

    public StickerView(Context context) {
        this(context, true);
    }

    /**
     * @param autoScale true to scale the sticker to the view, false to keep its bitmap size
     */
    public StickerView(Context context, boolean autoScale) {
        super(context);
        this.autoScale = autoScale;
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp: at density 3 the circle radius is 36 px and the touch reach is 54 px.
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.rgb(220, 40, 40));
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(2 * density);
        crossPaint.setColor(Color.WHITE);
    }

    /**
     * Uses the drawable as the sticker, without a frame drawable. Throws if the resource does not
     * exist.
     */
    public void setImageResource(int drawableId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        if (bitmap == null) {
            // Not a bitmap file (e.g. a vector or shape drawable): draw it into one.
            Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
            if (drawable == null) {
                throw new IllegalArgumentException("No drawable for id " + drawableId);
            }
            // Drawables with no intrinsic size report -1 and are rendered at 128 × 128 px.
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 128;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 128;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        setStickerImage(bitmap, null);
    }

    /**
     * Sets the sticker and the frame drawn around it in edit mode (null: a plain outline), and
     * centres it again.
     */
    public void setStickerImage(Bitmap bmp, Drawable frameDrawable) {
        this.stickerBitmap = bmp;
        this.frameDrawable = frameDrawable;
        // Clearing positioned makes the new bitmap be scaled and centred afresh, which drops any
        // drag.
        positioned = false;
        placeInCentre();
        postInvalidate();
    }

    /**
     * Shows or hides the frame and delete handle; safe to call from any thread.
     */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        postInvalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.operationListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeInCentre();
    }

    /**
     * Scales and centres the sticker once both it and the view size are known.
     */
    private void placeInCentre() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (positioned || stickerBitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int bitmapWidth = stickerBitmap.getWidth();
        int bitmapHeight = stickerBitmap.getHeight();
        // Without auto-scaling the sticker is never enlarged. A 1500 × 200 bitmap in a 1080 × 1080
        // view gets min(0.72, 5.4) = 0.72, which draws it 1080 × 144 at y = 468. A 400 × 100
        // bitmap keeps scale 1.
        float fitScale = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
        float scale;
        if (autoScale) {
            // Auto-scaling ignores fitScale and may enlarge the sticker: a 72 px emoji in a 1080
            // px square view is scaled by 1080 / 3 / 72 = 5, to 360 px.
            scale = Math.min(viewWidth, viewHeight) * AUTO_SCALE_SHARE / Math.max(bitmapWidth, bitmapHeight);
        } else {
            scale = Math.min(1f, fitScale);
        }
        stickerMatrix.reset();
        stickerMatrix.setScale(scale, scale);
        stickerMatrix.postTranslate((viewWidth - bitmapWidth * scale) / 2f,
                (viewHeight - bitmapHeight * scale) / 2f);
        positioned = true;
    }

    private void updateBounds() {
        // Both callers return early when stickerBitmap is null, and this method needs that to
        // hold.
        stickerBounds.set(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());
        stickerMatrix.mapRect(stickerBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stickerBitmap == null) {
            return;
        }
        // Retried here in case the bitmap arrived while the view had no size yet.
        placeInCentre();
        canvas.drawBitmap(stickerBitmap, stickerMatrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        updateBounds();
        if (frameDrawable != null) {
            frameDrawable.setBounds(new Rect(Math.round(stickerBounds.left), Math.round(stickerBounds.top),
                    Math.round(stickerBounds.right), Math.round(stickerBounds.bottom)));
            frameDrawable.draw(canvas);
        } else {
            canvas.drawRect(stickerBounds, framePaint);
        }
        // The handle is centred on the sticker's top-left corner, so part of it lies outside the
        // sticker.
        float cx = stickerBounds.left;
        float cy = stickerBounds.top;
        canvas.drawCircle(cx, cy, handleRadius, handlePaint);
        // The cross arms are 0.45 of the radius along each axis: a 36 px handle gets a cross from
        // −16.2 to +16.2 px around the corner.
        float arm = handleRadius * 0.45f;
        canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, crossPaint);
        canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, crossPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap no touch is taken, so touches fall through to the views below.
        if (stickerBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Bounds are brought up to date before hit testing, in case nothing has been drawn
                // since the last move or since the bitmap was set.
                placeInCentre();
                updateBounds();
                // The handle is tested before the bounds, so the part of the handle outside the
                // sticker still deletes. This works only in edit mode. The gesture is consumed
                // with dragging off, so the moves that follow do nothing.
                if (inEdit && isOnDeleteHandle(x, y)) {
                    dragging = false;
                    if (operationListener != null) {
                        operationListener.onStickerDeleted();
                    }
                    return true;
                }
                // Returning false on ACTION_DOWN sends the rest of this gesture elsewhere, so it
                // can reach a sticker or the photo underneath.
                if (!stickerBounds.contains(x, y)) {
                    return false;
                }
                // A touch outside edit mode both reports the selection and starts a drag. In edit
                // mode it only drags, without telling the listener.
                if (!inEdit && operationListener != null) {
                    operationListener.onStickerSelected(this);
                }
                dragging = true;
                lastX = x;
                lastY = y;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    stickerMatrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return dragging;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Returns whether a drag was under way and ends it.
                boolean wasDragging = dragging;
                dragging = false;
                return wasDragging;

            default:
                return dragging;
        }
    }

    private boolean isOnDeleteHandle(float x, float y) {
        float dx = x - stickerBounds.left;
        float dy = y - stickerBounds.top;
        // A slightly larger target than the drawn circle, for fingers.
        float reach = handleRadius * 1.5f;
        // Squared distances avoid a square root. With a 36 px radius the reach is 54 px, so a
        // touch 30 px right of and 40 px below the corner (900 + 1600 = 2500 ≤ 2916) hits the
        // handle.
        return dx * dx + dy * dy <= reach * reach;
    }
}
