/*
 * Draws a table-like chart in two clipped passes and hit-tests a stored touch position while
 * drawing. The first pass draws each point as a boxed title at its scaled position, skipping
 * points outside the clip. It then moves the tops of the caller's content and clip rectangles down
 * by the height of the fixed rows. The second pass draws each ChartRow as a vertical strip, left
 * to right, with its values stacked downward as cells whose heights come from the configured row
 * heights and spans, enlarged where a merged range covers them. onPositionChanged only stores
 * coordinates; the next draw finds the cell under them and records it in selection, labelPoint and
 * hoveredItem. The cell rectangle, cell info and paint are scratch objects reused for every item.
 */
package render;

import style.TextStyle;
import dataset.ChartData;
import text.TextMeasure;
import app.dispatch.PositionListener;
import support.CellCache;
import theme.ChartStyle;
import table.CellInfo;
import table.CellRange;
import table.ChartConfig;
import series.ChartPoint;
import series.ChartRow;
import label.LabelRenderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

public final class ChartRenderer<T> implements PositionListener {
    public PointF touchPoint;
    public PointF labelPoint;

    public ChartRow hoveredItem;
    public CellInfo drawInfo;
    public CellCache cache;
    public Rect cellBounds;
    public Rect clipBounds;
    public Rect rowBounds;
    public Rect contentBounds;

    public ChartStyle config;
    public ChartData<T> model;
    public ChartMargin selection;

    @Override
    public final void onPositionChanged(float mx, float my) {
        PointF touch = touchPoint;
        touch.x = mx;
        touch.y = my;
    }

    /**
     * The contentBounds and clipBounds passed in are modified: their tops are moved down by the
     * fixed-row height. touchPoint, labelPoint, cache, cellBounds, rowBounds, selection and
     * drawInfo must already be set.
     */
    public final void draw(Canvas canvas, Rect contentBounds, Rect clipBounds, ChartData<T> model, ChartStyle config) {
        // Cleared on every frame, so it stays null unless the touch lands on a cell during this
        // pass.
        hoveredItem = null;
        this.contentBounds = contentBounds;
        this.clipBounds = clipBounds;
        this.config = config;
        this.model = model;

        CellCache cellCache = cache;
        cellCache.data = model;
        cellCache.mergedCells = model.config.mergedCells;

        canvas.save();
        canvas.clipRect(this.clipBounds);

        // Scaled height of the fixed-height rows above the cells
        ChartConfig specs = this.model.config;
        // The cast truncates each row before multiplying by the count. For example, unit 20 at
        // scale 1.5 gives 30, and with count 2 the offset is 60 px. This matches the per-row step
        // that GridRenderer truncates the same way.
        int noffset = (int) (specs.unit * specs.scale) * specs.count;

        rowBounds.set(this.clipBounds);

        ArrayList points = this.model.points;
        float scale = this.config.scale;

        for (ChartPoint point : (ArrayList<ChartPoint>) points) {
            // Point coordinates are unscaled. x is measured from contentBounds.left and y from
            // clipBounds.top.
            int pointX = (int) (point.x * scale + this.contentBounds.left);
            ChartStyle style = this.config;
            float pointScale = style.scale;
            Rect bounds = this.clipBounds;
            int boundsTop = bounds.top;
            int pointY = (int) (point.y * pointScale) + boundsTop;
            int pointWidth = (int) (point.width * pointScale + pointX);
            int pointHeight = (int) (point.height * pointScale + pointY);

            // This is an overlap test. Because of the >= comparisons, a point that starts exactly
            // on the clip's bottom or right edge is still drawn.
            if (bounds.bottom >= pointY && bounds.right >= pointX && boundsTop < pointHeight && bounds.left < pointWidth) {
                drawPoint(point, canvas, pointX, pointY, pointWidth, pointHeight, style);
            }
        }

        // Moves the grid below the fixed rows. The change stays on the caller's rectangles after
        // this method returns.
        this.contentBounds.top += noffset;
        this.clipBounds.top += noffset;

        // Drops the first pass's clip so that the grid is clipped to the moved clipBounds.
        canvas.restore();
        canvas.save();

        canvas.clipRect(this.clipBounds);

        float originX = this.contentBounds.left;
        ArrayList rows = this.model.rows;
        rowBounds.set(this.clipBounds);
        int rowCount = rows.size();

        // No space is reserved at the bottom of the clip
        float footerHeight = 0;

        canvas.save();
        Rect bounds = this.clipBounds;
        // footerHeight is zero, so this clip equals clipBounds. Three saves are open at this point
        // against two restores at the end, because the restore above already closed the first.
        canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.bottom - (int) (specs.scale * footerHeight));

