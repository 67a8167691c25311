// Stand-in for org.webrtc.SurfaceViewRenderer (WebRTC Android SDK): a plain View (no GL surface)
// that draws the newest frame, converted from I420 to a bitmap, stretched over itself and mirrored
// when asked. Between init and release it takes frames; the SurfaceView options are kept only.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.nio.ByteBuffer;

/**
 * Converts each frame on the caller's thread, then redraws on the UI thread through
 * postInvalidate. The events given to init are never called, whereas the real renderer reports the
 * first frame and resolution changes to them.
 */
public class SurfaceViewRenderer extends View implements VideoSink {
    private volatile boolean initialized;
    private volatile boolean mirror;
    private volatile Bitmap frame;

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        initialized = true;
    }

    public void release() {
        initialized = false;
        frame = null;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        postInvalidate();
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
    }

    public void setZOrderOnTop(boolean onTop) {
    }

    public void setSecure(boolean isSecure) {
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        if (!initialized) return;
        VideoFrame.I420Buffer i420 = videoFrame.getBuffer().toI420();
        int w = i420.getWidth(), h = i420.getHeight();
        ByteBuffer y = i420.getDataY(), u = i420.getDataU(), v = i420.getDataV();
        int[] argb = new int[w * h];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                int l = y.get(r * i420.getStrideY() + c) & 0xff;
                int cu = (u.get(r / 2 * i420.getStrideU() + c / 2) & 0xff) - 128;
                int cv = (v.get(r / 2 * i420.getStrideV() + c / 2) & 0xff) - 128;
                argb[r * w + c] = 0xff000000 | clamp(l + 1.402 * cv) << 16
                        | clamp(l - 0.344 * cu - 0.714 * cv) << 8 | clamp(l + 1.772 * cu);
            }
        }
        i420.release();
        frame = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        postInvalidate();
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = frame;
        if (bitmap == null) return;
        canvas.save();
        if (mirror) canvas.scale(-1, 1, getWidth() / 2f, 0);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        canvas.restore();
    }
}
