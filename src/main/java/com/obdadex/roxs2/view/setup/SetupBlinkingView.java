/*
 * A setup card for choosing one of six blinking modes from SetupButtons in a flow layout; after a
 * pick it collapses to one summary button. Buttons are gathered in child order, and levels must
 * list the modes in that same order, because getCurrent and setCurrent translate between index and
 * string by position. In onClick, the close icon opens the prompt dialog, the card unfolds the
 * choices, and a button selects itself and folds the card. The inherited dismissed flag holds the
 * folded state.
 */
package com.obdadex.roxs2.view.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import setupui.PromptLayout;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.CustomFlowLayout;

import java.util.ArrayList;

public class SetupBlinkingView extends PromptLayout implements View.OnClickListener {

    /**
     * Returns the position of the first selected button. With no selection it returns 1, which is
     * "Fast" in levels.
     */
    private int getSelectedIndex() {
        for(int i=0;i<buttons.size();i++) {
            SetupButton tmp = buttons.get( i );
            if( tmp.selected ) {
                return i;
            }
        }
        return 1; // Fast
    }

    /**
     * Mode names in the same order as buttons, so levels.get(i) names buttons.get(i).
     */
    public final ArrayList<String> levels = new ArrayList<>();

    public final ImageView closeIcon;
    public final SetupButton summaryButton;
    public final CustomFlowLayout buttonLayout;
    public final Group optionGroup;
    public final CardView cardView;
    public final ArrayList<SetupButton> buttons;

    /**
     * When folding, the option group is hidden and the summary button is shown with the chosen
     * button's text. Unfolding swaps the two back. dismissed is set before anything else so that
     * setCurrent can check it.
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


    public SetupBlinkingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        levels.add( "Double" );
        levels.add( "Fast" );
        levels.add( "Slow" );
        levels.add( "Breathing" );
        levels.add( "Constant" );
        levels.add( "Strobo" );

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_setup_blinking, this, true);

        closeIcon = rootView.findViewById(R.id.closeIcon);
        expandClickArea( closeIcon );
        summaryButton = rootView.findViewById( R.id.summaryButton );
        buttonLayout = rootView.findViewById( R.id.buttonLayout );
        optionGroup = rootView.findViewById(R.id.optionGroup );
        cardView = rootView.findViewById( R.id.cardView );
        // The summary button is drawn in the selected style and is made non-clickable.
        summaryButton.applySelected( true );
        summaryButton.setClickable( false );

        buttons = new ArrayList<>();
        // Non-SetupButton children are skipped, so they do not break the index alignment with
        // levels.
        final int count = buttonLayout.getChildCount();
        for(int i = 0; i < count; i++) {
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
     * Marks the button with the given view id as selected and clears all the others. An id that no
     * button has clears them all.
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
     * A string not in levels falls back to index 1, "Fast". For example, "Breathing" gives index
     * 3, selects the fourth button and folds the card if it is open.
     */
    public void setCurrent(String strValue) {
        int index = levels.indexOf( strValue );
        if( index < 0 ) {
            index = 1;
        }
        setStatus( buttons.get( index ).getId() );
        // Sets the summary label directly, since the fold below only runs when the card is open.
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
            // Only the close icon, the card and the buttons have this listener, so the remaining
            // ids are button ids.
            setStatus( id );
            setFold( true );
        }
    }
}
