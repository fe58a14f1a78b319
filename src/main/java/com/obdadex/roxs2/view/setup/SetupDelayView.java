/*
 * A setup card for a delay that is off, a fixed time, or a random range. The mode is chosen with
 * three SetupButtons and the time is set on wheels. The value is a string: "0" when off, the fixed
 * wheel's time, or "from~to" for the random wheels. getCurrent builds that string and setCurrent
 * parses it. Choosing a mode or letting a wheel settle reports the new string to changeListener.
 * The card folds to a summary button when off is picked, when setCurrent runs, or 3 s after a
 * wheel settles via foldRunnable, and a tap on the card unfolds it.
 */
package com.obdadex.roxs2.view.setup;


import app.wheel.WheelChangeListener;

import app.callbacks.ValueChangeCallback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import setupui.PromptLayout;

import app.validation.CompetitionValidator;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.adapter.WheelTimeSecond;
import com.obdadex.roxs2.view.wheel.adapter.WheelTimeSecondRandom;

import com.obdadex.roxs2.view.wheel.view.WheelView;

import app.layout2.SequenceViewHelper;

public class SetupDelayView extends PromptLayout implements View.OnClickListener {

    public final TextView titleView;
    public final CardView cardView;
    public final SetupButton summaryButton;
    public final ImageView closeIcon;

    public final SetupButton offButton;
    public final SetupButton fixedButton;
    public final SetupButton randomButton;

    public final WheelTimeSecond fixedWheel;
    public final WheelTimeSecondRandom randomWheel;

    /**
     * summaryGroup is bound to the optionGroup id and is visible only while the card is unfolded.
     * fixedGroup and randomGroup are each shown only for their own mode.
     */
    public final Group fixedGroup, randomGroup, summaryGroup;

