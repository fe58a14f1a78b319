/*
 * A SuperButton styled as a rounded, outlined chip whose fill, stroke and text colour switch with
 * its selected state. The constructor sets single-line, all-caps text that auto-sizes between 6
 * and 12 dp, then sets the padding and the shape, and finally starts the button unselected.
 * applySelected writes the public selected flag that the setup views read, and reapplies the shape
 * through getShapeBuilder().into. When multiline is set, setText turns spaces into line breaks.
 */
package com.obdadex.roxs2.view.setup;

import app.color.ColorResolver;
import com.blankj.utilcode.util.SizeUtils;

import androidx.core.widget.TextViewCompat;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.obdadex.roxs2.R;

public class SetupButton extends SuperButton {
    public boolean multiline;
    /**
     * Holds the state from the last applySelected call; the setup views read it to find the chosen
     * button.
     */
    public boolean selected;

    public SetupButton(Context context, AttributeSet attrs) {
        super( context, attrs, 0 );

        setAllCaps( true );
        setTextColor( getColor( R.color.status_button_text ) );
        setMaxLines( 1 );
        setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12 );
        // Both branches set uniform auto-size from 6 to 12 dp in 1 dp steps. From API 27 (O_MR1)
        // the call goes through TextViewCompat.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration( this, 6, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            setAutoSizeTextTypeUniformWithConfiguration( 6, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
        setPadding( SizeUtils.dp2px(10), SizeUtils.dp2px(2), SizeUtils.dp2px(10),SizeUtils.dp2px(2) );
        float density = getContext().getResources().getDisplayMetrics().density;
        // Corner radius and stroke width are converted from dp to pixels by rounding. At density
        // 2.75, 8 dp gives (int)(22 + 0.5) = 22 px and 1 dp gives (int)(2.75 + 0.5) = 3 px.
        getShapeBuilder().setShapeCornersRadius((int) (8 * density + 0.5f));
        getShapeBuilder().setShapeStrokeWidth((int) (1 * density + 0.5f));
        getShapeBuilder().setShapeSolidColor(getColor( R.color.status_button_text ));
        getShapeBuilder().into(this);
        applySelected( false );
    }

    /**
     * Resolves a colour resource through ColorResolver, using this view's context.
     */
    public final int getColor(int id) {
        return ColorResolver.resolve( getContext(), id );
    }

    /**
     * Selected means text in scan_prompt_text with a status_button_text stroke; unselected swaps
     * those two colours. into(this) reapplies the shape so the new colours take effect.
     */
    public final void applySelected(boolean isSelected) {
        selected = isSelected;
        // the fill follows the state too: an unselected button's text is the selected fill's colour
        getShapeBuilder().setShapeSolidColor(isSelected ? getColor(R.color.status_button_text) : Color.TRANSPARENT);
        if( isSelected ) {
            setTextColor( getColor( R.color.scan_prompt_text ) );
            getShapeBuilder().setShapeStrokeColor(getColor(R.color.status_button_text));
            getShapeBuilder().into(this);
        } else {
            setTextColor( getColor(R.color.status_button_text) );
            getShapeBuilder().setShapeStrokeColor(getColor(R.color.scan_prompt_text));
            getShapeBuilder().into(this);
        }
    }

    @Override
    public final boolean isFocused() {
        return true;
    }

    @Override
    public final void setText(CharSequence text, TextView.BufferType type) {
        super.setText( text, type );
        String str = (String) getText();
        if( multiline && str.contains( " " ) ) {
            setText(str.replace(" ", "\n"));
        }
    }
}
