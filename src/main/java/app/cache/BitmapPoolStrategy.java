package app.cache;

import android.graphics.Bitmap;

/**
 * How a bitmap pool files its free bitmaps and finds one to reuse.
 */
interface BitmapPoolStrategy {
    void put(Bitmap bitmap);

    /**
     * A stored bitmap that fits the request, taken out of the pool; null if there is none.
     */
    Bitmap get(int width, int height, Bitmap.Config config);

    /**
     * Takes out the bitmap to evict first; null when the pool is empty.
     */
    Bitmap removeLast();

    String logBitmap(Bitmap bitmap);

    String getKey(int width, int height, Bitmap.Config config);

    int getBitmapSize(Bitmap bitmap);
}
