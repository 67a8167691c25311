/*
 * Static slots for a shared RenderScript context and a holder instance.
 */
package vision;

import androidx.renderscript.RenderScript;

public class RenderScriptHolder {

    public static RenderScriptHolder instance;
    public static RenderScript renderScript;
}
