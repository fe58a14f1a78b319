package app.seekbar;

import android.widget.SeekBar;

/**
 * Seek bar listener whose three callbacks do nothing unless overridden.
 */
public abstract class OnSeekBarChangeListenerCompat implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
