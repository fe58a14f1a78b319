package widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One LED colour of a preset row: the colour icon with a label under it. Built in code, as the
 * preset lists add one per colour.
 */
public class LedImageView extends LinearLayout {

    public final ImageView imageView;
    public final TextView labelView;

    public LedImageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        labelView = new TextView(context);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    /** width in dp; the height follows the image's aspect ratio. */
    public void setImgWidth(int width) {
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                getResources().getDisplayMetrics());
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
    }
}
