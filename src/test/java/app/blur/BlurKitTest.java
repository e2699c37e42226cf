/*
 * Checks BlurKit's singleton life cycle and its in-place blur. getInstance must fail until init
 * runs; after that, blur returns the very bitmap it was given, with a sharp black/white edge
 * softened.
 */
package app.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BlurKitTest {

    @Test
    public void throwsBeforeInitThenBlursTheGivenBitmap() throws Exception {
        // Other tests' StartActivity runs init in this sandbox, so start from none.
        Field instance = BlurKit.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            BlurKit.getInstance();
            fail("no init yet");
        } catch (RuntimeException expected) {
        }
        BlurKit.init(RuntimeEnvironment.getApplication());

        // The left half is black and x 10 to 19 is white, so the edge lies between x 9 and x 10.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        for (int y = 0; y < 20; y++) {
            for (int x = 10; x < 20; x++) {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }
        assertSame(bitmap, BlurKit.getInstance().blur(bitmap, 4));
        int dark = Color.red(bitmap.getPixel(9, 10));
        int light = Color.red(bitmap.getPixel(10, 10));
        // After a radius-4 blur, the pixels on either side of the edge move toward each other but
        // keep their order; the red channel alone is enough since the picture is grey.
        assertTrue(dark > 40 && light < 215 && dark < light);
        // x 0 is ten pixels from the edge, beyond the radius, so it must remain pure black.
        assertEquals(0, Color.red(bitmap.getPixel(0, 10)));
    }
}
