/*
 * Drives a laser-distance slider: while the value changes it cancels the pending fold task and
 * shows the distance, and when the touch ends it reschedules the fold task to run 3 seconds later.
 */
package setupui;

import android.widget.SeekBar;

import app.layout2.SequenceViewHelper;
import com.obdadex.roxs2.view.setup.SetupLaserDistanceView;
import app.seekbar.OnSeekBarChangeListenerCompat;

public final class LaserDistanceSeekListener extends OnSeekBarChangeListenerCompat {
  public final SetupLaserDistanceView laserView;

  public LaserDistanceSeekListener(SetupLaserDistanceView setupLaserDistanceView) {
    super();
    this.laserView = setupLaserDistanceView;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int n, boolean b) {
    int defaultState = SetupLaserDistanceView.DEFAULT_STATE;
    SetupLaserDistanceView laserView = this.laserView;
    laserView.removeCallbacks(laserView.foldTask);
    // Progress maps to distance as n*5+10, so progress 0 shows 10 and progress 4 shows 30.
    laserView.distanceLabel.setText(SequenceViewHelper.formatLengthWithMetric(laserView.getContext(), n * 5 + 10));
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    SetupLaserDistanceView laserView = this.laserView;
    Runnable foldTask = laserView.foldTask;
    laserView.removeCallbacks(foldTask);
    // Removing first keeps only one fold task pending, however often the touch ends.
    laserView.postDelayed(foldTask, 3000L);
  }
}
