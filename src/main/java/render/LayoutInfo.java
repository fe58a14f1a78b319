/*
 * Holds a layout's size, header style, and its clip, content and bounds rectangles.
 */
package render;

import header.HeaderStyle;

import android.graphics.Rect;

public final class LayoutInfo<T> {
    public int width;
    public int height;
    public HeaderStyle header;
    public Rect clipRect;
    public Rect contentRect;
    public Rect bounds;
}
