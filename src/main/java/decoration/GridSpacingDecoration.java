/*
 * Reserves and paints a colored gap between the cells of a RecyclerView grid. The constructor
 * turns the dp spacing into pixels and builds the fill paint. getItemOffsets puts half the spacing
 * on the right of most cells, or on the left of the last column, and a full spacing below each row
 * except the last. onDraw paints rectangles from each attached child's edges into those gaps. Both
 * methods read the span count from the layout manager and find the column from the layout position
 * in the same way, so they must change together.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util2.AppUtils;
import app.color.ColorResolver;
import com.obdadex.roxs2.R;

/**
 * A custom RecyclerView decoration for adding space between grid items with a divider color.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Gap size in pixels, converted once from the dp value passed to the constructor.
     */
    public final int spacing;
    /**
     * Integer half of spacing, so an odd pixel count rounds down: 5px gives 2px.
     */
    public final int halfSpacing;
    public final Paint paint;

    public GridSpacingDecoration(Context context, float spacingDp) {
        this.spacing = AppUtils.dpToPx(context, spacingDp);
        this.halfSpacing = this.spacing / 2;

        // Create the Paint object with desired styling.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        // Fill color comes from the chart_grid_line color resource, resolved against the given
        // context.
        this.paint.setColor(ColorResolver.resolveColor(context, R.color.chart_grid_line));
    }

    // 获取底部间距，如果当前项是最后一行的元素，则返回0，否则返回spacing
    public final int getBottomSpacing(final int itemCount, final int spanCount, final int position) {
        // Finds the number of rows by rounding itemCount / spanCount up. For example, 10 items in
        // 4 spans gives 10 % 4 = 2 and 10 / 4 = 2, so 3 rows. Position 8 is in row 8 / 4 + 1 = 3
        // and gets 0, while position 7 is in row 2 and gets spacing.
        final int itemCountModSpanCount = itemCount % spanCount;
        final int itemCountDivSpanCount = itemCount / spanCount;
        final int fullRowCount = itemCountModSpanCount != 0 ? itemCountDivSpanCount + 1 : itemCountDivSpanCount;
        // 当前项: 它是哪一行
        return (position / spanCount) + 1 == fullRowCount ? 0 : spacing;
    }

    /**
     * Runs for each laid-out item before measuring and sets how far the item is inset, using the
     * same span count and column rule as onDraw.
     */
    @Override
    public final void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State tuple) {
        final int itemCount = parent.getAdapter().getItemCount();
        final int spanCount;
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else {
            // -1 marks a layout manager that is neither GridLayoutManager nor
            // StaggeredGridLayoutManager.
            spanCount = -1;
        }

        // Uses the layout position, so the column is worked out from where the view sits in the
        // current layout.
        final int position = ((RecyclerView.LayoutParams) itemView.getLayoutParams()).getViewLayoutPosition();
        // Treats each item as one span wide: with spanCount 3, position 2 gives (2 + 1) % 3 = 0
        // and so counts as the last column.
        final int currentSpanIndex = (position + 1) % spanCount;
        if (currentSpanIndex == 0) {
            // This is the last column item.
            // 最右则是往左边 缩进
            outRect.set(halfSpacing, 0, 0, getBottomSpacing(itemCount, spanCount, position));
        } else {
            // 其余列只在右侧缩进
            outRect.set(0, 0, halfSpacing, getBottomSpacing(itemCount, spanCount, position));
        }

    }

    // 在每个子视图的下方和右侧间距区域绘制分割线
    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State tuple) {
        final int itemCount = parent.getAdapter().getItemCount();
        final int spanCount;
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else {
            spanCount = -1;
        }

        // Only children currently attached to the parent are painted, not every adapter item.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int position = lp.getViewLayoutPosition();
            final int leftMarginSize = lp.leftMargin;
            final int topMarginSize = lp.topMargin;
            final int rightMarginSize = lp.rightMargin;
            final int bottomMarginSize = lp.bottomMargin;

            // (position + 1) % spanCount == 0 比如  : spanCount == 4  4 %4 ==0
            if ((position + 1) % spanCount == 0) {
                // This is the last column item.
                // 只画底部分割线，没有右侧
                int i2 = child.getBottom() + bottomMarginSize;
                if (paint != null) {
                    // Last-column cells get only a bottom bar, which stays within the child's
                    // margin box, with height 0 in the final row.
                    c.drawRect(child.getLeft() - leftMarginSize, i2, child.getRight() + rightMarginSize,
                            i2 + getBottomSpacing(itemCount, spanCount, position), paint);
                }
            } else {
                // This is not the last column item.
                // Draw the bottom divider line, extended over the right gap.
                int i2 = child.getBottom() + bottomMarginSize;
                int spacing = this.spacing;
                if (paint != null) {
                    // Widens the bottom bar by spacing to the right so that it also covers the
                    // corner under the column gap.
                    c.drawRect(child.getLeft() - leftMarginSize, i2, child.getRight() + rightMarginSize + spacing,
                            i2 + getBottomSpacing(itemCount, spanCount, position), paint);
                }
                // Draw the right divider line.
                int i3 = child.getTop() - topMarginSize;
                // The right bar spans the child's full height including top and bottom margins,
                // and starts at its right margin edge.
                int i4 = child.getBottom() + bottomMarginSize;
                int i5 = child.getRight() + rightMarginSize;
                int i6 = i5 + spacing;
                if (paint != null) {
                    c.drawRect(i5, i3, i6, i4, paint);
                }
            }
        }
    }
}
