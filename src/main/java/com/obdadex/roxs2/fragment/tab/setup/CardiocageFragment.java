/*
 * Lets the user bind connected sub-devices to a grid of 21 on-screen slots, save that binding, and
 * rearrange it later. EventBus connection events feed mNoAssignRoxs. startAssign first restores
 * bindings saved in LitePal by sub MAC, then sets each remaining unbound sub to red and window
 * mode, so a tap on the device, reported through onSubControlMsgReceived, claims the first free
 * slot. When every slot holds a sub, the finish dialog offers saving through doConfirmSetup or
 * adjust mode, where a picker swaps two slots' subs. register must run before events can arrive,
 * and unRegister stops events, pending blink callbacks and device modes.
 */
package com.obdadex.roxs2.fragment.tab.setup;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.listener.ViewClickListener;

import app.mivoro.ChannelData;
import app.mivoro.LedPacket;

import app.ui.dialog2.CardioCageConfirmDialog;
import app.ui.dialog2.ValuePickerDialog;

import app.util.AppHelper;

import app.util3.RoxsUtils;

import android.os.Bundle;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.cardiocage.Cardiocage;
import com.obdadex.roxs2.model.db.CardiocageAssign;
import com.obdadex.roxs2.model.event.BleConnected;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.SubControlMsgReceived;
import com.obdadex.roxs2.model.event.SubRoxsConnected;
import com.obdadex.roxs2.model.event.SubRoxsDisconnected;
import com.obdadex.roxs2.view.ROXsView4;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.LitePal;

import app.collection.CollectionUtils;
import app.hex.HexUtils;
import app.icon.EventMessages;
import app.views.ViewHelper;
import app.log.Logger3;

public class CardiocageFragment extends BaseBleFragment {

    /**
     * Shared host list owned by App; read on each BLE connect and in doAction, never modified
     * here.
     */
    private final List<HostRoxs> mHostRoxsList = App.instance.hostRoxsList;
    private ImageView mImgBack;
    private ImageView mImgTitle;
    private ImageView mImgRoxs;
    private ImageView mImgMasking;
    /**
     * Subs not yet bound to a slot. The connect handlers briefly replace its contents so that
     * startAssign only works on newly arrived subs.
     */
    private List<SubRoxs> mNoAssignRoxs;
    /**
     * One entry per slot, at the index given by its order in addRoxs; a null Cardiocage.subRoxs
     * means the slot is free.
     */
    private List<Cardiocage> mCardiocages;
    private TextView mTvConnectedPrompt;
    private TextView mTvSetupComplete;
    private TextView mTvCompletePrompt;
    private TextView mTvAdjustMode;
    private CardioCageConfirmDialog mFinishSetupDialog;
    /**
     * Passed unchanged to every sendSubLaserPattern call; mLaserDistance keeps its default 0
     * unless Normal_15 is configured.
     */
    private String mWindowMode;
    private int mLaserDistance;
    /**
     * True while the count tip dialog is visible; startAssign then does not open the finish dialog
     * on top of it.
     */
    private boolean mCountTipsShowing;
    /**
     * Set from doAdjustMode until the picker is dismissed; it switches onTapAfter from binding new
     * subs to selecting bound ones.
     */
    private boolean isAdjustMode;
    private ValuePickerDialog mAdjustModeDialog;

    public static CardiocageFragment newInstance() {
        return new CardiocageFragment();
    }


    @Override
    public String getPageName() {
        return "Cognicage Setup";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_cardiocage;
    }

    @Override
    public void initData() {
        super.initData();
        // Copying means removals made here leave App's own collection untouched.
        mNoAssignRoxs = new ArrayList<>(App.instance.collectSubRoxs());

        mCardiocages = new ArrayList<>();

        // 窗口模式：配置了 Normal_15 时为 "10" 并读取激光距离，否则为 "20"。
        if (AppHelper.isNormalLevel("Normal_15")) {
            mWindowMode = "10";
            mLaserDistance = AppHelper.parseNormalLevel("Normal_15");
        } else {
            mWindowMode = "20";
        }

    }


