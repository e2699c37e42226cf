// Stand-in for androidx.renderscript (not served; it ships with the Android SDK's build tools):
// a real separable Gaussian blur of the pixels, in plain Java.
package androidx.renderscript;

/**
 * Gaussian blur of an RGBA allocation; the radius is 0 < r <= 25 as in the real intrinsic.
 */
public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * e is ignored in this stub, whereas the library throws for elements other than U8 or U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Drops the input; nothing native to free here.
     */
    public void destroy() {
        input = null;
    }

    /**
     * Blurs the input into out (same type).
     */
    public void forEach(Allocation out) {
        int w = input.type.width;
        int h = input.type.height;
        float[] kernel = kernel(radius);
        int[] tmp = new int[w * h];
        pass(input.pixels, tmp, w, h, kernel, true);
        pass(tmp, out.pixels, w, h, kernel, false);
    }

    /**
     * Weights for offsets -r..r, with the sigma the Android intrinsic uses.
     */
    private static float[] kernel(float radius) {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] k = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            k[i + r] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            sum += k[i + r];
        }
        for (int i = 0; i < k.length; i++) {
            k[i] /= sum;
        }
        return k;
    }

    /**
     * One direction of the blur; samples beyond the edge repeat the edge pixel.
     */
    private static void pass(int[] src, int[] dst, int w, int h, float[] k, boolean horizontal) {
        int r = k.length / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0;
                float red = 0;
                float g = 0;
                float b = 0;
                for (int i = -r; i <= r; i++) {
                    int sx = horizontal ? Math.min(w - 1, Math.max(0, x + i)) : x;
                    int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + i));
                    int p = src[sy * w + sx];
                    float weight = k[i + r];
                    a += weight * (p >>> 24);
                    red += weight * ((p >> 16) & 0xff);
                    g += weight * ((p >> 8) & 0xff);
                    b += weight * (p & 0xff);
                }
                dst[y * w + x] = (clamp(a) << 24) | (clamp(red) << 16) | (clamp(g) << 8) | clamp(b);
            }
        }
    }

    private static int clamp(float v) {
        int i = Math.round(v);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }
}
