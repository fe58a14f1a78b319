package app.callback2;

import com.obdadex.roxs2.activity.game.base.BaseRoxsActivity;
import com.obdadex.roxs2.activity.game.base.BaseSettingActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.GameBodyControlActivity;
import com.obdadex.roxs2.activity.game.competition.GameCompetitionActivity;
import com.obdadex.roxs2.activity.game.indicator.GameIndicatorActivity;
import com.obdadex.roxs2.activity.game.ledprogram.GameLedProgramActivity;
import com.obdadex.roxs2.activity.game.lightsoutplus.GameLightsOutPlusActivity;
import com.obdadex.roxs2.activity.game.memory.GameMemoryActivity;
import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity;
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.activity.game.sequenceplus.GameSequencePlusActivity;
import com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity;
import com.obdadex.roxs2.activity.game.shooter.ShooterCustomSetupActivity;
import com.obdadex.roxs2.activity.ota.OldOtaDialogActivity;
import com.obdadex.roxs2.fragment.dev.LedTestFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.UpdateRoxFragment;

/**
 * This class keeps no state. It maps a fixed selector to one screen's static result or status
 * handler and passes code on unchanged. Selectors 0 to 20 each have their own handler. Callers
 * build it with literal selectors, so inserting or renumbering a case silently redirects every
 * later caller.
 */
public final class ScreenActionCallback implements app.response.IntAction {
    public final int selector;
    public ScreenActionCallback(int selector) { this.selector = selector; }
    @Override public final void accept(int code) {
        switch (selector) {
            case 0: OldOtaDialogActivity.onResultCode(code); break;
            case 1: OldOtaDialogActivity.onStatusCode(code); break;
            case 2: BaseRoxsActivity.onResultCode(code); break;
            case 3: BaseRoxsActivity.onStatusCode(code); break;
            case 4: BaseSettingActivity.onResultCode(code); break;
            case 5: GameBodyControlActivity.onResultCode(code); break;
            case 6: GameBodyControlActivity.onStatusCode(code); break;
            case 7: GameCompetitionActivity.onResultCode(code); break;
            case 8: GameIndicatorActivity.onResultCode(code); break;
            case 9: GameIndicatorActivity.onStatusCode(code); break;
            case 10: GameLedProgramActivity.onResultCode(code); break;
            case 11: GameLightsOutPlusActivity.onResultCode(code); break;
            case 12: GameMemoryActivity.onResultCode(code); break;
            case 13: GameMemoryActivity.onStatusCode(code); break;
            case 14: GameOpenReact3Activity.onResultCode(code); break;
            case 15: OrderCustomSetupActivity.onResultCode(code); break;
            case 16: GameSequencePlusActivity.onResultCode(code); break;
            case 17: GameSequencePlusActivity.onStatusCode(code); break;
            case 18: SequencePlusCustomSetupActivity.onResultCode(code); break;
            case 19: ShooterCustomSetupActivity.onResultCode(code); break;
            case 20: LedTestFragment.onResultCode(code); break;
            // Selector 21 and every out-of-range value, including negative ones, land here, so a
            // mistyped selector reaches UpdateRoxFragment instead of failing.
            default: UpdateRoxFragment.handleConnectionStatusTickAction(code); break;
        }
    }
}
