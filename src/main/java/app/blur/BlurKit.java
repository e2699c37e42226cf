/*
 * Keeps one process-wide RenderScript context, made by init, and blurs bitmaps with RenderScript's
 * intrinsic blur script. init must run before getInstance, which throws otherwise. Each blur call
 * builds its allocations and script, runs them, copies the result back into the caller's bitmap
 * and destroys them.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

/**
 * RenderScript based blur utility
 */
public class BlurKit {

    private static BlurKit instance;
    private RenderScript renderScript;

    public static BlurKit getInstance() {
        if (instance == null) {
            throw new RuntimeException("BlurKit not initialized!");
        }
        return instance;
    }

    public static void init(Context appContext) {
        // Later init calls return early, so the context from the first call stays in use.
        if (instance != null) {
            return;
        }

        instance = new BlurKit();
        instance.renderScript = RenderScript.create(appContext);
    }

    /**
     * Blurs the image in place with the given radius.
     *
     * @return The modified input image after the blur operation
     */
    public Bitmap blur(Bitmap inputImage, int radius) {
        final Allocation input = Allocation.createFromBitmap(renderScript, inputImage);
        final Allocation output = Allocation.createTyped(renderScript, input.getType());

        // The script works on four-channel 8-bit pixels, and the input allocation is created from
        // the bitmap. Radius must be above 0 and at most 25, or setRadius throws.
        final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blur.setRadius(radius);
        blur.setInput(input);
        blur.forEach(output);
        // Copying into inputImage is what makes the blur in place. The allocations and script are
        // destroyed only afterwards, so each call frees its own native resources.
        output.copyTo(inputImage);
        input.destroy();
        output.destroy();
        blur.destroy();

        return inputImage;
    }
}
