/*
 * Static bitmap helpers for the editor. saveBitmap writes JPEG files. rotate and the two flips
 * share transform, which redraws the whole bitmap through a Matrix with filtering.
 * loadSampledBitmap and scaleBitmap pass their results through mutable, so callers get a mutable
 * ARGB_8888 bitmap they can change in place. createStickerBitmap finds the trim box by scanning
 * every pixel.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for the editor: save, rotate, flip, decode, scale and sticker cropping.
 */
public class ImageUtils {

    /**
     * Writes bmp as a JPEG (quality 95) to path, creating its folder; returns path.
     */
    public static String saveBitmap(String path, Bitmap bmp) {
        File file = new File(path);
        // getParentFile is null for a bare file name; then no folder is made.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // Closing in finally releases the stream after a failed write too; an error
                    // while closing is dropped.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // path is returned whether or not writing succeeded; an IOException is only printed.
        return path;
    }

    public static Bitmap rotate(Bitmap bmp, float degrees) {
        Matrix matrix = new Matrix();
        // postRotate turns about the origin, and createBitmap moves the transformed bounds back to
        // (0, 0). For example, 90 degrees on a 100x50 bitmap yields 50x100.
        matrix.postRotate(degrees);
        return transform(bmp, matrix);
    }

    public static Bitmap flipHorizontal(Bitmap bmp) {
        Matrix matrix = new Matrix();
        // preScale(-1, 1) mirrors x; as with rotate, createBitmap shifts the mirrored picture back
        // into positive coordinates, keeping the size.
        matrix.preScale(-1f, 1f);
        return transform(bmp, matrix);
    }

    public static Bitmap flipVertical(Bitmap bmp) {
        Matrix matrix = new Matrix();
        matrix.preScale(1f, -1f);
        return transform(bmp, matrix);
    }

    private static Bitmap transform(Bitmap bmp, Matrix matrix) {
        // The whole source rectangle is always used; the filter flag smooths the result when the
        // matrix is not a right-angle turn or a mirror.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Decodes path subsampled by the largest power of two that keeps both sides at least size;
     * the result is mutable (BlurKit blurs it in place). Null when the file cannot be decoded.
     */
    public static Bitmap loadSampledBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // sample doubles while one more halving would keep both sides at or above size. For
        // 4000x3000 with size 720: 3000/4 = 750 still passes, but 3000/8 = 375 fails, so sample is
        // 4 and the decode is about 1000x750. size must be positive; at 0 or below the condition
        // never turns false.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        // Fresh Options, so inJustDecodeBounds from the first pass does not carry over.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // mutable copies the result if the decoder ignored inMutable or chose another config.
        return mutable(BitmapFactory.decodeFile(path, options));
    }

    /**
     * Scales bmp to width x height (note: height comes first); the result is a mutable ARGB_8888
     * bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bmp, int height, int width) {
        // The height and width arguments are swapped back into createScaledBitmap's width, height
        // order; filtering is on.
        return mutable(Bitmap.createScaledBitmap(bmp, width, height, true));
    }

    private static Bitmap mutable(Bitmap bmp) {
        // null passes through, so an undecodable file still yields null. A bitmap that is already
        // mutable and ARGB_8888 is returned as is; anything else becomes a mutable ARGB_8888 copy.
        if (bmp == null || (bmp.isMutable() && bmp.getConfig() == Bitmap.Config.ARGB_8888)) {
            return bmp;
        }
        return bmp.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Crops bmp to the bounds of its non-transparent pixels plus margin on each side (kept inside
     * the bitmap); returns bmp itself when every pixel is transparent.
     */
    public static Bitmap createStickerBitmap(Bitmap bmp, int margin) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Reads all pixels at once as w*h ints, e.g. about 4 MB for a 1000x1000 bitmap.
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        // The bounds start inverted (left w, right -1), so the first non-transparent pixel sets
        // all four; right still at -1 after the scan means none was found.
        int left = w;
        int top = h;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Any alpha above zero counts, so even a faint shadow widens the crop.
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bmp;
        }
        // The margin is clamped at the edges. For example, opaque pixels from x 10 to 30 in a
        // 40-wide bitmap with margin 15 give left 0 and right 39, a crop 40 wide.
        left = Math.max(0, left - margin);
        top = Math.max(0, top - margin);
        right = Math.min(w - 1, right + margin);
        bottom = Math.min(h - 1, bottom + margin);
        return Bitmap.createBitmap(bmp, left, top, right - left + 1, bottom - top + 1);
    }
}
