// Stand-in for androidx.renderscript (not served; it ships with the Android SDK's build tools):
// the context object; all the work is done in plain Java.
package androidx.renderscript;

import android.content.Context;

/**
 * A RenderScript context; holds nothing here.
 */
public class RenderScript {

    private RenderScript() {
    }

    /**
     * context is ignored in this stub.
     */
    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
