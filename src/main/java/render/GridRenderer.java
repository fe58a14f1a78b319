/*
 * Draws the header column to the left of the chart: a corner box first, then one header cell for
 * each fixed row and each configured row height, stacked downward. drawRow paints an optional
 * background and passes each cell to the data's row helper with a running index that continues
 * from the fixed rows into the configured rows. bounds, clipBounds, offset and scratchRect must be
 * set before drawGrid runs, and scratchRect is reused for every rectangle. Two nested clips are
 * saved and both are restored at the end.
 */
package render;

import header.DefaultRowHelper;
import header.RowDrawer;
import header.RowHelper;
import dataset.ChartData;
import theme.ChartStyle;
import table.ChartConfig;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class GridRenderer<T> {
    public int spacing;
    public int offset;
    public Rect bounds;
    public Rect clipBounds;
    public Rect scratchRect;
    public RowHelper helper;

    /**
     * type is 1-based and the helper receives it as 0-based. The helper must be a RowDrawer, or
     * the cast throws. The default text style is applied to the shared paint after any background
     * is painted.
     */
    public final void drawRow(int type, Canvas canvas, Rect bounds, ChartStyle config) {
        final Paint g = config.paint;

        if (config.painter != null) {
            ChartStyle.paintSetup.apply(g);
            config.painter.drawRowBackground(canvas, bounds, g);
        }

        ChartStyle.defaultTextStyle.apply(g);
        ((RowDrawer) helper).draw(type - 1, canvas, bounds, config);
    }

    public final void drawGrid(Canvas canvas, Rect clipBounds, ChartData<T> data, ChartStyle config) {
        // Installs a default helper on the data the first time, and later calls reuse it.
        if (data.rowHelper == null) data.rowHelper = new DefaultRowHelper();
        helper = data.rowHelper;

        float scale = config.scale;
        // Only the corner size is capped. For example, scale 1.5 with baseSize 40 gives 40, while
        // 0.5 gives 20. The configured rows below use the uncapped config.scale.
        scale = scale > 1.0F ? 1.0F : scale;
        ChartConfig specs = data.config;
        int rowCount = specs.rowHeights.length;

        // normal size
        int size = (int) (specs.baseSize * scale);
        // lastX is a y position: the top of the next row, starting below the corner box.
        float lastX = bounds.top + size;

        // Calculate positions for left column
        int left = clipBounds.left - offset;
        int top = clipBounds.top;
        // The corner shrinks as the argument's top moves below the field's top. For example, with
        // size 40, argument top 100 and field top 70, the gap is 30, so the corner ends at 110.
        // Once the gap reaches size, the corner ends at the argument's top.
        float spanY = clipBounds.top + Math.max(0, size - (top - this.clipBounds.top));
        int header = (int) spanY;
        int right = clipBounds.left;

        // Set up header rectangle for left column
        scratchRect.set(left, header - size, right, header);

        canvas.save();
        // The corner's clip never reaches further left than bounds.left.
        canvas.clipRect(Math.max(bounds.left, scratchRect.left),
            clipBounds.top,
            clipBounds.left,
            scratchRect.bottom);

        final Paint g = config.paint;

        if (config.painter != null) {
            ChartStyle.paintSetup.apply(g);
            config.painter.drawColumnBackground(canvas, scratchRect, g);
        }

        canvas.restore();

        // Clip canvas for fixed-height rows
        canvas.save();
        canvas.clipRect(left, top, clipBounds.left, clipBounds.bottom);

        // Fixed-height row rendering loop
        int index = 0;
        for (int i = 0; i < specs.count; i++) {
            index++;
            // The step is truncated per row, matching the fixed-row offset that ChartRenderer
            // uses.
            float nextY = (int) (specs.unit * specs.scale) + spanY;
            int rowBottom = (int) nextY;

            // A row is drawn when the range from lastX to rowBottom overlaps the clip vertically.
            if (clipBounds.bottom >= (int) lastX && clipBounds.top <= rowBottom) {
                scratchRect.set(this.bounds.left, (int) spanY, this.bounds.right, rowBottom);
                drawRow(index, canvas, scratchRect, config);
            }

            lastX += (float) (int) (specs.unit * specs.scale);
            spanY = nextY;
        }

        // Clip canvas for rows sized by the configured row heights
        int bottom = clipBounds.bottom;
        canvas.save();
        // This clip starts below the fixed rows and is intersected with the clip saved above.
        canvas.clipRect(left, spanY, clipBounds.left, bottom);

        for (int i = 0; i < rowCount; i++) {
            index++;
            float nextY = specs.rowHeights[i] * config.scale + lastX;
            int clipBottom = clipBounds.bottom;

            // When the clip ends above bounds.top, no configured row can show, so the loop stops.
            if (clipBottom < this.bounds.top) {
                break;
            }

            int rowTop = (int) lastX;
            int rowBottom = (int) nextY;

            if (clipBottom >= rowTop && clipBounds.top <= rowBottom) {
                scratchRect.set(this.bounds.left, rowTop, this.bounds.right, rowBottom);
                drawRow(index, canvas, scratchRect, config);
            }

            lastX = nextY;
        }

        // Restore canvas
        canvas.restore();
        canvas.restore();
    }
}
