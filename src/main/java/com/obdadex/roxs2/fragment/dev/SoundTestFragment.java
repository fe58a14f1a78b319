/*
 * Runs a step-by-step sound test on one ROX: for each pairing of a sound with a tap-sensitivity
 * preset, it sets the sensitivity, plays the sound through LED packets and waits to see whether a
 * tap notification arrives. initData builds the list and the start button picks a ROX and calls
 * next(). next() schedules sendCmd, and sendCmd schedules a VolumeCheckRunnable. A tap routes to
 * volumeInvalid and a quiet wait routes to volumeValid; each lowers the volume and replays, or
 * advances mCurrentPos to the next row. Every delayed step runs on the static sHandler, which
 * clearRoxState and unRegister cancel wholesale.
 */
package com.obdadex.roxs2.fragment.dev;

import app.ble.BleCommandSender;
import app.ble.BleUuids;
import app.ble.RoxsCommander;
import decoration.ListDividerDecoration;
import app.util.AppHelper;
import app.hex.HexUtils;
import app.json.JsonParser;
import app.mivoro.ChannelData;
import app.mivoro.LedFullPacket;
import app.mivoro.LedPacket;
import app.mivoro.VolumePacket;
import app.log.Logger3;
import app.icon.EventMessages;
import app.prefs.PrefsHolder;
import app.recycler.RecyclerUtils;
import app.settings.SettingLabels;
import app.settings.TapSensitivityPresets;
import app.settings.ToneCodes;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.SubControlMsgReceived;
import com.obdadex.roxs2.model.event.SubRoxsDisconnected;
import com.obdadex.roxs2.model.preset.TapSensitivityHighG;
import com.obdadex.roxs2.model.preset.TapSensitivitySingle;
import com.obdadex.roxs2.view.CustomNavigatorBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings({"RedundantIfStatement", "rawtypes", "SwitchStatementWithTooFewBranches"})
public class SoundTestFragment extends BasePopFragment {
    // Static, so it is shared by every instance of this fragment; removeCallbacksAndMessages(null)
    // on it cancels all pending test steps at once.
    private static final Handler sHandler = new Handler();
    // Read as seconds: sendCmd waits TIMEOUT * 1000 = 8000 ms before the volume check, and the
    // replay delays use TIMEOUT / 3 * 1000, which integer division makes 2 * 1000 = 2000 ms.
    private static final int TIMEOUT = 6 + 2;

    protected final BleCommandSender mWriter = BleCommandSender.getInstance();
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();

    private CustomNavigatorBar mNavBar;
    private RecyclerView mRv;
    private Button mBtnStart;
    private BaseQuickAdapter<SoundItem, BaseViewHolder> mAdapter;

    private SettingLabels mConditionsStringUtil;
    private ToneCodes mSoundConditions;
    private TapSensitivityPresets mTapSensitivityConditions;
    // Chosen on the first start press and kept for the whole run; it is null until then, and the
    // event handlers test it before comparing.
    private SubRoxs mCurrentRox;
    // False until a ROX is found; after that the start button logs mData as JSON instead of
    // starting again.
    private boolean mPrintData;

    private List<SoundItem> mData;

    // Index into mData of the item under test; it only grows, and the adapter paints this row red.
    private int mCurrentPos;

    // Cancels every pending step on sHandler first, so a stale sendCmd or volume check cannot fire
    // afterwards. Then, if a ROX is chosen, it writes a mode "00" LED packet carrying volume code
    // 0xFE to that ROX's host control characteristic.
    private void clearRoxState() {
        sHandler.removeCallbacksAndMessages(null);
        if (mCurrentRox != null) {
            String hostMac = mCurrentRox.hostMac;
            ChannelData channel = new ChannelData(mCurrentRox.index, "80");
            LedPacket packet = new LedPacket();
            packet.mode = "00";
            packet.rgb = "00FF00";
            packet.freq = 0x10;
            packet.lightLevel = 100;
            packet.lightStart = 20;
            packet.lightEnd = 100;
            packet.time = 30;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = channel;
            VolumePacket volumePacket = new VolumePacket(0xFE);
            byte[] bytes = packet.getPayload();
            // the volume packet's 4 bytes are placed at offset 13
            System.arraycopy(volumePacket.getPayload(), 0, bytes, 13, 4);
            mWriter.gattClient.write(hostMac, BleUuids.SERVICE, BleUuids.CONTROL_CHARACTERISTIC,
                    bytes, SoundTestFragment::clearRoxStateCallback);
        }
    }

