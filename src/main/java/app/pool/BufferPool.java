package app.pool;

import app.config.PoolConfig;
import app.listener.PoolListener;

/**
 * Base of the buffer pools. allocate sizes the buffers and the pool (the capacity given at
 * construction unless a config names a count); subclasses create the buffers. A buffer taken from
 * the pool is handed back with recycle, which passes it to the subclass's release.
 */
public abstract class BufferPool<T> {
  private final int capacity;
  private int bufferBytes;
  private int poolSize;

  /**
   * @param capacity the number of buffers the pool holds
   * @param type the buffer class
   */
  public BufferPool(int capacity, Class<T> type) {
    this.capacity = capacity;
  }

  public void allocate(int bytesSize, PoolConfig config, PoolListener listener) {
    bufferBytes = bytesSize;
    poolSize = config != null ? config.getPoolSize() : capacity;
    if (listener != null) listener.onAllocated(poolSize, bufferBytes);
  }

  public int getBufferBytes() {
    return bufferBytes;
  }

  public int getPoolSize() {
    return poolSize;
  }

  /**
   * Forgets the sizes, so buffers handed back afterwards no longer match and are not reused.
   */
  public void clear() {
    bufferBytes = 0;
    poolSize = 0;
  }

  /**
   * Hands a buffer back to the pool.
   *
   * @param onEos whether the buffer may be reused
   */
  public void recycle(T buffer, boolean onEos) {
    release(buffer, onEos);
  }

  protected abstract void release(T buffer, boolean onEos);
}
