// Stand-in for androidx.renderscript (not served; it ships with the Android SDK's build tools):
// an allocation is a plain int[] of ARGB pixels.
package androidx.renderscript;

import android.graphics.Bitmap;

/**
 * A 2D buffer of ARGB pixels, copied from and back to bitmaps.
 */
public class Allocation {
    final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.width * type.height];
    }

    /**
     * rs is ignored in this stub; the library allocates within that context.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    /**
     * Writes the pixels into bitmap, which must be mutable and of the same size.
     */
    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }

    /**
     * Nothing native to free here: the pixels are a Java array the garbage collector reclaims.
     */
    public void destroy() {
    }
}
