/*
 * Uses AttributeStrategy as a bitmap pool keyed by width, height and config. get returns a stored
 * bitmap only on an exact match and takes it out of the pool. removeLast hands back entries from
 * least to most recently used, and null when the pool is empty.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttributeStrategyTest {

    @Test
    public void givesBackMatchingBitmapOnceAndEvictsLeastRecentlyUsed() {
        AttributeStrategy s = new AttributeStrategy();
        Bitmap a = Bitmap.createBitmap(10, 20, Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(30, 40, Config.RGB_565);
        s.put(a);
        s.put(b);
        // The same size with another config misses, and so do swapped width and height.
        assertNull(s.get(10, 20, Config.RGB_565));
        assertNull(s.get(20, 10, Config.ARGB_8888));
        assertSame(b, s.get(30, 40, Config.RGB_565));
        // A second get with the same key misses, since the first one took the bitmap out.
        assertNull(s.get(30, 40, Config.RGB_565));
        s.put(b);
        // b's size was asked for last, so a is the least recently used.
        assertSame(a, s.removeLast());
        assertSame(b, s.removeLast());
        assertNull(s.removeLast());
        // The key format is "[WxH], CONFIG".
        assertEquals("[10x20], ARGB_8888", s.logBitmap(a));
        assertEquals("[30x40], RGB_565", s.getKey(30, 40, Config.RGB_565));
    }
}
