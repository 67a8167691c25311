/*
 * Unit tests of ByteArrayPool and ImagePool. The first checks that the listener receives each
 * newly allocated buffer, and that a recycled buffer comes back through the listener only when it
 * is reusable and of the allocated size. The second reads the private queue by reflection to show
 * that, without a listener, capacity bounds it and clear forgets the size. The third checks that
 * ImagePool closes each image it is handed, whether reusable or not.
 */
package app.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.media.Image;

import app.config.PoolConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.junit.Test;

public class BufferPoolTest {

  @Test
  public void listenerGetsEachNewBufferAndOnlyReusableOnesBack() {
    List<byte[]> handedOut = new ArrayList<>();
    // Holds the allocation callback's two arguments: the buffer count, then the size of each
    // buffer.
    int[] allocated = new int[2];
    ByteArrayPool pool = new ByteArrayPool(4, handedOut::add);
    // With size 16 and a config of 3, three 16-byte buffers are handed out, and the callback gets
    // (3, 16).
    pool.allocate(16, new PoolConfig(3), (size, bytes) -> {
      allocated[0] = size;
      allocated[1] = bytes;
    });
    assertEquals(3, handedOut.size());
    assertEquals(16, handedOut.get(2).length);
    assertEquals(3, allocated[0]);
    assertEquals(16, allocated[1]);

    byte[] buffer = handedOut.get(0);
    pool.recycle(buffer, true);
    // The reusable buffer is handed back as the very same array, at index 3.
    assertSame(buffer, handedOut.get(3));
    pool.recycle(buffer, false); // not reusable
    pool.recycle(new byte[8], true); // wrong size
    // Still 4 entries, so neither rejected buffer reached the listener.
    assertEquals(4, handedOut.size());
  }

  @Test
  public void withoutListenerTheQueueIsBoundedAndExtrasAreDropped() throws Exception {
    // Capacity 2 with no listener: allocating 3 buffers leaves only 2 in the queue.
    ByteArrayPool pool = new ByteArrayPool(2, null);
    Field field = ByteArrayPool.class.getDeclaredField("queue");
    field.setAccessible(true);
    Queue<?> queue = (Queue<?>) field.get(pool);

    pool.allocate(16, new PoolConfig(3), null);
    assertEquals(2, queue.size());
    pool.recycle(new byte[16], true);
    // The queue is already full, so the extra buffer is dropped.
    assertEquals(2, queue.size());

    pool.clear();
    pool.recycle(new byte[16], true); // sizes forgotten: no longer the expected size
    // The queue holds 0 after clear, and the rejected buffer did not enter it.
    assertEquals(0, queue.size());
  }

  @Test
  public void imagePoolClosesEachImageHandedBack() {
    ImagePool pool = new ImagePool(2);
    TestImage reusable = new TestImage();
    TestImage ended = new TestImage();
    pool.recycle(reusable, true);
    pool.recycle(ended, false);
    assertEquals(1, reusable.closed);
    assertEquals(1, ended.closed);
  }

  /**
   * Counts close calls; the other overrides return fixed empty values only to satisfy the abstract
   * Image class.
   */
  static class TestImage extends Image {
    int closed;

    @Override public void close() { closed++; }
    @Override public int getFormat() { return 0; }
    @Override public int getWidth() { return 0; }
    @Override public int getHeight() { return 0; }
    @Override public long getTimestamp() { return 0; }
    @Override public int getTransform() { return 0; }
    @Override public int getScalingMode() { return 0; }
    @Override public Plane[] getPlanes() { return new Plane[0]; }
  }
}
