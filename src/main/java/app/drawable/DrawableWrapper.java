/*
 * Wraps a single drawable and forwards drawing, sizing, padding, opacity, state, level, bounds,
 * alpha, filter and tint calls to it. It registers itself as that drawable's callback, so
 * invalidation and scheduling requests from the child are re-issued by the wrapper to whoever
 * hosts the wrapper. Hotspot and tint calls go through DrawableHelper.Api rather than straight to
 * the child. Every delegating method dereferences the field directly, so it must hold a drawable
 * before any of them runs.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import compat.DrawableHelper;

/**
 * Forwards all drawing and state calls to a wrapped drawable.
 */
public class DrawableWrapper extends Drawable implements Drawable.Callback
{
    /**
     * Public and mutable; assigning it directly skips the callback registration that the
     * constructor performs.
     */
    public Drawable drawable;

    public DrawableWrapper(Drawable drawable)
    {
        super();
        final Drawable drawable2 = this.drawable;
        if (drawable2 != null)
        {
            drawable2.setCallback(null);
        }
        this.drawable = drawable;
        if (drawable != null)
        {
            // Registering as callback makes the child's invalidate and schedule requests arrive at
            // invalidateDrawable, scheduleDrawable and unscheduleDrawable below.
            drawable.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Draws the child only; the child paints into its own bounds, which onBoundsChange keeps
        // equal to the wrapper's.
        this.drawable.draw(canvas);
    }

    @Override
    public final int getChangingConfigurations()
    {
        return this.drawable.getChangingConfigurations();
    }

    @Override
    public final Drawable getCurrent()
    {
        return this.drawable.getCurrent();
    }

    @Override
    public int getIntrinsicHeight()
    {
        return this.drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth()
    {
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public final int getMinimumHeight()
    {
        return this.drawable.getMinimumHeight();
    }

    @Override
    public final int getMinimumWidth()
    {
        return this.drawable.getMinimumWidth();
    }

    @Override
    public final int getOpacity()
    {
        return this.drawable.getOpacity();
    }

    @Override
    public final boolean getPadding(Rect rect)
    {
        return this.drawable.getPadding(rect);
    }

    @Override
    public final int[] getState()
    {
        return this.drawable.getState();
    }

    @Override
    protected boolean onStateChange(int[] state)
    {
        // Pushes the wrapper's new state into the child; the child's return value tells the
        // framework whether anything visible changed and a redraw is needed.
        return this.drawable.setState(state);
    }

    @Override
    public final Region getTransparentRegion()
    {
        return this.drawable.getTransparentRegion();
    }

    /**
     * The argument is ignored: any invalidation from the child redraws the wrapper as a whole.
     */
    @Override
    public final void invalidateDrawable(Drawable drawable)
    {
        this.invalidateSelf();
    }

    @Override
    public final boolean isAutoMirrored()
    {
        return this.drawable.isAutoMirrored();
    }

    @Override
    public final boolean isStateful()
    {
        return this.drawable.isStateful();
    }

    @Override
    public final void jumpToCurrentState()
    {
        this.drawable.jumpToCurrentState();
    }

    @Override
    public final void onBoundsChange(Rect rect)
    {
        // Keeps the child's bounds identical to the wrapper's each time the wrapper is resized.
        this.drawable.setBounds(rect);
    }

    @Override
    public final boolean onLevelChange(int n)
    {
        // Forwards the level; returning the child's result makes a level change in the child
        // trigger a redraw of the wrapper.
        return this.drawable.setLevel(n);
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long n)
    {
        // Re-schedules the runnable under the wrapper so the host sees the request coming from the
        // drawable it actually holds.
        this.scheduleSelf(runnable, n);
    }

    @Override
    public final void setAlpha(int n)
    {
        this.drawable.setAlpha(n);
    }

    @Override
    public final void setAutoMirrored(boolean autoMirrored)
    {
        this.drawable.setAutoMirrored(autoMirrored);
    }

    @Override
    public final void setChangingConfigurations(int changingConfigurations)
    {
        this.drawable.setChangingConfigurations(changingConfigurations);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter)
    {
        this.drawable.setColorFilter(colorFilter);
    }

    @Override
    public final void setDither(boolean dither)
    {
        this.drawable.setDither(dither);
    }

    @Override
    public final void setFilterBitmap(boolean filterBitmap)
    {
        this.drawable.setFilterBitmap(filterBitmap);
    }

    @Override
    public void setHotspot(float n, float n2)
    {
        // Hotspot position and bounds are forwarded through the helper instead of calling the
        // child's methods directly.
        DrawableHelper.Api.setHotspot(this.drawable, n, n2);
    }

    @Override
    public void setHotspotBounds(int n, int n2, int n3, int n4)
    {
        DrawableHelper.Api.setHotspotBounds(this.drawable, n, n2, n3, n4);
    }

    @Override
    public final void setTint(int tint)
    {
        // Tint colour, tint list and tint mode all reach the child through DrawableHelper.Api.
        DrawableHelper.Api.setTint(this.drawable, tint);
    }

    @Override
    public final void setTintList(ColorStateList tintList)
    {
        DrawableHelper.Api.setTintList(this.drawable, tintList);
    }

    @Override
    public final void setTintMode(PorterDuff.Mode tintMode)
    {
        DrawableHelper.Api.setTintMode(this.drawable, tintMode);
    }

    @Override
    public boolean setVisible(boolean b, boolean b2)
    {
        return super.setVisible(b, b2) || this.drawable.setVisible(b, b2);
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable)
    {
        this.unscheduleSelf(runnable);
    }
}