    private static void clearRoxStateCallback(int pos) {
        // clear rox 状态回调
    }

    // Linear search using SoundItem.equals, so a match needs the same sound and level whatever the
    // volume; returns null when nothing matches.
    private SoundItem getEqual(List<SoundItem> sources, SoundItem item) {
        for (SoundItem source : sources) {
            if (source.equals(item)) {
                return source;
            }
        }
        return null;
    }

    // Returns the first entry of the first host whose available list is non-empty, or null when no
    // host has one.
    private SubRoxs getRox() {
        for (HostRoxs host : App.instance.hostRoxsList) {
            List<SubRoxs> children = host.getAvailableRoxsList();
            if (children != null && children.size() > 0) {
                return children.get(0);
            }
        }
        return null;
    }

    private void initRv() {
        RecyclerUtils.setLinearLayout(mRv);
        mRv.addItemDecoration(new ListDividerDecoration(_mActivity, 0.5f, R.color.red));
        mRv.setAdapter(mAdapter);
    }

    // The first press with a ROX available starts the run. A press with none shows a toast and
    // leaves mPrintData false, so the press can be retried. Every press after the run starts only
    // logs the results.
    private void invokeStartClick(View v) {
        if (!mPrintData) {
            SubRoxs rox = getRox();
            // Assigned even when null, so a failed press leaves no ROX chosen.
            mCurrentRox = rox;
            if (rox != null) {
                mPrintData = true;
                mBtnStart.setText("打印数据！！！");
                mAdapter.notifyDataSetChanged();

                next();
            } else {
                // One Toast held in AppHelper is created once, and its text is replaced on each
                // use.
                if (AppHelper.toast == null) {
                    AppHelper.toast = Toast.makeText(App.instance, "未绑定 ROX", Toast.LENGTH_SHORT);
                }
                AppHelper.toast.setText("未绑定 ROX");
                AppHelper.toast.show();
            }
        } else {
            Logger3.logData(
                    JsonParser.INSTANCE.toJson(mData)
            );
        }
    }

    // Runs 5000 ms after volumeInvalid advanced mCurrentPos; the full repaint moves the red
    // highlight from the finished row to the new one before next() sets its sensitivity.
    private void invokeVolumeInvalid() {
        mAdapter.notifyDataSetChanged();

        next();
    }

    // Same as invokeVolumeInvalid, reached from volumeValid after it advances.
    private void invokeVolumeValid() {
        mAdapter.notifyDataSetChanged();

        next();
    }

    // Bridges of the click, posted-task and write-result routers (app.listeners, app.callback2).
    public static void invokeStartClick(SoundTestFragment fragment, View view) {
        fragment.invokeStartClick(view);
    }

    public static void runPosted(SoundTestFragment fragment) {
        fragment.sendCmd();
    }

    // The LED with sound and the tap arming writes ignore their result.
    public static void onCommandResult(int code) {
    }

    public static void onSendResult(int code) {
    }

    public static SoundTestFragment newInstance() {
        return new SoundTestFragment();
    }

