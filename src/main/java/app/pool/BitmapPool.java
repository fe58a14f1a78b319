package app.pool;

import android.graphics.Bitmap;

/**
 * A pool of {@link Bitmap}s.
 *
 */
public interface BitmapPool {

  /**
   * Adds the given {@link Bitmap} to the pool.
   *
   * @param bitmap The bitmap to add.
   */
  boolean put(final Bitmap bitmap);

  /**
   * Returns a {@link Bitmap} with the given width, height and {@link Bitmap.Config}.
   *
   * @param width  The width of the desired {@link Bitmap}.
   * @param height The height of the desired {@link Bitmap}.
   * @param config The {@link Bitmap.Config} of the desired {@link Bitmap}.
   */
  Bitmap get(int width, int height, Bitmap.Config config);

  /**
   * Returns a {@link Bitmap} with the given dimensions and {@link Bitmap.Config}.
   *
   * @see #get(int, int, Bitmap.Config)
   */
  Bitmap createBitmap(int width, int height, Bitmap.Config config);

  /**
   * Clears the pool.
   */
  void clearMemory();

  /**
   * Reduces the pool for the given memory level.
   *
   * @param level The memory level.
   */
  void trimMemory(int level);

}
