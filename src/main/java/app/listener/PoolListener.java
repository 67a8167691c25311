package app.listener;

/**
 * Told once a pool has been sized by allocate.
 */
public interface PoolListener {
  void onAllocated(int poolSize, int bufferBytes);
}
