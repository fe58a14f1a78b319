/*
 * Runs one of three actions, chosen by an integer type, on a target cast to the matching class.
 * Type 0 fails a BindingConnection with a timeout message if it is still in state 1, checking
 * under the connection's lock. Type 1 calls c() on a snackbar bar. Any other type rebuilds a
 * SmartTable: it collects leaf columns, builds a header tree from dotted field paths, fills cell
 * values from the model rows, measures column widths, line heights and header sizes, lays out
 * column positions, then hands the header sizes to the view and requests a redraw.
 */
package app.notify;

import app.support.ObjectWrapper;
import app.table.column.ColumnPosition;
import app.table.column.ColumnTreeNode;
import app.table.column.PathColumn;
import app.table.column.TableColumn;
import app.table.config.TableSettings;
import app.table.config.TableSizeMeasurer;
import app.table.draw.TextCellFormat;
import app.table.format.RowNumberFormat;
import app.table.info.CellRange;
import app.table.info.TableLayoutInfo;
import app.table.model.TableModel;
import app.table.style.TextStyle;
import app.table.title.ColumnTitleFormat;

import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.exception.TableException;
import com.google.android.material.snackbar.BaseTransientBottomBar;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(): 0, 1, or any other value for the table rebuild.
     */
    public final int type;
    /**
     * Object the chosen action works on; its class must match type or run() throws
     * ClassCastException.
     */
    public final Object target;

    public DispatchRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                BindingConnection connection = (BindingConnection) this.target;
                // Locking the connection makes the state check and fail() one step against other
                // threads; a connection that has already left state 1 is left untouched.
                synchronized (connection) {
                    if (connection.state == 1) {
                        connection.fail(1, "Timed out while binding");
                    }
                }
                return;
            }
            case 1:
                ((BaseTransientBottomBar) this.target).c();
                return;
            default:
                SmartTable<?> table = (SmartTable<?>) this.target;
                ObjectWrapper base = table.x;
                TableModel model = table.y;
                base.getClass();
                // Both lists are cleared before refilling, so repeated rebuilds do not pile up
                // duplicate entries.
                ArrayList<TableColumn> itemList = model.leafColumns;
                itemList.clear();
                model.columnInfos.clear();
                int maxSequence = 0;
                // Every top-level column is copied into the leaf list in order; maxSequence ends
                // as 1 when there is at least one column and 0 when the list is empty.
                for (TableColumn item : (List<TableColumn>) model.columns) {
                    item.getClass();
                    itemList.add(item);
                    if (1 > maxSequence) {
                        maxSequence = 1;
                    }
                }
                Class<CellRange> cls = CellRange.class;
                TableLayoutInfo layout = model.tableInfo;
                // The range matrix is sized rows by leaf columns, e.g. 10 rows and 4 columns give
                // a 10x4 array of null entries.
                layout.rangeCells = (CellRange[][]) Array.newInstance(cls, layout.rowCount, model.leafColumns.size());
                // maxLevel is the number of title rows, used below to compute the total height.
                layout.maxLevel = maxSequence;
                // Build the header tree from each column's dotted field path
                for (TableColumn item : (ArrayList<TableColumn>) model.leafColumns) {
                    if (item instanceof PathColumn) {
                        PathColumn leafItem = (PathColumn) item;
                        ColumnTreeNode searchNode = layout.topNode;
                        // The root is created on the first path column; creating it also drops the
                        // range matrix, so the width pass below skips merged-range division.
                        if (searchNode == null) {
                            searchNode = new ColumnTreeNode("top", null);
                            layout.topNode = searchNode;
                            layout.rangeCells = null;
                        }
                        // The dot is regex-escaped so it splits on literal dots; "a.b.c" walks or
                        // creates nodes a, then b, then c.
                        String[] segments = leafItem.fieldPath.split("\\.");
                        for (int level = 0; level < segments.length; level++) {
                            String segment = segments[level];
                            ArrayList children = searchNode.children;
                            boolean match = false;
                            Iterator it = children.iterator();
                            // Linear search of the current node's children for one with the same
                            // segment name; a hit descends into it and nothing new is added.
                            while (true) {
                                if (it.hasNext()) {
                                    ColumnTreeNode node = (ColumnTreeNode) it.next();
                                    if (node.name.equals(segment)) {
                                        searchNode = node;
                                        match = true;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (!match) {
                                // Only the node for the last segment is linked to the column, in
                                // both directions; intermediate nodes are shared by paths with a
                                // common prefix, e.g. "a.b" and "a.c" share node a.
                                if (level == segments.length - 1) {
                                    searchNode = new ColumnTreeNode(segment, searchNode);
                                    searchNode.column = leafItem;
                                    leafItem.node = searchNode;
                                } else {
                                    searchNode = new ColumnTreeNode(segment, searchNode);
                                }
                                children.add(searchNode);
                            }
                        }
                    }
                }
                for (TableColumn item : (ArrayList<TableColumn>) model.leafColumns) {
                    if (item instanceof PathColumn) {
                        PathColumn leafItem = (PathColumn) item;
                        if (ColumnTreeNode.depth(leafItem.node, 0) - 1 >= 0) {
                            base.target = leafItem;
                            throw null;
                        }
                    }
                }
                // Each leaf column rereads its values from the model rows; reflection failures are
                // rethrown as TableException with a hint message.
                try {
                    List dataList = model.rows;
                    for (TableColumn item : (ArrayList<TableColumn>) model.leafColumns) {
                        // Cleared before fillValues so values from a previous rebuild are dropped.
                        item.cellValues.clear();
                        item.fillValues(dataList);
                    }
                    base.applyHints(layout, model.leafColumns);
                } catch (NoSuchFieldException e) {
                    throw new TableException("NoSuchFieldException :Please check whether field name is correct!");
                } catch (IllegalAccessException e2) {
                    throw new TableException("IllegalAccessException :Please make sure that access objects are allowed!");
                }
                TableSizeMeasurer grid = table.B;
                model = table.y;
                TableSettings td = table.w;
                // Marks the measurer to measure again on its next pass.
                grid.remeasure = true;
                TableLayoutInfo layout2 = model.tableInfo;
                Paint p = td.paint;
                TableSettings.defaultStyle.applyTo(p);
                int lineCount = model.tableInfo.lineHeights.length;
                int headerWidth = 0;
                // The row-number width is the measured text of the line count with the digits 80
                // appended, e.g. 25 lines measure "2580" in the default style; when row numbers
                // are off the width stays 0.
                if (td.showRowNumbers) {
                    StringBuilder builder = new StringBuilder();
                    // The row number format is created on demand and stored on the model for later
                    // rebuilds.
                    if (model.rowNumberFormat == null) {
                        model.rowNumberFormat = new RowNumberFormat();
                    }
                    RowNumberFormat rowFormat = model.rowNumberFormat;
                    Integer valueOf = Integer.valueOf(lineCount);
                    rowFormat.getClass();
                    headerWidth = (int) p.measureText(builder.append(String.valueOf(valueOf)).append(80).toString());
                    model.tableInfo.rowHeaderWidth = headerWidth;
                }
                TableLayoutInfo dimensionInfo = model.tableInfo;
                int[] lineHeights = dimensionInfo.lineHeights;
                // columnIndex gives the leaf column's position for range lookups; accumulatedWidth
                // sums the computed widths.
                int columnIndex = 0;
                int accumulatedWidth = 0;
                for (TableColumn item : (ArrayList<TableColumn>) model.leafColumns) {
                    ((ColumnTitleFormat) model.titleFormat).getClass();
                    Paint p2 = td.paint;
                    TextStyle font = td.columnTitleStyle;
                    if (font == null) {
                        font = TableSettings.defaultStyle;
                    }
                    font.applyTo(p2);
                    // Title text width plus 80 is the column's minimum width.
                    int width = (int) p2.measureText(item.columnName) + 80;
                    int cellCount = item.cellValues.size();
                    int lineIndex = 0;
                    int columnDesiredWidth = 0;
                    for (int rowIndex = 0; rowIndex < cellCount; rowIndex++) {
                        // A text cell format is created on demand when the column has none.
                        if (item.drawFormat == null) {
                            item.drawFormat = new TextCellFormat();
                        }
                        int cellWidth = item.drawFormat.measureWidth(item, rowIndex, td);
                        if (item.drawFormat == null) {
                            item.drawFormat = new TextCellFormat();
                        }
                        int cellHeight = item.drawFormat.measureHeight(item, rowIndex, td);
                        // Cell height plus vertical padding on both sides, never below 0; it
                        // raises the line's height only when larger, so each line ends at its
                        // tallest cell.
                        int paddedCellHeight = Math.max(0, td.verticalPadding * 2 + cellHeight);
                        if (paddedCellHeight > lineHeights[lineIndex]) {
                            lineHeights[lineIndex] = paddedCellHeight;
                        }
                        // With a header tree a cell may span several lines and lineIndex advances
                        // by that span; without one it advances by one per row.
                        lineIndex = (layout2.topNode != null ? item.getLineSpan(layout2, rowIndex) : 1) + lineIndex;
                        // For non-path columns inside a merged range, the width is split evenly
                        // over the range's columns, e.g. width 300 over columns 2..4 counts as
                        // 100.
                        if (!(item instanceof PathColumn)) {
                            CellRange[][] matrix = layout2.rangeCells;
                            if (matrix != null) {
                                CellRange region = matrix[rowIndex][columnIndex];
                                if (region != null) {
                                    region.getClass();
                                    cellWidth /= region.lastCol - region.firstCol + 1;
                                }
                            }
                        }
                        if (columnDesiredWidth < cellWidth) {
                            columnDesiredWidth = cellWidth;
                        }
                    }
                    // Final width is the larger of the title width and the widest cell plus 80,
                    // e.g. title 120 and widest cell 90 give max(120, 170) = 170.
                    item.computedWidth = Math.max(0, (int) Math.max(width, columnDesiredWidth + 80));
                    accumulatedWidth += item.computedWidth;
                    columnIndex++;
                }
                // Total width adds the row-number header to the sum of all column widths.
                int totalWidth = headerWidth + accumulatedWidth;
                Paint p1 = td.paint;
                int topHeaderHeight = 0;
                // The column-number header is one default-style text line plus 20 tall, else 0.
                if (td.showColumnNumbers) {
                    TableSettings.defaultStyle.applyTo(p1);
                    Paint.FontMetrics fm = p1.getFontMetrics();
                    topHeaderHeight = (int) (fm.descent - fm.ascent) + 20;
                }
                ((ColumnTitleFormat) model.titleFormat).getClass();
                Paint p3 = td.paint;
                TextStyle font = td.columnTitleStyle;
                if (font == null) {
                    font = TableSettings.defaultStyle;
                }
                font.applyTo(p3);
                // The title style falls back to the default style when unset; the title height is
                // that font's line height plus 20.
                TextStyle font2 = td.columnTitleStyle;
                if (font2 == null) {
                    font2 = TableSettings.defaultStyle;
                }
                font2.applyTo(p1);
                Paint.FontMetrics fm = p1.getFontMetrics();
                int rowHeight = (int) (fm.descent - fm.ascent) + 20;
                TableLayoutInfo dimInfo = model.tableInfo;
                dimInfo.titleHeight = rowHeight;
                dimInfo.topHeight = topHeaderHeight;
                int sum = 0;
                for (int k : dimInfo.lineHeights) {
                    sum += k;
                }
                int height = (dimInfo.maxLevel * rowHeight) + topHeaderHeight + sum;
                dimensionInfo.bounds = new Rect(0, 0, totalWidth, height);
                List flattenedItems = model.columns;
                int currentLevel = model.tableInfo.maxLevel;
                model.columnInfos.clear();
                List displayItems = model.leafColumnInfos;
                displayItems.clear();
                int cumulativeLeft = 0;
                // Each top-level column gets a ColumnPosition placed left to right, e.g. widths
                // 100 and 150 give lefts 0 and 100; each height is the zoomed title height times
                // the level count.
                for (int i = 0; i < flattenedItems.size(); i++) {
                    TableColumn item = (TableColumn) flattenedItems.get(i);
                    TableLayoutInfo dimensionInfo2 = model.tableInfo;
                    ColumnPosition itemDim = new ColumnPosition();
                    item.getClass();
                    itemDim.column = item;
                    itemDim.parent = null;
                    model.columnInfos.add(itemDim);
                    itemDim.width = item.computedWidth;
                    itemDim.top = 0;
                    itemDim.height = ((int) (dimensionInfo2.titleHeight * dimensionInfo2.zoom)) * currentLevel;
                    displayItems.add(itemDim);
                    itemDim.left = cumulativeLeft;
                    cumulativeLeft += itemDim.width;
                }
                // The computed top and row-header sizes are copied onto the view before the redraw
                // request; postInvalidate may be called off the UI thread.
                table.c.height = layout2.topHeight;
                table.r.width = layout2.rowHeaderWidth;
                table.a();
                table.postInvalidate();
                table.F.set(false);
                return;
        }
    }
}
