// Stand-in for androidx.renderscript.ScriptIntrinsicBlur (not served here): a separable Gaussian
// blur in Java over 4-channel 8-bit pixels, with RenderScript's sigma for a radius (0.4 * radius + 0.6).
package androidx.renderscript;

import java.util.Arrays;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The context and element are ignored here, unlike RenderScript, which throws for an element
     * that is neither U8_4 nor U8.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Takes any radius, unlike RenderScript, which throws for a radius of 0 or less or above 25.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void destroy() {
        input = null;
    }

    public void forEach(Allocation aout) {
        int w = input.type.x, h = input.type.y, r = (int) Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] tmp = new int[w * h];
        pass(input.pixels, tmp, w, h, kernel, r, 1, w);
        pass(tmp, aout.pixels, h, w, kernel, r, w, 1);
    }

    /** Blurs along one axis: n pixels per line with step, lines apart by lineStep; edges clamp. */
    private static void pass(int[] src, int[] dst, int n, int lines, float[] kernel, int r, int step, int lineStep) {
        float[] c = new float[4];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < n; i++) {
                Arrays.fill(c, 0f);
                for (int k = -r; k <= r; k++) {
                    int p = src[base + Math.min(n - 1, Math.max(0, i + k)) * step];
                    for (int ch = 0; ch < 4; ch++) {
                        c[ch] += kernel[k + r] * ((p >>> (8 * ch)) & 0xff);
                    }
                }
                int out = 0;
                for (int ch = 0; ch < 4; ch++) {
                    out |= Math.min(255, Math.round(c[ch])) << (8 * ch);
                }
                dst[base + i * step] = out;
            }
        }
    }
}
