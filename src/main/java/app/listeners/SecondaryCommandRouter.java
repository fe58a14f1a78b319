package app.listeners;

import com.obdadex.roxs2.activity.ConsoleActivity;
import com.obdadex.roxs2.activity.game.ballpassing.BallPassingCustomSetupActivity;
import com.obdadex.roxs2.activity.game.base.BaseRoxsActivity;
import com.obdadex.roxs2.activity.game.base.BaseSettingActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.GameBodyControlActivity;
import com.obdadex.roxs2.activity.game.competition.GameCompetitionActivity;
import com.obdadex.roxs2.activity.game.indicator.GameIndicatorActivity;
import com.obdadex.roxs2.activity.game.ledprogram.GameLedProgramActivity;
import com.obdadex.roxs2.activity.game.memory.GameMemoryActivity;
import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity;
import com.obdadex.roxs2.activity.game.order.OrderMatchROXActivity;
import com.obdadex.roxs2.activity.game.targetpractice.GameTargetPracticeActivity;
import com.obdadex.roxs2.activity.ota.NewOtaDialogActivity;
import com.obdadex.roxs2.fragment.dev.LedTestFragment;
import com.obdadex.roxs2.fragment.dev.Mp3ControlFragment;
import com.obdadex.roxs2.fragment.dev.SoundTestFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.UpdateGSDRoxFragment;

import com.inuker.bluetooth.library.BleWriteResponse;

/**
 * Int callback that forwards the value to the handler selected by {@code command}.
 */
public final class SecondaryCommandRouter implements BleWriteResponse {
    /**
     * Fixed at construction. Values 0 to 19 pick a named handler, and everything else, negatives
     * included, falls to the default branch.
     */
    public final int command;

    public SecondaryCommandRouter(int command) {
        this.command = command;
    }

    /**
     * Runs the selected static handler synchronously on the caller's thread. There is no return
     * value or error path back to the invoker.
     */
    @Override
    public void onResponse(int response) {
        // The mapping is by position only, so renumbering cases changes which handler existing
        // instances reach. Its numbers are independent of ActivityCommandRouter's.
        switch (command) {
            case 0: ConsoleActivity.ignoreLedIndex(response); break;
            case 1: NewOtaDialogActivity.onCommandResult(response); break;
            case 2: break; // BallPassingCustomSetupActivity ignores this write result
            case 3: BaseRoxsActivity.logGameOverLedCode(response); break;
            case 4: BaseRoxsActivity.logOpenRfidCode(response); break;
            case 5: BaseSettingActivity.handleBalanceResult(response); break;
            case 6: GameBodyControlActivity.onSendCmdAck7(response); break;
            case 7: GameBodyControlActivity.onWriteEventAck(response); break;
            case 8: break; // GameCompetitionActivity ignores this write result
            case 9: break; // GameCompetitionActivity ignores this write result
            case 10: break; // GameIndicatorActivity ignores this write result
            case 11: break; // GameLedProgramActivity ignores this write result
            case 12: GameMemoryActivity.closeMp3Callback(response); break;
            case 13: GameMemoryActivity.closeLedCallback(response); break;
            case 14: break; // GameOpenReact3Activity ignores this write result
            case 15: break; // OrderMatchROXActivity ignores this write result
            case 16: break; // GameTargetPracticeActivity ignores this write result
            case 17: LedTestFragment.onBackPressedNoop15(response); break;
            case 18: Mp3ControlFragment.setListenerItemCallback(response); break;
            case 19: SoundTestFragment.onCommandResult(response); break;
            // This branch receives any command outside 0 to 19; the GSD screen's start command
            // uses 20.
            default: UpdateGSDRoxFragment.onStartCommandResult(response); break;
        }
    }
}
