/*
 * Lets the user configure a body-control game before placing devices. The game's groups appear as
 * tags, and the selected group's devices appear in a three-column grid. Two counters split those
 * devices between balance and tap roles, and each device is lit according to its role by LED
 * packets. Settings views are seeded with defaults in setRange, overwritten from the game's saved
 * parameters or a chosen preset, and read back to build the game model in nextPage. The selected
 * group, the grid's backing list and two MAC sets that record each device's last LED program are
 * shared by these steps. initData must run before initAdapter and initView, because the adapters
 * bind its lists and the views read mGame.
 */
package com.obdadex.roxs2.activity.game.bodycontrol;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import app.ble.BleCommandSender;
import app.ble.HostRoxsHelper;
import app.ble.RoxsCommander;

import app.brightness.LedBrightnessController;

import app.collection.CollectionUtils;

import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;

import app.layout2.SequenceViewHelper;

import app.mivoro.ChannelData;
import app.mivoro.LedPacket;
import app.mivoro.SignedAuthPacket;

import app.layout.RecyclerLayoutHelper;

import app.util3.RoxsUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseCustomSetupColorsNewActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.bodycontrol.BodyControl;
import com.obdadex.roxs2.model.bodycontrol.BodyControlEditPresets;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.bodycontrol.BodyControlPreset;
import com.obdadex.roxs2.model.bodycontrol.BodyControlSavePresets;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.view.add.AddSubtractViewDialog;
import com.obdadex.roxs2.view.setup.SetupBalanceLevelView;
import com.obdadex.roxs2.view.setup.SetupBlinkingView;
import com.obdadex.roxs2.view.setup.SetupBrightnessView;
import com.obdadex.roxs2.view.setup.SetupDelayView;
import com.obdadex.roxs2.view.setup.SetupGoalTimeTapsDropsView;
import com.obdadex.roxs2.view.setup.SetupLaserDistanceView;
import com.obdadex.roxs2.view.setup.SetupRoundsRestTimeView;
import com.obdadex.roxs2.view.setup.SetupSoundView;
import com.obdadex.roxs2.view.setup.SetupStartView;
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;
import com.obdadex.roxs2.view.setup.SetupTimeoutView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Body Control 自定义设置界面
 */
public class BodyControlCustomSetupActivity extends BaseCustomSetupColorsNewActivity {

    /**
     * Static, so every instance of this activity shares one queue; clearHandler removes all of its
     * callbacks and messages.
     */
    private static final Handler mHandler = new Handler();
    protected final com.inuker.bluetooth.library.BluetoothClient mClient = HostRoxsHelper.getManager();
    /**
     * Sends the info-request packets built in readSubRoxsInfo.
     */
    protected final BleCommandSender mWriter = BleCommandSender.getInstance();
    /**
     * Sets host modes and sends per-device commands: doze, reset to default mode and green.
     */
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();
    private final Set<Integer> noDozeIndex = new HashSet<>();
    /**
     * MACs of devices last sent the roxLit program; roxLit adds here and removes from mTapMacSet,
     * so a MAC sits in at most one of the two sets.
     */
    private final Set<String> mBalanceMacSet = new HashSet<>();
    /**
     * MACs of devices last sent the roxBlinking program; lightAllRox skips any device already in
     * the set that matches its current role, so only devices whose role changed are re-sent.
     */
    private final Set<String> mTapMacSet = new HashSet<>();
    private Group mGroupIdentifyAssign;
    private Group mGroupMoreSettings;
    private RecyclerView mRvGroupTag, mRvRoxs;
    private TextView mTvIdentifyAssign, mTvMoreSettings;
    private BaseQuickAdapter<Integer, BaseViewHolder> mGroupTagAdapter;
    /**
     * Group ids copied from mGameGroups in the same order, so a tag position is also an index into
     * mGameGroups.
     */
    private List<Integer> mGroupIdData;

    /**
     * Backing list of the grid adapter; refreshRvUI clears and refills it in place, so the adapter
     * created in initAdapter keeps seeing the same list.
     */
    private List<SubRoxs> mRoxData;
    private BaseQuickAdapter<SubRoxs, BaseViewHolder> mRoxAdapter;

