// Stand-in for androidx.renderscript.RenderScript (not served here): a plain context for the
// Java replacements of Allocation and ScriptIntrinsicBlur in this package.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context ctx) {
        return new RenderScript();
    }
}
