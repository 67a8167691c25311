/*
 * Video sink that passes incoming WebRTC frames to a face detector and a blur processor across
 * three threads. onFrame retains each frame and converts it to I420 on a render thread, where an
 * EGL context is current on a dummy pbuffer surface. The converted buffer goes to FrameWorker, a
 * one-slot mailbox drained on its own thread, which hands reference-counted copies to the detector
 * and the blur processor. release tears down EGL and stops the render, worker and blur threads,
 * blocking until that has run.
 */
package vision;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.EglBase;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.YuvConverter;

public class VisionRenderer implements VideoSink {
    public YuvConverter yuvConverter;
    public EglBase eglBase;

    /**
     * Gates blurring of every frame after the first; the worker reads it without taking any lock.
     */
    public final AtomicBoolean enabled = new AtomicBoolean(true);

    public FrameProcessor processor;
    public BlurImageProcessor blurProcessor;

    public FrameWorker worker = new FrameWorker();
    public final Object frameLock = new Object();
    public final HandlerThread renderThread;
    public final Handler renderHandler;
    public Thread workerThread;

    public VisionRenderer(
            final EglBase.Context context,
            MlFrameDetector.DetectionListener detectionListener,
            long maxProcessFps,
            BlurImageProcessor.BlurListener blurBitmapListener,
            long maxBlurFps,
            Context androidContext) {
        renderThread = new HandlerThread("VisionRenderer");
        renderThread.start();
        this.renderHandler = new Handler(renderThread.getLooper());

        workerThread = new Thread(worker);
        worker.setRunning(true);
        workerThread.start();

        processor = new MlFrameDetector(detectionListener, maxProcessFps, androidContext);
        blurProcessor = new BlurImageProcessor(blurBitmapListener, maxBlurFps);

        // Runs on the render thread and blocks the constructor until it is done, so EGL is current
        // there before any posted frame is converted.
        ThreadUtils.invokeAtFrontUninterruptibly(this.renderHandler, () -> {
            this.eglBase = EglBase.create(context, EglBase.CONFIG_PIXEL_BUFFER);
            this.eglBase.createDummyPbufferSurface();
            this.eglBase.makeCurrent();
            this.yuvConverter = new YuvConverter();
        });
    }

    public void setEnabled(boolean enabled) {
        synchronized (this.enabled) {
            this.enabled.set(enabled);
        }
    }

    /**
     * Teardown runs on the render thread, where the EGL context was made current, and the latch
     * keeps the caller blocked until it finishes. Stopping the worker wakes it so it can stop the
     * detector.
     */
    public void release() {
        final CountDownLatch completionLatch = new CountDownLatch(1);
        renderHandler.post(() -> {
            this.yuvConverter.release();
            this.eglBase.release();
            this.renderThread.quit();
            worker.setRunning(false);
            this.blurProcessor.stop();
            completionLatch.countDown();
        });
        ThreadUtils.awaitUninterruptibly(completionLatch);
    }

    @Override
    public void onFrame(final VideoFrame videoFrame) {
        // The extra reference keeps the frame valid until the posted task runs, which is after
        // onFrame has returned to its caller.
        videoFrame.retain();
        renderHandler.post(() -> {
            // toI420 yields a buffer with a reference of its own, so the retained frame can be
            // released at once.
            final VideoFrame.I420Buffer buffer = videoFrame.getBuffer().toI420();
            videoFrame.release();

            worker.submitFrame(buffer, buffer.getWidth(), buffer.getHeight(), videoFrame.getRotation());
        });
    }

    /**
     * Keeps only the newest frame: a frame that was not yet picked up is released and replaced, so
     * a slow consumer skips frames instead of queueing them.
     */
    public class FrameWorker implements Runnable {
        public boolean running = true;
        public boolean firstFrameSent = false;
        public final Object lock = new Object();
        public VideoFrame.I420Buffer pendingFrame;
        public int width, height, rotation;

        public void setRunning(boolean running) {
            synchronized (lock) {
                this.running = running;
                lock.notifyAll();
            }
        }

        /**
         * The frame and its dimensions are swapped together under the lock, so the worker never
         * pairs a buffer with another frame's size.
         */
        public void submitFrame(VideoFrame.I420Buffer frame, int w, int h, int rot) {
            synchronized (lock) {
                if (pendingFrame != null) pendingFrame.release();
                pendingFrame = frame;
                width = w;
                height = h;
                rotation = rot;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                VideoFrame.I420Buffer frame;
                synchronized (lock) {
                    // The loop guards against spurious wakeups; an interrupt ends the thread
                    // without stopping the detector.
                    while (running && pendingFrame == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // Stopping takes priority over a pending frame, which is left in the slot.
                    if (!running) {
                        processor.stop();
                        break;
                    }
                    // Taking and clearing the slot under the lock stops submitFrame from releasing
                    // the frame this thread is about to use.
                    frame = pendingFrame;
                    pendingFrame = null;
                }
                // Now you safely have a frame to process
                try {
                    synchronized (frameLock) {
                        // The first frame always goes to the blur, whether or not detection is
                        // enabled or accepted it. Later frames go to the blur only when the
                        // detector accepted them and the renderer is enabled. The blur releases
                        // each frame it takes, and the detector each frame it accepts, so each gets
                        // a reference of its own and this thread releases the one left over.
                        if (!firstFrameSent) {
                            firstFrameSent = true;
                            frame.retain();
                            blurProcessor.submit(frame, new FrameInfo.Builder().setWidth(width).setHeight(height).setRotation(rotation).build());
                        }
                        frame.retain();
                        boolean processed = processor.process(frame, new FrameInfo.Builder().setWidth(width).setHeight(height).setRotation(rotation).build());
                        if (!processed) {
                            frame.release();
                        }
                        if (processed && enabled.get()) {
                            blurProcessor.submit(frame, new FrameInfo.Builder().setWidth(width).setHeight(height).setRotation(rotation).build());
                        } else {
                            frame.release();
                        }
                    }
                } catch (Exception e) {
                    // Catching here keeps the loop alive when process throws, for example an
                    // MlKitException.
                    e.printStackTrace();
                }
            }
        }
    }
}
