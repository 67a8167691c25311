package app.config;

/**
 * How many buffers a pool allocates.
 */
public class PoolConfig {
  private final int poolSize;

  public PoolConfig(int poolSize) {
    this.poolSize = poolSize;
  }

  public int getPoolSize() {
    return poolSize;
  }
}
