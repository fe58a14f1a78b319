/*
 * One slider listener serving two views, chosen by kind: 0 handles the delay slider of a
 * goal-cycle view, and any other value handles the rest-time slider of a rounds view. The owner is
 * cast to the view type that matches kind, so kind must agree with the owner passed in.
 */
package setupui;

import android.widget.SeekBar;

import app.layout2.SequenceViewHelper;
import com.obdadex.roxs2.view.setup.SetupGoalCycleBlinkingView;
import com.obdadex.roxs2.view.setup.SetupRoundsRestTimeView;
import app.seekbar.OnSeekBarChangeListenerCompat;

public final class MultiSeekListener extends OnSeekBarChangeListenerCompat {
    public final PromptLayout owner;
    public final int kind;
    public MultiSeekListener(PromptLayout p1, int p2) {
      this.kind = p2;
      this.owner = p1;
    }
    @Override
    public final void onProgressChanged(SeekBar seekBar, int n, boolean b) {
      int i = 0;
      switch (this.kind) {
        default:
          // Rest-time branch: cancels the pending fold runnable while dragging and shows progress
          // plus 5, so progress 0 shows 5.
          SetupRoundsRestTimeView setupRoundsRestTimeView = (SetupRoundsRestTimeView) this.owner;
          i = SetupRoundsRestTimeView.DEFAULT;
          setupRoundsRestTimeView.removeCallbacks(setupRoundsRestTimeView.foldRunnable);
          setupRoundsRestTimeView.restTimeText.setText(SequenceViewHelper.formatInches(n + 5));
          break;
        case 0: {
          SetupGoalCycleBlinkingView setupGoalCycleBlinkingView = (SetupGoalCycleBlinkingView) this.owner;

          double currentDelay = setupGoalCycleBlinkingView.getCurrentDelay();
          double currentTimeout = setupGoalCycleBlinkingView.getCurrentTimeout();
          setupGoalCycleBlinkingView.delayLabel.setText(SequenceViewHelper.formatInches(currentDelay));
          // On a clash, a delay above its stored value pushes the timeout to delay plus 0.5;
          // otherwise the delay is set 0.5 under the timeout. With stored delay 3, timeout 4 and a
          // new delay of 4, the result is delay 4 and timeout 4.5.
          if (currentDelay >= currentTimeout) {
            if (currentDelay > setupGoalCycleBlinkingView.delay) {
              setupGoalCycleBlinkingView.setCurrentDelay(currentDelay);
              setupGoalCycleBlinkingView.setCurrentTimeout(0.5f + currentDelay);
            } else {
              setupGoalCycleBlinkingView.setCurrentDelay(currentTimeout - 0.5f);
              setupGoalCycleBlinkingView.setCurrentTimeout(currentTimeout);
            }
          } else {
            // Only a pair without a clash is stored into the view's fields.
            setupGoalCycleBlinkingView.delay = currentDelay;
            setupGoalCycleBlinkingView.timeout = currentTimeout;
          }
        }
        break;
    }
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      // Only kind 1 reschedules the rest-time fold runnable for 3 seconds after the touch ends;
      // every other kind does nothing here.
      switch (this.kind) {
        default:
          break;
        case 1:
          SetupRoundsRestTimeView setupRoundsRestTimeView = (SetupRoundsRestTimeView)this.owner;
          Runnable runnable = setupRoundsRestTimeView.foldRunnable;
          setupRoundsRestTimeView.removeCallbacks(runnable);
          setupRoundsRestTimeView.postDelayed(runnable, 3000L);
          break;
    }
    }
  }