        ArrayList rowPoints = this.model.rowPoints;
        PointF center = labelPoint;

        for (int i = 0; i < rowCount; i++) {
            float top = this.contentBounds.top;
            ChartRow row = (ChartRow) rows.get(i);
            float rowWidth = row.width * this.config.scale;

            // Resolve the point that heads this row
            ChartPoint rowPoint = (ChartPoint) rowPoints.get(i);
            ChartPoint parent = rowPoint.parent;
            if (parent != null) {
                ChartPoint grandParent = parent.parent;
                if (grandParent != null) {
                    parent = ChartPoint.root(grandParent);
                }
                rowPoint = parent;
            }

            float rowRight = originX + rowWidth;
            // Strips are laid out left to right, so once one starts at or past the clip's right
            // edge, no later strip can show.
            if (!(originX < this.clipBounds.right)) {
                break;
            }

            ArrayList values = row.values;
            int colCount = values.size();
            int spanStart = 0;

            // Iterate over cells
            for (int colIndex = 0; colIndex < colCount; colIndex++) {
                String text = row.getText(colIndex);
                // Each cell spans one row unless a span provider is set. For example, span 2 at
                // spanStart 3 sums rowHeights[3] and rowHeights[4], and the next cell starts at
                // index 5. The spans must not run past rowHeights.length.
                int colSpan = specs.spanProvider != null ? row.getRowSpan(specs, colIndex) : 1;
                int spanEnd = spanStart + colSpan;

                int cellHeight = 0;
                for (int j = spanStart; j < spanEnd; j++) {
                    cellHeight += specs.rowHeights[j];
                }

                // Heights are summed unscaled and scaled once. top advances by this unmerged
                // bottom even when a merge enlarges the rectangle below.
                float cellBottom = cellHeight * this.config.scale + top;
                Rect cell = cellBounds;
                cell.set((int) originX, (int) top, (int) rowRight, (int) cellBottom);

                // Resize merged cells
                float cellScale = this.config.scale;
                CellRange[][] mergedCells = (CellRange[][]) cache.mergedCells;
                // mergedCells is indexed by cell index first and strip index second. For a range
                // covering two columns and three rows, the width adds up strips i and i+1 and the
                // height adds up rowHeights from colIndex for three rows. Both sums are clamped to
                // the available data. Only right and bottom grow.
                if (mergedCells != null && mergedCells.length > colIndex && mergedCells[colIndex][i] != null) {
                    ChartData data = (ChartData) cache.data;
                    ArrayList dataRows = data.rows;
                    int[] rowHeights = data.config.rowHeights;
                    CellRange range = mergedCells[colIndex][i];

                    int mergedWidth = 0;
                    for (int k = i; k < Math.min(dataRows.size(), i + range.lastCol - range.firstCol + 1); k++) {
                        mergedWidth += ((ChartRow) dataRows.get(k)).width;
                    }

                    int mergedHeight = 0;
                    for (int k = colIndex; k < Math.min(rowHeights.length, colIndex + range.lastRow - range.firstRow + 1); k++) {
                        mergedHeight += rowHeights[k];
                    }

                    cell.right = (int) (mergedWidth * cellScale + cell.left);
                    cell.bottom = (int) (mergedHeight * cellScale + cell.top);
                }

                Rect clip = this.clipBounds;
                // Cells stack downward, so once one starts at or below the clip bottom, the rest
                // of this strip is hidden.
                if (cell.top >= clip.bottom) {
                    break;
                }

                // The clip's right and bottom edges were already handled by the two breaks, so
                // only the left and top overlaps remain to test.
                if (cell.right > clip.left && cell.bottom > clip.top) {
                    Object cellValue = values.get(colIndex);

                    // Check whether the touch falls inside this cell
                    PointF touch = touchPoint;
                    // On a hit, rowIndex receives the cell index and columnIndex receives the
                    // strip index. The label centre uses the unmerged cell. The touch is moved to
                    // MIN_VALUE so no later cell or frame matches it again.
                    if (cell.contains((int) touch.x, (int) touch.y)) {
                        selection.rowIndex = colIndex;
                        selection.columnIndex = i;
                        selection.bounds.set(cell);

                        center.x = (originX + rowRight) / 2.0F;
                        center.y = (top + cellBottom) / 2.0F;

                        hoveredItem = row;
                        touch.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    }

                    // Set bounds for the selected cell
                    if (colIndex == selection.rowIndex && i == selection.columnIndex) {
                        selection.bounds.set(cell);
                    }

                    // Draw the cell
                    CellInfo cellInfo = drawInfo;
                    cellInfo.column = row;
                    cellInfo.text = text;
                    cellInfo.value = cellValue;
                    cellInfo.row = colIndex;

                    ChartStyle style = this.config;
                    if (style.painter != null) {
                        ChartStyle.paintSetup.apply(style.paint);
                        style.painter.drawCellBackground(canvas, cellInfo.row, cell, style.paint);
                    }

                    ChartRow infoColumn = cellInfo.column;
                    // The label renderer is created on first use and kept on the row for later
                    // frames.
                    if (infoColumn.labelRenderer == null) {
                        infoColumn.labelRenderer = new LabelRenderer<>();
                    }
                    LabelRenderer labelRenderer = (LabelRenderer) infoColumn.labelRenderer;

                    Paint g = style.paint;
                    ChartStyle.defaultTextStyle.apply(g);
                    // The shared paint's text size is multiplied by the style scale after the
                    // default text style is applied.
                    g.setTextSize(g.getTextSize() * style.scale);
                    labelRenderer.draw(canvas, cellInfo.text, cell, g);
                }

                spanStart = spanEnd;
                top = cellBottom;
            }

            // The next strip starts at the unmerged right edge, even if a merged cell drew wider.
            originX = rowRight;
        }

