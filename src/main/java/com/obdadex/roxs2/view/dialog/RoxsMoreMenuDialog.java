/*
 * Shows a menu of actions for one sub rox. The rox arrives as a serialized SubRoxs under
 * "sub_roxs" in the arguments and is read in onCreate. setViews and the click handlers use it
 * without a null check, so that bundle entry is required. Every click goes through one
 * ViewClickListener that switches on the view id and calls a per-action method. Each method builds
 * a packet for the rox's index and writes it to its host mac through the inherited mNRF24Writer,
 * or updates SubRoxsManager and EventBus, or opens a follow-up dialog. Several actions dismiss
 * this dialog right after showing the follow-up, whose button lambdas still read this instance's
 * mSubRoxs and mListener.
 */
package com.obdadex.roxs2.view.dialog;

import org.greenrobot.eventbus.EventBus;
import app.ble.SubRoxsManager;
import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;
import app.listener.ViewClickListener;
import app.mivoro.ChannelData;
import app.mivoro.LedFullPacket;
import app.mivoro.LedPacket;
import app.mivoro.SignedAuthPacket;
import app.collection.CollectionUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.event.SubRoxsTurnOff;
import com.obdadex.roxs2.model.event.TurnOffHostRoxsCanceled;

import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Handles a single rox: the click handlers, calibration callbacks and battery switch all act on
 * the same mSubRoxs instance.
 */
public class RoxsMoreMenuDialog extends BaseBleDialog {

    //region Properties
    private SubRoxs mSubRoxs;

    /**
     * Called from both the confirm and the cancel path of calibration; it may be null, and each
     * call site checks for that.
     */
    private RoxsMoreMenuListener mListener;

    //endregion

    //region View

    private ImageView mImgRox;
    private Button mBtnChangeGroup;
    private Button mBtnUpdate;
    private Button mBtnTurnOff;
    private Button mBtnUnsync;
    private Button mBtnCalibrateBalance;
    private Button mBtnNegative;

    /**
     * Toggles the old/new battery labels as one unit; refreshUI also treats a null group as a sign
     * the views are not bound yet.
     */
    private Group mGroupBattery;
    private TextView mTvOldBattery;
    private TextView mTvNewBattery;

    //endregion

