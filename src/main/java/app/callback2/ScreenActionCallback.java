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
import com.obdadex.roxs2.activity.game.sequenceplus.GameSequencePlusActivity;
import com.obdadex.roxs2.activity.ota.OldOtaDialogActivity;
import com.obdadex.roxs2.fragment.tab.more.settings.UpdateRoxFragment;

/**
 * This class keeps no state. It maps a fixed selector to one screen's static result or status
 * handler and passes code on unchanged. Selectors 0 to 20 each have their own case (15 and 18 to
 * 20 ignore the code). Callers build it with literal selectors, so inserting or renumbering a case
 * silently redirects every later caller.
 */
public final class ScreenActionCallback implements com.inuker.bluetooth.library.BleWriteResponse {
    public final int selector;
    public ScreenActionCallback(int selector) { this.selector = selector; }
    @Override public final void onResponse(int code) {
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
            // 15, 18, 19 and 20: no code builds these selectors, and these screens keep no
            // write-result handler (their own writes pass results nobody reads), so the code is
            // not used.
            case 15: break;
            case 16: GameSequencePlusActivity.onResultCode(code); break;
            case 17: GameSequencePlusActivity.onStatusCode(code); break;
            case 18: case 19: case 20: break;
            // Selector 21 and every out-of-range value, including negative ones, land here, so a
            // mistyped selector reaches UpdateRoxFragment instead of failing.
            default: UpdateRoxFragment.handleConnectionStatusTickAction(code); break;
        }
    }
}
