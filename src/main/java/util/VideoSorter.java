/*
 * Static view helpers for the editor. One sizes and places an ImageView through RelativeLayout
 * margins; the other builds a dashed outline scaled to the screen density.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Builds the editor's overlay image views and the sticker edit frame.
 */
public class VideoSorter {

    /**
     * An ImageView of w x h placed at x, y inside a RelativeLayout, stretching its picture.
     */
    public static ImageView createImageView(Context ctx, int x, int y, int w, int h) {
        ImageView imageView = new ImageView(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        // The margins give the offset from the parent's top-left corner; these params only take
        // effect inside a RelativeLayout.
        params.leftMargin = x;
        params.topMargin = y;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * The frame drawn around a sticker being edited: a transparent box with a dashed white line.
     */
    public static Drawable getBorderDrawable(Context ctx) {
        float density = ctx.getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        // The stroke is 2 dp wide but never under 1 px, with 6 dp dashes and 4 dp gaps. For
        // example, at density 1.5 it is 3 px wide with 9 px dashes and 6 px gaps; at density 0.4
        // the width rounds down to 0 and is raised to 1.
        border.setStroke(Math.max(1, (int) (2 * density)), Color.WHITE, 6 * density, 4 * density);
        return border;
    }
}
