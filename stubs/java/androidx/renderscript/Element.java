// Stand-in for androidx.renderscript.Element (not served here): only the 8-bit RGBA element.
package androidx.renderscript;

public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
