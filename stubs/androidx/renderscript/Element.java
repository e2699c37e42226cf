// Stand-in for androidx.renderscript (not served; it ships with the Android SDK's build tools):
// the pixel element kind; only 8-bit RGBA is used.
package androidx.renderscript;

/**
 * The element of an allocation (always four 8-bit channels here).
 */
public class Element {

    private Element() {
    }

    /**
     * rs is ignored in this stub.
     */
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
