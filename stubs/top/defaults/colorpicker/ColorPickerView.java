/*
 * Stand-in for colorpicker's ColorPickerView (library not served): a colour field drawn in code
 * (hue left to right, saturation top to bottom, full brightness). Touching it picks the colour
 * under the finger: observers hear every change while dragging and a settled one
 * (shouldPropagate) when the finger lifts. setInitialColor moves the pick and notifies settled.
 */
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps x to hue 0 to 360 and y to saturation 0 to 1 across width−1 and height−1, clamped at the
 * edges, so the bottom-left corner gives hue 0 at saturation 1, which is pure red. The field
 * bitmap is rebuilt after each size change from a grid of at most 90×60. The marker sits at the
 * colour's hue and saturation, whatever its brightness.
 */
public class ColorPickerView extends View {
    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap field;
    private int color = Color.WHITE;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4);
        markerPaint.setColor(Color.BLACK);
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
    }

    public int getColor() {
        return color;
    }

    public void setInitialColor(int color) {
        this.color = color;
        invalidate();
        notifyObservers(false, true);
    }

    private void notifyObservers(boolean fromUser, boolean shouldPropagate) {
        for (ColorObserver observer : observers) {
            observer.onColor(color, fromUser, shouldPropagate);
        }
    }

    private int colorAt(float x, float y) {
        float w = Math.max(1, getWidth() - 1);
        float h = Math.max(1, getHeight() - 1);
        float hue = 360f * Math.max(0, Math.min(1, x / w));
        float saturation = Math.max(0, Math.min(1, y / h));
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        field = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (field == null) {
            // Drawn at a coarse grid and scaled up: the field is smooth enough and cheap to build.
            int gw = Math.min(w, 90);
            int gh = Math.min(h, 60);
            Bitmap grid = Bitmap.createBitmap(gw, gh, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < gw; x++) {
                for (int y = 0; y < gh; y++) {
                    grid.setPixel(x, y, colorAt(x * (w - 1f) / Math.max(1, gw - 1), y * (h - 1f) / Math.max(1, gh - 1)));
                }
            }
            field = Bitmap.createScaledBitmap(grid, w, h, true);
        }
        canvas.drawBitmap(field, 0, 0, null);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        canvas.drawCircle(hsv[0] / 360f * w, hsv[1] * h, 12, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                color = colorAt(event.getX(), event.getY());
                invalidate();
                notifyObservers(true, false);
                return true;
            case MotionEvent.ACTION_UP:
                color = colorAt(event.getX(), event.getY());
                invalidate();
                notifyObservers(true, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
