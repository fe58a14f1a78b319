/*
 * Slider listener shared by a start view and a blinking goal view, chosen by field: 0 shows
 * progress plus 1 on the blinking label, and any other value updates the start countdown. The
 * layout is cast according to field, so field must match the layout type.
 */
package setupui;

import android.widget.SeekBar;

import app.layout2.SequenceViewHelper;
import com.obdadex.roxs2.view.setup.SetupGoalCycleBlinkingView2;
import com.obdadex.roxs2.view.setup.SetupStartView;
import app.seekbar.OnSeekBarChangeListenerCompat;

public final class StartSeekListener extends OnSeekBarChangeListenerCompat {
  public final PromptLayout waitLayout;
  public final int field;

  public StartSeekListener(PromptLayout waitPromptLayout, int i) {
    super();
    this.field = i;
    this.waitLayout = waitPromptLayout;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int n, boolean b) {
    switch (field) {
      default:
        SetupStartView startView = (SetupStartView) this.waitLayout;
        int defaultValue = SetupStartView.DEFAULT;
        // Cancels the pending fold runnable while dragging and shows progress plus 3, so progress
        // 0 shows 3.
        startView.removeCallbacks(startView.foldRunnable);
        startView.countdownText.setText(SequenceViewHelper.formatInches(n + 3));
        break;
      case 0:
        SetupGoalCycleBlinkingView2 blinkGoalView = (SetupGoalCycleBlinkingView2) this.waitLayout;
        blinkGoalView.blinkingLabel.setText(SequenceViewHelper.formatInches(n + 1));
        break;
    }
    return;
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    Runnable foldRunnable;
    // Only field 1 reschedules the fold runnable for 3 seconds after release; field 0 and any
    // other value leave it alone.
    switch (field) {
      case 0:
        break;
      case 1:
        SetupStartView startView = (SetupStartView) this.waitLayout;
        foldRunnable = startView.foldRunnable;
        startView.removeCallbacks(foldRunnable);
        startView.postDelayed(foldRunnable, 3000L);
        break;
    }
    return;
  }
}
