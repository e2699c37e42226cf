/*
 * Draws two filled four-sided shapes whose form, spacing, shift and rotation all blend by a
 * progress value from 0 to 1. At 0 they are two separate upright bars, and at 1 they are the two
 * halves of one triangle. createAnimator drives progress through the private PROGRESS property,
 * and onBoundsChange turns the bounds into the sizes draw uses. Each finished animation toggles
 * flipped, so the next one runs progress back from 1 to 0 and starts its rotation 90 degrees
 * further on.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ArrowDrawable extends Drawable {

    /**
     * Blend factor read on every draw; it changes only through setProgress, which redraws.
     */
    private float progress;

    /**
     * The geometry fields stay 0 until onBoundsChange runs, so drawing before then gives empty
     * paths.
     */
    private float barOffset;
    private float gap;
    private float width;
    private float height;
    private float stemLength;

    /**
     * Picks the direction of the next animator and adds a 90 degree base to the rotation.
     */
    private boolean flipped;

    private final Paint paint;
    private final RectF bounds = new RectF();

    private final Path firstPath = new Path();
    private final Path secondPath = new Path();

    public ArrowDrawable(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    private float getProgress() {
        return progress;
    }

    /**
     * Linear blend: t 0 gives a, t 1 gives b. For example, interpolate(10, 20, 0.25) is 12.5.
     */
    private static float interpolate(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    /**
     * Lets ObjectAnimator read and write the private progress through getProgress and setProgress.
     */
    private static final Property<ArrowDrawable, Float> PROGRESS = new Property<ArrowDrawable, Float>(Float.class, "progress") {
        @Override
        public Float get(ArrowDrawable object) {
            return object.getProgress();
        }

        @Override
        public void set(ArrowDrawable object, Float value) {
            object.setProgress(value);
        }
    };

    @Override
    public void draw(@NonNull Canvas canvas) {
        // rewind empties the paths but keeps their storage, since both are rebuilt on every frame.
        firstPath.rewind();
        secondPath.rewind();

        // Example with bounds 80x100, so gap 10 and stemLength 40. At progress 0: spacing 10,
        // barWidth 10, firstBarTopLeft 0, giving bars over x 0..10 and 20..30. At progress 1:
        // spacing 0, barWidth 20, giving two triangles that meet at x 20 into one 40-wide triangle
        // with its apex at (20, -40).
        float barSpacing = interpolate(barOffset, 0.0f, progress);
        float barWidth = interpolate(gap, stemLength / 2.0f, progress);
        float firstBarTopLeft = interpolate(0.0f, barWidth, progress);

        float totalWidth = barSpacing + 2 * barWidth;
        float secondBarLeft = barSpacing + barWidth;
        float secondBarTopRight = interpolate(totalWidth, secondBarLeft, progress);

        // The paths rise from a baseline at y 0 up to y -stemLength.
        firstPath.moveTo(0, 0);
        firstPath.lineTo(firstBarTopLeft, -stemLength);
        firstPath.lineTo(barWidth, -stemLength);
        firstPath.lineTo(barWidth, 0);
        firstPath.close();

        secondPath.moveTo(secondBarLeft, 0);
        secondPath.lineTo(secondBarLeft, -stemLength);
        secondPath.lineTo(secondBarTopRight, -stemLength);
        secondPath.lineTo(totalWidth, 0);
        secondPath.close();

        canvas.save();

        // Moves the shape right by up to stemLength/8 as progress grows, which is 5 in the 80x100
        // example.
        canvas.translate(interpolate(0.0f, stemLength / 8.0f, progress), 0.0f);
        // When flipped, the rotation runs 90 to 180 degrees while progress falls from 1 to 0, so
        // every run turns in the same direction.
        float turn = flipped ? 1.0f - progress : progress;
        float degrees = 0.0f;
        if (flipped) {
            degrees += 90;
        }
        // Rotates about the centre of the bounds. Unflipped runs go from 0 to 90 degrees as
        // progress rises.
        canvas.rotate(interpolate(degrees, degrees + 90.0f, turn), width / 2.0f, height / 2.0f);
        // Puts the shape's horizontal middle at the bounds centre, and the baseline stemLength/2
        // below centre. Since the shape spans -stemLength..0 in y, it ends up vertically centred.
        canvas.translate((width / 2.0f) - (totalWidth / 2), height / 2.0f + stemLength / 2.0f);
        canvas.drawPath(firstPath, paint);
        canvas.drawPath(secondPath, paint);
        canvas.restore();
    }

    public Animator createAnimator() {
        // Unflipped, progress animates 0 to 1; flipped, 1 to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, ArrowDrawable.PROGRESS, flipped ? 1.0f : 0.0f, flipped ? 0.0f : 1.0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // onAnimationEnd also fires after a cancel, so a cancelled run still toggles
                // direction.
                flipped = !flipped;
            }
        });
        return animator;
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the anti-aliased shapes are painted and the rest of
        // the bounds stays clear.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Changes only the next animator's direction and the rotation base, without a redraw.
     */
    public void setFlipped(boolean value) {
        flipped = value;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        this.bounds.set(bounds);

        width = this.bounds.width();
        height = this.bounds.height();
        // Example: 80x100 bounds give gap 10, barOffset 10 and stemLength 40.
        gap = width / 8.0f;
        stemLength = height * 0.4f;
        barOffset = gap;
    }
}
