/*
 * Range-change listener that keeps a reference to the rounds view it serves.
 */
package setupui;

import com.obdadex.roxs2.view.setup.SetupRoundsView;
import com.obdadex.roxs2.view.xui.XRangeSlider;

public final class RoundsRangeListener implements XRangeSlider.RangeChangeListener {

  public final SetupRoundsView roundsView;

  public RoundsRangeListener(SetupRoundsView setupRoundsView) {
    this.roundsView = setupRoundsView;
  }

}
