package app.util;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * Bitmap helpers for the bitmap pool.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The bytes the bitmap's pixels take in memory.
     */
    public static int getBitmapByteSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