        canvas.restore();
        canvas.restore();
    }

    /**
     * Fills the shared cellBounds with the point's box. When a painter is set it draws the
     * background, and then the row title is drawn centred horizontally, with its baseline placed
     * by TextMeasure around the box's vertical middle.
     */
    private void drawPoint(ChartPoint point, Canvas canvas, int startX, int startY, int endX, int endY, ChartStyle config) {
        final Paint g = config.paint;
        cellBounds.set(startX, startY, endX, endY);

        if (this.config.painter != null) {
            ChartStyle.paintSetup.apply(g);
            model.rows.indexOf(point.row);
            this.config.painter.drawPoint(canvas, cellBounds, g);
        }

        ChartStyle textConfig = this.config;
        Paint textPaint = textConfig.paint;
        TextStyle textStyle = textConfig.textStyle;
        // Points use the configured text style, or the default when none is set.
        if (textStyle == null) {
            textStyle = ChartStyle.defaultTextStyle;
        }
        textStyle.apply(textPaint);
        textPaint.setTextSize(textPaint.getTextSize() * textConfig.scale);

        ChartRow row = point.row;
        float textX = TextMeasure.centerX(cellBounds.left, cellBounds.right, textPaint);
        float textY = TextMeasure.baselineY((cellBounds.bottom + cellBounds.top) / 2, textPaint);
        canvas.drawText(row.title, textX, textY, textPaint);
    }
}
