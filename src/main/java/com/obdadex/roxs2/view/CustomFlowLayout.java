/*
 * Flow layout that places children from the start edge and wraps to a new line when the next child
 * would pass the right limit. It also works as a picker: populateTags and setUserRole fill it with
 * inflated item_roles_select rows for a single role choice, or for multi-select tags or options.
 * All rows share one click listener. The listener updates the selection fields and then rebuilds
 * every row, so each row's enabled state shows the current selection. onMeasure replays the wrap
 * rule over the measured children to size the layout, and onLayout can centre each line and
 * mirrors positions for right-to-left.
 */
package com.obdadex.roxs2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.ListenerHub;
import app.util3.RoxsUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.user.PersonalTagsFragment;
import com.obdadex.roxs2.model.user.UserRole;

import app.styleable.StyleableAttrs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomFlowLayout extends ViewGroup {

    /**
     * These are the values stored in mode. MODE_ID shows UserRole rows with a single selection,
     * and the other two modes show string rows with independent multi-selection.
     */
    private static final int MODE_ID = 1;
    private static final int MODE_TAGS = 2;
    private static final int MODE_OPTIONS = 3;
    /** The sign-up pages (PersonalTagsFragment) that use each mode: role, interests, goals. */
    public static final int TAGS_ROLE = MODE_ID, TAGS_INTEREST = MODE_TAGS, TAGS_GOALS = MODE_OPTIONS;
    /**
     * These lists keep the selected labels for MODE_TAGS and MODE_OPTIONS. They outlive
     * populateTags calls, so the selection persists across rebuilds, and a label missing from a
     * new list stays in them.
     */
    public final ArrayList<String> selectedTags = new ArrayList<>();
    public final ArrayList<String> selectedOptions = new ArrayList<>();
    /**
     * Each row's tag is either a String from populateTags or a UserRole from setUserRole. The
     * listener fills the matching local and leaves the other one null.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            UserRole role = null;
            String tag = null;
            Object val = v.getTag();
            if (val instanceof String) {
                tag = (String) val;
            } else if (val instanceof UserRole) {
                role = (UserRole) val;
            }
            // Each case rebuilds all rows from the stored list so the enabled states reflect the
            // new selection. The clicked view is replaced in the process.
            switch (mode) {
                case MODE_ID:
                    // This replaces the selection rather than toggling it, so clicking the
                    // selected role again keeps it selected.
                    selectedRole = role;
                    setUserRole(userRoles);
                    break;

                // A click toggles the label. For example, selectedTags [a] with a click on b gives
                // [a, b], and a second click on b gives [a] again.
                case MODE_TAGS:
                    boolean exist = false;
                    for (String sel : selectedTags) {
                        if (sel.equals(tag)) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist) {
                        selectedTags.remove(tag);
                    } else {
                        selectedTags.add(tag);
                    }
                    populateTags(mode, labels);
                    break;

                // Same toggle as MODE_TAGS, applied to selectedOptions.
                case MODE_OPTIONS:
                    boolean existOption = false;
                    for (String sel : selectedOptions) {
                        if (sel.equals(tag)) {
                            existOption = true;
                            break;
                        }
                    }
                    if (existOption) {
                        selectedOptions.remove(tag);
                    } else {
                        selectedOptions.add(tag);
                    }
                    populateTags(mode, labels);
                    break;
            }

            // Requires the listener to be a ListenerHub whose target is a PersonalTagsFragment, or
            // the casts throw. Role is null if the clicked child had no UserRole tag.
            if (mode == MODE_ID && selectRoleListener != null) {
                PersonalTagsFragment.onRoleSelected((PersonalTagsFragment) ((ListenerHub) selectRoleListener).target, role);
            }
        }
    };
    /**
     * Set by populateTags or setUserRole, and read by the click listener to decide which selection
     * to update.
     */
    public int mode;
    /**
     * The most recent lists passed in. They are kept so a click can rebuild the rows.
     */
    public List<String> labels;
    public List<UserRole> userRoles;
    /**
     * Shared by the click listener and the "other" text watcher, which writes typed text into this
     * object's input.
     */
    public UserRole selectedRole;
    public int lineSpacing;
    public int itemSpacing;
    public boolean singleLine = false;
    /**
     * When true, onLayout shifts each line right by half of its leftover width.
     */
    public boolean centered;
    public OnSelectRoleListener selectRoleListener;

    public CustomFlowLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        // Index 1 of flowLayoutAttrs is read as line spacing and index 0 as item spacing, both in
        // pixels and defaulting to 0.
        final TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.flowLayoutAttrs);
        lineSpacing = ta.getDimensionPixelSize(1, 0);

        itemSpacing = ta.getDimensionPixelSize(0, 0);
        ta.recycle();

    }

    public void setOnTabClickListener(OnTabClickListener listener) {

    }

    /**
     * Sets mode to type and rebuilds every row from tags. The shown text is resolved from the
     * label, but the row tag stays the raw label, so clicks compare against the selection lists.
     * In MODE_TAGS and MODE_OPTIONS a row is enabled only when its label is selected. In MODE_ID
     * the rows keep their inflated state.
     */
    public final void populateTags(final int type, final List<String> tags) {
        mode = type;
        labels = tags;
        removeAllViews();
        for (String label : tags) {
            // The row is inflated with no parent, so addView gives it the ViewGroup default
            // params. Those are not margin params, so the measure and layout passes treat its
            // margins as 0.
            final View childView = inflate(getContext(), R.layout.item_roles_select, null);

            final TextView tv = childView.findViewById(R.id.postNameTv);
            tv.setText(RoxsUtils.resolveStringResource(label));
            switch (mode) {
                case MODE_ID:
                    break;
                case MODE_TAGS:
                    tv.setEnabled(selectedTags.contains(label));
                    break;
                case MODE_OPTIONS:
                    tv.setEnabled(selectedOptions.contains(label));
                    break;
            }
            childView.setTag(label);
            childView.setOnClickListener(clickListener);
            addView(childView);
        }
    }

    public void setSingleLine(final boolean singleLine) {
        this.singleLine = singleLine;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(final int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    public void setItemSpacing(final int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    @Override
    public final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        if (getChildCount() == 0) return;

        // For RTL the paddings are swapped, so the passes below work in left-to-right coordinates
        // and mirror each child only when placing it.
        final boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        final int left = rtl ? getPaddingRight() : getPaddingLeft(),
                right = rtl ? getPaddingLeft() : getPaddingRight();
        // This is the right limit for child right edges, measured from this view's left edge; it
        // is not the content width.
        final int width = r - l - right;

        // current x
        int x = left;
        // current y
        int y = getPaddingTop();
        // bottom of the last laid out child, the next line starts below it
        int bottom = y;

        // center align
        if (centered) {
            // First pass: for each line, store half of its free space. The used width includes one
            // itemSpacing after each child, and the last line subtracts one trailing spacing. For
            // example, with width 300, left 0, itemSpacing 10 and two children of width 100,
            // accumulator reaches 220, the stored entry is (300-220-10)/2 = 35, and the line
            // starts at x 35.
            final List<Integer> extraSpaces = new ArrayList<>();
            int accumulator = left;
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    int lp = 0, rp = 0;
                    final ViewGroup.LayoutParams vlp = child.getLayoutParams();
                    if (vlp instanceof ViewGroup.MarginLayoutParams) {
                        final ViewGroup.MarginLayoutParams mvlp = (ViewGroup.MarginLayoutParams) vlp;
                        lp = mvlp.getMarginStart();
                        rp = mvlp.getMarginEnd();
                    }

                    if (accumulator + lp + child.getMeasuredWidth() > width && !singleLine) {
                        // wrap

                        extraSpaces.add((width - accumulator) / 2);
                        accumulator = left;
                    }

                    accumulator += lp + child.getMeasuredWidth() + rp + itemSpacing;
                }

                // This runs on the last index even when that child is GONE, so the final line
                // always gets an entry.
                if (i == getChildCount() - 1) {
                    // calculate after last child
                    extraSpaces.add((width - accumulator - itemSpacing) / 2);
                }
            }

            // The first offset is used for the first line. Each later wrap takes the next offset,
            // and falls back to left once the list is empty.
            final Iterator<Integer> iterator = extraSpaces.iterator();
            if (iterator.hasNext()) {
                x = left + iterator.next();
                iterator.remove();
            }

            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;

                int lp = 0, rp = 0;
                ViewGroup.LayoutParams vlp = child.getLayoutParams();
                if (vlp instanceof ViewGroup.MarginLayoutParams) {
                    final ViewGroup.MarginLayoutParams mvlp = (ViewGroup.MarginLayoutParams) vlp;
                    lp = mvlp.getMarginStart();
                    rp = mvlp.getMarginEnd();
                }

                if (x + lp + child.getMeasuredWidth() > width && !singleLine) {
                    // wrap
                    if (iterator.hasNext()) {
                        x = left + iterator.next();
                        iterator.remove();
                    } else {
                        x = left;
                    }
                    // The new line starts lineSpacing below the bottom of the child placed just
                    // before it.
                    y = bottom + lineSpacing;
                }

                final int layoutLeft = x + lp,
                        layoutRight = layoutLeft + child.getMeasuredWidth(),
                        layoutTop = y,
                        layoutBottom = y + child.getMeasuredHeight();
                bottom = layoutBottom;
                // RTL reuses the left-to-right positions and mirrors each child's horizontal span
                // by subtracting it from the full view width.
                if (rtl)
                    child.layout(r - l - layoutRight, layoutTop, r - l - x - lp, layoutBottom);
                else
                    child.layout(layoutLeft, layoutTop, layoutRight, layoutBottom);
                // The cursor advances past the child, its end margin and itemSpacing, so the gap
                // between neighbours is rp + itemSpacing + the next lp.
                x += lp + child.getMeasuredWidth() + rp + itemSpacing;
            }
        } else {
            // Without centring, every line starts at left; otherwise placement matches the branch
            // above.
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;

                int lp = 0, rp = 0;
                ViewGroup.LayoutParams vlp = child.getLayoutParams();
                if (vlp instanceof ViewGroup.MarginLayoutParams) {
                    final ViewGroup.MarginLayoutParams mvlp = (ViewGroup.MarginLayoutParams) vlp;
                    lp = mvlp.getMarginStart();
                    rp = mvlp.getMarginEnd();
                }

                if (x + lp + child.getMeasuredWidth() > width && !singleLine) {
                    // wrap
                    x = left;
                    y = bottom + lineSpacing;
                }

                final int layoutLeft = x + lp,
                        layoutRight = layoutLeft + child.getMeasuredWidth(),
                        layoutTop = y,
                        layoutBottom = y + child.getMeasuredHeight();
                bottom = layoutBottom;
                // Mirrored the same way as in the centred branch.
                if (rtl)
                    child.layout(r - l - layoutRight, layoutTop, r - l - x - lp, layoutBottom);
                else
                    child.layout(layoutLeft, layoutTop, layoutRight, layoutBottom);
                x += lp + child.getMeasuredWidth() + rp + itemSpacing;
            }
        }
    }

    /**
     * Measures each visible child with this view's own specs and replays the wrap to find the
     * widest right edge and the last bottom. It then resolves both against the specs.
     */
    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec),
                widthMode = MeasureSpec.getMode(widthMeasureSpec),
                heightSize = MeasureSpec.getSize(heightMeasureSpec),
                heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // An UNSPECIFIED width gives a limit of Integer.MAX_VALUE minus the right padding, so in
        // practice every child stays on one line.
        final int targetWidth = widthMode == MeasureSpec.EXACTLY
                || widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE;

        // current x
        int x = getPaddingLeft();
        // current y
        int y = getPaddingTop();
        // bottom of the last measured child, the next line starts below it
        int bottom = y;
        final int rightLimit = targetWidth - getPaddingRight();
        int computedWidth = 0;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            // measureChild subtracts only this view's padding from the specs before measuring the
            // child.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            int lp = 0, rp = 0;
            final ViewGroup.LayoutParams vlp = child.getLayoutParams();
            if (vlp instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams mvlp = (ViewGroup.MarginLayoutParams) vlp;
                // This pass reads leftMargin and rightMargin, whereas onLayout reads the start and
                // end margins.
                lp = mvlp.leftMargin;
                rp = mvlp.rightMargin;
            }

            if (x + lp + child.getMeasuredWidth() > rightLimit && !singleLine) {
                // wrap
                x = getPaddingLeft();
                y = bottom + lineSpacing;
            }

            final int layoutRight = x + lp + child.getMeasuredWidth(),
                    layoutBottom = y + child.getMeasuredHeight();
            bottom = layoutBottom;
            // This is the widest right edge seen. Right padding is not added to it, and bottom
            // padding is not added to the height.
            if (layoutRight > computedWidth) computedWidth = layoutRight;
            x += lp + child.getMeasuredWidth() + rp + itemSpacing;
        }

        // AT_MOST takes the smaller of the content extent and the offered size, so content 250
        // under AT_MOST 200 gives 200. EXACTLY uses the offered size whatever the content is.
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? widthSize :
                        widthMode == MeasureSpec.AT_MOST ? Math.min(computedWidth, widthSize) :
                                computedWidth,
                heightMode == MeasureSpec.EXACTLY ? heightSize :
                        heightMode == MeasureSpec.AT_MOST ? Math.min(bottom, heightSize) :
                                bottom);
    }

    public void setOnSelectRoleListener(OnSelectRoleListener listener) {
        this.selectRoleListener = listener;
    }

    /**
     * Rebuilds the rows from roles in MODE_ID and tags each row with its UserRole. Only the row
     * whose role string equals selectedRole's is enabled. If that role is "other", its inputTv is
     * shown with the saved input.
     */
    public void setUserRole(List<UserRole> roles) {
        mode = MODE_ID;
        userRoles = roles;
        removeAllViews();
        for (final UserRole roleModel : roles) {
            final View childView = inflate(getContext(), R.layout.item_roles_select, null);

            final TextView tv = childView.findViewById(R.id.postNameTv);
            tv.setText(RoxsUtils.resolveStringResource(roleModel.getRole()));
            if (selectedRole != null && roleModel.getRole().equals(selectedRole.getRole())) {
                tv.setEnabled(true);
                if ("other".equals(selectedRole.getRole())) {
                    final EditText inputTv = childView.findViewById(R.id.inputTv);
                    inputTv.setVisibility(VISIBLE);
                    inputTv.setText(selectedRole.getInput());
                    // The watcher writes into whatever selectedRole holds when the text changes,
                    // not into the role that was selected when the rows were built.
                    inputTv.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            selectedRole.setInput(s.toString());
                        }
                    });
                }
            } else {
                tv.setEnabled(false);
            }

            childView.setTag(roleModel);
            childView.setOnClickListener(clickListener);
            addView(childView);
        }
    }

    public interface OnTabClickListener {

    }

    public interface OnSelectRoleListener {
    }
}
