/*
 * Draws a circular play/pause button: an optional filled circle in the current color, with an
 * arrow drawable on top, clipped to an oval outline on API 21 and later. animateToPause and
 * animateToPlay each cancel any running set, then run a 200 ms decelerating AnimatorSet that
 * tweens the fill color through colorProperty while the drawable runs its own flip animation.
 * onSizeChanged supplies the drawable's bounds and the circle's size, so both follow the view's
 * current size.
 */
package com.welnelix.slideshowpevideo.photoslideshow.music;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.player.ArrowDrawable;

import com.zinn.photovideomaker.R;

public class MusicPlayPauseView extends FrameLayout
{
    /**
     * Wraps getColor and setColor so ObjectAnimator can tween the private color field; setColor
     * calls invalidate, so each animation frame redraws the circle.
     */
    private static final Property<MusicPlayPauseView, Integer> colorProperty = new Property<MusicPlayPauseView, Integer>(Integer.class, "color")
    {
        public Integer get(MusicPlayPauseView musicPlayPauseView)
        {
            return musicPlayPauseView.getColor();
        }

        public void set(MusicPlayPauseView musicPlayPauseView, Integer integer)
        {
            musicPlayPauseView.setColor(integer);
        }
    };
    private AnimatorSet animatorSet;
    private int height;
    /**
     * Read from the first styled attribute in the constructor; when false, onDraw skips the circle
     * and draws only the drawable.
     */
    public boolean showCircle = true;
    private int color;
    private final int accentColor;
    private final Paint paint = new Paint();
    private final ArrowDrawable playPauseDrawable;
    private boolean playing;
    private final int targetColor;
    private int width;

    @SuppressLint("CustomViewStyleable")
    public MusicPlayPauseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // A FrameLayout, as a ViewGroup, skips onDraw by default; clearing this flag lets the
        // circle and drawable be painted.
        setWillNotDraw(false);
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        color = typedValue.data;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        playPauseDrawable = new ArrowDrawable(context);
        // Registering this view as the callback, together with verifyDrawable below, lets the
        // drawable's own invalidations redraw this view while it animates.
        playPauseDrawable.setCallback(this);
        accentColor = typedValue.data;
        targetColor = accentColor;
        // Index 0 of the returned array is the show-circle flag, with the field's current value as
        // the default; recycle returns the array, so it must not be read after that.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, res.Styleable.PLAY_PAUSE_VIEW);
        showCircle = typedArray.getBoolean(0, showCircle);
        typedArray.recycle();
    }

    private int getColor()
    {
        return this.color;
    }

    private void setColor(int color)
    {
        this.color = color;
        invalidate();
    }

    /**
     * Marks the state as playing and flips the drawable; cancelling the previous set first keeps
     * two sets from writing the color and the drawable at the same time.
     */
    public void animateToPause()
    {
        if (this.animatorSet != null)
            this.animatorSet.cancel();
        this.animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, colorProperty, this.targetColor);
        playing = true;
        objectAnimator.setEvaluator(new ArgbEvaluator());
        playPauseDrawable.setFlipped(playing);
        Animator drawableAnimator = playPauseDrawable.createAnimator();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(200L);
        animatorSet.playTogether(objectAnimator, drawableAnimator);
        animatorSet.start();
    }

    /**
     * Same steps as animateToPause, but with playing set to false and accentColor as the color
     * target.
     */
    public void animateToPlay()
    {
        if (this.animatorSet != null)
            this.animatorSet.cancel();
        this.animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, colorProperty, this.accentColor);
        playing = false;
        objectAnimator.setEvaluator(new ArgbEvaluator());
        playPauseDrawable.setFlipped(playing);
        Animator drawableAnimator = playPauseDrawable.createAnimator();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(200L);
        animatorSet.playTogether(objectAnimator, drawableAnimator);
        animatorSet.start();
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        paint.setColor(color);
        // The circle fits the shorter side: a 200 by 120 view gets radius 60, centred at (100,
        // 60).
        float radius = Math.min(this.width, this.height) / 2.0F;
        if (this.showCircle)
            canvas.drawCircle(this.width / 2.0F, this.height / 2.0F, radius, paint);
        playPauseDrawable.draw(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        this.playPauseDrawable.setBounds(0, 0, w, h);
        this.width = w;
        this.height = h;
        // Outline clipping exists only from API 21; the oval outline clips the whole view,
        // drawable included, to the ellipse inscribed in its bounds.
        if (Build.VERSION.SDK_INT >= 21)
        {
            setOutlineProvider(new ViewOutlineProvider()
            {
                public void getOutline(View view, Outline outline)
                {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            setClipToOutline(true);
        }
    }

    /**
     * Accepting the view's own drawable here lets invalidateDrawable calls from it trigger a
     * redraw.
     */
    protected boolean verifyDrawable(@NonNull Drawable drawable)
    {
        return drawable == playPauseDrawable || super.verifyDrawable(drawable);
    }
}
