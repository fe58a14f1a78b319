/*
 * Stand-in for the floating magnet view library's EnFloatingView (not served; named here in the
 * package the app imports): a small overlay view that the user drags around its container; on
 * release it slides to the nearer side edge. A tap (no drag) goes to the MagnetViewListener.
 * Built in code: a round badge.
 */
package floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FloatView extends FrameLayout {
    private MagnetViewListener listener;
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private boolean dragging;
    private final int touchSlop;

    public FloatView(Context context) {
        this(context, null);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumWidth(size);
        setMinimumHeight(size);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(Color.argb(0xCC, 0x33, 0x33, 0x33));
        setBackground(badge);
        setClickable(true);
    }

    public void setMagnetViewListener(MagnetViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setX(startX + dx);
                    setY(clampY(startY + dy));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveToEdge();
                } else if (listener != null) {
                    listener.onClick(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    moveToEdge();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float clampY(float y) {
        View parent = (View) getParent();
        if (parent == null) {
            return y;
        }
        return Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
    }

    /** Slides to the left or right edge of the container, whichever is nearer. */
    public void moveToEdge() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        boolean left = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        float target = left ? 0 : parent.getWidth() - getWidth();
        animate().x(target).setDuration(200).start();
    }

    /** Removes the view from its container and tells the listener. */
    public void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onRemove(this);
        }
    }
}
