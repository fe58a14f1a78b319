/*
 * Turns one BLE write acknowledgement into a call on the screen that issued the write. Each
 * instance is built with a fixed actionId, and onResponse switches on that id to pass the
 * library's result code to a static handler in an activity, a fragment or JSBridge. Several ids
 * drop the result, and any id that no case matches goes to CardiocageFragment.
 */
package com.obdadex.roxs2.activity.game.base;

import com.obdadex.roxs2.activity.game.bodycontrol.GameBodyControlActivity;
import com.obdadex.roxs2.activity.game.lightsoutplus.LightsOutPlusCustomSetupActivity;
import com.obdadex.roxs2.activity.game.memory.GameMemoryActivity;
import com.obdadex.roxs2.activity.game.order.OrderMatchROXActivity;
import com.obdadex.roxs2.activity.game.sequenceplus.GameSequencePlusActivity;
import com.obdadex.roxs2.fragment.dev.LedTestFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;
import com.obdadex.roxs2.fragment.tab.setup.CardiocageFragment;
import com.obdadex.roxs2.model.JSBridge;

import com.inuker.bluetooth.library.BleWriteResponse;

public final class ActionDispatcher implements BleWriteResponse {
    /**
     * Set once at construction and never changed, so an instance always routes to the same
     * handler; ids 0 to 21 have explicit cases.
     */
    public final int actionId;

    public ActionDispatcher(int actionId) {
        this.actionId = actionId;
    }

    /**
     * Called by the Bluetooth library with the write's result code. arg1 is passed through
     * unchanged, and every branch returns, so no case falls into another except the grouped ids
     * that share one empty branch.
     */
    @Override
    public final void onResponse(int arg1) {
        switch (actionId) {
            case 0:
                BaseRoxsActivity.logGroupLedMp3Ack(arg1);
                return;
            case 1:
                BaseSettingActivity.logCloseGameMode(arg1);
                return;
            case 2:
                BaseSettingActivity.handleRollDownResult(arg1);
                return;
            case 3:
                GameBodyControlActivity.onSendCmdAck9(arg1);
                return;
            case 4: // Indicator tap arming
            case 5: // LED Program ready light
            case 6: // LED Program duo interaction
                // These screens ignore the write result.
                return;
            case 7:
                LightsOutPlusCustomSetupActivity.dispatchSubRoxsInfoRead(arg1);
                return;
            case 8:
                GameMemoryActivity.lightShowThirdCallback(arg1);
                return;
            case 9: // OpenReact3 ready light; the screen ignores the write result.
                return;
            case 10:
                OrderMatchROXActivity.ignoreIdentifyRox(arg1);
                return;
            case 11:
                OrderMatchROXActivity.ignoreNormalBlinkFirst(arg1);
                return;
            case 12:
                GameSequencePlusActivity.ignoreSendCmdResult6(arg1);
                return;
            case 13:
                GameSequencePlusActivity.ignoreLedReadyResult(arg1);
                return;
            case 14: // Target Practice ready light
            case 15: // Target Practice setup info read
                // These screens ignore the write result.
                return;
            case 16:
                LedTestFragment.onFragmentResultNoop9(arg1);
                return;
            case 17:
                LedTestFragment.onSetListenerNoop1(arg1);
                return;
            case 18:
                OtaFragment.eraseFwAndBlSettingsBridge(arg1);
                return;
            case 19:
                OtaFragment.setListenerBridge(arg1);
                return;
            case 20:
                JSBridge.onWriteResult(arg1);
                return;
            // Id 21 is consumed here with no handler, so it never reaches the default branch.
            case 21:
                return;
            // Every other id, including negatives and values above 21, is sent to
            // CardiocageFragment; for example, actionId 22 lands here.
            default:
                CardiocageFragment.onFastBlinkFinishedInternal(arg1);
                return;
        }
    }
}
