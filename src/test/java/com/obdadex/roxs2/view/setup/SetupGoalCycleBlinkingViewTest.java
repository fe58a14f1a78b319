package com.obdadex.roxs2.view.setup;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.view.ContextThemeWrapper;

import com.obdadex.roxs2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The goal-cycle card reads back the delay and timeout it was given, kept delay below timeout. */
@RunWith(RobolectricTestRunner.class)
public class SetupGoalCycleBlinkingViewTest {
    @Test
    public void delayAndTimeoutReadBackAsSetAndStayOrdered() {
        SetupGoalCycleBlinkingView view = new SetupGoalCycleBlinkingView(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), null);
        view.setCurrentTimeout(5.0);
        view.setCurrentDelay(2.0);
        assertEquals(5.0, view.getCurrentTimeout(), 0);
        assertEquals(2.0, view.getCurrentDelay(), 0);
        view.setCurrentDelay(6.0); // past the timeout: the timeout moves half a second above it
        assertEquals(6.0, view.getCurrentDelay(), 0);
        assertEquals(6.5, view.getCurrentTimeout(), 0);
    }
}
