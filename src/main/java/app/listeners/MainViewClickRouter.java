/*
 * Routes a view click to a screen's handler chosen by kind, with target holding the object that
 * handler needs. Each case casts target to its own type, so the kind and target given to the
 * constructor must agree or the click throws ClassCastException. Most cases call a static handler
 * with the cast target and the clicked view, and kinds 9, 12 and above, and negatives do nothing
 * here.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obdadex.roxs2.activity.ConsoleActivity;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.game.base.BaseVolumeActivity;
import com.obdadex.roxs2.activity.ota.NewOtaDialogActivity;
import com.obdadex.roxs2.fragment.dev.LedTestFragment;
import com.obdadex.roxs2.fragment.dev.Mp3ControlFragment;
import com.obdadex.roxs2.fragment.tab.more.MoreFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.EnableCardioCageFragment;
import com.obdadex.roxs2.fragment.user.GuidePageFragment;
import com.obdadex.roxs2.view.dialog.JsonTextDialog;
import com.obdadex.roxs2.view.video.texture.CustomVideoPlayer;


/**
 * Click listener that forwards to the handler selected by {@code kind}.
 */
public final class MainViewClickRouter implements View.OnClickListener {
    public final int kind;
    /**
     * Kept as Object so one router class serves every screen; its real type is fixed by kind.
     */
    public final Object target;

    public MainViewClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // Kinds 12 and above, and negatives, take the default branch (Material's clear-text end icon).
        switch (kind) {
            case 0: ConsoleActivity.onToggleMassClick((ConsoleActivity) target, v); break;
            case 1: MainActivity.openLoginActivity((AppCompatActivity) target, v); break;
            case 2: NewOtaDialogActivity.onActionClick((NewOtaDialogActivity) target, v); break;
            case 3: BaseVolumeActivity.toggleSeekBar((BaseVolumeActivity) target, v); break;
            case 4: LedTestFragment.onSavePresetClick((LedTestFragment) target, v); break;
            case 5: Mp3ControlFragment.onStopClick((Mp3ControlFragment) target, v); break;
            case 6: EnableCardioCageFragment.onEnableClick((EnableCardioCageFragment) target, v); break;
            case 7: GuidePageFragment.onCreateAccountClick((GuidePageFragment) target, v); break;
            // Kind 8 calls an instance method on the dialog rather than a static handler that
            // takes the target.
            case 8: ((JsonTextDialog) target).dismissOnClick(v); break;
            case 9: break; // library internals: the body is in MainViewClickRouterLibraryCopies
            case 10: {
                int unused = CustomVideoPlayer.defaultState;
                com.obdadex.roxs2.view.video.texture.CustomVideoPlayer player =
                        (com.obdadex.roxs2.view.video.texture.CustomVideoPlayer) target;
                // The state is read at click time, so the same button switches between pause and
                // start on each press.
                int state = player.getCurrentState();
                // state 3: currently playing
                if (state == 3) player.pause();
                else player.start();
                break;
            }
            case 11: MoreFragment.onItemClick((MoreFragment) target, v); break;
            default: break; // library internals: the body is in MainViewClickRouterLibraryCopies
        }
    }
}