    private View mSignalView;
    private NestedScrollView mScrollView;
    private SetupGoalTimeTapsDropsView mSetupGoalTimeTapsDropsView;
    private SetupRoundsRestTimeView mSetupRoundsRestTimeView;
    private SetupStartView mSetupStartView;
    private SetupTapSensitivityView mSetupTapSensitivityView;
    private SetupLaserDistanceView mSetupLaserDistanceView;
    private SetupBalanceLevelView mSetupBalanceLevelView;
    private SetupTimeoutView mSetupTimeoutView;
    private SetupDelayView mSetupDelayView;
    private SetupBrightnessView mSetupBrightnessView;
    private SetupBlinkingView mSetupBlinkingView;
    private SetupSoundView mSetupSoundView;

    private ArrayList<BodyControlGameGroup> mGameGroups;
    /** 当前游戏组 */
    private BodyControlGameGroup mCurrentGameGroup;
    /**
     * Counters for the number of balance and tap devices; their change handlers keep the two
     * counts summing to the group's device count.
     */
    private AddSubtractViewDialog mAddSubtractBalance, mAddSubtractTaps;

    private LedBrightnessController mBrightnessControl;

    /**
     * Parameters read back from the views just after the game's saved parameters were loaded; null
     * when the game had none. setUseType compares against it.
     */
    private BodyControlParameters mOriginalParameters;

    private Game mGame;

    /**
     * Index of the selected tag and group; starts at 0.
     */
    private int mGroupTagPos;

    /**
     * Last vertical scroll offset reported by the scroll listener, used by scrollToView to turn a
     * screen position into a content offset.
     */
    private int mScrollY;

    /**
     * Cancels delayed relights (LightRoxRunnable, lightGroupRoxs) and anything the brightness
     * controller still has pending.
     */
    private void clearHandler() {
        mHandler.removeCallbacksAndMessages(null);
        mBrightnessControl.cancelPending();
    }

    /**
     * Waking is always allowed. Dozing is allowed only while the awake count is above the game's
     * minimum, so at least that many stay awake. Example: with a minimum of 3, four awake devices
     * allow one to doze (4 > 3), but three awake devices do not.
     */
    private void clickItemDoze(SubRoxs item, int position) {
        if (item.doze) {
            item.doze = false;
            mRoxAdapter.notifyDataSetChanged();
            // 唤醒
            lightRox(item);
        } else {
            int count = 0;
            for (SubRoxs roxs : mRoxData) {
                if (!roxs.doze) {
                    count++;
                }
            }
            if (count > getMinDeviceCount()) {
                item.doze = true;
                mRoxAdapter.notifyDataSetChanged();
                // 休眠
                mNRF24Writer.setSubGreen(item);
            }
        }
    }