    // Starts one item. If the item's level is a key among the high-G presets, that setting is
    // sent; otherwise all hosts' mode is turned on and the single-tap preset is sent. The sound
    // then plays 2000 ms later.
    private void next() {
        SoundItem pre = mData.get(mCurrentPos);
        boolean isTapSensitivityHighG;
        TapSensitivityHighG highG = null;
        TapSensitivitySingle single = null;
        if (mTapSensitivityConditions.highGSettings.containsKey(pre.conditionLevel)) {
            isTapSensitivityHighG = true;
            highG = mTapSensitivityConditions.getHighG(pre.conditionLevel);
        } else {
            isTapSensitivityHighG = false;
            single = mTapSensitivityConditions.getSingle(pre.conditionLevel);
        }

        if (isTapSensitivityHighG) {
            mNRF24Writer.sendHighGSensitivity(highG);
        } else {
            mNRF24Writer.setAllHostsModeOn();
            mNRF24Writer.sendTapSensitivitySingle(single);
        }
        sHandler.postDelayed(this::sendCmd,
                TIMEOUT / 3 * 1000);
    }

    // Only a notification from the chosen ROX, matched on both host MAC and sub-device index,
    // counts as a tap during the test.
    private void onTapNotify(String hostMac, int index) {
        if (mCurrentRox != null && mCurrentRox.hostMac.equals(hostMac) && mCurrentRox.index == index) {
            volumeInvalid();
        }
    }

    // Plays the current item once and schedules the check. It stores the volume, writes an LED
    // packet with a volume packet spliced in, sends a full LED packet, then posts a
    // VolumeCheckRunnable for 8000 ms later.
    public void sendCmd() {
        SoundItem item = mData.get(mCurrentPos);
        // The volume packet is built from the sound's tone code, not from item.volume; item.volume
        // goes only to prefs and to the later check.
        int volumeCode = mSoundConditions.getCode(item.conditionSound);
        PrefsHolder.getPrefs("").save(item.volume, "volume");
        // Captured now so the check can tell whether volumeInvalid changed the volume during the
        // wait.
        int realVolume = item.volume;

        String hostMac = mCurrentRox.hostMac;
        ChannelData channel = new ChannelData(mCurrentRox.index, "80");
        LedPacket packet = new LedPacket();
        packet.mode = "02";
        packet.rgb = "00FF00";
        packet.freq = 0x10;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 80;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = channel;
        VolumePacket volumePacket = new VolumePacket(volumeCode);
        byte[] bytes = packet.getPayload();
        // the volume packet's 4 bytes are placed at offset 13
        System.arraycopy(volumePacket.getPayload(), 0, bytes, 13, 4);
        // The write result is ignored, so the run advances on timers alone.
        mWriter.gattClient.write(hostMac, BleUuids.SERVICE, BleUuids.CONTROL_CHARACTERISTIC,
                bytes, status -> {
                });

        String flashHostMac = mCurrentRox.hostMac;
        ChannelData flashChannel = new ChannelData(mCurrentRox.index, "0a");
        LedFullPacket flash = new LedFullPacket();
        flash.prefix = "01";
        flash.model = "0000";
        flash.serial = "0000";
        flash.code = "0000";
        flash.lightLevel = 80;
        flash.lightStart = 1;
        flash.ledBehavior = "FF";
        flash.mp3Behavior = "FF";
        flash.level = "FF";
        flash.time = "FF";
        flash.lightStartAlt = 0;
        flash.lightEndAlt = 0;
        flash.subnetControl = flashChannel;
        // Sent straight after the first write, without waiting for its result.
        mWriter.sendPacket(flashHostMac, flash, status -> {
        });

        // The captured position and realVolume let the runnable detect that the run moved on, or
        // that the volume was lowered, before it fires.
        sHandler.postDelayed(new VolumeCheckRunnable(mCurrentPos, realVolume),
                TIMEOUT * 1000);
    }

    // Called only when volumeInvalid passes the last item; the GET response goes to
    // SuccessCallback.
    private void successAfter() {
        GetRequest<String> request = new GetRequest<>("https://api.day.app/YOUR_BARK_KEY/测试完成/测试完成!!!!!!");
        request.execute(new SuccessCallback());
    }