    public SetupDelayView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_setup_delay, this, true);

        titleView = rootView.findViewById( R.id.titleView );
        cardView = rootView.findViewById( R.id.cardView );
        summaryButton = rootView.findViewById( R.id.summaryButton );
        closeIcon = rootView.findViewById(R.id.closeIcon);
        expandClickArea( closeIcon );
        offButton = rootView.findViewById( R.id.offButton );
        fixedButton = rootView.findViewById( R.id.fixedButton );
        randomButton = rootView.findViewById( R.id.randomButton );
        fixedWheel = rootView.findViewById( R.id.fixedWheel );
        randomWheel = rootView.findViewById( R.id.randomWheel );
        fixedGroup = rootView.findViewById(R.id.fixedGroup );
        randomGroup = rootView.findViewById(R.id.randomGroup );
        summaryGroup = rootView.findViewById(R.id.optionGroup );
        summaryButton.applySelected( true );
        summaryButton.setClickable( false );
        // The fixed wheel spans 0.1 to 999.9 and starts at 0.1. The random wheels start at 0.1 and
        // 3.0.
        fixedWheel.setRange(0.1, 999.9);
        fixedWheel.setTime( 0.1 );
        randomWheel.setRanges( 0.1, 0.2 );
        randomWheel.fromWheel.setTime( 0.1 );
        randomWheel.toWheel.setTime( 3.0 );

        closeIcon.setOnClickListener( this );
        cardView.setOnClickListener( this );
        offButton.setOnClickListener( this );
        fixedButton.setOnClickListener( this );
        randomButton.setOnClickListener( this );

        // wheelListener and foldRunnable are field initializers, so they are already set when the
        // constructor body registers them here.
        fixedWheel.setOnWheelChangeListener( wheelListener );
        randomWheel.setOnWheelChangeListener( wheelListener );
    }

    /**
     * A scroll holds off the fold; a settled wheel folds the card 3 s later and reports the value.
     */
    public final WheelChangeListener wheelListener = new WheelChangeListener() {
        @Override
        public void onScrollStarted(WheelView view) {
            // Cancels any pending fold so the card stays open while the user scrolls.
            removeCallbacks( foldRunnable );
        }

        @Override
        public void onItemSelected(int position) {
            // Each settled selection restarts the 3 s countdown, so the fold happens 3 s after the
            // last change rather than the first.
            removeCallbacks( foldRunnable );
            postDelayed( foldRunnable, 3000L );
            if( changeListener != null ) {
                changeListener.onValueChanged( getCurrent() );
            }
        }
    };

    public static final int INITIAL_VALUE = 0;

    /**
     * Off is checked first. With no mode selected the result is also "0".
     */
    public String getCurrent() {
        if( offButton.selected ) {
            return "0";
        }
        if( fixedButton.selected ) {
            return getFixedTime();
        } else if( randomButton.selected ) {
            return getRandomTime();
        }
        return "0";
    }

    private String getFixedTime() {
        return String.valueOf( fixedWheel.getTime() );
    }

    private String getRandomTime() {
        // Joins the two wheel times with "~", the form that setCurrent splits back into a range.
        return randomWheel.getFromTime() + "~" + randomWheel.getToTime();
    }

    /**
     * A value that splits on "~" into two parts, such as "1.0~3.0", selects random and loads both
     * bounds. Anything else is parsed as one number: 0.0 selects off and any other number selects
     * fixed. Unlike a click, this does not notify changeListener.
     */
    public void setCurrent(String value) {
        final String[] list = value.split("~");
        if( list.length == 2 ) {
            offButton.applySelected( false );
            fixedButton.applySelected( false );
            randomButton.applySelected( true );
            double lowerBound = CompetitionValidator.parseNumber( list[ 0 ] );
            double upperBound = CompetitionValidator.parseNumber( list[ 1 ] );
            randomWheel.fromWheel.setTime( lowerBound );
            randomWheel.toWheel.setTime( upperBound );
        } else {
            double fixed = CompetitionValidator.parseNumber( value );
            if( fixed == 0.0 ) {
                offButton.applySelected( true );
                fixedButton.applySelected( false );
                randomButton.applySelected( false );
            } else {
                offButton.applySelected( false );
                fixedButton.applySelected( true );
                randomButton.applySelected( false );
                setFixedTime(fixed);
            }
        }
        updateSummaryText();

        // 目前 Setup 是展开得状态
        if( !dismissed ) {
            // 將自己收攏
            setFold( true );
        }
    }

    /**
     * When no mode is selected the summary text is left unchanged.
     */
    public final void updateSummaryText() {
        if( offButton.selected ) {
            summaryButton.setText( R.string.label_no_delay );
        } else if( fixedButton.selected ) {
            summaryButton.setText( SequenceViewHelper.formatValueOrDefault( R.string.label_no_delay, getContext(), getFixedTime() ) );
        } else if( randomButton.selected ) {
            summaryButton.setText( SequenceViewHelper.formatValueOrDefault( R.string.label_no_delay, getContext(), getRandomTime() ) );
        }
    }

    private void setFixedTime(double time) {
        fixedWheel.setTime( time );
    }

    public static void collapse(SetupDelayView view) {
        view.setFold( true );
    }

    /**
     * Posted with postDelayed and cancelled with removeCallbacks, which match by instance, so this
     * one final field must be used each time.
     */
    public final Runnable foldRunnable = () -> collapse( this );

    /**
     * Folding hides all three groups, shows the summary, re-registers the card listener that the
     * card click clears, and cancels any pending timed fold. Unfolding shows the option buttons
     * plus only the wheel group of the selected mode.
     */
    private void setFold(boolean isFold) {
        dismissed = isFold;
        if( isFold ) {
            fixedGroup.setVisibility( GONE );
            randomGroup.setVisibility( GONE );
            summaryGroup.setVisibility( GONE );
            summaryButton.setVisibility( VISIBLE );
            cardView.setOnClickListener( this );
            updateSummaryText();
            removeCallbacks( foldRunnable );
        } else {
            fixedGroup.setVisibility( fixedButton.selected ? VISIBLE : GONE );
            randomGroup.setVisibility( randomButton.selected ? VISIBLE : GONE );
            summaryGroup.setVisibility( VISIBLE );
            summaryButton.setVisibility( GONE );
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending fold so foldRunnable does not run after the view has left its window.
        removeCallbacks( foldRunnable );
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if( id == R.id.closeIcon ) {
            showPromptDialog();
        } else if( id == R.id.offButton ) {
            // Off folds immediately. Fixed and random leave the card open so their wheel can be
            // set, and only a wheel settle starts the fold timer.
            offButton.applySelected( true );
            fixedButton.applySelected( false );
            randomButton.applySelected( false );
            fixedGroup.setVisibility( GONE );
            randomGroup.setVisibility( GONE );
            setFold( true );
            if( changeListener != null ) {
                changeListener.onValueChanged( getCurrent() );
            }
        } else if( id == R.id.fixedButton ) {
            offButton.applySelected( false );
            fixedButton.applySelected( true );
            randomButton.applySelected( false );
            fixedGroup.setVisibility( VISIBLE );
            randomGroup.setVisibility( GONE );
            if( changeListener != null ) {
                changeListener.onValueChanged( getCurrent() );
            }
        } else if( id == R.id.randomButton ) {
            offButton.applySelected( false );
            fixedButton.applySelected( false );
            randomButton.applySelected( true );
            fixedGroup.setVisibility( GONE );
            randomGroup.setVisibility( VISIBLE );
            if( changeListener != null ) {
                changeListener.onValueChanged( getCurrent() );
            }
        } else if( id == R.id.cardView ) {
            setFold( false );
            // Removing the listener stops card taps while the card is open. setFold(true) sets the
            // listener again, and setOnClickListener makes the card clickable again.
            cardView.setOnClickListener( null );
            cardView.setClickable( false );
        }
    }

    public void setTitleText(int resID) {
        titleView.setText( resID );
    }

    /**
     * Receives the getCurrent string on each mode click and each wheel settle. It may be null, and
     * every call site checks for that.
     */
    public ValueChangeCallback changeListener;
    public void setOnChangeStringListener(ValueChangeCallback cb) {
        changeListener = cb;
    }
}
