/*
 * Drives the screen where an OpenReact3 game is configured before devices are placed. Setting
 * views hold the goal, start mode, sensitivity, timing, brightness, sound, rounds and colours, and
 * two lists show the game's group tags and the devices (ROXs) of the selected group. Call order
 * matters: initData loads the shared Game and its groups, initView applies defaults and attaches
 * the lists, and doAction turns the hosts on, shows the current group and, when the game carries
 * saved parameters, applies them and snapshots them. LED commands go out through a static Handler
 * with delayed posts, which clearHandler cancels on back, pause and unregister. nextPage turns the
 * views into an OpenReact3 model on the Game, settles its use type against the snapshot and opens
 * PlaceRoxsActivity.
 */
package com.obdadex.roxs2.activity.game.openreact3;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.ble.BleCommandSender;
import app.ble.HostRoxsHelper;
import app.ble.RoxsCommander;

import com.inuker.bluetooth.library.BluetoothClient;

import app.brightness.LedBrightnessController;

import app.collection.CollectionUtils;

import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;

import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;


import app.log.Logger3;

import app.prefs.PrefsHolder;

import app.layout.RecyclerLayoutHelper;

import app.util.AppHelper;
import app.util2.AppUtils;
import app.util3.RoxsUtils;

import app.layout2.SequenceViewHelper;