    @Override
    public void initView(View rootView, Bundle savedInst) {
        super.initView(rootView, savedInst);

        mImgBack = rootView.findViewById(R.id.img_back);
        mImgTitle = rootView.findViewById(R.id.img_title);
        mImgRoxs = rootView.findViewById(R.id.img_roxs);
        mImgMasking = rootView.findViewById(R.id.img_masking);
        mTvConnectedPrompt = rootView.findViewById(R.id.tv_connected_prompt);
        mTvSetupComplete = rootView.findViewById(R.id.tv_setup_complete);
        mTvCompletePrompt = rootView.findViewById(R.id.tv_complete_prompt);
        mTvAdjustMode = rootView.findViewById(R.id.tv_adjust_mode);

        ViewHelper.applyStyle(mTvSetupComplete);
        ViewHelper.applyStyle(mTvAdjustMode);

        addRoxs(rootView);
    }

    /**
     * The slot index follows this list order, with j2 before j1 and k1; setListener uses that
     * index as the view tag, so reordering these lines changes which slot each view maps to.
     */
    private void addRoxs(View rootView) {
        List<ROXsView4> views = new ArrayList<>();
        views.add(rootView.findViewById(R.id.roxs_a1));
        views.add(rootView.findViewById(R.id.roxs_b1));
        views.add(rootView.findViewById(R.id.roxs_c1));
        views.add(rootView.findViewById(R.id.roxs_d1));
        views.add(rootView.findViewById(R.id.roxs_e1));
        views.add(rootView.findViewById(R.id.roxs_f1));
        views.add(rootView.findViewById(R.id.roxs_g1));
        views.add(rootView.findViewById(R.id.roxs_h1));
        views.add(rootView.findViewById(R.id.roxs_i1));
        views.add(rootView.findViewById(R.id.roxs_a2));
        views.add(rootView.findViewById(R.id.roxs_b2));
        views.add(rootView.findViewById(R.id.roxs_c2));
        views.add(rootView.findViewById(R.id.roxs_d2));
        views.add(rootView.findViewById(R.id.roxs_e2));
        views.add(rootView.findViewById(R.id.roxs_f2));
        views.add(rootView.findViewById(R.id.roxs_g2));
        views.add(rootView.findViewById(R.id.roxs_h2));
        views.add(rootView.findViewById(R.id.roxs_i2));
        views.add(rootView.findViewById(R.id.roxs_j2));
        views.add(rootView.findViewById(R.id.roxs_j1));
        views.add(rootView.findViewById(R.id.roxs_k1));

        for (int i = 0; i < views.size(); i++) {
            ROXsView4 view4 = views.get(i);
            mCardiocages.add(new Cardiocage(i, view4));
        }
    }


    @Override
    public void setListener() {
        super.setListener();

        addBackListener(mImgBack);
        mTvSetupComplete.setOnClickListener(mClickListener);
        mTvAdjustMode.setOnClickListener(mClickListener);

        // 为ROXs添加监听
        for (int i = 0; i < mCardiocages.size(); i++) {
            Cardiocage caio = mCardiocages.get(i);
            // mClickRoxs reads this tag back to find the Cardiocage.
            caio.roxsView.setTag(i);
            caio.roxsView.setOnClickListener(mClickRoxs);
        }
    }

    @Subscribe
    public void onSubRoxsConnected(SubRoxsConnected event) {
        SubRoxs sub = event.getSubRoxs();

        mNRF24Writer.sendSubModeOff(sub);

        // 仅对新连接的ROXs进行分配，之后恢复未分配列表。
        List<SubRoxs> old = new ArrayList<>(mNoAssignRoxs);
        mNoAssignRoxs.clear();
        mNoAssignRoxs.add(sub);

        startAssign();

        mNoAssignRoxs.addAll(0, old);
    }

    @Subscribe
    public void onSubRoxsDisconnected(SubRoxsDisconnected event) {
        SubRoxs sub = event.getSubRoxs();

        // A slot freed here stays free until the next tap or restore fills it.
        mNoAssignRoxs.remove(sub);

        for (Cardiocage cardiocage : mCardiocages) {
            if (cardiocage.subRoxs != null && cardiocage.subRoxs.equals(sub)) {
                cardiocage.subRoxs = null;
                cardiocage.showRoxsImg();
            }
        }
    }

    @Subscribe
    public void onBleConnected(BleConnected event) {
        // Only the first host whose MAC matches is handled; that host's sub list replaces the
        // working list for one startAssign pass.
        for (HostRoxs hostRoxs : mHostRoxsList) {
            if (!hostRoxs.mac.equals(event.getMac())) {
                continue;
            }

            mNRF24Writer.sendHostModeOff(hostRoxs);

            // 仅对该主机下的ROXs进行分配，之后恢复未分配列表。
            List<SubRoxs> old = new ArrayList<>(mNoAssignRoxs);
            mNoAssignRoxs.clear();
            mNoAssignRoxs.addAll(hostRoxs.subRoxsList);

            startAssign();

            mNoAssignRoxs.addAll(0, old);

            break;
        }
    }

