/*
 * Routes the int result of a BLE write to one static handler, chosen by the command number each
 * instance is built with. A caller creates one router per command code and passes it as the
 * write's BleWriteResponse. When onResponse runs, the switch picks the screen's handler and hands
 * it the result unchanged. Several command numbers, and every number outside 0 to 23, drop the
 * result without calling anything, and instances share no state beyond their fixed command.
 */
package app.listeners;

import com.obdadex.roxs2.activity.ConsoleActivity;
import com.obdadex.roxs2.activity.game.base.BaseRoxsActivity;
import com.obdadex.roxs2.activity.game.base.BaseSettingActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.GameBodyControlActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.activity.game.indicator.GameIndicatorActivity;
import com.obdadex.roxs2.activity.game.indicator.IndicatorCustomSetupActivity;
import com.obdadex.roxs2.activity.game.ledprogram.GameLedProgramActivity;
import com.obdadex.roxs2.activity.game.lightsoutplus.GameLightsOutPlusActivity;
import com.obdadex.roxs2.activity.game.memory.GameMemoryActivity;
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.activity.game.sequenceplus.GameSequencePlusActivity;
import com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity;
import com.obdadex.roxs2.activity.game.targetpractice.GameTargetPracticeActivity;
import com.obdadex.roxs2.activity.ota.MlvUpdateDialogActivity;
import com.obdadex.roxs2.fragment.dev.LedTestFragment;
import com.obdadex.roxs2.fragment.dev.Mp3ControlFragment;
import com.obdadex.roxs2.fragment.dev.SoundTestFragment;

import com.inuker.bluetooth.library.BleWriteResponse;

/**
 * Int callback that forwards the value to the handler selected by {@code command}.
 */
public final class ActivityCommandRouter implements BleWriteResponse {
    /**
     * Fixed at construction, so one instance always routes to the same handler however many times
     * onResponse runs.
     */
    public final int command;

    public ActivityCommandRouter(int command) {
        this.command = command;
    }

    @Override
    public void onResponse(int response) {
        // The response is passed through as received, and no handler is given the command number,
        // so a handler cannot tell which router called it; for example, a router built with 14
        // that gets a result of 0 calls GameMemoryActivity.lightDoCallback(0).
        switch (command) {
            case 0: ConsoleActivity.ignoreLedCount(response); break;
            case 1: PlaceRoxsActivity.ignore(response); break;
            case 2: MlvUpdateDialogActivity.onCommandResult(response); break;
            case 3: BaseRoxsActivity.logCloseGyroCode(response); break;
            case 4: BaseRoxsActivity.logListenForBalanceCode(response); break;
            case 5: BaseRoxsActivity.logListenForThrowCode(response); break;
            case 6: BaseSettingActivity.logCloseLed(response); break;
            case 7: GameBodyControlActivity.onSetInteractionTapAck(response); break;
            case 8: GameBodyControlActivity.onLedReadyAck(response); break;
            case 9: GameBodyControlActivity.onNextBalanceAck4(response); break;
            // Cases 10 to 13, 16, 18 and 19 have empty bodies, so those writes finish with no
            // callback; giving one of them a handler means adding its call here.
            case 10: break; // GameIndicatorActivity ignores this write result
            case 11: break; // IndicatorCustomSetupActivity ignores this write result
            case 12: break; // GameLedProgramActivity ignores this write result
            case 13: break; // GameLightsOutPlusActivity ignores this write result
            case 14: GameMemoryActivity.lightDoCallback(response); break;
            case 15: GameMemoryActivity.nextCycleFocusCallback(response); break;
            case 16: break; // OrderCustomSetupActivity ignores this write result
            case 17: GameSequencePlusActivity.ignoreCloseLedResult(response); break;
            case 18: break; // SequencePlusCustomSetupActivity ignores this write result
            case 19: break; // GameTargetPracticeActivity ignores this write result
            case 20: LedTestFragment.onBackNoop14(response); break;
            case 21: Mp3ControlFragment.deleteMp3Callback(response); break;
            case 22: { int unused = Mp3ControlFragment.Holder.value; /* noop */ } break;
            case 23: SoundTestFragment.onSendResult(response); break;
            // Every command outside 0 to 23: CreateGroupsFragment's grouping LED write, whose
            // result is ignored.
            default: break;
        }
    }
}
