/*
 * Releasing an image closes it and ignores any exception from close, whatever the end-of-stream
 * flag.
 */
package app.pool;

import android.media.Image;

/**
 * {@link BufferPool} for {@link Image}s
 */
public class ImagePool extends BufferPool<Image> {
  public ImagePool(int bufferSize) {
    super(bufferSize, Image.class);
  }

  @Override
  protected void release(Image buffer, boolean onEos) {
    try {
      buffer.close();
    } catch (Exception ignore) {
    }
  }
}
