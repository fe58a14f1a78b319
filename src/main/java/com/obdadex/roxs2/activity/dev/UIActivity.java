/*
 * A developer screen that inflates the custom setup layout, finds every setup widget in it, and
 * gives each one a sample value through its setters. It then reads each value back through the
 * matching getters, so all widgets can be checked on one screen. Goal widgets take numbers: whole
 * counts for time, taps, drops, rights, wrongs, cycles and blinking time, and doubles for delay
 * and timeout. Option widgets take the option text itself, including range strings such as
 * "10~20". The sound widget gets its option list before its selection.
 */
package com.obdadex.roxs2.activity.dev;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.setup.SetupBalanceLevelView;
import com.obdadex.roxs2.view.setup.SetupBlinkingView;
import com.obdadex.roxs2.view.setup.SetupBrightnessView;
import com.obdadex.roxs2.view.setup.SetupDelayView;
import com.obdadex.roxs2.view.setup.SetupGoalCycleBlinkingView;
import com.obdadex.roxs2.view.setup.SetupGoalCycleBlinkingView2;
import com.obdadex.roxs2.view.setup.SetupGoalCycleView;
import com.obdadex.roxs2.view.setup.SetupGoalTimeTapsDropsView;
import com.obdadex.roxs2.view.setup.SetupGoalTimeTapsRightsWrongsView;
import com.obdadex.roxs2.view.setup.SetupGoalTimeTapsView;
import com.obdadex.roxs2.view.setup.SetupGoalTimeView;
import com.obdadex.roxs2.view.setup.SetupLaserDistanceView;
import com.obdadex.roxs2.view.setup.SetupRoundsView;
import com.obdadex.roxs2.view.setup.SetupSoundView;
import com.obdadex.roxs2.view.setup.SetupStartView;
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;
import com.obdadex.roxs2.view.setup.SetupTimeoutView;

import java.util.Arrays;

/**
 * Holds only view references, each assigned once in onCreate; there is no other state and no
 * lifecycle handling beyond creation.
 */
public class UIActivity extends AppCompatActivity {


    /**
     * Goal widgets, each exposing one or more numeric targets through paired
     * setCurrentX/getCurrentX methods.
     */
    private SetupGoalTimeTapsView mSetupGoalTimeTapsView;
    private SetupGoalTimeTapsDropsView mSetupGoalTimeTapsDropsView;
    private SetupGoalCycleView mSetupGoalCycleView;
    private SetupGoalCycleBlinkingView mSetupGoalCycleBlinkingView;
    private SetupGoalCycleBlinkingView2 mSetupGoalCycleBlinkingView2;
    private SetupGoalTimeView mSetupGoalTimeView;
    private SetupGoalTimeTapsRightsWrongsView mSetupGoalTimeTapsRightsWrongsView;

    /**
     * Option widgets, most holding a single text selection through setCurrent/getCurrent; rounds
     * and start also carry a number alongside the text.
     */
    private SetupRoundsView mSetupRoundsView;
    private SetupStartView mSetupStartView;
    private SetupBalanceLevelView mSetupBalanceLevelView;
    private SetupTapSensitivityView mSetupTapSensitivityView;
    private SetupLaserDistanceView mSetupLaserDistanceView;
    private SetupTimeoutView mSetupTimeoutView;
    private SetupDelayView mSetupDelayView;
    private SetupBrightnessView mSetupBrightnessView;
    private SetupBlinkingView mSetupBlinkingView;
    private SetupSoundView mSetupSoundView;

    private Button mBtn1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in this layout: findViewById returns null for a
        // missing id, and the first setter call on that widget would then throw
        // NullPointerException.
        setContentView(R.layout.custom_setup_view);

        // The explicit casts throw ClassCastException if the layout declares a different view
        // class under that id.
        mSetupGoalTimeTapsView = (SetupGoalTimeTapsView) findViewById(R.id.mSetupGoalTimeTapsView);
        mSetupGoalTimeTapsDropsView = (SetupGoalTimeTapsDropsView) findViewById(R.id.mSetupGoalTimeTapsDrops);
        mSetupGoalCycleView = (SetupGoalCycleView) findViewById(R.id.mSetupGoalCycleView);
        mSetupGoalCycleBlinkingView = (SetupGoalCycleBlinkingView) findViewById(R.id.mSetupGoalCycleBlinkingView);
        mSetupGoalCycleBlinkingView2 = (SetupGoalCycleBlinkingView2) findViewById(R.id.mSetupGoalCycleBlinkingView2);
        mSetupGoalTimeView = (SetupGoalTimeView) findViewById(R.id.mSetupGoalTimeView);
        mSetupGoalTimeTapsRightsWrongsView = (SetupGoalTimeTapsRightsWrongsView) findViewById(R.id.mSetupGoalTimeTapsRightsWrongs);
        mSetupRoundsView = (SetupRoundsView) findViewById(R.id.mSetupRoundsView);
        mSetupStartView = (SetupStartView) findViewById(R.id.mSetupStartView);
        mSetupBalanceLevelView = (SetupBalanceLevelView) findViewById(R.id.mSetupBalanceLevelView);
        mSetupTapSensitivityView = (SetupTapSensitivityView) findViewById(R.id.mSetupTapSensitivityView);
        mSetupLaserDistanceView = (SetupLaserDistanceView) findViewById(R.id.mSetupLaserDistanceView);
        mSetupTimeoutView = (SetupTimeoutView) findViewById(R.id.mSetupTimeoutView);
        mSetupDelayView = (SetupDelayView) findViewById(R.id.mSetupDelayView);
        mSetupBrightnessView = (SetupBrightnessView) findViewById(R.id.mSetupBrightnessView);
        mSetupBlinkingView = (SetupBlinkingView) findViewById(R.id.mSetupBlinkingView);
        mSetupSoundView = (SetupSoundView) findViewById(R.id.mSetupSoundView);

