// Stand-in for androidx.renderscript (not served; it ships with the Android SDK's build tools):
// the shape of an allocation.
package androidx.renderscript;

/**
 * Width and height of a 2D allocation.
 */
public class Type {
    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