    //region Init

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_roxs_more_menu;
    }

    @Override
    public void bindViews(View view) {
        mImgRox = view.findViewById(R.id.img_rox);
        mBtnChangeGroup = view.findViewById(R.id.btn_change_group);
        mBtnUpdate = view.findViewById(R.id.btn_update);
        mBtnTurnOff = view.findViewById(R.id.btn_turn_off);
        mBtnUnsync = view.findViewById(R.id.btn_unsync);
        mBtnCalibrateBalance = view.findViewById(R.id.btn_calibrate_balance);
        mBtnNegative = view.findViewById(R.id.btn_negative);

        mTvOldBattery = view.findViewById(R.id.tv_old_battery);
        mTvNewBattery = view.findViewById(R.id.tv_new_battery);

        mGroupBattery = view.findViewById(R.id.group_battery);
    }

    @Override
    public void setViews() {

        mImgRox.setImageResource(ImageResolver.resolve(mSubRoxs.groupId));
        // A dozing rox is drawn half transparent, and tapping its image then sends a light packet
        // instead of turning it green.
        if(mSubRoxs.doze){
            mImgRox.setAlpha(0.5f);
        }
        mImgRox.setOnClickListener(onClickListener);

        mBtnChangeGroup.setOnClickListener(onClickListener);
        mBtnUpdate.setOnClickListener(onClickListener);
        mBtnTurnOff.setOnClickListener(onClickListener);
        mBtnUnsync.setOnClickListener(onClickListener);
        mBtnCalibrateBalance.setOnClickListener(onClickListener);

        mTvOldBattery.setOnClickListener(onClickListener);
        mTvNewBattery.setOnClickListener(onClickListener);

        // The negative button only dismisses, so it gets its own lambda rather than the shared
        // switch listener.
        mBtnNegative.setOnClickListener(v -> dismissAction(v));

        // This runs after setOnClickListener on purpose, because setOnClickListener makes a view
        // clickable again; the reverse order would leave the button active with no groups.
        if(CollectionUtils.isEmpty(App.instance.roxsGroups)){
            mBtnChangeGroup.setClickable(false);
            mBtnChangeGroup.setAlpha(0.3f);
        }

        // refresh ui
        refreshUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments mSubRoxs stays null, and refreshUI returns early in that case.
            mSubRoxs = (SubRoxs) bundle.getSerializable("sub_roxs");
        }
    }

    //endregion

    //region Public methods

    public void setRoxsMoreMenuDialogListener(RoxsMoreMenuListener listener) {
        mListener = listener;
    }

    /**
     * Can be called again after a model change. Example: with the model switch enabled and an old
     * model, only the old label gets the rounded background. If the model is neither old nor new,
     * the backgrounds are left as they were.
     */
    public void refreshUI() {
        if(null == mSubRoxs || null == mGroupBattery){
            return;
        }
        if(mSubRoxs.showBatteryModelSwitch()){
            mGroupBattery.setVisibility(View.VISIBLE);
            if(mSubRoxs.isBatteryModelOld()){
                mTvOldBattery.setBackgroundResource(R.drawable.shape_rect_with_corner_3);
                mTvNewBattery.setBackgroundResource(0);
            }else if(mSubRoxs.isBatteryModelNew()){
                mTvOldBattery.setBackgroundResource(0);
                mTvNewBattery.setBackgroundResource(R.drawable.shape_rect_with_corner_3);
            }
        }else{
            mGroupBattery.setVisibility(View.GONE);
        }
    }

    //endregion

    //region Private methods

    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                // Dozing rox: sends a blinking light in its group colour and keeps the dialog
                // open. Otherwise it sets the rox green and closes this dialog 2000 ms later on
                // the main handler.
                case R.id.img_rox:
                    if(mSubRoxs.doze){
                        // The colour is looked up by groupId, so groupId must be a valid index
                        // into RoxsTypeLabels.colors or this throws
                        // ArrayIndexOutOfBoundsException.
                        String color = RoxsTypeLabels.colors[mSubRoxs.groupId];
                        ChannelData target = new ChannelData(mSubRoxs.index, "06");
                        LedPacket lightPacket = new LedPacket();
                        lightPacket.mode = "02";
                        lightPacket.rgb = color;
                        lightPacket.freq = 16;
                        lightPacket.lightLevel = 100;
                        lightPacket.lightStart = 20;
                        lightPacket.lightEnd = 100;
                        lightPacket.time = 20;
                        lightPacket.ledBehavior = "FF";
                        lightPacket.mp3Behavior = "FF";
                        lightPacket.level = "00";
                        lightPacket.subnetControl = target;
                        // The write result code is ignored; nothing here waits for or reacts to
                        // it.
                        mNRF24Writer.writePacket(mSubRoxs.hostMac, lightPacket, code -> {});
                    }else {
                        mNRF24Writer.setSubGreen(mSubRoxs);
                        // dismissAllowingStateLoss lets the delayed close run even if the activity
                        // state was saved during the 2000 ms wait.
                        App.mainHandler.postDelayed(() -> {
                                    // dismiss RoxsMoreMenuDialog
                                    dismissAllowingStateLoss();
                        }, 2000L);
                    }
                    break;
                case R.id.btn_change_group:
                    changeGroup();
                    break;
                case R.id.btn_update:
                    update();
                    break;
                case R.id.btn_turn_off:
                    turnOff();
                    break;
                case R.id.btn_unsync:
                    unsync();
                    break;
                case R.id.btn_calibrate_balance:
                    calibrateBalance();
                    break;
                case R.id.tv_new_battery:
                    switchNewBattery();
                    break;
                case R.id.tv_old_battery:
                    switchOldBattery();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the setting packet with head "B1" on channel "0c", then drops the rox's mac from
     * SubRoxsManager and closes. The write is not awaited, so the mac is removed whether or not
     * the send succeeds.
     */
    private void unsync() {
        ChannelData target = new ChannelData(mSubRoxs.index, "0c");
        SignedAuthPacket settingPacket = new SignedAuthPacket();
        settingPacket.head = "B1";
        settingPacket.body = "00";
        settingPacket.tail = "00";
        settingPacket.key = target;
        mNRF24Writer.writePacket(mSubRoxs.hostMac, settingPacket, code -> {});
        // remove mac
        SubRoxsManager.getInstance().removeMac2(mSubRoxs.mac);
        dismissAllowingStateLoss();
    }

    /**
     * Index 0 is treated as the first rox and opens the turn-off-all flow for the whole host. Any
     * other index is configured through sendSubConfig, announced with a SubRoxsTurnOff event and
     * removed from SubRoxsManager.
     */
    private void turnOff() {
        if (mSubRoxs.index == 0) {
            // the first rox
            popupTurnOffAllDialog();
        } else {
            // others
            mNRF24Writer.sendSubConfig(mSubRoxs);
            EventBus.getDefault().post(new SubRoxsTurnOff(mSubRoxs));
            SubRoxsManager.getInstance().removeMac2(mSubRoxs.mac);
            dismissAllowingStateLoss();
        }
    }

    private void update() {
    }

    /**
     * Hands the same SubRoxs to ChangeGroupDialog under the same "sub_roxs" key and shows it
     * before this dialog closes.
     */
    private void changeGroup() {
        // change rox group

        ChangeGroupDialog.Builder builder = new ChangeGroupDialog.Builder(getActivity());
        builder.bundle.putSerializable("sub_roxs", mSubRoxs);
        ((ChangeGroupDialog) builder.build()).show(getFragmentManager());

        dismissAllowingStateLoss();
    }

    /**
     * The prompt cannot be cancelled, so the only ways out are its two buttons, and both end in
     * onCalibrateFinished. Compared with the image tap, this light uses fixed red, freq 20 and
     * time 65535 instead of the group colour, 16 and 20.
     */
    private void calibrateBalance() {

        PromptDialog2.Builder builder = new PromptDialog2.Builder(getActivity());
        builder.setMessage(getString(R.string.roxs_more_menu_dialog_calibrate_desc));
        builder.bundle.putInt("size", 300);
        PromptDialog2 calibrateDialog = (PromptDialog2) builder.build();
        calibrateDialog.setCancelable(false);

        calibrateDialog.setPositiveButton(getString(R.string.current_group_dialog_update_right), v -> confirmCalibrateAction(calibrateDialog, v));
        calibrateDialog.setNegativeButton(getString(R.string.dialog_bluetooth_left), v -> dismissCalibrateAction(calibrateDialog, v));

        // light the rox red while calibrating
        ChannelData target = new ChannelData(mSubRoxs.index, "06");
        LedPacket lightPacket = new LedPacket();
        lightPacket.mode = "02";
        lightPacket.rgb = "FF0000";
        lightPacket.freq = 20;
        lightPacket.lightLevel = 100;
        lightPacket.lightStart = 20;
        lightPacket.lightEnd = 100;
        lightPacket.time = 65535;
        lightPacket.ledBehavior = "FF";
        lightPacket.mp3Behavior = "FF";
        lightPacket.level = "00";
        lightPacket.subnetControl = target;
        mNRF24Writer.writePacket(mSubRoxs.hostMac, lightPacket, code -> {});
        // The prompt is shown on the parent fragment manager, so it stays up after this dialog is
        // dismissed on the next line.
        calibrateDialog.show(getFragmentManager());

        // dismiss after starting calibration
        dismissAllowingStateLoss();
    }

    /**
     * Sends a LedFullPacket with prefix "09" on channel "0a" to the host. It then notifies the
     * listener and closes only the prompt.
     */
    public void confirmCalibrateAction(PromptDialog2 dialog2, View v) {
        ChannelData target = new ChannelData(mSubRoxs.index, "0a");
        LedFullPacket balancePacket = new LedFullPacket();
        balancePacket.prefix = "09";
        balancePacket.model = "0000";
        balancePacket.serial = "0000";
        balancePacket.code = "0000";
        balancePacket.lightLevel = 100;
        balancePacket.lightStart = 1;
        balancePacket.ledBehavior = "FF";
        balancePacket.mp3Behavior = "FF";
        balancePacket.level = "FF";
        balancePacket.time = "FF";
        balancePacket.lightStartAlt = 0;
        balancePacket.lightEndAlt = 0;
        balancePacket.subnetControl = target;
        mNRF24Writer.writePacket(mSubRoxs.hostMac, balancePacket, code -> {});
        if(mListener != null){
            mListener.onCalibrateFinished(mSubRoxs);
        }
        dialog2.dismissAllowingStateLoss();
    }

    /**
     * Cancelling skips the balance packet and sets the rox green instead. The listener is still
     * told that calibration finished.
     */
    public void dismissCalibrateAction(PromptDialog2 dialog2, View v) {
        mNRF24Writer.setSubGreen(mSubRoxs);
        if(mListener != null){
            mListener.onCalibrateFinished(mSubRoxs);
        }
        dialog2.dismissAllowingStateLoss();
    }

    // region Battery (/Model/Type) switch

    private void switchOldBattery() {
        // Returns if the model is already old, so no prompt appears for a change that would do
        // nothing.
        if(mSubRoxs.isBatteryModelOld()){
            return;
        }
        PromptDialog.Builder builder = new PromptDialog.Builder(getActivity());
        builder.setMessage2(getString(R.string.switch_battery_model_to_old));
        PromptDialog pd = (PromptDialog) builder.build();
        pd.setPositiveButton(getString(R.string.prompt_dialog_yes), v -> {
            // "0A" is the value this dialog sends and stores for the old model; switchNewBattery
            // uses "0B".
            setBatteryModel("0A");
            pd.dismissAllowingStateLoss();
        });
        pd.setNegativeButton(getString(R.string.dialog_bluetooth_left), v -> {
            pd.dismissAllowingStateLoss();
        });
        // The prompt is a child of this dialog, which stays open so refreshUI can re-highlight the
        // labels after the change.
        pd.show(getChildFragmentManager());
    }

    private void switchNewBattery() {
        if(mSubRoxs.isBatteryModelNew()){
            return;
        }
        PromptDialog.Builder builder = new PromptDialog.Builder(getActivity());
        builder.setMessage2(getString(R.string.switch_battery_model_to_new));
        PromptDialog pd = (PromptDialog) builder.build();
        pd.setPositiveButton(getString(R.string.prompt_dialog_yes), v -> {
            setBatteryModel("0B");
            pd.dismissAllowingStateLoss();
        });
        pd.setNegativeButton(getString(R.string.dialog_bluetooth_left), v -> {
            pd.dismissAllowingStateLoss();
        });
        pd.show(getChildFragmentManager());
    }

    /**
     * The local model is updated before the packet is written, so refreshUI shows the new choice
     * at once without waiting for the rox. The packet has head "B5", body "01" and the model code
     * as its tail, on channel "0c".
     */
    public void setBatteryModel(String model) {
        mSubRoxs.setBatteryModel(model);
        ChannelData target = new ChannelData(mSubRoxs.index, "0c");
        SignedAuthPacket settingPacket = new SignedAuthPacket();
        settingPacket.head = "B5";
        settingPacket.body = "01";
        settingPacket.tail = model;
        settingPacket.key = target;
        mNRF24Writer.writePacket(mSubRoxs.hostMac, settingPacket, code -> {});
        // refresh ui
        refreshUI();
    }

    // endregion

    // region Turn off all

    private void popupTurnOffAllDialog() {
        // The confirm dialog gets the same rox under "sub_roxs". It is made non-cancellable so one
        // of its two buttons must decide.
        TurnOffAllDialog.TurnOffAllDialogBuilder builder = new TurnOffAllDialog.TurnOffAllDialogBuilder(getActivity());
        builder.bundle.putSerializable("sub_roxs", mSubRoxs);
        TurnOffAllDialog turnOffAllDialog = (TurnOffAllDialog) builder.build();
        turnOffAllDialog.setCancelable(false);

        turnOffAllDialog.setPositiveButton(v -> confirmTurnOffAllAction(turnOffAllDialog, v));
        turnOffAllDialog.setNegativeButton(v -> cancelTurnOffAllAction(turnOffAllDialog, v));

        // The host LED colour is set before the confirmation shows; cancelling only posts an event
        // and does not restore it here.
        mNRF24Writer.setHostLedColor(mSubRoxs.hostMac);
        turnOffAllDialog.show(getFragmentManager());

        // dismiss after popup the turn off all dialog
        dismissAllowingStateLoss();
    }

    /**
     * Sends standby to the host, then removes the macs of every sub rox of the first host whose
     * mac matches. If no host matches, no mac is removed.
     */
    public void confirmTurnOffAllAction(TurnOffAllDialog turnOffAllDialog, View v) {
        mNRF24Writer.sendStandbyCommand(mSubRoxs.hostMac);
        for (HostRoxs hostRoxs : App.instance.hostRoxsList) {
            if (hostRoxs.mac.equals(mSubRoxs.hostMac)) {
                for (SubRoxs subRoxs : hostRoxs.subRoxsList) {
                    // remove the macs of all sub roxs of this host
                    SubRoxsManager.getInstance().removeMac2(subRoxs.mac);
                }
                break;
            }
        }
        turnOffAllDialog.dismissAllowingStateLoss();
    }

    public void cancelTurnOffAllAction(TurnOffAllDialog turnOffAllDialog, View v) {
        // Other screens learn of the cancel only through this event, keyed by host mac.
        EventBus.getDefault().post(new TurnOffHostRoxsCanceled(mSubRoxs.hostMac));
        turnOffAllDialog.dismissAllowingStateLoss();
    }

    // endregion

    public void dismissAction(View v) {
        // just dismiss
        dismissAllowingStateLoss();
    }

    //endregion

    //region Standard builder

    public interface RoxsMoreMenuListener{
        /**
         * Called with the rox after either calibration outcome.
         */
        void onCalibrateFinished(SubRoxs subRoxs);
    }

    /**
     * Callers fill bundle, including "sub_roxs", before build; createDialog attaches it as the new
     * dialog's arguments.
     */
    public static final class RoxsMoreMenuBuilder extends BaseEasyDialog.Builder<RoxsMoreMenuBuilder> {

        public final Bundle bundle = new Bundle();

        public RoxsMoreMenuBuilder(SupportActivity activity) {
            super(activity);
        }

        @Override
        public EasyDialog createDialog() {
            RoxsMoreMenuDialog manageMoreDialog = new RoxsMoreMenuDialog();
            manageMoreDialog.setArguments(bundle);
            return manageMoreDialog;
        }

    }

    //endregion
}
