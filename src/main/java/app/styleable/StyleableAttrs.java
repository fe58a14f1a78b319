/*
 * Each constant refers to the same array object as its R.styleable entry, so the generated
 * R.styleable index constants apply to it unchanged.
 */
package app.styleable;

import com.obdadex.roxs2.R;

/**
 * Attribute sets the app's custom views read (declared in res/values/attrs.xml).
 */
public final class StyleableAttrs {
    public static final int[] ADD_SUBTRACT_VIEW = R.styleable.AddSubtractView;
    public static final int[] JSON_TEXT_VIEW = R.styleable.JsonTextView;
    public static final int[] flowLayoutAttrs = R.styleable.CustomFlowLayout;
    public static final int[] ROXS_VIEW4 = R.styleable.ROXsView4;
    public static final int[] PRODUCT_VIEW = R.styleable.ProductView;

    private StyleableAttrs() {
    }
}