    @Subscribe
    public void onBleDisconnected(BleDisconnected event) {
        String mac = event.getMac();

        // 断开，但是没有分配的ROXs。
        Iterator<SubRoxs> it = mNoAssignRoxs.iterator();
        while (it.hasNext()) {
            SubRoxs sub = it.next();
            if (sub.hostMac.equals(mac)) {
                it.remove();
            }
        }

        // 断开，已经分配的ROXs。
        for (Cardiocage cardiocage : mCardiocages) {
            if (cardiocage.subRoxs != null && cardiocage.subRoxs.hostMac.equals(mac)) {
                cardiocage.subRoxs = null;
                cardiocage.showRoxsImg();
            }
        }
    }

    @Subscribe
    public void onSubControlMsgReceived(SubControlMsgReceived event) {

        String mac = event.getMac();
        byte[] value = event.getValue();
        String hex = HexUtils.toHexString(value, true);
        Logger3.log("[子网控制接口], value = [" + hex + "]: ");

        // Product type and sub index are taken from fixed character offsets of the hex string, so
        // they depend on the exact format toHexString returns with its second argument true; only
        // type "0b" is handled.
        String productType = hex.substring(38, 40);
        if ("0b".equals(productType)) {
            String subIndex16 = hex.substring(36, 38);
            // The index is parsed as base 16, so "0a" gives 10, which is compared with
            // SubRoxs.index.
            int subIndex = Integer.parseInt(subIndex16, 16);
            if (value.length > 0) {
                Logger3.log("notifySubControl(子设备: " + subIndex + " ) called with: value = [" + EventMessages.getInstance().getMessage(value[0]) + "]");
                // The first byte selects the event; both handled codes end in onTapAfter.
                switch (value[0]) {
                    case (0x02):
                        onTapNotify(mac, subIndex);
                        break;

                    case (0x35):
                        onWindowRangeDetected(mac, subIndex);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private void onTapNotify(String mac, int subIndex) {
        onTapAfter(mac, subIndex);
    }

    private void onWindowRangeDetected(String mac, int subIndex) {
        onTapAfter(mac, subIndex);
    }

    /**
     * Finds the sub by host MAC plus sub index. In adjust mode, each bound slot holding it loads
     * that slot's letter into the picker. Otherwise the first matching unassigned sub goes into
     * the first free slot in list order; with slots 0 and 1 bound, a tap from sub X binds X to
     * slot 2.
     */
    private void onTapAfter(String mac, int subIndex) {

        // 分配过的。
        if (isAdjustMode) {
            for (Cardiocage cardiocage : mCardiocages) {
                if (cardiocage.subRoxs != null) {
                    SubRoxs sub = cardiocage.subRoxs;
                    if (sub.hostMac.equals(mac) && sub.index == subIndex) {
                        mAdjustModeDialog.originalValue = cardiocage.letter;
                        mAdjustModeDialog.currentValue = cardiocage.letter;
                        mAdjustModeDialog.valueView.setText(cardiocage.letter);
                        mAdjustModeDialog.previousButton.setVisibility(View.VISIBLE);
                        mAdjustModeDialog.nextButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            return;
        }

        // 未分配过的。
        Iterator<SubRoxs> it = mNoAssignRoxs.iterator();
        while (it.hasNext()) {
            SubRoxs sub = it.next();
            if (sub.hostMac.equals(mac) && sub.index == subIndex) {

                // 选择一个ROXs进行分配
                Cardiocage find = null;
                for (Cardiocage cardiocage : mCardiocages) {
                    if (cardiocage.subRoxs == null) {
                        find = cardiocage;
                        break;
                    }
                }
                if (find != null) {
                    find.subRoxs = sub;
                    // 预显示
                    find.showRoxsImg();
                    // 开始发光
                    normalBlinking(find);

                }

                // 删除：
                it.remove();

                boolean isFinish = finishSetup();
                if (isFinish) {
                    setMatchComplete();
                    showFinishSetupDialog();
                }

                break;
            }
        }
    }

    /**
     * Steps in order: restore saved bindings, redraw every slot, blink the restored slots in their
     * own colour, then either complete the setup or start the masking animation and put each
     * still-unassigned sub into red and window mode.
     */
    private void startAssign() {

        // 分配上次匹配 记录
        List<Cardiocage> list = matchLastAssign();

        // 图标显示
        for (Cardiocage cardiocage : mCardiocages) {
            cardiocage.showRoxsImg();
        }

        // 闪烁
        for (Cardiocage cardiocage : list) {
            normalBlinking(cardiocage);
        }

        // true表示：已经配置完成
        boolean isFinish = finishSetup();
        if (isFinish) {
            setMatchComplete();

            if (mCountTipsShowing) {
                return;
            }
            showFinishSetupDialog();

        } else {
            setAnim();

            for (SubRoxs sub : mNoAssignRoxs) {
                normalBlinking("FF0000", sub);

                // 开启窗口模式。
                mNRF24Writer.sendSubLaserPattern(sub, mWindowMode, mLaserDistance);
            }

        }
    }

    /**
     * Only runs once all slots are bound, so any sub still unassigned is an extra beyond the 21
     * slots; each one is set green and then turned off.
     */
    private void setMatchComplete() {
        clearAnim();
        mTvConnectedPrompt.setVisibility(View.GONE);
        mTvSetupComplete.setVisibility(View.VISIBLE);
        mTvCompletePrompt.setVisibility(View.VISIBLE);
        for (SubRoxs roxs : mNoAssignRoxs) {
            mNRF24Writer.setSubGreen(roxs);
            mNRF24Writer.turnOffSub(roxs);
        }
    }

    private void normalBlinking(Cardiocage cardiocage) {

        if (cardiocage != null) {
            if (cardiocage.subRoxs != null) {
                normalBlinking(cardiocage.getLedColor(), cardiocage.subRoxs);
            }
        }
    }

    private void normalBlinking(String ledColor, SubRoxs sub) {
        mNRF24Writer.setSubPattern(ledColor, sub);
    }

    /**
     * True only when every slot holds a sub.
     */
    private boolean finishSetup() {
        for (Cardiocage cardiocage : mCardiocages) {
            if (cardiocage.subRoxs == null) {
                return false;
            }
        }
        return true;
    }

    private void setAnim() {
        Animation rotate = AnimationUtils.loadAnimation(_mActivity, R.anim.anim_masking);
        mImgMasking.startAnimation(rotate);
    }

    private void clearAnim() {
        mImgMasking.clearAnimation();
        mImgMasking.setVisibility(View.GONE);
    }

    /**
     * Turns off host mode on every known host, maybe shows the tip, then runs startAssign over the
     * whole list copied in initData.
     */
    @Override
    public void doAction() {
        super.doAction();

        for (HostRoxs hostRoxs : mHostRoxsList) {
            mNRF24Writer.sendHostModeOff(hostRoxs);
        }

        // 提示一次（Tips）
        countTips();

        // 重新分配（即：上次分配再来一次。）
        startAssign();
    }

    /**
     * dismissAllowingStateLoss avoids the exception a plain dismiss throws after the activity
     * state has been saved.
     */
    public static void dismissPromptInternal(PromptDialog prompt, View view) {
        prompt.dismissAllowingStateLoss();
    }

    /**
     * Shows the tip only when more than 21 saved records exist and RoxsUtils allows it.
     * mCountTipsShowing is set after show and cleared by the dismiss listener.
     */
    private void countTips() {
        List<CardiocageAssign> assignList = LitePal.findAll(CardiocageAssign.class);
        RoxsUtils.clearIfBelowLimit(assignList);
        if (CollectionUtils.isEmpty(assignList)) {
            return;
        }
        if (assignList.size() <= 21 || !RoxsUtils.shouldShowCognicageTips()) {
            return;
        }

        PromptDialog.Builder promptBuilder = new PromptDialog.Builder(this._mActivity);
        promptBuilder.setMessage2(getString(R.string.setup_cardio_prompt));
        promptBuilder.setButtonColor(1);
        promptBuilder.setOnDismissListener(dialog -> mCountTipsShowing = false);
        PromptDialog prompt = (PromptDialog) promptBuilder.create();
        prompt.setPositiveButton(getString(R.string.pos_know_it),
                view -> dismissPromptInternal(prompt, view));
        prompt.setCancelable(false);
        prompt.show(getChildFragmentManager());
        mCountTipsShowing = true;

        RoxsUtils.markCognicageTipShown();
    }

    /**
     * For each unassigned sub, finds its saved record by sub MAC, then the slot by the saved
     * letter, and binds the sub only if that slot is still free. Example: if X and Y both saved
     * letter A, the one earlier in mNoAssignRoxs gets A and the other stays unassigned. Returns
     * only the slots bound in this call.
     */
    private List<Cardiocage> matchLastAssign() {

        List<Cardiocage> list = new ArrayList<>();

        // 读取上次的分配记录。
        List<CardiocageAssign> assignList = LitePal.findAll(CardiocageAssign.class);
        RoxsUtils.clearIfBelowLimit(assignList);
        if (CollectionUtils.isEmpty(assignList)) {
            return list;
        }

        // 未配置的。
        Iterator<SubRoxs> it = mNoAssignRoxs.iterator();
        while (it.hasNext()) {

            SubRoxs sub = it.next();
            CardiocageAssign cardiocageAssign = getAssignBySubRoxs(assignList, sub);
            if (cardiocageAssign != null) {

                Cardiocage cardiocage = getCardiocageByLetter(cardiocageAssign.letter);

                // 分配历史
                if (cardiocage != null && cardiocage.subRoxs == null) {
                    cardiocage.subRoxs = sub;
                    it.remove();
                    list.add(cardiocage);
                }
            }
        }
        return list;
    }

    /**
     * Returns the first record whose MAC equals the sub's MAC, or null.
     */
    private CardiocageAssign getAssignBySubRoxs(List<CardiocageAssign> assignList, SubRoxs sub) {
        for (CardiocageAssign assign : assignList) {
            if (assign.mac.equals(sub.mac)) {
                return assign;
            }
        }
        return null;
    }

    private Cardiocage getCardiocageByLetter(String letter) {
        for (Cardiocage cardiocage : mCardiocages) {
            if (cardiocage.letter.equals(letter)) {
                return cardiocage;
            }
        }
        return null;
    }

    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);

        // A null token removes every pending callback and message on the shared main handler,
        // including posted BlinkRunnables.
        App.mainHandler.removeCallbacksAndMessages(null);

        mNRF24Writer.sendModeDefault();

        clearAnim();
    }

    /**
     * Created once and reused; calling again while it is showing does nothing, and cancel leaves
     * all state unchanged.
     */
    private void showFinishSetupDialog() {
        if (mFinishSetupDialog != null && mFinishSetupDialog.isShowing()) {
            return;
        }
        if (mFinishSetupDialog == null) {
            mFinishSetupDialog = new CardioCageConfirmDialog(_mActivity);
            mFinishSetupDialog.listener = new CardioCageConfirmDialog.Listener() {
                @Override
                public void onImDone() {
                    doConfirmSetup();
                }

                @Override
                public void onEnterAdjust() {
                    doAdjustMode();
                }

                @Override
                public void onCancel() {
                }
            };
        }
        mFinishSetupDialog.show();
    }

    private final ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case (R.id.tv_setup_complete):
                    showFinishSetupDialog();
                    break;

                case (R.id.tv_adjust_mode):
                    doAdjustMode();
                    break;
            }
        }
    };

    /**
     * Replaces all stored records with the current bindings; free slots are not saved, so they
     * have nothing to restore next time.
     */
    private void doConfirmSetup() {

        // 把结果给存起来。
        LitePal.deleteAll(CardiocageAssign.class);

        List<CardiocageAssign> list = new ArrayList<>();
        for (Cardiocage cardiocage : mCardiocages) {
            if (cardiocage.subRoxs != null) {
                list.add(new CardiocageAssign(cardiocage.letter, cardiocage.subRoxs));
            }
        }
        LitePal.saveAll(list);

        // 退出
        back();
    }

    /**
     * A swap needs two bound slots, so fewer than 2 does nothing; a new picker is built on each
     * entry.
     */
    private void doAdjustMode() {
        if (canEnterAdjustMode()) {

            isAdjustMode = true;

            // 可以点击：重新设定。
            List<String> letters = addTapAndGetLetters();
            mAdjustModeDialog = new ValuePickerDialog(_mActivity, letters);
            // The picker reports the old and the newly chosen letter; the two slots trade subs.
            mAdjustModeDialog.listener = (oldLetter, newLetter) -> swapByLetters(oldLetter, newLetter);
            mAdjustModeDialog.setOnDismissListener(this::onAdjustDismissed);
            mAdjustModeDialog.show();
        }
    }

    /**
     * Leaves adjust mode, turns off every bound sub, and puts the unassigned subs back into window
     * mode.
     */
    public void onAdjustDismissed(DialogInterface dialog) {
        isAdjustMode = false;
        closeTap();
        for (SubRoxs sub : mNoAssignRoxs) {
            mNRF24Writer.sendSubLaserPattern(sub, mWindowMode, mLaserDistance);
        }
    }

    private void closeTap() {
        for (Cardiocage cardiocage : mCardiocages) {
            if (cardiocage.subRoxs != null) {
                mNRF24Writer.turnOffSub(cardiocage.subRoxs);
            }
        }
    }

    private boolean canEnterAdjustMode() {
        int count = 0;
        for (Cardiocage cardiocage : mCardiocages) {
            if (cardiocage.subRoxs != null) {
                count++;
            }
        }
        return count >= 2;
    }

    /**
     * Puts each bound sub into window mode and collects the letters in slot order for the picker.
     */
    private List<String> addTapAndGetLetters() {

        List<String> list = new ArrayList<>();
        for (Cardiocage cardiocage : mCardiocages) {
            if (cardiocage.subRoxs != null) {
                // 可以点击
                mNRF24Writer.sendSubLaserPattern(cardiocage.subRoxs, mWindowMode, mLaserDistance);
                list.add(cardiocage.letter);
            }
        }
        return list;
    }

    /**
     * Example: A holds X and B holds Y; swap("A", "B") leaves A with Y and B with X, and each
     * blinks in its own slot colour. If one slot is empty the sub moves and the null passes to the
     * other, which normalBlinking skips. Equal letters find no newCar because of the continue, so
     * nothing changes.
     */
    private void swapByLetters(String old, String cur) {
        Cardiocage oldCar = null;
        Cardiocage newCar = null;
        for (Cardiocage cardiocage : mCardiocages) {
            if (cardiocage.letter.equals(old)) {
                oldCar = cardiocage;
                continue;
            }

            if (cardiocage.letter.equals(cur)) {
                newCar = cardiocage;
            }
        }

        if (oldCar != null && newCar != null) {

            SubRoxs tmp = oldCar.subRoxs;
            oldCar.subRoxs = newCar.subRoxs;
            newCar.subRoxs = tmp;

            normalBlinking(oldCar);
            normalBlinking(newCar);

        }
    }

    private final ViewClickListener mClickRoxs = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int pos = (int) tag;
                Cardiocage cardiocage = mCardiocages.get(pos);
                doClickRox(cardiocage);
            }
        }
    };

    /**
     * Blinks fast now and posts a BlinkRunnable that restores normal blinking after 2000 ms; an
     * unbound slot is ignored.
     */
    private void doClickRox(Cardiocage cardiocage) {
        if (cardiocage == null || cardiocage.subRoxs == null) {
            return;
        }
        App.mainHandler.postDelayed(new BlinkRunnable(cardiocage), 2000);
        fastBlinking(cardiocage);
    }

    /**
     * Builds a mode "06" LED packet in the slot colour, addressed to the sub's index through
     * ChannelData, and writes it through the sub's host MAC.
     */
    private void fastBlinking(String ledColor, SubRoxs sub) {

        ChannelData subnet = new ChannelData(sub.index, "06");
        LedPacket info = new LedPacket();
        info.mode = "06";
        info.rgb = ledColor;
        info.freq = 3;
        info.lightLevel = 100;
        info.lightStart = 20;
        info.lightEnd = 100;
        info.time = 20;
        info.ledBehavior = "FF";
        info.mp3Behavior = "FF";
        info.level = "00";
        info.subnetControl = subnet;
        mNRF24Writer.writePacket(sub.hostMac, info, action -> onFastBlinkFinishedInternal(action));

    }

    public static void onFastBlinkFinishedInternal(int action) {

    }

    private void fastBlinking(Cardiocage cardiocage) {
        if (cardiocage != null) {
            if (cardiocage.subRoxs != null) {
                fastBlinking(cardiocage.getLedColor(), cardiocage.subRoxs);
            }
        }
    }

    /**
     * subRoxs is checked again when the runnable runs, since a disconnect during the 2-second
     * delay can free the slot.
     */
    public final class BlinkRunnable implements Runnable {
        public final Cardiocage cardiocage;

        public BlinkRunnable(Cardiocage cardiocage) {
            this.cardiocage = cardiocage;
        }

        @Override
        public final void run() {
            Cardiocage target = this.cardiocage;
            if (target != null && target.subRoxs != null) {
                normalBlinking(target);
            }
        }
    }
}
