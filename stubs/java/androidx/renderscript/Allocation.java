// Stand-in for androidx.renderscript.Allocation (not served here): a copy of a bitmap's pixels in
// Java memory, 4 bytes each. Like RenderScript's copy it moves raw pixels, so copyTo also fills an
// immutable bitmap.
package androidx.renderscript;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

public class Allocation {
    final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.x * type.y];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation a = new Allocation(new Type(b.getWidth(), b.getHeight()));
        b.copyPixelsToBuffer(IntBuffer.wrap(a.pixels));
        return a;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap b) {
        b.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
    }

    /** The pixels are Java memory, which the garbage collector frees once nothing holds them. */
    public void destroy() {
    }
}