    /**
     * Toggles the view between GONE and VISIBLE and swaps the trailing arrow icon to match.
     */
    private void expandOrHide(TextView tv, View view) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.trai_left, 0);
        } else {
            view.setVisibility(View.GONE);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.turn_down, 0);
        }
    }

    /**
     * 游戏最少设备数
     */
    private int getMinDeviceCount() {
        // Reads the minimum device count from the game's requirements; clickItemDoze uses it as
        // the floor.
        return mGame.getGameRequirements().getMinDeviceCount();
    }

    /**
     * Options offered by the sound setting; "None" is the default chosen in setRange.
     */
    private List<String> getSoundData() {
        List<String> data = new ArrayList<>();
        data.add("None");
        data.add("Whistle");
        data.add("Horn");
        data.add("Bell");
        data.add("Zoo");
        return data;
    }

    private void identifyRox(SubRoxs item) {
        mBrightnessControl.sendRedLed(item);
    }

    /**
     * Only records the scroll offset; nothing scrolls here.
     */
    private void initAutoScroll() {
        mScrollView.setOnScrollChangeListener(this::onScrollChanged);
    }

    /**
     * For an all-group game the tag row is hidden and gets no layout manager or adapter.
     */
    private void initGroupTag() {
        if (mGame.isAllGroup()) {
            mRvGroupTag.setVisibility(View.GONE);
        } else {
            RecyclerLayoutHelper.setLinearLayoutManager(RecyclerView.HORIZONTAL, false, mRvGroupTag);
            mRvGroupTag.setAdapter(mGroupTagAdapter);
        }
    }

    /**
     * Switches every host into its mode first, then shows the currently selected group, which
     * schedules the lighting.
     */
    private void initRoxsState() {
        mNRF24Writer.setAllHostsModeOn();
        showGameGroup(mGameGroups.get(mGroupTagPos));
    }

    private void initRvRoxs() {
        // Configures the grid through the shared helper, then sets a three-column grid layout.
        SequenceViewHelper.configureRecyclerView(mRvRoxs, true);
        mRvRoxs.setLayoutManager(new GridLayoutManager(this, 3));
        mRvRoxs.setAdapter(mRoxAdapter);
    }

    void onScrollChanged(NestedScrollView nestedScrollView, int x, int y, int oldx, int oldy) {
        mScrollY = y;
    }

    /**
     * Taps on the already-selected tag are ignored. A full refresh re-runs convert on every tag,
     * so only the new position shows as checked.
     */
    void onGroupTagSelected(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (position != mGroupTagPos) {
            mGroupTagPos = position;
            mGroupTagAdapter.notifyDataSetChanged();
            showGameGroup(mGameGroups.get(position));
        }
    }

    /**
     * Only clicks on the doze icon act; other child views are ignored.
     */
    public void onRoxChildClicked(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        SubRoxs item = mRoxAdapter.getItem(position);
        if (item != null && view.getId() == R.id.ivDoze) {
            // 点击休眠图标
            clickItemDoze(item, position);
        }
    }

    /**
     * Identifies the device right away. An awake device gets its role lighting back 2000 ms later
     * through LightRoxRunnable, while a dozing one is only identified.
     */
    public void onRoxClicked(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        SubRoxs item = mRoxAdapter.getItem(position);
        if (item != null) {
            if (!item.doze) {
                identifyRox(item);
                mHandler.postDelayed(new LightRoxRunnable(item), 2000);
            } else {
                identifyRox(item);
            }
        }
    }

    /**
     * The counter value is truncated to an int. The remaining devices go to taps, so the total is
     * kept: with 6 devices and balance set to 4, againAssignRoxs(4, 2) is called. Both counters
     * are then reset from the group's lists, and only devices whose role changed are re-lit.
     */
    public void onBalanceCountChanged(double num, int action) {
        int size = (int) num;
        if (mCurrentGameGroup.balanceRoxsList.size() != size) {
            mCurrentGameGroup.againAssignRoxs(size, mCurrentGameGroup.subRoxsList.size() - size);
            mAddSubtractBalance.setNumber(mCurrentGameGroup.balanceRoxsList.size());
            mAddSubtractTaps.setNumber(mCurrentGameGroup.tapRoxsList.size());
            lightAllRox();
        }
    }

    /**
     * Mirror of onBalanceCountChanged: with 6 devices and taps set to 1, againAssignRoxs(5, 1) is
     * called.
     */
    public void onTapsCountChanged(double num, int action) {
        int size = (int) num;
        if (mCurrentGameGroup.tapRoxsList.size() != size) {
            mCurrentGameGroup.againAssignRoxs(mCurrentGameGroup.subRoxsList.size() - size, size);
            mAddSubtractBalance.setNumber(mCurrentGameGroup.balanceRoxsList.size());
            mAddSubtractTaps.setNumber(mCurrentGameGroup.tapRoxsList.size());
            lightAllRox();
        }
        // Runs even when the count is unchanged, so the taps tab follows the group every time the
        // counter notifies.
        mSetupGoalTimeTapsDropsView.setTapsTab(size > 0);
    }

    /**
     * Awake devices are lit by role, and every device, dozing or not, is asked for its info.
     * Replies arrive through onSubROXsInfoReceived.
     */
    private void lightGroupRoxs() {
        for (SubRoxs roxs : mRoxData) {
            if (!roxs.doze) {
                lightRox(roxs);
            }
            readSubRoxsInfo(roxs);
        }
    }

    /**
     * Subtracting the on-screen Y of the scroll view from the target's gives the target's offset
     * below the visible top; adding the current scroll offset gives its offset in the content.
     * Example: scroll view at 200, target at 900, scrolled 300 → smoothScrollTo(0, 1000).
     */
    private void scrollToView(final View nextView) {
        int[] scrollViewLocation = new int[2];
        int[] targetViewLocation = new int[2];

        mScrollView.getLocationOnScreen(scrollViewLocation);
        nextView.getLocationOnScreen(targetViewLocation);

        int relativeY = targetViewLocation[1] - scrollViewLocation[1];

        mScrollView.smoothScrollTo(0, relativeY + mScrollY);
    }

    /**
     * Balance devices get roxLit and tap devices get roxBlinking, except those whose MAC is
     * already in the matching set.
     */
    private void lightAllRox() {
        for (SubRoxs roxs : mCurrentGameGroup.balanceRoxsList) {
            if (!mBalanceMacSet.contains(roxs.mac)) {
                roxLit(roxs);
            }
        }
        for (SubRoxs roxs : mCurrentGameGroup.tapRoxsList) {
            if (!mTapMacSet.contains(roxs.mac)) {
                roxBlinking(roxs);
            }
        }
    }

    /**
     * Any device not in the balance list, including one in neither list, gets the tap program.
     */
    private void lightRox(SubRoxs roxs) {
        if (mCurrentGameGroup.balanceRoxsList.contains(roxs)) {
            roxLit(roxs);
        } else {
            roxBlinking(roxs);
        }
    }

    /**
     * Also toggles the base class's volume view. On expand, the scroll is posted so it happens
     * after the newly visible views are laid out.
     */
    private void moreSettings() {
        if (mGroupMoreSettings.getVisibility() == View.GONE) {
            mGroupMoreSettings.setVisibility(View.VISIBLE);
            mVolumeView.setVisibility(View.VISIBLE);
            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.trai_left, 0);
            smoothScrollToTop(mTvMoreSettings);
        } else {
            mGroupMoreSettings.setVisibility(View.GONE);
            mVolumeView.setVisibility(View.GONE);
            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.turn_down, 0);
        }
    }

    /**
     * Requests the device's info through its host by its index; the response callback does
     * nothing, and the data comes back as a SubROXsInfo event.
     */
    private void readSubRoxsInfo(SubRoxs item) {
        ChannelData channelData = new ChannelData(item.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "0F";
        packet.body = "00";
        packet.tail = "00";
        packet.key = channelData;
        // 响应不做处理
        mWriter.sendPacket(item.hostMac, packet, code -> {
        });
    }

    /**
     * The balance counter ranges from 1 to the device count and the taps counter from 0 to one
     * less, so at least one device stays balance. Example: 5 devices give balance 1..5 and taps
     * 0..4.
     */
    private void refreshRvUI() {
        mRoxData.clear();
        mRoxData.addAll(mCurrentGameGroup.subRoxsList);
        mRoxAdapter.notifyDataSetChanged();

        final int deviceNum = mCurrentGameGroup.subRoxsList.size();
        mAddSubtractBalance.minValue = 1;
        mAddSubtractBalance.buyMax = deviceNum;
        mAddSubtractBalance.step = 1;
        mAddSubtractBalance.baseStep = 1;
        mAddSubtractBalance.setNumber(mCurrentGameGroup.balanceRoxsList.size());
        mAddSubtractTaps.minValue = 0;
        mAddSubtractTaps.buyMax = deviceNum - 1;
        mAddSubtractTaps.step = 1;
        mAddSubtractTaps.baseStep = 1;
        int tapsNum = mCurrentGameGroup.tapRoxsList.size();
        // The listener hears the group's count even when the shown number does not change.
        mAddSubtractTaps.forceNotify = true;
        mAddSubtractTaps.setNumber(tapsNum);
    }

    /**
     * Records the device as tap before sending; the packet goes through the brightness controller
     * to the device's index with the field values shown.
     */
    private void roxBlinking(final SubRoxs roxs) {
        mBalanceMacSet.remove(roxs.mac);
        mTapMacSet.add(roxs.mac);
        ChannelData channelData = new ChannelData(roxs.index, "06");
        LedPacket packet = new LedPacket();
        packet.mode = "02";
        packet.rgb = "FFFFFF";
        packet.freq = 5;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 65535;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = channelData;
        mBrightnessControl.sendLedProgram(roxs, packet);
    }

    /**
     * Records the device as balance before sending; the packet differs from roxBlinking only in
     * mode, rgb and freq.
     */
    private void roxLit(final SubRoxs roxs) {
        mBalanceMacSet.add(roxs.mac);
        mTapMacSet.remove(roxs.mac);
        ChannelData channelData = new ChannelData(roxs.index, "06");
        LedPacket packet = new LedPacket();
        packet.mode = "01";
        packet.rgb = "FF0000";
        packet.freq = 0x10;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 65535;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = channelData;
        mBrightnessControl.sendLedProgram(roxs, packet);
    }

    /**
     * Defaults for every setting view plus its dialog title; doAction overwrites the values when
     * the game carries saved parameters.
     */
    private void setRange() {
        mSetupGoalTimeTapsDropsView.setCurrentTaps(10);
        mSetupGoalTimeTapsDropsView.setCurrentDrops(10);
        mSetupGoalTimeTapsDropsView.setCurrentTime(30);
        mSetupRoundsRestTimeView.setCurrentRound(1);
        mSetupRoundsRestTimeView.setCurrentRestTime(30);
        mSetupStartView.setType(1);
        mSetupStartView.setCurrent("From app");
        mSetupTapSensitivityView.setCurrent("Mid");
        mSetupLaserDistanceView.setCurrent("Normal_15");
        mSetupBalanceLevelView.setCurrent("Mid");
        mSetupTimeoutView.setCurrent("0");
        mSetupDelayView.setCurrent("0");
        mSetupBrightnessView.setCurrent("Mid");
        mSetupBlinkingView.setCurrent("Fast");

        mSetupSoundView.setData(getSoundData());
        mSetupSoundView.setCurrent("None");

        mSetupRoundsRestTimeView.setDialogText(R.string.number_of_rounds_and_rest_time);
        mSetupStartView.setDialogText(R.string.start);
        mSetupTapSensitivityView.setDialogText(R.string.tap_sensitivity);
        mSetupLaserDistanceView.setDialogText(R.string.laser_distance);
        mSetupBalanceLevelView.setDialogText(R.string.balance_drop_level);
        mSetupTimeoutView.setDialogText(R.string.rox_timeout);
        mSetupDelayView.setDialogText(R.string.rox_start_delay);
        mSetupBrightnessView.setDialogText(R.string.rox_brightness);
        mSetupBlinkingView.setDialogText(R.string.blinking);
        mSetupSoundView.setDialogText(R.string.sound);
    }

    /**
     * Order matters. The group is set first because refreshRvUI and the adapters read it. Pending
     * callbacks from the previous group are cancelled before the hosts are set and this group's
     * lighting is posted 1000 ms later.
     */
    private void showGameGroup(BodyControlGameGroup gameGroup) {
        this.mCurrentGameGroup = gameGroup;
        refreshRvUI();
        clearHandler();
        mNRF24Writer.setAllHostsGreen();
        mHandler.postDelayed(this::lightGroupRoxs, 1000);
    }

    /**
     * Posting defers the scroll to after the next layout pass, so screen positions reflect views
     * just made visible.
     */
    private void smoothScrollToTop(final View nextView) {
        mScrollView.post(() -> scrollToView(nextView));
    }

    /**
     * Puts the devices back to default mode and cancels pending lighting when leaving.
     */
    @Override
    public void back() {
        super.back();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    /**
     * The snapshot is taken after updateUI and read back through getParameters, so setUseType
     * compares values in the same form the views report them.
     */
    @Override
    public void doAction() {
        super.doAction();
        initRoxsState();
        BodyControlParameters bodyControlParameters = mGame.getBodyControlParameters();
        if (bodyControlParameters != null) {
            updateUI(bodyControlParameters);
            mOriginalParameters = getParameters();
        }
    }

    @Override
    public void initAdapter() {
        super.initAdapter();

        // Group id 0 shows the all-devices label and any other id shows its group name; the check
        // state comes from mGroupTagPos.
        mGroupTagAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_group_tag, mGroupIdData) {
            @Override
            protected void convert(BaseViewHolder helper, Integer item) {
                CheckBox checkBox = helper.getView(R.id.checkBox);
                int groupId = item;

                if (groupId == 0) {
                    checkBox.setText(getString(R.string.all_roxs));
                } else {
                    checkBox.setText(getString(R.string.group_name, item));
                }
                checkBox.setChecked(helper.getAdapterPosition() == mGroupTagPos);
            }
        };

        // Every cell uses the current group's icon, is dimmed to 0.56 alpha while dozing, and
        // keeps its doze icon hidden.
        mRoxAdapter = new BaseQuickAdapter<SubRoxs, BaseViewHolder>(R.layout.item_control, mRoxData) {
            @Override
            protected void convert(BaseViewHolder helper, SubRoxs item) {
                SubRoxs subRoxs = item;

                helper.setImageResource(R.id.iv, ImageResolver.getGroupIcon(mCurrentGameGroup.groupId))
                        .setImageResource(R.id.ivBattery, ImageResolver.getBatteryIcon(subRoxs.battery))
                        .setAlpha(R.id.iv, subRoxs.doze ? 0.56f : 1)
                        .setText(R.id.tvType, RoxsTypeLabels.getLabel(subRoxs))
                        .setVisible(R.id.ivDoze, false)
                        .setVisible(R.id.flRfid, subRoxs.isRfidROX())
                        .setText(R.id.tvHitPoints, SequenceViewHelper.getLaserResourceId(subRoxs))
                        .addOnClickListener(R.id.tvHitPoints);
            }
        };
    }

    /**
     * Must run before initAdapter and initView. The cast requires the game's groups to be an
     * ArrayList of BodyControlGameGroup, or it throws ClassCastException.
     */
    @Override
    public void initData() {
        super.initData();
        mGame = App.instance.game;
        mGameGroups = (ArrayList<BodyControlGameGroup>) mGame.getGameGroups();
        mGroupIdData = new ArrayList<>();
        for (GameGroup gameGroup : mGameGroups) {
            mGroupIdData.add(gameGroup.groupId);
        }

        mRoxData = new ArrayList<>();

        mBrightnessControl = new LedBrightnessController();
    }

    /**
     * Finds all views, then applies defaults, the tag row, the grid and the scroll listener in
     * that order.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mSetupGoalTimeTapsDropsView = findViewById(R.id.setUpGoalTimeTapsDrops);
        mSetupRoundsRestTimeView = findViewById(R.id.setUpRoundsRestTime);
        mSetupStartView = findViewById(R.id.setUpStart);
        mSetupTapSensitivityView = findViewById(R.id.setUpTapSensitivity);
        mSetupLaserDistanceView = findViewById(R.id.setUpLaserDistance);
        mSetupBalanceLevelView = findViewById(R.id.setUpBalanceLevel);
        mSetupTimeoutView = findViewById(R.id.setUpTimeout);
        mSetupDelayView = findViewById(R.id.setUpDelay);
        mSetupBrightnessView = findViewById(R.id.setUpBrightness);
        mSetupBlinkingView = findViewById(R.id.setUpBlinking);
        mSetupSoundView = findViewById(R.id.setUpSound);

        mScrollView = findViewById(R.id.scrollView);
        mTvIdentifyAssign = findViewById(R.id.tvIdentifyAssign);
        mTvMoreSettings = findViewById(R.id.tvMoreSettings);
        mGroupIdentifyAssign = findViewById(R.id.groupIdentifyAssign);
        mGroupMoreSettings = findViewById(R.id.groupMoreSettings);
        mRvGroupTag = findViewById(R.id.recyclerView);
        mRvRoxs = findViewById(R.id.rvRoxs);
        mAddSubtractBalance = findViewById(R.id.inletBalance);
        mAddSubtractTaps = findViewById(R.id.inletTaps);
        mSignalView = findViewById(R.id.signalView);

        setRange();
        initGroupTag();
        initRvRoxs();
        initAutoScroll();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_body_control_custom_setup;
    }

    /**
     * Reads the same settings as getParameters but passes all three goal values to the model. An
     * empty color list gets one default entry. The use type is settled before the placement
     * activity starts.
     */
    @Override
    public void nextPage() {
        String goalType = mSetupGoalTimeTapsDropsView.getType();
        int taps = mSetupGoalTimeTapsDropsView.getCurrentTaps();
        int time = mSetupGoalTimeTapsDropsView.getCurrentTime();
        int drop = mSetupGoalTimeTapsDropsView.getCurrentDrops();
        int round = mSetupRoundsRestTimeView.getCurrentRound();
        int roundTime = mSetupRoundsRestTimeView.getCurrentRestTime();
        String start = mSetupStartView.getCurrent();
        String tapsSensitivity = mSetupTapSensitivityView.getCurrent();
        String laserDistance = mSetupLaserDistanceView.getCurrent();
        String balanceDropLevel = mSetupBalanceLevelView.getCurrent();
        String timeout = mSetupTimeoutView.getCurrent();
        String startDelay = mSetupDelayView.getCurrent();
        String brightness = mSetupBrightnessView.getCurrent();
        String blinking = mSetupBlinkingView.getCurrent();
        String sound = mSetupSoundView.getCurrent();
        List<String> colors = getColors();
        if (CollectionUtils.isEmpty(colors)) {
            colors.add("00FF00");
        }
        mGame.setGameModel(new BodyControl(goalType, taps, time, drop, round, roundTime, start, brightness, blinking, sound, timeout, startDelay, balanceDropLevel, tapsSensitivity, laserDistance, colors));
        setUseType();
        startActivity(new Intent(this, BodyControlPlaceRoxsActivity.class));
    }

    /**
     * Expects a BodyControlPreset under the "preset" extra and loads it into the views.
     */
    @Override
    public void onActivityResult(Intent intent) {
        BodyControlPreset preset = (BodyControlPreset) intent.getSerializableExtra("preset");
        updateUI(preset);
    }

    /**
     * Same cleanup as back.
     */
    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.signalView) {
            _clickColors();
        } else if (id == R.id.tvIdentifyAssign) {
            expandOrHide(mTvIdentifyAssign, mGroupIdentifyAssign);
        } else if (id == R.id.tvMoreSettings) {
            moreSettings();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        clearHandler();
    }

    /**
     * Refreshes the grid, then initRoxsState shows the group again, which repeats the refresh and
     * reschedules the lighting.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        refreshRvUI();
        initRoxsState();
    }

    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo result) {
        super.onSavePresetsPositiveButtonClick(result);
        BodyControlParameters parameters = getParameters();
        if (result.title.equals(mPresetTitle) && mPresetId != 0) {
            BodyControlEditPresets presets = new BodyControlEditPresets(mPresetId, result.title, result.description, parameters);
            editPreset(presets);
        } else {
            BodyControlSavePresets presets = new BodyControlSavePresets(result.title, result.description, parameters);
            addPreset(presets);
        }
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread. Each matching host MAC
     * and index pair gets its battery and versions updated, and the grid is redrawn.
     */
    @Subscribe
    public void onSubROXsInfoReceived(SubROXsInfo event) {
        String hostMac = event.mac;
        int index = event.index;
        for (SubRoxs roxs : mRoxData) {
            if (roxs.hostMac.equals(hostMac) && roxs.index == index) {
                roxs.battery = event.battery;
                roxs.FWVer = RoxsUtils.versionToInt(event.fw_ver);
                roxs.HWVer = event.hw_ver;
                mRoxAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Devices return to default mode before the presets screen opens.
     */
    @Override
    public void openPresets() {
        mNRF24Writer.sendModeDefault();
        super.openPresets();
    }

    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    /**
     * Both counter listeners pass action 0, which the change handlers do not read.
     */
    @Override
    public void setListener() {
        super.setListener();
        mTvIdentifyAssign.setOnClickListener(this);
        mTvMoreSettings.setOnClickListener(this);
        mSignalView.setOnClickListener(this);
        mGroupTagAdapter.setOnItemClickListener(this::onGroupTagSelected);
        mRoxAdapter.setOnItemClickListener(this::onRoxClicked);
        mRoxAdapter.setOnItemChildClickListener(this::onRoxChildClicked);
        mSetupTapSensitivityView.setOnChangeValueListener(this::changeTapSensitivity);
        mAddSubtractBalance.listener = num -> onBalanceCountChanged(num, 0);
        mAddSubtractTaps.listener = num -> onTapsCountChanged(num, 0);
    }

    /**
     * When the settings differ from the loaded snapshot and the game started from video, the video
     * link is cleared and the type becomes "program". When they differ otherwise, a "preset" type
     * is changed to "program". In every path the type ends as "program".
     */
    public void setUseType() {
        // 预设模式处理
        if (mOriginalParameters != null) {
            if (RoxsUtils.isJsonDifferent(mOriginalParameters, getParameters())) {
                if (mGame.isVideoStart()) {
                    mGame.setUseType("program");
                    mGame.setVideoStart(false);
                    mGame.setVideoUid(null);
                    return;
                } else { // 预设二次修改切换为自定义模式
                    if ("preset".equals(mGame.getUseType())) {
                        mGame.changeUseType("program");
                    }
                }
            }
        }
        mGame.setUseType("program");
    }

    /**
     * Stops event delivery and cancels pending lighting.
     */
    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
        clearHandler();
    }

    /**
     * Stores the preset's info, then applies its details the same way as the private overload; a
     * preset of another class throws ClassCastException.
     */
    @Override
    public void updateUI(Preset preset) {
        super.savePresetInfo(preset);

        BodyControlParameters parameters = ((BodyControlPreset) preset).details;
        String goalType = parameters.goal_type;
        int goalValue = parameters.goal_value;
        String start = parameters.start;
        String brightness = parameters.getBrightness();
        String lightFlashing = parameters.blinking;
        String sound = parameters.sound;
        String startDelay = parameters.delay;
        String timeout = parameters.timeout;
        String balanceDropLevel = parameters.balance_level;
        String tapsSensitivity = parameters.tap_sensitivity;
        String laserDistance = parameters.getProximity();
        List<String> colors = parameters.colors;
        int round = parameters.getRoundsSet();
        int roundTime = parameters.getRestTime();
        // The goal value goes to the field named by the goal type; any other type, null included,
        // goes to drops.
        if ("taps".equals(goalType)) {
            mSetupGoalTimeTapsDropsView.setCurrentTaps(goalValue);
        } else if ("time".equals(goalType)) {
            mSetupGoalTimeTapsDropsView.setCurrentTime(goalValue);
        } else {
            mSetupGoalTimeTapsDropsView.setCurrentDrops(goalValue);
        }
        mSetupRoundsRestTimeView.setCurrentRound(round);
        mSetupRoundsRestTimeView.setCurrentRestTime(roundTime);
        mSetupStartView.setCurrent(start);
        mSetupTapSensitivityView.setCurrent(tapsSensitivity);
        mSetupLaserDistanceView.setCurrent(laserDistance);
        mSetupBalanceLevelView.setCurrent(balanceDropLevel);
        mSetupTimeoutView.setCurrent(timeout);
        mSetupDelayView.setCurrent(startDelay);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupBlinkingView.setCurrent(lightFlashing);
        mSetupSoundView.setCurrent(sound);
        _setColors(colors);
    }

    /**
     * Reads all three goal values but keeps only the one matching the goal type, so the other two
     * are dropped; colors are taken lower-cased. A null goal type throws NullPointerException.
     */
    @Override
    public BodyControlParameters getParameters() {
        String goalType = mSetupGoalTimeTapsDropsView.getType();
        int taps = mSetupGoalTimeTapsDropsView.getCurrentTaps();
        int time = mSetupGoalTimeTapsDropsView.getCurrentTime();
        int drop = mSetupGoalTimeTapsDropsView.getCurrentDrops();
        int round = mSetupRoundsRestTimeView.getCurrentRound();
        int roundTime = mSetupRoundsRestTimeView.getCurrentRestTime();
        String start = mSetupStartView.getCurrent();
        String tapsSensitivity = mSetupTapSensitivityView.getCurrent();
        String laserDistance = mSetupLaserDistanceView.getCurrent();
        String balanceDropLevel = mSetupBalanceLevelView.getCurrent();
        String timeout = mSetupTimeoutView.getCurrent();
        String startDelay = mSetupDelayView.getCurrent();
        String brightness = mSetupBrightnessView.getCurrent();
        String blinking = mSetupBlinkingView.getCurrent();
        String sound = mSetupSoundView.getCurrent();
        List<String> colors = getColorsLowerCase();
        int goalValue;
        if (goalType.equals("taps")) {
            goalValue = taps;
        } else if (goalType.equals("time")) {
            goalValue = time;
        } else {
            goalValue = drop;
        }
        return new BodyControlParameters(goalType, goalValue, round, roundTime, start, brightness, blinking, sound, timeout, startDelay, balanceDropLevel, tapsSensitivity, laserDistance, colors);
    }

    /**
     * Applies saved parameters to the views; the mapping matches the public overload but stores no
     * preset info.
     */
    private void updateUI(BodyControlParameters parameters) {
        String goalType = parameters.goal_type;
        int goalValue = parameters.goal_value;
        String start = parameters.start;
        String brightness = parameters.getBrightness();
        String lightFlashing = parameters.blinking;
        String sound = parameters.sound;
        String startDelay = parameters.delay;
        String timeout = parameters.timeout;
        String balanceDropLevel = parameters.balance_level;
        String tapsSensitivity = parameters.tap_sensitivity;
        String laserDistance = parameters.getProximity();
        List<String> colors = parameters.colors;
        int round = parameters.getRoundsSet();
        int roundTime = parameters.getRestTime();
        if ("taps".equals(goalType)) {
            mSetupGoalTimeTapsDropsView.setCurrentTaps(goalValue);
        } else if ("time".equals(goalType)) {
            mSetupGoalTimeTapsDropsView.setCurrentTime(goalValue);
        } else {
            mSetupGoalTimeTapsDropsView.setCurrentDrops(goalValue);
        }
        mSetupRoundsRestTimeView.setCurrentRound(round);
        mSetupRoundsRestTimeView.setCurrentRestTime(roundTime);
        mSetupStartView.setCurrent(start);
        mSetupTapSensitivityView.setCurrent(tapsSensitivity);
        mSetupLaserDistanceView.setCurrent(laserDistance);
        mSetupBalanceLevelView.setCurrent(balanceDropLevel);
        mSetupTimeoutView.setCurrent(timeout);
        mSetupDelayView.setCurrent(startDelay);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupBlinkingView.setCurrent(lightFlashing);
        mSetupSoundView.setCurrent(sound);
        _setColors(colors);
    }

    /**
     * Delayed relight posted by onRoxClicked; it checks doze when it runs, so a device put to
     * sleep during the 2000 ms delay is not relit.
     */
    public final class LightRoxRunnable implements Runnable {

        public final SubRoxs roxs;

        public LightRoxRunnable(SubRoxs roxs) {
            this.roxs = roxs;
        }

        @Override
        public final void run() {
            SubRoxs item = roxs;
            if (!item.doze) {
                lightRox(item);
            }
        }
    }
}
