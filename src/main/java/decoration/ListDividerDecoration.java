/*
 * Reserves dividerHeight pixels below each list item and paints a bar of that height there. No
 * space or bar goes below the last adapter item, because the constructor sets drawLast to false.
 * The bar runs across the parent's width minus its padding and insetHorizontal on each side.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.AppUtils;
import app.color.ColorResolver;

/**
 * A custom RecyclerView decoration for adding divider between list items with a divider color.
 */
public final class ListDividerDecoration extends RecyclerView.ItemDecoration {
    public final int dividerHeight;
    public final Paint paint;
    public final boolean drawLast; // 是否画最后一个
    /**
     * Not set by the constructor, so it starts at 0. It is trimmed from both the left and right
     * ends of every divider.
     */
    public int insetHorizontal;

    public ListDividerDecoration(Context context, float dividerSizeDp, int dividerColorAttrId) {
        this.dividerHeight = AppUtils.dpToPx(context, dividerSizeDp);
        // Create the Paint object with desired styling.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(ColorResolver.resolveColor(context, dividerColorAttrId));
        // With false, getItemOffsets and onDraw both skip the gap after the final adapter
        // position.
        this.drawLast = false;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State tuple) {
        // Compares the view's layout position with the last adapter index, giving the last item a
        // zero bottom inset.
        if (((RecyclerView.LayoutParams) itemView.getLayoutParams()).getViewLayoutPosition() == parent.getAdapter().getItemCount() - 1 && !this.drawLast) {
            // 最后的不画
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    // 画分割线(在子视图，下面)
    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State tuple) {
        final int childCount = parent.getChildCount();
        final int lastItemPosition = parent.getAdapter().getItemCount() - 1;
        final int left = insetHorizontal + parent.getPaddingLeft();
        // Uses the measured width, so the bar ends inside the right padding, minus the inset.
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight() - insetHorizontal;
        final Paint paint = this.paint;

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // 分割线画在间距区域，所以要加上下外边距，得到最终的 Y 值
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            // The same last-item test as in getItemOffsets. When it matches, the rectangle drawn
            // has zero height, so nothing is visible.
            if (((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition() != lastItemPosition || this.drawLast) {
                // Draw the bottom divider line. 横线
                c.drawRect(left, top, right, top + dividerHeight, paint);
            } else {
                // Last item, don't draw the bottom divider line.
                c.drawRect(left, top, right, top, paint);
            }
        }
    }
}
