// Stand-in for androidx.renderscript.Type (not served here): the size of a 2D allocation.
package androidx.renderscript;

public class Type {
    final int x;
    final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
