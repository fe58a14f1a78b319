/*
 * Mutable settings for BlurUtil.blur: output size, scale divisor, radius and tint.
 */
package app.image;

public final class BlurOptions {
    public int width;
    public int radius;

    public int height;
    public int scale;
    public int tint;
}
