package app.pool;

import app.request.BitmapRequest;

import java.util.ArrayDeque;

import app.chars.CharBuffers;
import app.legacychars.CharBuffersLegacy;

/**
 * A pool that keeps at most 20 objects for reuse.
 *
 * @param <T> The type of object kept in the pool.
 */
public abstract class ObjectPool<T extends Poolable> {

  public final ArrayDeque items;

  /**
   * Both variants differ only in which char buffer class gets initialised; capacity is 20 either
   * way.
   */
  public ObjectPool(int variant) {
    switch (variant) {
      case 1: {
        // Reading the field makes sure the class is initialised.
        char[] chars = CharBuffers.chars;
        items = new ArrayDeque(20);
        return;
      }
      default: {
        char[] chars = CharBuffersLegacy.chars;
        items = new ArrayDeque(20);
        return;
      }
    }
  }

  public void recycle(T item) {
    // Items beyond 20 are dropped, not stored. ArrayDeque rejects nulls, so offering null throws
    // NullPointerException.
    if (items.size() < 20) {
      items.offer(item);
    }
  }

  public void recycleRequest(BitmapRequest request) {
    // Same cap of 20 as recycle.
    if (items.size() < 20) {
      items.offer(request);
    }
  }

}
