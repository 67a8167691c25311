/*
 * Keeps byte arrays for reuse, handing each one either to a caller's listener or to a bounded
 * internal queue, chosen once by whether a listener was given. allocate creates getPoolSize arrays
 * of getBufferBytes bytes each, and release returns arrays the same way.
 */
package app.pool;

import java.util.concurrent.LinkedBlockingQueue;

import app.config.PoolConfig;
import app.listener.PoolListener;

public class ByteArrayPool extends BufferPool<byte[]> {
  /**
   * 0 sends arrays to the listener and 1 to the queue; clear empties the queue only in mode 1.
   */
  private final int mode;
  private BufferListener listener;
  private LinkedBlockingQueue<byte[]> queue;

  public ByteArrayPool(int bufferSize, BufferListener listener) {
    super(bufferSize, byte[].class);
    if (listener != null) {
      this.listener = listener;
      mode = 0;
    } else {
      queue = new LinkedBlockingQueue<>(bufferSize);
      mode = 1;
    }
  }

  @Override
  public void clear() {
    super.clear();
    if (mode == 1) queue.clear();
  }

  @Override
  public void allocate(int bytesSize, PoolConfig config, PoolListener listener) {
    super.allocate(bytesSize, config, listener);
    int bufferSize = getBufferBytes();
    for (int i = 0; i < getPoolSize(); i++) {
      if (mode == 0) {
        this.listener.accept(new byte[bufferSize]);
      } else {
        // offer returns false on a full queue, which holds at most the constructor's bufferSize
        // arrays, and the array is then dropped.
        queue.offer(new byte[bufferSize]);
      }
    }
  }

  @Override
  protected void release(byte[] buffer, boolean onEos) {
    // only buffers that may be reused and still have the expected size go back
    if (!onEos || buffer.length != getBufferBytes()) return;
    if (mode == 0) listener.accept(buffer);
    else {
      queue.offer(buffer);
    }
  }

  public interface BufferListener {
    void accept(byte[] bytes);
  }
}
