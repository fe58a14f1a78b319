/*
 * A setup card for choosing one of three brightness levels; after a choice it folds to a summary
 * button. The buttons come from a ConstraintLayout starting at its fourth child. Their order must
 * line up with levels, because getCurrent and setCurrent map between index and string by position.
 * In onClick, the close icon opens the prompt dialog, the card unfolds the options, and a button
 * tap selects that button and folds the card. The inherited dismissed flag tracks the folded
 * state.
 */
package com.obdadex.roxs2.view.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import setupui.PromptLayout;

import com.obdadex.roxs2.R;

import java.util.ArrayList;

public class SetupBrightnessView extends PromptLayout implements View.OnClickListener {
    /**
     * Returns the index of the first selected button, or 1 ("Mid") when none is selected.
     */
    private int getSelectedIndex() {
        for(int i=0;i<buttons.size();i++) {
            SetupButton tmp = buttons.get( i );
            if( tmp.selected ) {
                return i;
            }
        }
        return 1; // Mid
    }

    /**
     * Brightness names in button order. Index i here names the i-th SetupButton found from the
     * fourth child on.
     */
    public final ArrayList<String> levels = new ArrayList<>();

    public final ImageView closeIcon;
    public final SetupButton summaryButton;
    public final ConstraintLayout buttonLayout;
    public final Group optionGroup;
    public final CardView cardView;
    public final ArrayList<SetupButton> buttons;

    /**
     * Folding hides the options and shows the summary button carrying the selected button's text.
     * Unfolding restores the options. dismissed is updated first so setCurrent can test it.
     */
    private void setFold(boolean isFold) {
        dismissed = isFold;
        if( isFold ) {
            optionGroup.setVisibility( GONE );
            summaryButton.setVisibility( VISIBLE );
            cardView.setOnClickListener( this );
            summaryButton.setText( buttons.get( getSelectedIndex() ).getText() );
        } else {
            optionGroup.setVisibility( VISIBLE );
            summaryButton.setVisibility( GONE );
        }
    }

    public SetupBrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        levels.add( "Low" );
        levels.add( "Mid" );
        levels.add( "High" );

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_setup_brightness, this, true);

        closeIcon = rootView.findViewById(R.id.closeIcon);
        expandClickArea( closeIcon );
        summaryButton = rootView.findViewById( R.id.summaryButton );
        buttonLayout = rootView.findViewById( R.id.buttonContainer );
        optionGroup = rootView.findViewById(R.id.optionGroup );
        cardView = rootView.findViewById( R.id.cardView );
        // The summary button keeps the selected style and is made non-clickable.
        summaryButton.applySelected( true );
        summaryButton.setClickable( false );

        buttons = new ArrayList<>();
        final int count = buttonLayout.getChildCount();
        // the first three children of the layout are skipped
        for(int i = 3; i < count; i++) {
            // Index i here is the layout child index, while buttons grows only with the
            // SetupButtons found. So the first SetupButton at or after child 3 becomes level 0,
            // "Low".
            final View child = buttonLayout.getChildAt(i);
            if (child instanceof SetupButton) {
                final SetupButton btn = (SetupButton) child;
                buttons.add( btn );
            }
        }

        closeIcon.setOnClickListener( this );
        cardView.setOnClickListener( this );
        for(SetupButton tmp : buttons) {
            tmp.setOnClickListener( this );
        }
    }

    /**
     * Selects the button with view id viewID and clears the rest. An unmatched id clears every
     * button.
     */
    private void setStatus(int viewID) {
        for(SetupButton tmp : buttons) {
            tmp.applySelected( tmp.getId() == viewID );
        }
    }

    public String getCurrent() {
        return levels.get( getSelectedIndex() );
    }

    /**
     * A string not found in levels falls back to index 2, which here is "High". For example, "Low"
     * gives index 0 and selects the first collected button, then the card folds if it is open.
     */
    public void setCurrent(String strValue) {
        int index = levels.indexOf( strValue );
        if( index < 0 ) {
            index = 2;
        }
        setStatus( buttons.get( index ).getId() );
        // Updates the label directly, because an already folded card skips setFold.
        summaryButton.setText( buttons.get( getSelectedIndex() ).getText() );
        if( !dismissed ) {
            setFold( true );
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if( id == R.id.closeIcon ) {
            showPromptDialog();
        } else if( id == R.id.cardView ) {
            setFold( false );
        } else {
            // The only other views with this listener are the collected buttons, so the id selects
            // one of them.
            setStatus( id );
            setFold( true );
        }
    }
}