    // Handles a tap during the wait; the bounds check covers taps after the last item. With volume
    // above 1 and fewer than 3 recorded values, it lowers the volume by 1 and replays in 2000 ms
    // without recording anything. Otherwise it advances, calls applyVolume and starts the next
    // item after 5000 ms, or finishes. Example: volume 24 with history [24] becomes 23 and
    // replays, and the history stays [24].
    private void volumeInvalid() {
        if (mCurrentPos >= mData.size()) {
            return;
        }
        // Cancels the pending VolumeCheckRunnable for this pass, so it cannot also count the
        // volume as valid.
        clearRoxState();

        SoundItem item = mData.get(mCurrentPos);
        if (item.volume > 1 && item.volumeHistory.size() < 3) {
            item.volume -= 1;
            mAdapter.notifyItemChanged(mCurrentPos);
            sHandler.postDelayed(this::sendCmd, TIMEOUT / 3 * 1000);
        } else {
            mCurrentPos++;
            mNRF24Writer.applyVolume();
            if (mCurrentPos < mData.size()) {
                sHandler.postDelayed(this::invokeVolumeInvalid, 5000);
            } else {
                successAfter();
            }
        }
    }

    // Runs when 8000 ms pass with no tap. It records the volume, then lowers it and replays until
    // three values are recorded or the volume is 1 or less. Example: starting from 24 with an
    // empty history, the run records 24 and replays at 23, records 23 and replays at 22, then
    // records 22; the size is now 3, so it advances with the volume left at 22. A start of 0 or 1,
    // such as Quack Light, records once and advances.
    private void volumeValid() {
        clearRoxState();

        SoundItem item = mData.get(mCurrentPos);
        int currentVolume = item.volume;
        ArrayList<Integer> history = item.volumeHistory;
        history.add(currentVolume);
        mAdapter.notifyItemChanged(mCurrentPos);
        if (item.volume > 1 && history.size() < 3) {
            item.volume -= 1;
            mAdapter.notifyItemChanged(mCurrentPos);

            sHandler.postDelayed(this::sendCmd, TIMEOUT / 3 * 1000);
        } else {
            mCurrentPos++;
            mNRF24Writer.applyVolume();
            if (mCurrentPos < mData.size()) {
                sHandler.postDelayed(this::invokeVolumeValid, 5000);
            }
        }
    }

    @Override
    public void initAdapter() {
        super.initAdapter();

        // Uses mData as the adapter's list, so initData must have run first.
        mAdapter = new BaseQuickAdapter<SoundItem, BaseViewHolder>(R.layout.item_sound, mData) {
            @Override
            public final void convert(BaseViewHolder helper,
                                      SoundItem item) {
                TextView conditionSound = helper.getView(R.id.tv_sound);
                TextView conditionLevel = helper.getView(R.id.tv_condition_level);
                TextView info = helper.getView(R.id.tv_info);

                // Each row shows base volume, current volume and the history as JSON, separated by
                // four spaces; the row at mCurrentPos is red and the others black.
                int color = mCurrentPos == helper.getAdapterPosition() ? Color.RED : Color.BLACK;
                String name = mConditionsStringUtil.getLabel(item.conditionSound);
                conditionSound.setText(name);
                name = mConditionsStringUtil.getLabel(item.conditionLevel);
                conditionLevel.setText(name);
                int baseVolume = item.baseVolume;
                int currentVolume = item.volume;
                ArrayList<Integer> history = item.volumeHistory;
                String text = baseVolume + "    " + currentVolume + "    "
                        + JsonParser.INSTANCE.toJson(history);
                info.setText(text);
                conditionSound.setTextColor(color);
                conditionLevel.setTextColor(color);
                info.setTextColor(color);
            }
        };
    }

