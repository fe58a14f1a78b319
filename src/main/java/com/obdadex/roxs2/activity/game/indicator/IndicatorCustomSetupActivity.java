package com.obdadex.roxs2.activity.game.indicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import app.ble.BleCommandSender;
import app.ble.HostRoxsHelper;
import app.ble.RoxsCommander;

import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseCustomSetupColorsActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.event.SubRoxsDisconnected;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.indicator.Indicator;
import com.obdadex.roxs2.model.indicator.IndicatorEditPresets;
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.indicator.IndicatorPreset;
import com.obdadex.roxs2.model.indicator.IndicatorRoxsInteraction;
import com.obdadex.roxs2.model.indicator.IndicatorSavePresets;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.view.setup.SetupBlinkingView;
import com.obdadex.roxs2.view.setup.SetupBrightnessView;
import com.obdadex.roxs2.view.setup.SetupDelayView;
import com.obdadex.roxs2.view.setup.SetupGoalTimeTapsView;
import com.obdadex.roxs2.view.setup.SetupLaserDistanceView;
import com.obdadex.roxs2.view.setup.SetupRoundsRestTimeView;
import com.obdadex.roxs2.view.setup.SetupSoundView;
import com.obdadex.roxs2.view.setup.SetupStartView;
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;
import com.obdadex.roxs2.view.setup.SetupTimeoutView;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.brightness.LedBrightnessController;
import app.collection.CollectionUtils;
import com.inuker.bluetooth.library.BluetoothClient;
import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;
import app.layout2.SequenceViewHelper;
import app.log.Logger3;
import app.layout.RecyclerLayoutHelper;
import app.util2.AppUtils;
import app.util3.RoxsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IndicatorCustomSetupActivity extends BaseCustomSetupColorsActivity {

    private Game mGame;
    private ArrayList<IndicatorGameGroup> mGameGroups;
    private BaseQuickAdapter<Integer, BaseViewHolder> mGroupTagAdapter;
    private int mGroupTagPos;
    private List<Integer> mGroupIdData;
    private RecyclerView mRvGroupTag;
    private BaseQuickAdapter<IndicatorRoxsInteraction, BaseViewHolder> mRoxsInteractionAdapter;
    private List<IndicatorRoxsInteraction> mRoxsInteractionData;
    private RecyclerView mRvRoxs;
    private IndicatorGameGroup mCurrentGameGroup;
    private LedBrightnessController mBrightnessControl;

    /**
     * This handler is static, so it is shared by every instance. removeCallbacksAndMessages(null)
     * clears every task pending on it, whichever instance posted it.
     */
    private static final Handler mHandler = new Handler();

    private NestedScrollView mScrollView;
    private PopupWindow mPop;
    private RadioButton mTvTapSensor, mTvLaserSensor, mTvDuo;
    private int mEditPos;
    private int mScrollY;
    private TextView mTvIdentifyAssign, mTvMoreSettings;
    private Group mGroupIdentifyAssign, mGroupMoreSettings;
    private IndicatorParameters mOriginalParameters;

    /**
     * Cancels delayed lighting tasks and the brightness controller's pending work. Called on
     * pause, back, unregister and every group switch.
     */
    private void clearHandler() {
        mHandler.removeCallbacksAndMessages(null);
        mBrightnessControl.cancelPending();
    }

    private int getMinDeviceCount() {
        return mGame.getGameRequirements().getMinDeviceCount();
    }

    private void identifyRox(SubRoxs subRoxs) {
        mBrightnessControl.sendRedLed(subRoxs);
    }


    private void lightRox(SubRoxs subRoxs) {
        mBrightnessControl.sendDimmedLed(getGroupLedColor(mCurrentGameGroup.groupId), subRoxs);
    }

    private void expandOrHide(TextView textView, View view) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fold, 0);
        } else {
            view.setVisibility(View.GONE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unfold, 0);
        }
    }


    /**
     * The start view uses type 5 when any group has a reader that is not dozed, otherwise type 1.
     * Scan-to-start stays on only if it was already on and such a reader exists. Example: the only
     * readers are all dozed, so the type becomes 1 and scan-to-start is cleared. With isApp the
     * current value is forced to "From app".
     */
    private void setStartType(boolean isApp) {
        // per group: does it have a reader that is not dozing
        List<Boolean> groupHasActiveReader = new ArrayList<>();
        for (IndicatorGameGroup group : mGameGroups) {
            groupHasActiveReader.add(CollectionUtils.anyMatch(group.readerList, IndicatorCustomSetupActivity::isNotDozed));
        }
        boolean hasRfid = false;
        for (Boolean active : groupHasActiveReader) {
            if (active) {
                hasRfid = true;
                break;
            }
        }
        boolean hasDef = mSetupStartView.hasLaserOrTimer();
        mSetupStartView.setType(hasRfid ? 5 : 1);
        if (isApp) {
            mSetupStartView.setCurrent("From app");
        } else {
            mSetupStartView.applySelection(mSetupStartView.getCurrent(), hasRfid && hasDef);
        }
    }

    /**
     * Every host is put in its mode before the selected group is shown. mGroupTagPos starts at 0,
     * the first group.
     */
    private void initRoxsState() {
        mNRF24Writer.setAllHostsModeOn();
        showGameGroup(mGameGroups.get(mGroupTagPos));
    }

    private void scrollViewTo(View mView) {
        int[] viewLocation = new int[2];
        int[] mScrollViewLocation = new int[2];

        mScrollView.getLocationOnScreen(mScrollViewLocation);
        mView.getLocationOnScreen(viewLocation);

        // 获取viewLocation[1]-scrollViewLocation[1] + mScrollY 的结果为View距离ScrollView父布局的距离
        // 再减去scrollView父布局显示屏幕的距离，就能让View处于ScrollView第一位。

        mScrollView.smoothScrollTo(0, viewLocation[1] - mScrollViewLocation[1] + mScrollY);
    }

    /**
     * Posted, so the position is measured after the section just made visible has been laid out.
     */
    private void smoothScrollToTop(View mView) {
        mScrollView.post(() -> scrollViewTo(mView));
    }

    /**
     * Hosts go back to default mode and pending lighting is cancelled when leaving this screen.
     */
    @Override
    public void back() {
        super.back();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    @Override
    public void doAction() {
        super.doAction();
        // With no stored parameters, mOriginalParameters stays null and setUseType skips the
        // change check.
        initRoxsState();
        IndicatorParameters indicatorParameters = mGame.getIndicatorParameters();
        if (indicatorParameters != null) {
            updateUI(indicatorParameters);
            // Captured after updateUI, so the snapshot matches what the views show. setUseType
            // compares against it.
            mOriginalParameters = getParameters();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_indicator_custom_setup;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        mGroupTagAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_group_tag, mGroupIdData) {

            @Override
            protected void convert(BaseViewHolder helper, Integer item) {
                // Rows for group id 0 are not bound and keep the layout's defaults.
                if (item != 0) {
                    helper.setImageResource(R.id.iv_identifier_icon, ImageResolver.getIdentifierIcon(item))
                            .setText(R.id.tv_group_tag, getString(R.string.group, item))
                            .setVisible(R.id.line, helper.getAdapterPosition() == mGroupTagPos);
                }
            }
        };

        mRoxsInteractionAdapter = new BaseQuickAdapter<IndicatorRoxsInteraction, BaseViewHolder>(R.layout.item_roxs_interaction_icon, mRoxsInteractionData) {
            @Override
            protected void convert(BaseViewHolder helper, IndicatorRoxsInteraction item) {
                SubRoxs subRoxs = item.subRoxs;
                helper.setImageResource(R.id.iv_roxs_group_indicator, ImageResolver.getGroupIndicatorIcon(item.groupId))
                        .setImageResource(R.id.iv_roxs_battery, ImageResolver.getBatteryIcon(subRoxs.battery))
                        .setAlpha(R.id.iv_roxs_group_indicator, item.isDoze() ? 0.56f : 1f)
                        .setImageResource(R.id.iv_doze, item.isDoze() ? R.drawable.ic_wake_up_selected : R.drawable.ic_doze_selected)
                        .setText(R.id.tv_roxs_type, RoxsTypeLabels.getLabel(subRoxs))
                        .setText(R.id.iv_roxs_sensor, SequenceViewHelper.getLaserResourceId(subRoxs))
                        .setVisible(R.id.view_rfid, subRoxs.isRfidROX())
                        .addOnClickListener(R.id.iv_doze, R.id.iv_roxs_sensor);
                // The set is rebuilt from the whole list on every bind, because a doze change on
                // one row decides whether other rows may doze; every change calls
                // notifyDataSetChanged, so all rows rebind.
                noDozeIndex.clear();
                for (int i = 0; i < mRoxsInteractionData.size(); i++) {
                    IndicatorRoxsInteraction indicatorRoxsInteraction = mRoxsInteractionData.get(i);
                    if (!indicatorRoxsInteraction.isDoze() && !indicatorRoxsInteraction.isRfidROX()) {
                        noDozeIndex.add(i);
                    }
                }
                // The doze icon is hidden on a row when the awake non-RFID items number exactly
                // the game minimum and this row is one of them, so the user cannot doze below the
                // minimum. Example: minimum 3, awake non-RFID rows at {0, 2, 4} hides the icon on
                // 0, 2 and 4; dozed rows keep it so they can be woken.
                boolean isBelowMin = noDozeIndex.size() == getMinDeviceCount() && noDozeIndex.contains(helper.getAdapterPosition());
                helper.setVisible(R.id.iv_doze, !isBelowMin);
            }
        };
    }

    private final Set<Integer> noDozeIndex = new HashSet<>();

    @Override
    public void initData() {
        super.initData();
        mGame = App.instance.game;
        // getGameGroups must return an ArrayList of IndicatorGameGroup, or this cast throws
        // ClassCastException.
        mGameGroups = (ArrayList<IndicatorGameGroup>) mGame.getGameGroups();
        mGroupIdData = new ArrayList<>();
        for (IndicatorGameGroup bean : mGameGroups) {
            mGroupIdData.add(bean.groupId);
        }
        mRoxsInteractionData = new ArrayList<>();
        mBrightnessControl = new LedBrightnessController();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mSetupGoalTimeTapsView = findViewById(R.id.setup_goal_time_taps_view);
        mSetupStartView = findViewById(R.id.setup_start_view);
        mSetupTapSensitivityView = findViewById(R.id.setup_tap_sensitivity_view);
        mSetupLaserDistanceView = findViewById(R.id.setup_laser_distance_view);
        mSetupTimeoutView = findViewById(R.id.setup_timeout_view);
        mSetupDelayView = findViewById(R.id.setup_delay_view);
        mSetupBrightnessView = findViewById(R.id.setup_brightness_view);
        mSetupBlinkingView = findViewById(R.id.setup_blinking_view);
        mSetupSoundView = findViewById(R.id.setup_sound_view);
        mSetupRoundsRestTimeView = findViewById(R.id.setup_rounds_rest_time_view);
        mImgbVolume = findViewById(R.id.imgb_volume);
        mScrollView = findViewById(R.id.scroll_view);
        mTvIdentifyAssign = findViewById(R.id.tv_identify_assign);
        mTvMoreSettings = findViewById(R.id.tv_more_settings);
        mGroupIdentifyAssign = findViewById(R.id.group_identify_assign);
        mGroupMoreSettings = findViewById(R.id.group_more_settings);
        mRvGroupTag = findViewById(R.id.rv_group_tag);
        mRvRoxs = findViewById(R.id.rv_roxs);

        setRange();
        initGroupTag();
        initRvRoxs();
        initAutoScroll();
    }

    private void initAutoScroll() {
        mScrollView.setOnScrollChangeListener(this::trackScrollY);
    }

    private void initGroupTag() {
        // When the game uses all groups, the tab row is hidden and only the first group is shown.
        if (mGame.isAllGroup()) {
            mRvGroupTag.setVisibility(View.GONE);
        } else {
            RecyclerLayoutHelper.setLinearLayoutManager(0, false, mRvGroupTag);
            mRvGroupTag.setAdapter(mGroupTagAdapter);
        }
    }

    private void initRvRoxs() {
        SequenceViewHelper.configureRecyclerView(mRvRoxs, true);
        mRvRoxs.setLayoutManager(new GridLayoutManager(this, 3));
        mRvRoxs.setAdapter(mRoxsInteractionAdapter);
    }

    /**
     * Keeps the current scroll offset, which scrollViewTo adds to on-screen offsets to get an
     * absolute scroll target.
     */
    void trackScrollY(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        mScrollY = scrollY;
    }

    public void onGroupTagClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Tapping the tab already selected does nothing, so its lighting is not restarted.
        if (position != mGroupTagPos) {
            mGroupTagPos = position;
            mGroupTagAdapter.notifyDataSetChanged();
            showGameGroup(mGameGroups.get(position));
        }
    }

    public void onItemIdentify(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        IndicatorRoxsInteraction item = mRoxsInteractionAdapter.getItem(position);
        if (item != null) {
            if (!item.isDoze()) {
                identifyRox(item.subRoxs);
                // An awake item flashes red, then goes back to its group colour after 2000 ms. A
                // dozed item only gets the red flash and stays that way.
                mHandler.postDelayed(new LightRoxRunnable(item), 2000L);
            } else {
                identifyRox(item.subRoxs);
            }
        }
    }

    void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        IndicatorRoxsInteraction item = mRoxsInteractionAdapter.getItem(position);
        if (item != null && view.getId() == R.id.iv_doze) {
            clickItemDoze(item, position);
        }
    }

    private void moreSettings() {
        if (mGroupMoreSettings.getVisibility() == View.GONE) {
            mGroupMoreSettings.setVisibility(View.VISIBLE);
            mVolumeView.setVisibility(View.VISIBLE);
            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fold, 0);
            smoothScrollToTop(mTvMoreSettings);
        } else {
            mGroupMoreSettings.setVisibility(View.GONE);
            mVolumeView.setVisibility(View.GONE);
            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unfold, 0);
        }
    }

    @Override
    public void nextPage() {
        String goalType = mSetupGoalTimeTapsView.getType();
        int tapsNum = mSetupGoalTimeTapsView.getCurrentTaps();
        int timeSec = mSetupGoalTimeTapsView.getCurrentTime();
        String start = mSetupStartView.getCurrent();
        String tapSensitivity = mSetupTapSensitivityView.getCurrent();
        String laserDistance = mSetupLaserDistanceView.getCurrent();
        String timeout = mSetupTimeoutView.getCurrent();
        String delay = mSetupDelayView.getCurrent();
        String brightness = mSetupBrightnessView.getCurrent();
        String blinking = mSetupBlinkingView.getCurrent();
        String sound = mSetupSoundView.getCurrent();
        int rounds = mSetupRoundsRestTimeView.getCurrentRound();
        int restTime = mSetupRoundsRestTimeView.getCurrentRestTime();
        boolean scanToStart = mSetupStartView.hasLaserOrTimer();
        List<String> colors = getColors();
        // With no colour chosen, the primary colour falls back to red "FF0000" and the second
        // colour to green "00FF00".
        if (CollectionUtils.isEmpty(colors)) {
            colors.add("FF0000");
        }
        List<String> colors2nd = getColors2nd();
        if (CollectionUtils.isEmpty(colors2nd)) {
            colors2nd.add("00FF00");
        }

        Indicator indicator = new Indicator(goalType, tapsNum, timeSec, laserDistance, start, brightness, blinking, sound, timeout,
                delay, tapSensitivity, rounds, restTime, scanToStart, colors, colors2nd);
        mGame.setGameModel(indicator);
        setUseType();
        startActivity(new Intent(this, PlaceRoxsActivity.class));
    }


    @Override
    public void onActivityResult(Intent data) {
        // The "preset" extra must be an IndicatorPreset.
        updateUI((IndicatorPreset) data.getSerializableExtra("preset"));
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    @Subscribe
    public void onBleDisconnected(BleDisconnected bleDisconnected) {
        Logger3.log("onBleDisconnected: " + bleDisconnected.getMac());

        String mac = bleDisconnected.getMac();
        // Drops every interaction and reader behind the lost host in all groups, not just the
        // shown one. The list and start type are then rebuilt from what remains.
        for (IndicatorGameGroup bean : mGameGroups) {
            for (Iterator<IndicatorRoxsInteraction> it = bean.roxsInteractions.iterator(); it.hasNext(); ) {
                IndicatorRoxsInteraction interaction = it.next();
                if (interaction.subRoxs.hostMac.equals(mac)) {
                    it.remove();
                }
            }
            for (Iterator<SubRoxs> it = bean.readerList.iterator(); it.hasNext(); ) {
                SubRoxs subRoxs = it.next();
                if (subRoxs.hostMac.equals(mac)) {
                    it.remove();
                }
            }
        }
        refreshRvUI();
        setStartType(false);
        TopMessageHelper.show(getString(R.string.ble_offline_host));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tv_identify_assign) {
            expandOrHide(mTvIdentifyAssign, mGroupIdentifyAssign);
        } else if (id == R.id.tv_more_settings) {
            moreSettings();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        clearHandler();
    }

    @Override
    public void onPositiveButtonClick(List<String> groups, PresetInfo presetInfo) {
        IndicatorParameters indicatorParameters = getParameters();
        // The existing preset is edited only when the title is unchanged and a preset id is set
        // (non-zero). A new title, or no id, saves a new preset.
        if (presetInfo.title.equals(mPresetTitle) && mPresetId != 0) {
            editPreset(new IndicatorEditPresets(mPresetId, presetInfo.title, presetInfo.description, indicatorParameters));
        } else {
            addPreset(new IndicatorSavePresets(presetInfo.title, presetInfo.description, indicatorParameters));
        }
    }

    @Override
    public void onRestart() {
        // On return to this screen the list is rebuilt and the current group is relit.
        super.onRestart();
        refreshRvUI();
        initRoxsState();
    }

    @Subscribe
    public void onSubROXsInfoReceived(SubROXsInfo event) {
        String mac = event.mac;
        int index = event.index;
        // Items are matched by host MAC plus index. Only items in the currently shown group are
        // updated.
        for (IndicatorRoxsInteraction interaction : mRoxsInteractionData) {
            SubRoxs subRoxs = interaction.subRoxs;
            if (subRoxs.hostMac.equals(mac) && subRoxs.index == index) {
                subRoxs.battery = event.battery;
                subRoxs.FWVer = RoxsUtils.versionToInt(event.fw_ver);
                subRoxs.HWVer = event.hw_ver;
                mRoxsInteractionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onSubRoxsDisconnected(SubRoxsDisconnected subRoxsDisconnected) {
        Logger3.log("onSubRoxsDisconnected: " + subRoxsDisconnected.getSubRoxs().hostMac + " MAC: "
                + subRoxsDisconnected.getSubRoxs().mac + " index: " + subRoxsDisconnected.getSubRoxs().index);
        SubRoxs subRoxs = subRoxsDisconnected.getSubRoxs();
        for (IndicatorGameGroup bean : mGameGroups) {
            for (Iterator<IndicatorRoxsInteraction> it = bean.roxsInteractions.iterator(); it.hasNext(); ) {
                IndicatorRoxsInteraction interaction = it.next();
                if (interaction.subRoxs.equals(subRoxs)) {
                    it.remove();
                }
            }
            // Relies on SubRoxs equality to find the reader to remove.
            bean.readerList.remove(subRoxs);
        }
        refreshRvUI();
        setStartType(false);
        TopMessageHelper.show(getString(R.string.ble_offline_host));
    }

    @Override
    public void openPresets() {
        // Hosts go back to default mode before the presets screen opens.
        mNRF24Writer.sendModeDefault();
        super.openPresets();

    }

    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    @Override
    public void setListener() {
        super.setListener();
        mTvIdentifyAssign.setOnClickListener(this);
        mTvMoreSettings.setOnClickListener(this);
        mSetupTapSensitivityView.setOnChangeValueListener(this::changeTapSensitivity);
        mGroupTagAdapter.setOnItemClickListener(this::onGroupTagClick);
        mRoxsInteractionAdapter.setOnItemClickListener(this::onItemIdentify);
        mRoxsInteractionAdapter.setOnItemChildClickListener(this::onItemChildClick);
    }

    /**
     * If the settings differ from the snapshot and the game was started from a video, the game
     * switches to "program", drops the video state and returns here. If they differ and the game
     * came from a preset, changeUseType runs first. Every other path ends with use type "program".
     */
    public void setUseType() {
        if (mOriginalParameters != null && RoxsUtils.isJsonDifferent(mOriginalParameters, getParameters())) {
            if (mGame.isVideoStart()) {
                mGame.setUseType("program");
                mGame.setVideoStart(false);
                mGame.setVideoUid(null);
                return;
            } else if ("preset".equals(mGame.getUseType())) {
                mGame.changeUseType("program");
            }
        }
        mGame.setUseType("program");
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
        clearHandler();
    }

    @Override
    public void updateUI(Preset preset) {
        // Preset info is stored before reading details. The preset must be an IndicatorPreset or
        // the cast throws.
        super.savePresetInfo(preset);
        IndicatorParameters indicatorParameters = ((IndicatorPreset) preset).details;

        String goalType = indicatorParameters.goal_type;
        int value = indicatorParameters.goal_value;
        String start = indicatorParameters.start;
        String brightness = indicatorParameters.getBrightness();
        String blinking = indicatorParameters.blinking;
        String sound = indicatorParameters.sound;
        String sensitivity = indicatorParameters.sensitivity;
        String proximity = indicatorParameters.getProximity();
        String delay = indicatorParameters.delay;
        String timeout = indicatorParameters.timeout;
        List<String> colors = indicatorParameters.colors;
        List<String> colors2nd = indicatorParameters.colors2;
        int rounds = indicatorParameters.getRoundsSet();
        int restTime = indicatorParameters.getRestTime();
        boolean scanToStart = indicatorParameters.scan_to_start;
        // goal_value holds taps when the type is "cycles" and seconds otherwise.
        if ("cycles".equals(goalType)) {
            mSetupGoalTimeTapsView.setCurrentTaps(value);
        } else {
            mSetupGoalTimeTapsView.setCurrentTime(value);
        }
        mSetupStartView.applySelection(start, scanToStart);
        mSetupTapSensitivityView.setCurrent(sensitivity);
        mSetupLaserDistanceView.setCurrent(proximity);
        mSetupTimeoutView.setCurrent(timeout);
        mSetupDelayView.setCurrent(delay);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupBlinkingView.setCurrent(blinking);
        mSetupSoundView.setCurrent(sound);
        mSetupRoundsRestTimeView.setCurrentRound(rounds);
        mSetupRoundsRestTimeView.setCurrentRestTime(restTime);
        setROXsView(colors);
        setROXsView2nd(colors2nd);
    }

    public IndicatorParameters getParameters() {
        String goalType = mSetupGoalTimeTapsView.getType();
        int tapsNum = mSetupGoalTimeTapsView.getCurrentTaps();
        int timeSec = mSetupGoalTimeTapsView.getCurrentTime();
        String start = mSetupStartView.getCurrent();
        String sensitivity = mSetupTapSensitivityView.getCurrent();
        String proximity = mSetupLaserDistanceView.getCurrent();
        String timeout = mSetupTimeoutView.getCurrent();
        String delay = mSetupDelayView.getCurrent();
        String brightness = mSetupBrightnessView.getCurrent();
        String blinking = mSetupBlinkingView.getCurrent();
        String sound = mSetupSoundView.getCurrent();
        int rounds = mSetupRoundsRestTimeView.getCurrentRound();
        int restTime = mSetupRoundsRestTimeView.getCurrentRestTime();
        boolean scanToStart = mSetupStartView.hasLaserOrTimer();
        List<String> colors = getColorsLowerCase();
        List<String> colors2nd = getColors2ndLowerCase();
        // Inverse of updateUI: "duration" stores seconds, any other type stores taps.
        int value = "duration".equals(goalType) ? timeSec : tapsNum;
        return new IndicatorParameters(goalType, value, proximity, start, brightness, blinking, sound, timeout,
                delay, sensitivity, rounds, restTime, scanToStart, colors, colors2nd);
    }

    private void updateUI(IndicatorParameters indicatorParameters) {
        String goalType = indicatorParameters.goal_type;
        int value = indicatorParameters.goal_value;
        String start = indicatorParameters.start;
        String brightness = indicatorParameters.getBrightness();
        String blinking = indicatorParameters.blinking;
        String sound = indicatorParameters.sound;
        String sensitivity = indicatorParameters.sensitivity;
        String proximity = indicatorParameters.getProximity();
        String delay = indicatorParameters.delay;
        String timeout = indicatorParameters.timeout;
        List<String> colors = indicatorParameters.colors;
        List<String> colors2nd = indicatorParameters.colors2;
        int rounds = indicatorParameters.getRoundsSet();
        int restTime = indicatorParameters.getRestTime();
        boolean scanToStart = indicatorParameters.scan_to_start;
        // Same mapping as the preset path: taps for "cycles", seconds for anything else.
        if ("cycles".equals(goalType)) {
            mSetupGoalTimeTapsView.setCurrentTaps(value);
        } else {
            mSetupGoalTimeTapsView.setCurrentTime(value);
        }
        mSetupStartView.applySelection(start, scanToStart);
        mSetupTapSensitivityView.setCurrent(sensitivity);
        mSetupLaserDistanceView.setCurrent(proximity);
        mSetupTimeoutView.setCurrent(timeout);
        mSetupDelayView.setCurrent(delay);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupBlinkingView.setCurrent(blinking);
        mSetupSoundView.setCurrent(sound);
        mSetupRoundsRestTimeView.setCurrentRound(rounds);
        mSetupRoundsRestTimeView.setCurrentRestTime(restTime);
        setROXsView(colors);
        setROXsView2nd(colors2nd);
    }

    private void clickItemDoze(IndicatorRoxsInteraction indicatorRoxsInteraction, int position) {
        // Waking lights the item in its group colour right away; dozing sends it the green
        // command.
        if (indicatorRoxsInteraction.isDoze()) {
            indicatorRoxsInteraction.setDoze(false);
            mRoxsInteractionAdapter.notifyDataSetChanged();
            lightRox(indicatorRoxsInteraction.subRoxs);
        } else {
            int awakeCount = 0;
            for (IndicatorRoxsInteraction interaction : mRoxsInteractionData) {
                if (!interaction.isDoze()) {
                    awakeCount++;
                }
            }
            // keep at least the minimum number of devices awake
            if (awakeCount > getMinDeviceCount()) {
                indicatorRoxsInteraction.setDoze(true);
                mRoxsInteractionAdapter.notifyDataSetChanged();
                mNRF24Writer.setSubGreen(indicatorRoxsInteraction.subRoxs);
            }
        }
        // Start type is re-evaluated after every doze tap, allowed or not.
        setStartType(false);
    }


    public final class LightRoxRunnable implements Runnable {
        public final IndicatorRoxsInteraction interaction;

        public LightRoxRunnable(IndicatorRoxsInteraction indicatorRoxsInteraction) {
            this.interaction = indicatorRoxsInteraction;
        }

        @Override
        public final void run() {
            // Doze is checked when the task runs, not when it was posted, so an item dozed within
            // the 2 s is not relit.
            if (!this.interaction.isDoze()) {
                lightRox(interaction.subRoxs);
            }
        }
    }

    /**
     * Shows a group and relights its devices. The current group is set first because refreshRvUI
     * reads it. Pending tasks from the previous group are cancelled before anything new is posted.
     */
    private void showGameGroup(IndicatorGameGroup indicatorGameGroup) {
        mCurrentGameGroup = indicatorGameGroup;
        refreshRvUI();
        clearHandler();
        mNRF24Writer.setAllHostsGreen();
        // Runs 1000 ms after the all-green command. A later group switch, pause, back or
        // unregister cancels it before it fires.
        mHandler.postDelayed(() -> lightAndReadGroup(indicatorGameGroup), 1000L);
    }

    private static boolean isNotDozed(SubRoxs subRoxs) {
        return !subRoxs.doze;
    }

    private void readSubRoxsInfo(SubRoxs subRoxs) {
        // The channel index selects the sub device on its host, whose MAC is used as the target.
        ChannelData channelData = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "0F";
        packet.body = "00";
        packet.tail = "00";
        packet.key = channelData;
        // the write result is not handled
        mWriter.sendPacket(subRoxs.hostMac, packet, status -> {
        });
    }

    /**
     * Info is read from every item, dozed ones included; only awake items are lit.
     */
    public void lightAndReadGroup(IndicatorGameGroup indicatorGameGroup) {
        for (IndicatorRoxsInteraction bean : indicatorGameGroup.roxsInteractions) {
            if (bean.isDoze()) {
                readSubRoxsInfo(bean.subRoxs);
            } else {
                lightRox(bean.subRoxs);
                readSubRoxsInfo(bean.subRoxs);
            }
        }
    }

    /**
     * The adapter was built on this exact list object, so it is refilled in place. Assigning a new
     * list would leave the adapter showing the old one.
     */
    private void refreshRvUI() {
        this.mRoxsInteractionData.clear();
        this.mRoxsInteractionData.addAll(this.mCurrentGameGroup.roxsInteractions);
        this.mRoxsInteractionAdapter.notifyDataSetChanged();
    }

    /**
     * Defaults shown before any stored parameters or preset are applied. setStartType(true) sets
     * the start to "From app".
     */
    private void setRange() {
        mSetupGoalTimeTapsView.setCurrentTaps(10);
        mSetupGoalTimeTapsView.setCurrentTime(30);
        setStartType(true);
        mSetupTapSensitivityView.setCurrent("Mid");
        mSetupLaserDistanceView.setCurrent("Normal_15");
        mSetupTimeoutView.setCurrent("0");
        mSetupDelayView.setCurrent("0");
        mSetupBrightnessView.setCurrent("Mid");
        mSetupBlinkingView.setCurrent("Fast");
        mSetupSoundView.setData(getSoundData());
        mSetupSoundView.setCurrent("None");
        mSetupRoundsRestTimeView.setCurrentRound(1);
        mSetupRoundsRestTimeView.setCurrentRestTime(30);
        mSetupStartView.setDialogText(R.string.setup_start);
        mSetupTapSensitivityView.setDialogText(R.string.setup_tap_sensitivity);
        mSetupLaserDistanceView.setDialogText(R.string.setup_laser_distance);
        mSetupTimeoutView.setDialogText(R.string.setup_timeout);
        mSetupDelayView.setDialogText(R.string.setup_delay);
        mSetupBrightnessView.setDialogText(R.string.setup_brightness);
        mSetupBlinkingView.setDialogText(R.string.setup_blinking);
        mSetupSoundView.setDialogText(R.string.setup_sound);
        mSetupRoundsRestTimeView.setDialogText(R.string.setup_rounds_rest_time);
    }

    private List<String> getSoundData() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("None");
        arrayList.add("Whistle");
        arrayList.add("Horn");
        arrayList.add("Bell");
        arrayList.add("Zoo");
        return arrayList;
    }

    private void selectInteraction(IndicatorRoxsInteraction indicatorRoxsInteraction, View view, int i) {
        this.mEditPos = i;
        // The popup is built once and reused; later calls only refresh its content and reposition
        // it.
        if (this.mPop == null) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.pop_indicator_laser_sensor, null);
            this.mTvTapSensor = inflate.findViewById(R.id.tv_tap_sensor);
            this.mTvLaserSensor = inflate.findViewById(R.id.tv_laser_sensor);
            this.mTvDuo = inflate.findViewById(R.id.tv_duo);
            initInteraction(mTvTapSensor, mTvLaserSensor, mTvDuo);
            // -2 is WRAP_CONTENT for both width and height.
            this.mPop = new PopupWindow(inflate, -2, -2);
            this.mPop.setFocusable(true);
            this.mPop.setOutsideTouchable(true);
            this.mPop.setTouchable(true);
            this.mPop.setBackgroundDrawable(new ColorDrawable());
        }
        showInteraction(indicatorRoxsInteraction);
        // Drops down 5 dp right of the anchor and 22 dp above its bottom edge.
        this.mPop.showAsDropDown(view, AppUtils.dpToPx(this, 5.0f), -AppUtils.dpToPx(this, 22.0f));
    }

    private void initInteraction(RadioButton... buttons) {
    }

    private void showInteraction(IndicatorRoxsInteraction indicatorRoxsInteraction) {
    }

    // activity_indicator_custom_setup
    private SetupGoalTimeTapsView mSetupGoalTimeTapsView;
    private SetupStartView mSetupStartView;
    private SetupTapSensitivityView mSetupTapSensitivityView;
    private SetupLaserDistanceView mSetupLaserDistanceView;
    private SetupTimeoutView mSetupTimeoutView;
    private SetupDelayView mSetupDelayView;
    private SetupBrightnessView mSetupBrightnessView;
    private SetupBlinkingView mSetupBlinkingView;
    private SetupSoundView mSetupSoundView;
    private SetupRoundsRestTimeView mSetupRoundsRestTimeView;

    protected final BluetoothClient mClient = HostRoxsHelper.getManager();
    protected final BleCommandSender mWriter = BleCommandSender.getInstance();
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();
}