import app.validation.CompetitionValidator;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseCustomSetupColorsNewActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.event.SubRoxsDisconnected;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3;
import com.obdadex.roxs2.model.openreact3.OpenReact3EditPresets;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.openreact3.OpenReact3Preset;
import com.obdadex.roxs2.model.openreact3.OpenReact3RoxsInteraction;
import com.obdadex.roxs2.model.openreact3.OpenReact3SavePresets;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.view.setup.SetupBlinkingView;
import com.obdadex.roxs2.view.setup.SetupBrightnessView;
import com.obdadex.roxs2.view.setup.SetupDelayView;
import com.obdadex.roxs2.view.setup.SetupGoalTimeTapsMissesView;
import com.obdadex.roxs2.view.setup.SetupLaserDistanceView;
import com.obdadex.roxs2.view.setup.SetupRoundsRestTimeView;
import com.obdadex.roxs2.view.setup.SetupSoundView;
import com.obdadex.roxs2.view.setup.SetupStartView;
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;
import com.obdadex.roxs2.view.setup.SetupTimeoutView;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OpenReact3CustomSetupActivity extends BaseCustomSetupColorsNewActivity {

    /**
     * Static, so one Handler is shared by every instance of this activity;
     * removeCallbacksAndMessages(null) in clearHandler drops all of its pending posts, including
     * the 1-second group lighting and the 2-second relight after an identify.
     */
    private final static Handler mHandler = new Handler();
    private LedBrightnessController mBrightnessControl;
    /**
     * Rebuilt on every row bind with the positions of rows that are awake and not RFID devices;
     * its size decides whether a row's doze button is hidden.
     */
    private final Set<Integer> noDozeIndex = new HashSet<>();
    protected final BluetoothClient mClient = HostRoxsHelper.getManager();
    protected final BleCommandSender mWriter = BleCommandSender.getInstance();
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();
    private BaseQuickAdapter<Integer, BaseViewHolder> mGroupTagAdapter;
    private BaseQuickAdapter<OpenReact3RoxsInteraction, BaseViewHolder> mRoxsInteractionAdapter;
    private Game mGame;
    /**
     * Index into both mGameGroups and mGroupIdData, which are filled in the same order, so the tag
     * at this position is the group being shown; it starts at 0, the first group.
     */
    private int mGroupTagPos;
    private int mEditPos;
    /**
     * Set only from loaded parameters' roxs_num and passed unchanged into both the OpenReact3
     * model and getParameters; it stays 0 when the game has no parameters.
     */
    private int mRoxsNum;
    private ArrayList<OpenReact3GameGroup> mGameGroups;
    private List<Integer> mGroupIdData;
    /**
     * Backing list of the device adapter; refreshRvUI swaps its contents for the current group's
     * interactions, so the items are the same objects the group holds and doze changes made here
     * show up in the group.
     */
    private List<OpenReact3RoxsInteraction> mRoxsInteractionData;
    /**
     * Set by showGameGroup; refreshRvUI, lightRox and LightRoxRunnable read it, so it has to be
     * set before any of them runs.
     */
    private OpenReact3GameGroup mCurrentGameGroup;

    private SetupGoalTimeTapsMissesView mSetupGoalTimeTapsMissesView;
    private SetupStartView              mSetupStartView;
    private SetupTapSensitivityView     mSetupTapSensitivityView;
    private SetupLaserDistanceView      mSetupLaserDistanceView;
    private SetupTimeoutView            mSetupTimeoutView;
    private SetupDelayView              mSetupDelayView;
    private SetupBrightnessView         mSetupBrightnessView;
    private SetupBlinkingView           mSetupBlinkingView;
    private SetupSoundView              mSetupSoundView;
    private SetupRoundsRestTimeView     mSetupRoundsRestTimeView;

    private NestedScrollView mScrollView;
    /**
     * Latest vertical scroll offset, added in smoothScrollToViewTop to turn a distance measured on
     * screen into an absolute scroll target.
     */
    private int              mScrollY;
    private TextView         mTvIdentifyAssign;
    private TextView         mTvMoreSettings;

    private Group mGroupIdentifyAssign;
    private Group mGroupMoreSettings;

    private PopupWindow   mPop;
    private RadioButton   mTvTapSensor;
    private RadioButton   mTvLaserSensor;
    private RadioButton   mTvDuo;

    private RecyclerView mRvGroupTag;
    private RecyclerView mRvRoxs;
    private ImageView    mImgRoxRandom;
    private CheckBox     mCbRoxRandom;
    private View         mSignalView;

    /**
     * setUseType compares this with a fresh getParameters() result to tell whether the user
     * changed any setting after loading; it stays null when the game had no parameters.
     */
    private OpenReact3Parameters mOriginalParameters; // 호출할때마다 새로 만들어지는 모델때문에 따로 저장

    @Override
    public void back() {
        // Hosts are put back into default mode and pending LED posts cancelled, so no delayed
        // command lights a device after leaving.
        super.back();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    private void clearHandler() {
        // Cancels both the Handler queue and the brightness controller's own pending work; it runs
        // on every exit path and before a group is shown, so delayed commands for a previously
        // shown group do not fire after switching.
        mHandler.removeCallbacksAndMessages(null);
        mBrightnessControl.cancelPending();
    }


    @Override
    public void doAction() {
        // initRoxsState runs first so the hosts are on and the current group is shown. Only then
        // are the game's parameters written into the views, and the snapshot is taken back from
        // the views, so it holds exactly what getParameters will later produce when nothing
        // changes.
        super.doAction();
        initRoxsState();

        OpenReact3Parameters params = mGame.getOpenReact3Parameters();
        if (params != null) {
            updateUI(params);
            mOriginalParameters = getParameters();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_open_react3_custom_setup;
    }

    @Override
    public void initAdapter() {
        // Both adapters are built over mGroupIdData and mRoxsInteractionData, so those lists must
        // already exist; the code later changes them in place with clear and addAll instead of
        // replacing them, which keeps the adapters bound to the same lists.
        super.initAdapter();
        mGroupTagAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_custom_setup_group_tag_layout, mGroupIdData) {
            @Override
            public void convert(BaseViewHolder helper, Integer item) {
                // A group id of 0 gets no tag image, label or underline; for other ids the
                // underline shows only on the row at mGroupTagPos.
                if (item != 0) {
                    helper.setImageResource(R.id.item_custom_setup_group_tag_img, ImageResolver.getTagIcon(item))
                            .setText(R.id.item_custom_setup_group_tag_tv, getString(R.string.spinner_group_num, item))
                            .setVisible(R.id.item_custom_setup_group_tag_line, helper.getAdapterPosition() == mGroupTagPos);
                }
            }
        };
        mRoxsInteractionAdapter = new BaseQuickAdapter<OpenReact3RoxsInteraction, BaseViewHolder>(R.layout.item_custom_setup_rox_layout, mRoxsInteractionData) {
            @Override
            public void convert(BaseViewHolder helper, OpenReact3RoxsInteraction item) {
                // A dozing device gets a dimmed head icon (alpha 0.56) and the doze image; the
                // card layout shows only for RFID devices; clicks on the doze and tap views go to
                // onRoxItemChildClick.
                helper.setImageResource(R.id.item_custom_setup_rox_headIcon, ImageResolver.getGroupIcon(item.groupId))
                        .setImageResource(R.id.item_custom_setup_rox_battery, ImageResolver.getBatteryIcon(item.subRoxs.battery))
                        .setAlpha(R.id.item_custom_setup_rox_headIcon, item.isDoze() ? 0.56f : 1f)
                        .setImageResource(R.id.item_custom_setup_rox_doze, item.isDoze() ? R.drawable.rox_group_doze : R.drawable.rox_group)
                        .setText(R.id.item_custom_setup_rox_tap, SequenceViewHelper.getLaserResourceId(item.subRoxs))
                        .setText(R.id.item_custom_setup_rox_satorold, RoxsTypeLabels.getLabel(item.subRoxs))
                        .setVisible(R.id.item_custom_setup_rox_cardLayout, item.subRoxs.isRfidROX())
                        .addOnClickListener(R.id.item_custom_setup_rox_doze, R.id.item_custom_setup_rox_tap);

                // Recounted over the whole list each time any row is bound.
                noDozeIndex.clear();
                for (int i = 0; i < mRoxsInteractionData.size(); i++) {
                    OpenReact3RoxsInteraction roxInteraction = mRoxsInteractionData.get(i);
                    if (!roxInteraction.isDoze() && !roxInteraction.isRfidROX()) {
                        noDozeIndex.add(i);
                    }
                }
                // Hides the doze button on a row when the awake non-RFID count equals the game's
                // minimum and this row is one of them, so the last required devices cannot be put
                // to sleep. Example: minimum 2, three rows with row 2 dozing gives {0, 1}; rows 0
                // and 1 lose their button while row 2 keeps it so it can be woken.
                helper.setVisible(R.id.item_custom_setup_rox_doze, !(noDozeIndex.size() == getMinDeviceCount() && noDozeIndex.contains(helper.getAdapterPosition())));

            }
        };

    }

    @Override
    public void initData() {
        // The current Game comes from the application singleton and its groups are cast to
        // OpenReact3GameGroup, so the game has to be an OpenReact3 one; the tag list mirrors group
        // ids in group order to keep tag positions aligned with mGameGroups.
        super.initData();
        mGame = App.instance.game;
        mGameGroups = (ArrayList<OpenReact3GameGroup>) mGame.getGameGroups();
        mGroupIdData = new ArrayList<>();
        for (OpenReact3GameGroup openReact3GameGroup : mGameGroups) {
            mGroupIdData.add(openReact3GameGroup.groupId);
        }
        mRoxsInteractionData = new ArrayList<>();
        // clearHandler calls cancelPending on this controller, so clearHandler can only run once
        // initData has run.
        mBrightnessControl = new LedBrightnessController();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // setRange fills in defaults before the adapters are attached; it calls setStartType,
        // which reads mGameGroups, so initData must already have run.
        super.initView(savedInstanceState);
        mSetupGoalTimeTapsMissesView = findViewById(R.id.activity_open_react3_customSetup_goalTimeTapsMissesView);
        mSetupStartView = findViewById(R.id.activity_open_react3_customSetup_startView);
        mSetupTapSensitivityView = findViewById(R.id.activity_open_react3_customSetup_tapSensitivityView);
        mSetupLaserDistanceView = findViewById(R.id.activity_open_react3_customSetup_laserDistanceView);
        mSetupTimeoutView = findViewById(R.id.activity_open_react3_customSetup_timeoutView);
        mSetupDelayView = findViewById(R.id.activity_open_react3_customSetup_delayView);
        mSetupBrightnessView = findViewById(R.id.activity_open_react3_customSetup_brightnessView);
        mSetupBlinkingView = findViewById(R.id.activity_open_react3_customSetup_blinkingView);
        mSetupSoundView = findViewById(R.id.activity_open_react3_customSetup_soundView);
        mSetupRoundsRestTimeView = findViewById(R.id.activity_open_react3_customSetup_roundsRestTimeView);

        mImgbVolume = findViewById(R.id.customSetup_newActivity_imgbVolume);

        mScrollView = findViewById(R.id.activity_open_react3_customSetup_scrollView);
        mTvIdentifyAssign = findViewById(R.id.activity_open_react3_customSetup_tvIdentifyAssign);
        mTvMoreSettings = findViewById(R.id.activity_open_react3_customSetup_tvMoreSettings);
        mGroupIdentifyAssign = findViewById(R.id.activity_open_react3_customSetup_groupIdentifyAssign);
        mGroupMoreSettings = findViewById(R.id.customSetup_newActivity_groupMoreSettings);
        mRvGroupTag = findViewById(R.id.activity_open_react3_customSetup_rvGroupTag);
        mRvRoxs = findViewById(R.id.activity_open_react3_customSetup_rvRoxs);
        mCbRoxRandom = findViewById(R.id.activity_open_react3_customSetup_cbRoxRandom);
        mImgRoxRandom = findViewById(R.id.activity_open_react3_customSetup_imgRoxRandom);
        mSignalView = findViewById(R.id.customSetup_signalView);

        setRange();
        initGroupTag();
        initRvRoxs();
        initAutoScroll();
    }

    @Override
    public void nextPage() {

        // Reads the same view values as getParameters but keeps the goal fields separate and takes
        // colours through getColors rather than the lower-case variant.
        String goal_type = mSetupGoalTimeTapsMissesView.getType();
        int goal_time = mSetupGoalTimeTapsMissesView.getCurrentTime();
        int goal_taps = mSetupGoalTimeTapsMissesView.getCurrentTaps();
        int goal_misses = mSetupGoalTimeTapsMissesView.getCurrentMisses();
        String goal_timeMisses = mSetupGoalTimeTapsMissesView.getCurrentTimeMisses();

        String start = mSetupStartView.getCurrent();
        String sensitivity = mSetupTapSensitivityView.getCurrent();
        String proximity = mSetupLaserDistanceView.getCurrent();
        String timeout = mSetupTimeoutView.getCurrent();
        String delay = mSetupDelayView.getCurrent();
        String brightness = mSetupBrightnessView.getCurrent();
        String blinking = mSetupBlinkingView.getCurrent();
        String sound = mSetupSoundView.getCurrent();

        int rounds_set = mSetupRoundsRestTimeView.getCurrentRound();
        int rest_time = mSetupRoundsRestTimeView.getCurrentRestTime();
        boolean rox_random_enable = mCbRoxRandom.isChecked();
        boolean scan_to_start = mSetupStartView.hasLaserOrTimer();
        List<String> colors = getColors();
        // With no colour selected, "FF0000" is added into the list returned by getColors so the
        // model gets at least one colour; that list therefore has to be modifiable.
        if (CollectionUtils.isEmpty(colors)) {
            colors.add("FF0000");
        }

        OpenReact3 openReact3 = new OpenReact3(goal_type, goal_time, goal_taps, goal_misses, goal_timeMisses, proximity, start,
                brightness, blinking, sound, timeout, delay, sensitivity, mRoxsNum, rounds_set, rest_time, rox_random_enable, scan_to_start, colors);

        mGame.setGameModel(openReact3);

        // setUseType compares the snapshot with the views as they are now, so any edit since
        // loading decides the use type recorded before moving on.
        setUseType();

        startActivity(new Intent(this, PlaceRoxsActivity.class));

    }


    @Override
    public void onActivityResult(Intent data) {
        // Expects a "preset" extra holding an OpenReact3Preset; this picks the updateUI(Preset)
        // overload, which records the preset info and applies its details but leaves mRoxsNum
        // unchanged.
        updateUI(((OpenReact3Preset) data.getSerializableExtra("preset")));
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    @Subscribe
    public void onBleDisconnected(BleDisconnected event) {
        // Every group drops each device interaction and reader whose host MAC matches the lost
        // host; Iterator.remove is used so the lists can be changed while they are traversed. The
        // visible list is then refilled, the start type recomputed because active readers may be
        // gone, and a message shown.
        Logger3.logDebug("onBleDisconnected: " + event.getMac());
        String mac = event.getMac();
        for (OpenReact3GameGroup gameGroup : mGameGroups) {
            Iterator<OpenReact3RoxsInteraction> it = gameGroup.roxsInteractions.iterator();
            while (it.hasNext()) {
                SubRoxs s = it.next().subRoxs;
                if (s.hostMac.equals(mac)) {
                    it.remove();
                }
            }

            Iterator<SubRoxs> it1 = gameGroup.readerList.iterator();
            while (it1.hasNext()) {
                SubRoxs r = it1.next();
                if (r.hostMac.equals(mac)) {
                    it1.remove();
                }
            }
        }

        refreshRvUI();
        setStartType(false);
        TopMessageHelper.show(getString(R.string.message_rox_disconnect));
    }

    @Override
    public void onClick(View v) {
        // The signal view opens colour selection through the base class's _clickColors; ids not
        // listed fall through to the base handling only.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_open_react3_customSetup_tvIdentifyAssign:
                expandOrHide(mTvIdentifyAssign, mGroupIdentifyAssign);
                break;
            case R.id.activity_open_react3_customSetup_tvMoreSettings:
                moreSettings();
                break;
            case R.id.activity_open_react3_customSetup_imgRoxRandom:
                popupDialog(R.string.rox_random_help);
                break;
            case R.id.customSetup_signalView:
                _clickColors();
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebuilds the group id list in place from mGameGroups; mGroupTagPos is kept, so it must
        // still index an existing group.
        Logger3.logInfo("onNewIntent");

        mGroupIdData.clear();
        for (OpenReact3GameGroup openReact3GameGroup : mGameGroups) {
            mGroupIdData.add(openReact3GameGroup.groupId);
        }

        mGroupTagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending LED posts are cancelled here; onRestart puts them back.
        clearHandler();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The device list is refilled, then hosts are turned back on and the group shown again,
        // which queues the delayed group lighting once more.
        refreshRvUI();
        initRoxsState();
    }

    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo presetInfo) {
        // Edits the loaded preset when the title is unchanged and a preset id is known (non-zero);
        // otherwise saves a new one. Example: preset 7 titled "Warmup" saved as "Warmup" is
        // edited, saved as "Warmup 2" it is added as a new preset.
        super.onSavePresetsPositiveButtonClick(presetInfo);
        OpenReact3Parameters parameters = getParameters();
        if (presetInfo.title.equals(mPresetTitle) && mPresetId != 0) {
            editPreset(new OpenReact3EditPresets(mPresetId, presetInfo.title, presetInfo.description, parameters));
        } else {
            addPreset(new OpenReact3SavePresets(presetInfo.title, presetInfo.description, parameters));
        }
    }

    @Subscribe
    public void onSubROXsInfoReceived(SubROXsInfo event) {
        // A device is matched by host MAC plus index, and its battery, firmware (converted to an
        // int) and hardware version are updated in place. Only the visible group's list is
        // searched, so info for devices in other groups is not applied here.
        String mac = event.mac;
        int index = event.index;
        for (OpenReact3RoxsInteraction interaction : mRoxsInteractionData) {
            SubRoxs s = interaction.subRoxs;
            if (s.hostMac.equals(mac) && s.index == index) {
                s.battery = event.battery;
                s.FWVer = RoxsUtils.versionToInt(event.fw_ver);
                s.HWVer = event.hw_ver;
                mRoxsInteractionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onSubRoxsDisconnected(SubRoxsDisconnected event) {
        Logger3.logDebug("onSubRoxsDisconnected: " + event.getSubRoxs().hostMac + " MAC: "
                + event.getSubRoxs().mac + " index: " + event.getSubRoxs().index);

        // Same pruning as a host disconnect but for one device, matched with equals;
        // readerList.remove drops only the first equal element.
        SubRoxs subRoxs = event.getSubRoxs();
        for (OpenReact3GameGroup gameGroup : mGameGroups) {
            Iterator<OpenReact3RoxsInteraction> it = gameGroup.roxsInteractions.iterator();
            while (it.hasNext()) {
                SubRoxs s = it.next().subRoxs;
                if (s.equals(subRoxs)) {
                    it.remove();
                }
            }
            gameGroup.readerList.remove(subRoxs);
        }

        refreshRvUI();
        setStartType(false);
        TopMessageHelper.show(getString(R.string.message_rox_disconnect));

    }

    @Override
    public void openPresets() {
        // Hosts go back to default mode before the preset screen opens.
        mNRF24Writer.sendModeDefault();
        super.openPresets();
    }

    @Override
    public void register() {
        super.register();
        // Needed for the @Subscribe handlers to receive events; unRegister undoes it and also
        // cancels pending LED posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setListener() {
        super.setListener();
        mTvIdentifyAssign.setOnClickListener(this);
        mTvMoreSettings.setOnClickListener(this);
        mImgRoxRandom.setOnClickListener(this);
        mSignalView.setOnClickListener(this);
        // Both a sensitivity change and a timeout change re-check the misses tab against the
        // timeout value; the sensitivity value itself is not used.
        mSetupTapSensitivityView.setOnChangeValueListener(value -> onGoalMissesTabChanged(mSetupTimeoutView.getCurrent()));
        mSetupTimeoutView.setOnChangeStringListener2(this::onGoalMissesTabChanged);
        mGroupTagAdapter.setOnItemClickListener(this::onGroupTagClick);
        mRoxsInteractionAdapter.setOnItemClickListener(this::onRoxItemClick);
        mRoxsInteractionAdapter.setOnItemChildClickListener(this::onRoxItemChildClick);
    }

    /**
     * 저장 페이지 동작을 구분함
     */
    public void setUseType() {
        // When a snapshot exists and the current parameters differ as JSON, a video-started game
        // is set to "program" with its video start cleared and video uid nulled, then returns
        // early; a "preset" game is switched with changeUseType and then also set below. In every
        // other case, including no snapshot or no change, the use type is simply set to "program".
        if (mOriginalParameters != null) {
            if (RoxsUtils.isJsonDifferent(mOriginalParameters, getParameters())) {
                if (mGame.isVideoStart()) {
                    mGame.setUseType("program");
                    mGame.setVideoStart(false);
                    mGame.setVideoUid(null);
                    return;
                } else if ("preset".equals(mGame.getUseType())) {
                    mGame.changeUseType("program");
                }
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

    private void _setModelParameters(OpenReact3Parameters parameters) {
        String goal_type, goal_value, start, brightness, blinking, sound,
                sensitivity, proximity, delay, timeout;
        List<String> colors;
        int rounds_set, rest_time;
        boolean rox_random_enable, scan_to_start;

        // goal_value is one string whose meaning depends on goal_type; brightness, proximity,
        // rounds and rest time come through getters, the rest directly from fields.
        goal_type = parameters.goal_type;
        goal_value = parameters.goal_value;
        start = parameters.start;
        brightness = parameters.getBrightness();
        blinking = parameters.blinking;
        sound = parameters.sound;
        sensitivity = parameters.sensitivity;
        proximity = parameters.getProximity();
        delay = parameters.delay;
        timeout = parameters.timeout;
        colors = parameters.colors;
        rounds_set = parameters.getRoundsSet();
        rest_time = parameters.getRestTime();
        rox_random_enable = parameters.rox_random_enable;
        scan_to_start = parameters.scan_to_start;

        // Only the goal value matching goal_type is written; numbers fall back to 0 when parsing
        // fails, "time/misses" is passed as the raw string (like the default "30_10"), and any
        // unknown type is treated as a duration.
        switch (goal_type) {
            case "cycles":
                mSetupGoalTimeTapsMissesView.setCurrentTaps(CompetitionValidator.parseOrDefault(0, goal_value));
                break;
            case "misses":
                mSetupGoalTimeTapsMissesView.setCurrentMisses(CompetitionValidator.parseOrDefault(0, goal_value));
                break;
            case "time/misses":
                mSetupGoalTimeTapsMissesView.setCurrentTimeMisses(goal_value);
                break;
            case "duration":
            default:
                mSetupGoalTimeTapsMissesView.setCurrentTime(CompetitionValidator.parseOrDefault(0, goal_value));
                break;
        }

        // The start selection is applied together with scan_to_start rather than through
        // setCurrent.
        mSetupStartView.applySelection(start, scan_to_start);
        mSetupTapSensitivityView.setCurrent(sensitivity);
        mSetupLaserDistanceView.setCurrent(proximity);
        mSetupTimeoutView.setCurrent(timeout);
        mSetupDelayView.setCurrent(delay);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupBlinkingView.setCurrent(blinking);
        mSetupSoundView.setCurrent(sound);
        mSetupRoundsRestTimeView.setCurrentRound(rounds_set);
        mSetupRoundsRestTimeView.setCurrentRestTime(rest_time);
        mCbRoxRandom.setChecked(rox_random_enable);

        _setColors(colors);
    }

    @Override
    public void updateUI(Preset preset) {
        // The base class keeps the preset's info, which the save dialog uses to decide between
        // editing and adding.
        super.savePresetInfo(preset);
        _setModelParameters(((OpenReact3Preset) preset).details);
    }

    private void updateUI(OpenReact3Parameters parameters) {
        // Unlike the Preset overload, this one also takes roxs_num; doAction uses it for the
        // game's own parameters.
        mRoxsNum = parameters.roxs_num;
        _setModelParameters(parameters);
    }

    public OpenReact3Parameters getParameters() {
        // A new object is built from the views on each call, so callers compare results by
        // content, as setUseType does through JSON.
        String goalType = mSetupGoalTimeTapsMissesView.getType();
        int goalTime = mSetupGoalTimeTapsMissesView.getCurrentTime();
        int goalTaps = mSetupGoalTimeTapsMissesView.getCurrentTaps();
        int goalMisses = mSetupGoalTimeTapsMissesView.getCurrentMisses();
        String goalTimeMisses = mSetupGoalTimeTapsMissesView.getCurrentTimeMisses();

        String start = mSetupStartView.getCurrent();
        String sensitivity = mSetupTapSensitivityView.getCurrent();
        String proximity = mSetupLaserDistanceView.getCurrent();
        String timeout = mSetupTimeoutView.getCurrent();
        String delay = mSetupDelayView.getCurrent();
        String brightness = mSetupBrightnessView.getCurrent();
        String blinking = mSetupBlinkingView.getCurrent();
        String sound = mSetupSoundView.getCurrent();

        int roundsSet = mSetupRoundsRestTimeView.getCurrentRound();
        int restTime = mSetupRoundsRestTimeView.getCurrentRestTime();
        boolean roxRandomEnable = mCbRoxRandom.isChecked();
        boolean scanToStart = mSetupStartView.hasLaserOrTimer();
        // Colours are lower-case here, unlike nextPage, and the goal fields are merged by
        // AppHelper into a single goal_value string chosen by goal type.
        List<String> colors = getColorsLowerCase();
        String goalValue = AppHelper.formatGoalValue(goalType, goalTime, goalTimeMisses, goalTaps, goalMisses);
        return new OpenReact3Parameters(goalType, goalValue, proximity, start, brightness, blinking, sound, timeout,
                delay, sensitivity, mRoxsNum, roundsSet, restTime, roxRandomEnable, scanToStart, colors);
    }

    //리스너들 ---------------------------------------------------------------------------------
    void onScrollChanged(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
        // Only the vertical offset is kept, for smoothScrollToViewTop.
        mScrollY = y;
    }

    public void onGoalMissesTabChanged(String current) {
        // The misses tab is enabled whenever the timeout value is anything other than "0".
        mSetupGoalTimeTapsMissesView.setMissesTab(!"0".equals(current));
    }

    public void onGroupTagClick(BaseQuickAdapter adapter, View itemView, int position) {
        // A click on the tag already selected does nothing; otherwise the underline moves and the
        // group at the same index of mGameGroups is shown, which clears pending posts and lights
        // its devices again.
        if (position != mGroupTagPos) {
            mGroupTagPos = position;
            mGroupTagAdapter.notifyDataSetChanged();
            showGameGroup(mGameGroups.get(mGroupTagPos));
        }
    }

    void onRoxItemClick(BaseQuickAdapter adapter, View itemView, int position) {
        // Flashes the device red to identify it; for an awake device a LightRoxRunnable restores
        // its group colour 2 seconds later, while no restore is scheduled for a dozing one.
        OpenReact3RoxsInteraction item = mRoxsInteractionAdapter.getItem(position);
        if (item != null) {
            if (!item.isDoze()) {
                identifyRox(item.subRoxs);
                mHandler.postDelayed(new LightRoxRunnable(item), 2000);
            } else {
                identifyRox(item.subRoxs);
            }
        }
    }

    public void onRoxItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        OpenReact3RoxsInteraction item = mRoxsInteractionAdapter.getItem(position);
        // Only the doze view acts; tap view clicks reach here but are not handled.
        if (item == null) return;
        if (view.getId() == R.id.item_custom_setup_rox_doze) {
            clickItemDoze(item, position);
        }
    }

    private void clickItemDoze(OpenReact3RoxsInteraction roxsInteraction, int pos) {
        // Waking a device always succeeds and lights it dimmed in the group colour. Sleeping is
        // allowed only while the awake count, RFID devices included, is above the game's minimum;
        // the device is then set green. Example: minimum 2 with 3 awake gives 3 > 2, so it sleeps;
        // with 2 awake the click does nothing.
        if (roxsInteraction.isDoze()) {
            roxsInteraction.setDoze(false);
            mRoxsInteractionAdapter.notifyDataSetChanged();
            lightRox(roxsInteraction.subRoxs);
        } else {
            int doze = 0;
            for (OpenReact3RoxsInteraction item : mRoxsInteractionData) {
                if (!item.isDoze()) {
                    doze++;
                }
            }
            if (doze > getMinDeviceCount()) {
                roxsInteraction.setDoze(true);
                mRoxsInteractionAdapter.notifyDataSetChanged();
                mNRF24Writer.setSubGreen(roxsInteraction.subRoxs);
            }
        }
        // Runs after every click, changed or not, and keeps the user's start selection because
        // isApp is false.
        setStartType(false);
    }
    //리스너들 끝 ------------------------------------------------------------------------------

    //자주쓰는 공통메서드 ----------------------------------------------------------------------
    private int getMinDeviceCount() {
        // Read from the game's requirements on every call; both the row binder and clickItemDoze
        // use it.
        Game game = mGame;
        return game.getGameRequirements().getMinDeviceCount();
    }

    private List<String> getSoundData() {

        // Fixed list offered by the sound view; setRange picks "None", its first entry, as the
        // default.
        List<String> sounds = new ArrayList<>();
        sounds.add("None");
        sounds.add("Whistle");
        sounds.add("Horn");
        sounds.add("Bell");
        sounds.add("Zoo");

        return sounds;
    }

    private void identifyRox(SubRoxs subRoxs) {
        // Identification is a red LED command through the brightness controller, with no delay.
        mBrightnessControl.sendRedLed(subRoxs);
    }

    private void readSubRoxsInfo(SubRoxs subRoxs) {
        // Builds a packet keyed by the device index with fixed head, body and tail fields and
        // writes it to the device's host MAC.
        ChannelData channelData = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "0F";
        packet.body = "00";
        packet.tail = "00";
        packet.key = channelData;
        // the write result is not used
        mWriter.sendPacket(subRoxs.hostMac, packet, status -> {
        });
    }

    private void refreshRvUI() {
        // mCurrentGameGroup must be set; the list takes the group's own interaction objects, not
        // copies.
        mRoxsInteractionData.clear();
        mRoxsInteractionData.addAll(mCurrentGameGroup.roxsInteractions);
        mRoxsInteractionAdapter.notifyDataSetChanged();
    }

    private void initRoxsState() {
        // Hosts are turned on before the group at mGroupTagPos is shown and lit.
        mNRF24Writer.setAllHostsModeOn();
        showGameGroup(mGameGroups.get(mGroupTagPos));
    }
    //자주쓰는 공통메서드 끝 ------------------------------------------------------------------

    private void initAutoScroll() {
        // Keeps mScrollY current so moreSettings can scroll the opened section into place.
        mScrollView.setOnScrollChangeListener(this::onScrollChanged);
    }

    private void initGroupTag() {
        Game game = mGame;
        // When the game treats all devices as one group the tag list is hidden and never gets an
        // adapter; otherwise it is laid out through RecyclerLayoutHelper and given the tag
        // adapter.
        if (game.isAllGroup()) {
            mRvGroupTag.setVisibility(View.GONE);
        } else {
            RecyclerLayoutHelper.setupLayout(0, false, mRvGroupTag);
            mRvGroupTag.setAdapter(mGroupTagAdapter);
        }
    }

    private void initRvRoxs() {
        SequenceViewHelper.configureRecyclerView(mRvRoxs, true);
        // Devices are shown three per row.
        mRvRoxs.setLayoutManager(new GridLayoutManager(this, 3));
        mRvRoxs.setAdapter(mRoxsInteractionAdapter);
    }

    private void initInteraction(RadioButton... interactions) {

    }

    private void lightRox(SubRoxs subRoxs) {
        // Dimmed LED in the colour of the group being shown, not of the device's own group field.
        mBrightnessControl.sendDimmedLed(getGroupLedColor(mCurrentGameGroup.groupId), subRoxs);
    }

    private void moreSettings() {
        // The extra settings group and the volume view open and close together; on opening, the
        // header is scrolled to the top so the new settings are in view.
        if (mGroupMoreSettings.getVisibility() == View.GONE) {
            mGroupMoreSettings.setVisibility(View.VISIBLE);
            mVolumeView.setVisibility(View.VISIBLE);
            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            smoothScrollToTop(mTvMoreSettings);
        } else {
            mGroupMoreSettings.setVisibility(View.GONE);
            mVolumeView.setVisibility(View.GONE);
            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
        }
    }

    private void expandOrHide(TextView v, View layout) {
        // Generic toggle: the arrow points up while the section is shown and down while it is
        // hidden.
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
            v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
        } else {
            layout.setVisibility(View.GONE);
            v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
        }
    }

    private void showInteraction(OpenReact3RoxsInteraction interaction) {

    }

    private void selectInteraction(OpenReact3RoxsInteraction interaction, View parent, int pos) {
        mEditPos = pos;
        if (mPop == null) {
            View v = LayoutInflater.from(this).inflate(R.layout.popup_window_custom_setup_interaction, null);

            mTvTapSensor = v.findViewById(R.id.popup_window_custom_setup_interaction_tvTapSensor);
            mTvLaserSensor = v.findViewById(R.id.popup_window_custom_setup_interaction_tvLaserSensor);
            mTvDuo = v.findViewById(R.id.popup_window_custom_setup_interaction_tvDuo);

            initInteraction(mTvTapSensor, mTvLaserSensor, mTvDuo);

            mPop = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            mPop.setTouchable(true);
            mPop.setBackgroundDrawable(new ColorDrawable());
        }
        showInteraction(interaction);
        mPop.showAsDropDown(parent, AppUtils.dpToPx(this, 5.0F), -AppUtils.dpToPx(this, 22.0F));
    }

    private void setRange() {
        // Defaults are applied before any saved parameters; doAction later overwrites them when
        // the game carries parameters. setStartType(true) forces the start selection to "From
        // app".
        mSetupGoalTimeTapsMissesView.setCurrentTaps(10);
        mSetupGoalTimeTapsMissesView.setCurrentMisses(10);
        mSetupGoalTimeTapsMissesView.setCurrentTimeMisses("30_10");
        mSetupGoalTimeTapsMissesView.setCurrentTime(30);
        setStartType(true);
        mSetupTapSensitivityView.setCurrent("Mid");
        mSetupLaserDistanceView.setCurrent("Normal_15");
        mSetupTimeoutView.setCurrent("0");
        mSetupDelayView.setCurrent("0");
        mSetupBrightnessView.setCurrent("Mid");
        mSetupBlinkingView.setCurrent("Fast");
        // The sound list is set before the current sound so "None" is one of its entries.
        mSetupSoundView.setData(getSoundData());
        mSetupSoundView.setCurrent("None");
        mSetupRoundsRestTimeView.setCurrentRound(1);
        mSetupRoundsRestTimeView.setCurrentRestTime(30);
        mSetupStartView.setDialogText(R.string.brand_info_radio_duration);
        mSetupTapSensitivityView.setDialogText(R.string.operation_range_sensitivity);
        mSetupLaserDistanceView.setDialogText(R.string.oc_distance);
        mSetupTimeoutView.setDialogText(R.string.Timeout_s);
        mSetupDelayView.setDialogText(R.string.oc_delay);
        mSetupBrightnessView.setDialogText(R.string.oc_brightness);
        mSetupBlinkingView.setDialogText(R.string.blinking);
        mSetupSoundView.setDialogText(R.string.sound);
        mSetupRoundsRestTimeView.setDialogText(R.string.number_of_round);

        // With the debug preference on, shorter goal time (3), rest time (2) and countdown (2) are
        // used and the extra settings are opened at once.
        if (PrefsHolder.of("").preferences.getBoolean("switch_enable_debug_params", false)) {
            mSetupGoalTimeTapsMissesView.setCurrentTime(3);
            mSetupRoundsRestTimeView.setCurrentRestTime(2);
            mSetupStartView.setCountdownValue(2);
            moreSettings();
        }
    }

    private void setStartType(boolean isApp) {
        // A group counts as having an active reader when any reader in it is not dozing; one such
        // group makes isBLE true.
        List<Boolean> groupHasActiveReader = new ArrayList<>();
        for (OpenReact3GameGroup group : mGameGroups) {
            groupHasActiveReader.add(CollectionUtils.matches(group.readerList, roxs -> !roxs.doze));
        }
        boolean isBLE = false;
        for (Boolean hasActiveReader : groupHasActiveReader) {
            if (hasActiveReader) {
                isBLE = true;
                break;
            }
        }
        // Read before setType is applied; the start view type is 5 when any reader is active and 1
        // otherwise.
        boolean hasLaserOrTimerDevice = mSetupStartView.hasLaserOrTimer();
        mSetupStartView.setType(isBLE ? 5 : 1);
        // From setRange the selection is reset to "From app"; on later calls the current selection
        // is kept and scan-to-start is enabled only when a reader is active and the start view has
        // a laser or timer device.
        if (isApp) {
            mSetupStartView.setCurrent("From app");
        } else {
            mSetupStartView.applySelection(mSetupStartView.getCurrent(), isBLE && hasLaserOrTimerDevice);
        }
    }

    private void showGameGroup(OpenReact3GameGroup group) {
        // The group is made current and listed first; then pending posts are cancelled, all hosts
        // set green, and 1 second later the group's awake devices are lit in its colour.
        mCurrentGameGroup = group;

        refreshRvUI();

        clearHandler();
        mNRF24Writer.setAllHostsGreen();
        mHandler.postDelayed(() -> lightGroupLater(group), 1000L);
    }

    public void lightGroupLater(OpenReact3GameGroup group) {
        // Dozing devices are not lit, but each device in the group, dozing or not, gets an info
        // request, which refreshes battery and version data.
        for (OpenReact3RoxsInteraction interaction : group.roxsInteractions) {
            if (!interaction.isDoze()) {
                lightRox(interaction.subRoxs);
            }
            readSubRoxsInfo(interaction.subRoxs);
        }
    }

    private void smoothScrollToTop(View view) {
        // Posted to the scroll view so positions are measured after the just-shown views are laid
        // out.
        mScrollView.post(() -> smoothScrollToViewTop(view));
    }

    private void smoothScrollToViewTop(View view) {
        int[] transId = new int[2];
        int[] viewId = new int[2];

        mScrollView.getLocationOnScreen(transId);
        view.getLocationOnScreen(viewId);

        // Example: scroll view top at screen y 200, header at 900, mScrollY 300 gives a target of
        // 900 - 200 + 300 = 1000, bringing the header to the top edge.
        mScrollView.smoothScrollTo(0, viewId[1] - transId[1] + mScrollY);
    }

    /**
     * Checks doze when it runs, not when posted, so a device put to sleep within the 2 seconds is
     * not relit; the colour comes from mCurrentGameGroup at that moment.
     */
    public final class LightRoxRunnable implements Runnable {
        public final OpenReact3RoxsInteraction interaction;

        public LightRoxRunnable(OpenReact3RoxsInteraction interaction) {
            this.interaction = interaction;
        }

        @Override
        public final void run() {
            OpenReact3RoxsInteraction interaction = this.interaction;
            if (!interaction.isDoze()) {
                GameGroup gameGroup = mCurrentGameGroup;
                SubRoxs s = interaction.subRoxs;
                mBrightnessControl.sendDimmedLed(getGroupLedColor(gameGroup.groupId), s);
            }
        }
    }

}