    // Builds every pairing of the eight sounds with the preset names that addPresetNames puts in
    // levels. Each pairing starts at volume 30 before the table below is applied.
    @Override
    public void initData() {
        super.initData();

        mConditionsStringUtil = SettingLabels.getInstance();
        mSoundConditions = ToneCodes.getInstance();
        mTapSensitivityConditions = TapSensitivityPresets.getInstance();
        ArrayList<String> sounds = new ArrayList<>();
        sounds.add("Whistle");
        sounds.add("Horn");
        sounds.add("Bell");
        sounds.add("Buzzer");
        sounds.add("Frog");
        sounds.add("Quack");
        sounds.add("Monkey");
        sounds.add("Bark");
        ArrayList<String> levels = new ArrayList<>();
        mTapSensitivityConditions.addPresetNames(levels);
        mData = new ArrayList<>();
        for (String sound : sounds) {
            for (String level : levels) {
                SoundItem item = new SoundItem(sound, level);
                mData.add(item);
            }
        }

        // Starting volumes for known pairs, matched on sound and level; for example ("Horn",
        // "Mid") starts at 24 with base 24. Pairs missing from the table keep 30.
        ArrayList<SoundItem> tmp = new ArrayList<>();
        tmp.add(new SoundItem("Whistle", "Light", 10));
        tmp.add(new SoundItem("Whistle", "Mid", 21));
        tmp.add(new SoundItem("Horn", "Light", 9));
        tmp.add(new SoundItem("Horn", "Mid", 24));
        tmp.add(new SoundItem("Horn", "Hard", 29));
        tmp.add(new SoundItem("Horn", "Soft1", 27));
        tmp.add(new SoundItem("Bell", "Light", 15));
        tmp.add(new SoundItem("Bell", "Mid", 29));
        tmp.add(new SoundItem("Bell", "Soft1", 29));
        tmp.add(new SoundItem("Buzzer", "Light", 12));
        tmp.add(new SoundItem("Buzzer", "Mid", 27));
        tmp.add(new SoundItem("Frog", "Light", 9));
        tmp.add(new SoundItem("Frog", "Mid", 25));
        tmp.add(new SoundItem("Frog", "Hard", 28));
        tmp.add(new SoundItem("Frog", "Soft1", 30));
        tmp.add(new SoundItem("Quack", "Light", 0));
        tmp.add(new SoundItem("Quack", "Mid", 16));
        tmp.add(new SoundItem("Quack", "Hard", 18));
        tmp.add(new SoundItem("Quack", "Soft1", 20));
        tmp.add(new SoundItem("Quack", "Soft2", 26));
        tmp.add(new SoundItem("Quack", "Hard1", 29));
        tmp.add(new SoundItem("Monkey", "Light", 5));
        tmp.add(new SoundItem("Monkey", "Mid", 20));
        tmp.add(new SoundItem("Monkey", "Hard", 23));
        tmp.add(new SoundItem("Monkey", "Soft1", 25));
        tmp.add(new SoundItem("Bark", "Light", 7));
        tmp.add(new SoundItem("Bark", "Mid", 21));
        tmp.add(new SoundItem("Bark", "Hard", 24));
        tmp.add(new SoundItem("Bark", "Soft1", 26));

        for (SoundItem item : mData) {
            SoundItem old = getEqual(tmp, item);
            if (old != null) {
                // Both fields take the table's volume; the table item's own baseVolume is 30 from
                // the constructor and is not read.
                item.volume = old.volume;
                item.baseVolume = old.volume;
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dev_fragment_sound_test_layout;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mNavBar = view.findViewById(R.id.nav_bar);
        mRv = view.findViewById(R.id.recycler_view);
        mBtnStart = view.findViewById(R.id.btn_start);

        initRv();
    }

    // Matches on the ROX's own mac and only shows a toast; the scheduled steps keep running.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDisconnected(BleDisconnected disconnected) {
        if (mCurrentRox != null && disconnected.getMac().equals(mCurrentRox.mac)) {
            if (AppHelper.toast == null) {
                AppHelper.toast = Toast.makeText(App.instance, "ROX 掉线了！！！", Toast.LENGTH_SHORT);
            }
            AppHelper.toast.setText("ROX 掉线了！！！");
            AppHelper.toast.show();
        }
    }

    // With no thread mode, EventBus calls this on the posting thread. The hex form of the value
    // must have at least 40 characters or substring throws. Characters 38–40 give the message
    // type; for "0b", characters 36–38 read in base 16 give the sub-device index.
    @Subscribe
    public void onSubControlMsgReceived(SubControlMsgReceived msg) {
        String hostMac = msg.getMac();
        byte[] bytes = msg.getValue();
        String value = HexUtils.toHexString(bytes, true);
        Logger3.log("[子网控制接口], value = [" + value + "]: ");
        String type = value.substring(38, 40);
        switch (type) {
            case "0b": {
                int code = Integer.parseInt(value.substring(36, 38), 16);
                // Only bytes[0] == 2 routes to onTapNotify, but every "0b" message is logged with
                // the text EventMessages gives for bytes[0].
                if (bytes.length > 0 && bytes[0] == 2) {
                    // tap notify
                    onTapNotify(hostMac, code);
                }

                String sb = "notifySubControl(子设备: " + code +
                        " ) called with: value = [" + EventMessages.getInstance().getMessage(bytes[0]) + "]";
                Logger3.log(sb);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubRoxsDisconnected(SubRoxsDisconnected disconnected) {
        if (disconnected.getSubRoxs().equals(mCurrentRox)) {
            if (AppHelper.toast == null) {
                AppHelper.toast = Toast.makeText(App.instance, "ROX 掉线了！！！", Toast.LENGTH_SHORT);
            }
            AppHelper.toast.setText("ROX 掉线了！！！");
            AppHelper.toast.show();
        }
    }

    // Keeps the screen on during the run and subscribes to events; unRegister undoes both and also
    // cancels all pending steps, so leaving the page stops the test.
    @Override
    public void register() {
        super.register();

        _mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setListener() {
        super.setListener();

        super.addBackListener(mNavBar.getLeftImageView());
        mBtnStart.setOnClickListener(this::invokeStartClick);
    }

    @Override
    public void unRegister() {
        super.unRegister();

        _mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().unregister(this);
        sHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onBackPressedSupport() {
        return true;
    }

    // One pairing of a sound and a level. volume is lowered during the test, baseVolume keeps the
    // starting value for display, and volumeHistory holds each volume that passed a wait with no
    // tap.
    public static final class SoundItem {
        public final String conditionSound;
        public final String conditionLevel;
        public final ArrayList<Integer> volumeHistory;
        public int baseVolume;
        public int volume;

        public SoundItem(String conditionSound, String conditionLevel) {
            this.volume = 30;
            this.baseVolume = 30;
            this.volumeHistory = new ArrayList<>();

            this.conditionSound = conditionSound;
            this.conditionLevel = conditionLevel;
        }

        /**
         * Sets only volume; baseVolume stays at 30.
         */
        public SoundItem(String conditionSound, String conditionLevel,
                         int volume) {
            this(conditionSound, conditionLevel);
            this.volume = volume;
        }

        @SuppressWarnings("EqualsReplaceableByObjectsCall")
        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else {
                if (obj != null
                        && obj.getClass() == this.getClass()) {
                    if (obj instanceof SoundItem) {
                        SoundItem item = (SoundItem) obj;
                        if (conditionSound.equals(item.conditionSound)
                                && conditionLevel.equals(item.conditionLevel)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return super.equals(obj);
                    }
                } else {
                    return false;
                }
            }
        }
    }

    // An inner class, so it can read the fragment's mCurrentPos and mData when it fires.
    public final class VolumeCheckRunnable implements Runnable {
        public final int position;
        public final int expectedVolume;

        public VolumeCheckRunnable(final int position, final int expectedVolume) {
            this.position = position;
            this.expectedVolume = expectedVolume;
        }

        /**
         * Acts only if the test is still on the same item at the same volume as when scheduled; if
         * a tap already lowered the volume or the run moved on, it does nothing.
         */
        @Override
        public final void run() {
            SoundTestFragment tmp = SoundTestFragment.this;
            if (tmp.mCurrentPos == position) {
                SoundItem pre = tmp.mData.get(position);
                if (pre.volume == expectedVolume) {
                    tmp.volumeValid();
                }
            }
        }
    }

}