        mBtn1 = findViewById(R.id.mBtn1);


        // Sample targets of 30 for time and 10 for taps; the same pair is reused by the drops and
        // rights/wrongs widgets below.
        mSetupGoalTimeTapsView.setCurrentTime(30);
        mSetupGoalTimeTapsView.setCurrentTaps(10);
        mSetupGoalTimeTapsView.getCurrentTaps();
        mSetupGoalTimeTapsView.getCurrentTime();

        mSetupGoalTimeTapsDropsView.setCurrentTime(30);
        mSetupGoalTimeTapsDropsView.setCurrentTaps(10);
        mSetupGoalTimeTapsDropsView.setCurrentDrops(10);
        mSetupGoalTimeTapsDropsView.getCurrentTime();
        mSetupGoalTimeTapsDropsView.getCurrentTaps();
        mSetupGoalTimeTapsDropsView.getCurrentDrops();

        // A single cycle, the smallest positive count, while the blinking variants below use 9.
        mSetupGoalCycleView.setCurrentCycle(1);
        mSetupGoalCycleView.getCurrentCycle();

        mSetupGoalCycleBlinkingView.setCurrentCycle(9);
        // Delay and timeout are set as doubles (0.5 and 5.0), unlike the whole-number goals around
        // them.
        mSetupGoalCycleBlinkingView.setCurrentDelay(0.5d);
        mSetupGoalCycleBlinkingView.setCurrentTimeout(5.0d);
        mSetupGoalCycleBlinkingView.getCurrentCycle();
        mSetupGoalCycleBlinkingView.getCurrentDelay();
        mSetupGoalCycleBlinkingView.getCurrentTimeout();

        mSetupGoalCycleBlinkingView2.setCurrentCycle(9);
        // The second blinking variant has no delay or timeout; it takes a whole-number blinking
        // time (20) instead.
        mSetupGoalCycleBlinkingView2.setCurrentBlinkingTime(20);
        mSetupGoalCycleBlinkingView2.getCurrentCycle();
        mSetupGoalCycleBlinkingView2.getCurrentBlinkingTime();

        mSetupGoalTimeView.setCurrentTime(89);
        mSetupGoalTimeView.getCurrentTime();

        mSetupGoalTimeTapsRightsWrongsView.setCurrentTime(30);
        mSetupGoalTimeTapsRightsWrongsView.setCurrentTaps(10);
        mSetupGoalTimeTapsRightsWrongsView.setCurrentRights(10);
        mSetupGoalTimeTapsRightsWrongsView.setCurrentWrongs(10);
        mSetupGoalTimeTapsRightsWrongsView.getCurrentTime();
        mSetupGoalTimeTapsRightsWrongsView.getCurrentTaps();
        mSetupGoalTimeTapsRightsWrongsView.getCurrentRights();
        mSetupGoalTimeTapsRightsWrongsView.getCurrentWrongs();

        // Rest time is given as text in the same "a~b" form that the timeout and delay widgets
        // take below, not as a number.
        mSetupRoundsView.setCurrentRestTime("10~20");
        mSetupRoundsView.setCurrentRound(1);
        mSetupRoundsView.getCurrentRestTime();
        mSetupRoundsView.getCurrentRound();


        // The start widget keeps its text option and its countdown number as two separate values.
        mSetupStartView.setCurrent("From app");
        mSetupStartView.setCountdownValue(10);
        mSetupStartView.getCurrent();
        mSetupStartView.getCountdownValue();

        // Choice widgets take the exact option text, e.g. "Very easy", "Soft1", "Normal_15"; the
        // text must match one of the widget's own options.
        mSetupBalanceLevelView.setCurrent("Very easy");
        mSetupBalanceLevelView.getCurrent();

        mSetupTapSensitivityView.setCurrent("Soft1");
        mSetupTapSensitivityView.getCurrent();

        mSetupLaserDistanceView.setCurrent("Normal_15");
        mSetupLaserDistanceView.getCurrent();

        mSetupTimeoutView.setCurrent("1.5~30");
        mSetupTimeoutView.getCurrent();

        mSetupDelayView.setCurrent("1.1~21.9");
        mSetupDelayView.getCurrent();

        mSetupBrightnessView.setCurrent("High");
        mSetupBrightnessView.getCurrent();

        mSetupBlinkingView.setCurrent("Slow");
        mSetupBlinkingView.getCurrent();

        // The sound options are built from a list first, as each program's setup screen does.
        mSetupSoundView.setData(Arrays.asList("None", "Whistle", "Horn", "Bell", "Zoo"));
        // Selects "Whistle", the second of the five entries supplied by setData on the line above.
        mSetupSoundView.setCurrent("Whistle");
        mSetupSoundView.getCurrent();

    }

    public void onClick(View view){
    }

}
