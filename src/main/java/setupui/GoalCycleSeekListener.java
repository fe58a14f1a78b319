/*
 * Handles changes to the timeout slider of a goal-cycle view by updating the timeout label and
 * keeping the delay below the timeout. When the two clash, it moves whichever value resolves the
 * clash so that they end up 0.5 apart. Only a pair without a clash is written back to the view's
 * stored delay and timeout fields.
 */
package setupui;

import android.widget.SeekBar;

import app.layout2.SequenceViewHelper;
import com.obdadex.roxs2.view.setup.SetupGoalCycleBlinkingView;
import app.seekbar.OnSeekBarChangeListenerCompat;

public final class GoalCycleSeekListener extends OnSeekBarChangeListenerCompat {
  public final SetupGoalCycleBlinkingView goalCycleView;

  public GoalCycleSeekListener(SetupGoalCycleBlinkingView setupGoalCycleBlinkingView) {
    super();
    this.goalCycleView = setupGoalCycleBlinkingView;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int n, boolean b) {
    SetupGoalCycleBlinkingView goalCycleView = this.goalCycleView;
    double currentDelay = goalCycleView.getCurrentDelay();
    double currentTimeout = goalCycleView.getCurrentTimeout();
    goalCycleView.timeoutLabel.setText(SequenceViewHelper.formatInches(currentTimeout));
    // On a clash with a timeout below the stored one, the delay drops to 0.5 under it: delay 3,
    // stored timeout 4, new timeout 3 gives delay 2.5. Otherwise the delay takes the timeout's
    // value and the timeout rises by 0.5.
    if (currentDelay >= currentTimeout) {
      if (currentTimeout < goalCycleView.timeout) {
        goalCycleView.setCurrentDelay(currentTimeout - 0.5f);
        goalCycleView.setCurrentTimeout(currentTimeout);
      } else {
        goalCycleView.setCurrentDelay(currentTimeout);
        goalCycleView.setCurrentTimeout(0.5f + currentTimeout);
      }
    } else {
      goalCycleView.delay = currentDelay;
      goalCycleView.timeout = currentTimeout;
    }
  }
}
