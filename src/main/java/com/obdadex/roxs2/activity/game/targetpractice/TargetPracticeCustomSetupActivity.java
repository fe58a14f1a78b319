/*
 * Runs the custom setup screen for a target-practice game. It reads the game and its groups from
 * App.instance.game, shows one row of group tags and a three-column grid of the ROXs in the
 * selected group, and sends LED commands so each ROX shows its state. The user can doze or wake
 * ROXs and flash one to find it. Setup views hold the game settings; they are filled from
 * defaults, from saved parameters or from a preset, and are read back into
 * TargetPracticeParameters for presets or into a TargetPractice model for the next screen. A
 * static handler holds delayed lighting tasks, which are cancelled on pause, back and unregister.
 */
package com.obdadex.roxs2.activity.game.targetpractice;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import app.layout.RecyclerLayoutHelper;

import app.ble.BleCommandSender;
import app.ble.HostRoxsHelper;
import app.ble.RoxsCommander;
import app.brightness.LedBrightnessController;
import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;
import app.layout2.SequenceViewHelper;
import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;
import app.util3.RoxsUtils;

import com.inuker.bluetooth.library.BluetoothClient;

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
import com.obdadex.roxs2.activity.game.base.BaseCustomSetupActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.model.targetpractice.TargetPractice;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeEditPresets;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeGameGroup;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeParameters;
import com.obdadex.roxs2.model.targetpractice.TargetPracticePreset;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeSavePresets;
import com.obdadex.roxs2.view.setup.SetupBlinkingView;
import com.obdadex.roxs2.view.setup.SetupBrightnessView;
import com.obdadex.roxs2.view.setup.SetupGoalTimeView;
import com.obdadex.roxs2.view.setup.SetupLaserDistanceView;
import com.obdadex.roxs2.view.setup.SetupRoundsRestTimeView;
import com.obdadex.roxs2.view.setup.SetupSoundView;
import com.obdadex.roxs2.view.setup.SetupStartView;
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The list and grid show the group that mGroupTagPos selects; mCurrentGameGroup and mRoxData
 * always describe that same group.
 */
public class TargetPracticeCustomSetupActivity extends BaseCustomSetupActivity {
    private TextView mTvIdentifyAssign;
    private TextView mTvMoreSettings;
    private Group mGroupIdentifyAssign;
    private Group mGroupMoreSettings;
    private NestedScrollView mScrollView;

    protected final BluetoothClient mClient = HostRoxsHelper.getManager();
    /**
     * Sends a signed packet to a host by its MAC; used only to ask each ROX for its info.
     */
    protected final BleCommandSender mWriter = BleCommandSender.getInstance();
    /**
     * Issues host mode and LED commands: all hosts on or green, green for a dozed ROX, and the
     * default mode when leaving the screen.
     */
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();
    /**
     * Being static, it is shared by every instance of this activity, so clearHandler cancels
     * delayed tasks posted by any of them.
     */
    private final static Handler mHandler = new Handler();
    private BaseQuickAdapter<Integer, BaseViewHolder> mGroupTagAdapter;
    private BaseQuickAdapter<SubRoxs, BaseViewHolder> mRoxAdapter;
    /**
     * The same list object is handed to mRoxAdapter, so refreshRvUI clears and refills it in place
     * rather than assigning a new list.
     */
    private List<SubRoxs> mRoxData;
    /**
     * Filled in the same order as mGameGroups, so an adapter position is also an index into
     * mGameGroups; id 0 is shown as the all-groups tag.
     */
    private List<Integer> mGroupIdData;
    private SetupGoalTimeView mSetupGoalTimeView;
    private SetupStartView mSetupStartView;
    private SetupTapSensitivityView mSetupTapSensitivityView;
    private SetupLaserDistanceView mSetupLaserDistanceView;
    private SetupBrightnessView mSetupBrightnessView;
    private SetupBlinkingView mSetupBlinkingView;
    private SetupSoundView mSetupSoundView;
    private SetupRoundsRestTimeView mSetupRoundsRestTimeView;
    /**
     * Starts at 0, so the first game group is shown until a tag is clicked.
     */
    private int mGroupTagPos;
    /**
     * Last vertical offset reported by onScrollChanged; scrollToTopNow adds it to turn a screen
     * position into a scroll target.
     */
    private int mScrollY;
    private TargetPracticeGameGroup mCurrentGameGroup;
    /**
     * Positions of awake ROXs, rebuilt from mRoxData each time a grid cell is bound.
     */
    private final Set<Integer> noDozeIndex = new HashSet<>();
    private RecyclerView mRvRoxs;
    private ArrayList<TargetPracticeGameGroup> mGameGroups;
    private LedBrightnessController mBrightnessControl;
    private Game mGame;
    private RecyclerView mRvGroupTag;
    /**
     * Snapshot read back from the views right after saved parameters are loaded; setUseType
     * compares the current views against it.
     */
    private TargetPracticeParameters mOriginalParameters;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_target_practice_custom_setup;
    }

    @Override
    public void initData() {
        super.initData();
        mGame = App.instance.game;
        // The cast needs getGameGroups to return an ArrayList; any other List type throws
        // ClassCastException here.
        mGameGroups = (ArrayList<TargetPracticeGameGroup>) mGame.getGameGroups();
        mGroupIdData = new ArrayList<>();
        for (TargetPracticeGameGroup currentGameGroup : mGameGroups) {
            mGroupIdData.add(currentGameGroup.groupId);
        }
        mRoxData = new ArrayList<>();
        mBrightnessControl = new LedBrightnessController();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        this.mSetupGoalTimeView = findViewById(R.id.setup_goal_time);
        this.mSetupStartView = findViewById(R.id.setup_start);

        this.mSetupTapSensitivityView = findViewById(R.id.setup_tap_sensitivity);
        this.mSetupLaserDistanceView = findViewById(R.id.setup_laser_distance);
        this.mSetupBrightnessView = findViewById(R.id.setup_brightness);
        this.mSetupBlinkingView = findViewById(R.id.setup_blinking);
        this.mSetupSoundView = findViewById(R.id.setup_sound);
        this.mSetupRoundsRestTimeView = findViewById(R.id.setup_rounds_rest_time);
        this.mScrollView = findViewById(R.id.scroll_view);
        this.mTvIdentifyAssign = findViewById(R.id.tv_identify_assign);
        this.mTvMoreSettings = findViewById(R.id.tv_more_settings);
        this.mGroupIdentifyAssign = findViewById(R.id.group_identify_assign);
        this.mGroupMoreSettings = findViewById(R.id.group_more_settings);

        this.mRvGroupTag = findViewById(R.id.rv_group_tag);
        this.mRvRoxs = findViewById(R.id.rv_roxs);

        // Defaults go in first so every view has a value even when no saved parameters exist.
        // initGroupTag and initRvRoxs attach mGroupTagAdapter and mRoxAdapter, so initAdapter must
        // already have built them.
        setRange();
        initGroupTag();
        initRvRoxs();
        initAutoScroll();

    }

    /**
     * Fills each setup view with its default value and help text. doAction overwrites these values
     * when the game already has parameters.
     */
    private void setRange() {
        this.mSetupGoalTimeView.setCurrentTime(90);

        this.mSetupStartView.setType(1);
        this.mSetupStartView.setCurrent("From app");

        this.mSetupTapSensitivityView.setCurrent("Mid");
        this.mSetupLaserDistanceView.setCurrent("Normal_15");
        this.mSetupBrightnessView.setCurrent("Mid");
        this.mSetupBlinkingView.setCurrent("Fast");
        // The sound option list is set before its current value, and "None" is one of its entries.
        this.mSetupSoundView.setData(getSoundData());
        this.mSetupSoundView.setCurrent("None");
        this.mSetupRoundsRestTimeView.setCurrentRound(1);
        this.mSetupRoundsRestTimeView.setCurrentRestTime(30);

        this.mSetupGoalTimeView.setDialogText(R.string.tp_goal_time_dialog);
        this.mSetupStartView.setDialogText(R.string.sv_start_desc);

        this.mSetupTapSensitivityView.setDialogText(R.string.tap_sensitivity_dialog);
        this.mSetupLaserDistanceView.setDialogText(R.string.laser_distance_dialog);
        this.mSetupBrightnessView.setDialogText(R.string.brightness_dialog);
        this.mSetupBlinkingView.setDialogText(R.string.blinking_dialog);
        this.mSetupSoundView.setDialogText(R.string.sound_dialog);
        this.mSetupRoundsRestTimeView.setDialogText(R.string.rounds_set_dialog);
    }

    private void initAutoScroll() {
        // The listener only records the scroll offset; smoothScrollToTop reads it later.
        this.mScrollView.setOnScrollChangeListener(this::onScrollChanged);
    }

    /**
     * Any state other than GONE, including INVISIBLE, counts as shown and is collapsed; the arrow
     * on the header points up when open and down when closed.
     */
    private void expandOrHide(TextView mTvView, View mLayoutView) {
        int vis = mLayoutView.getVisibility();
        if (vis == View.GONE) {
            mLayoutView.setVisibility(View.VISIBLE);
            mTvView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_blue_keyboard_arrow_up_24px, 0);
        } else {
            mLayoutView.setVisibility(View.GONE);
            mTvView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_blue_keyboard_arrow_down_24px, 0);
        }

    }

    /**
     * Works like expandOrHide, but also toggles the volume view and scrolls the header to the top
     * only when the section is being opened.
     */
    private void moreSettings() {
        int vis = this.mGroupMoreSettings.getVisibility();
        if (vis == View.GONE) {
            this.mGroupMoreSettings.setVisibility(View.VISIBLE);
            this.mVolumeView.setVisibility(View.VISIBLE);
            this.mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_blue_keyboard_arrow_up_24px, 0);

            smoothScrollToTop(this.mTvMoreSettings);
        } else {
            this.mGroupMoreSettings.setVisibility(View.GONE);
            this.mVolumeView.setVisibility(View.GONE);
            this.mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_blue_keyboard_arrow_down_24px, 0);
        }
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // A tag's checked state comes only from mGroupTagPos, so a change of selection needs
        // notifyDataSetChanged to redraw every tag. Id 0 shows the all-groups label; any other id
        // is formatted in, so id 2 gives the targetpractice_group string with 2.
        mGroupTagAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_group_tag, this.mGroupIdData) {
            @Override
            protected void convert(BaseViewHolder helper, Integer item) {
                final int position = helper.getAdapterPosition();
                CheckBox isSelect = helper.getView(R.id.cb_group_id);
                if (item == 0) {
                    isSelect.setText(getString(R.string.targetpractice_group_all));
                } else {
                    isSelect.setText(getString(R.string.targetpractice_group, item));
                }
                final boolean ret = position == mGroupTagPos;
                isSelect.setChecked(ret);
            }
        };
        // The group icon comes from mCurrentGameGroup, so that field must be set before any cell
        // is bound; showGameGroup sets it before refreshing. A dozed ROX is drawn at 0.56 alpha,
        // and clicks on the doze icon and laser label go to onRoxChildClick.
        this.mRoxAdapter = new BaseQuickAdapter<SubRoxs, BaseViewHolder>(R.layout.item_davinci_roxs, this.mRoxData) {
            @Override
            protected void convert(final BaseViewHolder helper, SubRoxs item) {
                helper.setImageResource(R.id.iv_group_icon, ImageResolver.getGroupIcon(mCurrentGameGroup.groupId)).setImageResource(R.id.iv_batt, ImageResolver.getBatteryIcon(item.battery)).setAlpha(R.id.iv_group_icon, item.doze ? 0.56f : 1f).setImageResource(R.id.iv_doze, item.doze ? R.drawable.ic_davinci_icon_connect : R.drawable.ic_davinci_icon_unconnect).setText(R.id.tv_mac, RoxsTypeLabels.getLabel(item)).setText(R.id.tv_laser, SequenceViewHelper.getLaserResourceId(item)).setVisible(R.id.iv_rfid, item.isRfidROX()).addOnClickListener(R.id.iv_doze, R.id.tv_laser);
                // The set is rebuilt over the whole list on each bind, so it always matches the
                // current doze flags. With a minimum of 2 and three ROXs of which two are awake,
                // both awake ROXs hide their doze icon, and the dozed one keeps it so it can be
                // woken.
                noDozeIndex.clear();
                for (int i = 0; i < mRoxData.size(); i++) {
                    if (!mRoxData.get(i).doze) {
                        noDozeIndex.add(i);
                    }
                }
                // An awake ROX cannot be dozed once only the minimum number of ROXs is awake
                final boolean isGone = noDozeIndex.size() == getMinDeviceCount() && noDozeIndex.contains(helper.getAdapterPosition());
                helper.setVisible(R.id.iv_doze, !isGone);

            }
        };

    }

    /**
     * A red flash to find this ROX; onRoxClick decides whether the group colour comes back
     * afterwards.
     */
    private void identifyRox(SubRoxs item) {
        this.mBrightnessControl.sendRedLed(item);
    }

    /**
     * Copies the current group's ROXs into the shared list and redraws the whole grid.
     */
    private void refreshRvUI() {
        List<SubRoxs> subRoxs = mCurrentGameGroup.subRoxsList;
        this.mRoxData.clear();
        this.mRoxData.addAll(subRoxs);
        this.mRoxAdapter.notifyDataSetChanged();
    }

    @Override
    public void doAction() {
        super.doAction();

        // Hosts are switched on and the selected group is lit before the settings load, so the
        // devices respond even when no parameters are saved.
        initRoxsState();

        TargetPracticeParameters targetPracticeParameters = mGame.getTargetPracticeParameters();
        if (targetPracticeParameters != null) {
            updateUI(targetPracticeParameters);
            // The snapshot is read back from the views rather than kept from the stored object, so
            // later comparisons are view against view.
            mOriginalParameters = getParameters();
        }
    }

    /**
     * Posting to the scroll view's queue lets the scroll run after the pending layout, so
     * positions are read once the newly shown group takes space.
     */
    private void smoothScrollToTop(final View tv) {
        this.mScrollView.post(() -> scrollToTopNow(tv));
    }

    /**
     * The target is the header's screen y minus the scroll view's screen y plus the current
     * offset. With the scroll view at 200, the header at 650 and an offset of 300, it scrolls to
     * 750, which puts the header at the top edge.
     */
    public void scrollToTopNow(final View tv) {
        {
            int[] IvLocation = new int[2];
            int[] tvLocation = new int[2];
            mScrollView.getLocationOnScreen(IvLocation);
            tv.getLocationOnScreen(tvLocation);

            mScrollView.smoothScrollTo(0, (tvLocation[1] - IvLocation[1]) + mScrollY);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        this.mTvIdentifyAssign.setOnClickListener(this);
        this.mTvMoreSettings.setOnClickListener(this);
        // Tap sensitivity changes go to changeTapSensitivity as soon as the value changes, not
        // only when the screen is left.
        this.mSetupTapSensitivityView.setOnChangeValueListener(this::changeTapSensitivity);

        this.mGroupTagAdapter.setOnItemClickListener(this::onGroupTagClick);
        this.mRoxAdapter.setOnItemClickListener(this::onRoxClick);
        this.mRoxAdapter.setOnItemChildClickListener(this::onRoxChildClick);
    }

    /**
     * Only the doze icon has a branch here; a click on the laser label reaches this method and
     * does nothing.
     */
    public void onRoxChildClick(BaseQuickAdapter adapter, View view, int position) {
            SubRoxs rox = this.mRoxAdapter.getItem(position);
            if (rox == null) return;
            if (view.getId() == R.id.iv_doze) clickItemDoze(rox, position);
    }

    /**
     * Waking is always allowed and lights the ROX in its group colour. Dozing needs more awake
     * ROXs than the minimum: with a minimum of 2, three awake ROXs let one doze and leave 2, while
     * two awake ROXs return with nothing changed.
     */
    private void clickItemDoze(SubRoxs object, final int position) {
        final boolean isDoze = object.doze;
        if (isDoze) {
            object.doze = false;
            this.mRoxAdapter.notifyDataSetChanged();
            lightRox(object);
        } else {
            int a = 0;
            for (SubRoxs subRoxs : this.mRoxData) {
                if (!subRoxs.doze) {
                    a++;
                }
            }
            if (a <= getMinDeviceCount()) return;
            object.doze = true;
            this.mRoxAdapter.notifyDataSetChanged();
            mNRF24Writer.setSubGreen(object);
        }
    }

    /**
     * Taken from the game's requirements; both the doze check and the hidden doze icon use it.
     */
    private int getMinDeviceCount() {
        return this.mGame.getGameRequirements().getMinDeviceCount();
    }

    /**
     * All-group games hide the tag row, so mGroupTagPos stays 0 and only the first group is shown.
     */
    private void initGroupTag() {
        if (mGame.isAllGroup()) {
            this.mRvGroupTag.setVisibility(View.GONE);
        } else {
            RecyclerLayoutHelper.applyLayout(0, false, this.mRvGroupTag);
            this.mRvGroupTag.setAdapter(this.mGroupTagAdapter);
        }
    }

    private void initRvRoxs() {
        SequenceViewHelper.configureRecyclerView(mRvRoxs, true);
        this.mRvRoxs.setLayoutManager(new GridLayoutManager(this, 3));
        this.mRvRoxs.setAdapter(this.mRoxAdapter);
    }

    /**
     * Also runs from onRestart, so returning to the screen turns the hosts back on and relights
     * the grid.
     */
    private void initRoxsState() {
        this.mNRF24Writer.setAllHostsModeOn();
        showGameGroup(this.mGameGroups.get(this.mGroupTagPos));
    }

    /**
     * The current group is set before the refresh because binding reads it. Pending tasks are
     * cleared first so a delayed lighting task for the previous group cannot run after the switch.
     */
    private void showGameGroup(TargetPracticeGameGroup group) {
        this.mCurrentGameGroup = group;
        this.refreshRvUI();
        clearHandler();
        this.mNRF24Writer.setAllHostsGreen();
        // Light the awake ROXs and query every ROX for its info
        mHandler.postDelayed(this::lightRoxsLater, 1000);
    }

    /**
     * Only awake ROXs are lit, but every ROX, dozed or awake, is asked for its info so its battery
     * and version get filled in.
     */
    public void lightRoxsLater() {
        for (SubRoxs rox : mRoxData) {
            if (!rox.doze) {
                lightRox(rox);
            }
            readSubRoxsInfo(rox);
        }
    }

    @Override
    public void openPresets() {
        // Hosts go back to default mode before the presets screen opens; onRestart turns them on
        // again on return.
        this.mNRF24Writer.sendModeDefault();
        super.openPresets();
    }

    @Override
    public void onActivityResult(Intent data) {
        // The result must carry a TargetPracticePreset under "preset"; updateUI then records it as
        // the loaded preset.
        TargetPracticePreset preset = (TargetPracticePreset) data.getSerializableExtra("preset");
        updateUI(preset);
    }

    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo presetInfo) {
        super.onSavePresetsPositiveButtonClick(presetInfo);
        TargetPracticeParameters preset = getParameters();
        // Saving under the loaded preset's title with a nonzero id edits that preset. With preset
        // 12 titled "Warmup", saving as "Warmup" edits it, while "Warmup 2", or any title when no
        // preset was loaded (id 0), adds a new one.
        boolean b = presetInfo.title.equals(mPresetTitle) && mPresetId != 0L;
        if (b) {
            editPreset(new TargetPracticeEditPresets(mPresetId, presetInfo.title, presetInfo.description, preset));
        } else addPreset(new TargetPracticeSavePresets(presetInfo.title, presetInfo.description, preset));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_identify_assign) {
            expandOrHide(this.mTvIdentifyAssign, this.mGroupIdentifyAssign);
        } else if (id == R.id.tv_more_settings) {
            moreSettings();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The list is refilled before the hosts are turned on, so the delayed lighting works on
        // current data.
        refreshRvUI();
        initRoxsState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels pending lighting so no LED commands are sent while paused.
        clearHandler();
    }

    @Subscribe
    public void onSubROXsInfoReceived(SubROXsInfo subROXsInfo) {
        final String mac = subROXsInfo.mac;
        final int index = subROXsInfo.index;
        for (SubRoxs subRoxs : mRoxData) {
            if (subRoxs.hostMac.equals(mac) && subRoxs.index == index) {
                subRoxs.battery = subROXsInfo.battery;
                subRoxs.FWVer = RoxsUtils.versionToInt(subROXsInfo.fw_ver);
                subRoxs.HWVer = subROXsInfo.hw_ver;
                mRoxAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    @Override
    public void back() {
        super.back();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    /**
     * A null token makes removeCallbacksAndMessages drop every task on the shared handler; the
     * brightness controller's pending commands are cancelled too.
     */
    private void clearHandler() {
        mHandler.removeCallbacksAndMessages(null);
        this.mBrightnessControl.cancelPending();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }


    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
        this.clearHandler();
    }

    /**
     * Builds a packet addressed to this ROX's index on its host. The reply callback does nothing;
     * this screen takes ROX info only from onSubROXsInfoReceived.
     */
    private void readSubRoxsInfo(SubRoxs rox) {
        final String hostMac = rox.hostMac;
        final int index = rox.index;
        final ChannelData mSubRoxsOwnPacket = new ChannelData(index, "0c");
        SignedAuthPacket signedAuthPacket = new SignedAuthPacket();
        signedAuthPacket.head = "0F";
        signedAuthPacket.body = "00";
        signedAuthPacket.tail = "00";
        signedAuthPacket.key = mSubRoxsOwnPacket;
        mWriter.sendPacket(hostMac, signedAuthPacket, value -> {
        });
    }


    /**
     * "None" comes first and is also the default that setRange selects.
     */
    private List<String> getSoundData() {
        List<String> soundData = new ArrayList<>();
        soundData.add("None");
        soundData.add("Whistle");
        soundData.add("Buzzer");
        soundData.add("Zoo");
        return soundData;
    }

    /**
     * When edits exist, a video-started game drops its video flags and returns, and a preset-based
     * game is changed through changeUseType. Every path, including the ones with no snapshot or no
     * edits, leaves the use type set to "program".
     */
    public void setUseType() {
        if (this.mOriginalParameters != null) {
            boolean isDifferent = RoxsUtils.isJsonDifferent(this.mOriginalParameters, this.getParameters());
            if (isDifferent) {
                if (mGame.isVideoStart()) {
                    this.mGame.setUseType("program");
                    this.mGame.setVideoStart(false);
                    this.mGame.setVideoUid(null);
                    return;
                }
                if ("preset".equals(mGame.getUseType()))
                    this.mGame.changeUseType("program");

            }
        }
        mGame.setUseType("program");
    }

    @Override
    public void nextPage() {
        // Reads the same views as getParameters; the TargetPractice constructor takes them in the
        // same order as TargetPracticeParameters.
        int goalTime = this.mSetupGoalTimeView.getCurrentTime();
        String start = this.mSetupStartView.getCurrent();
        String trigger = this.mSetupTapSensitivityView.getCurrent();
        String proximity = this.mSetupLaserDistanceView.getCurrent();
        String brightness = this.mSetupBrightnessView.getCurrent();
        String blinking = this.mSetupBlinkingView.getCurrent();
        String sound = this.mSetupSoundView.getCurrent();
        int rounds = this.mSetupRoundsRestTimeView.getCurrentRound();
        int restTime = this.mSetupRoundsRestTimeView.getCurrentRestTime();
        mGame.setGameModel(
                new TargetPractice(goalTime, rounds, restTime, start, brightness, trigger, sound, blinking, proximity));

        // setUseType runs after the model is stored and before the placement screen starts, so the
        // next screen sees the final use type.
        setUseType();
        startActivity(new Intent(this, TargetPracticePlaceRoxsActivity.class));
    }

    @Override
    public void updateUI(Preset preset) {
        // Records the preset's info in the base class first; onSavePresetsPositiveButtonClick uses
        // that title and id to choose between editing and adding.
        super.savePresetInfo(preset);
        // The cast needs a TargetPracticePreset; any other Preset throws ClassCastException.
        TargetPracticePreset targetPracticePreset = (TargetPracticePreset) preset;
        TargetPracticeParameters details = targetPracticePreset.details;

        int goalTime = details.time;
        String start = details.start;
        String brightness = details.getBrightness();
        String blinking = details.blinking;
        String sound = details.sound;
        String trigger = details.tap_sensitivity;
        String proximity = details.getProximity();
        int rounds = details.getRoundsSet();
        int restTime = details.getRestTime();

        this.mSetupGoalTimeView.setCurrentTime(goalTime);
        this.mSetupStartView.setCurrent(start);
        this.mSetupTapSensitivityView.setCurrent(trigger);
        this.mSetupLaserDistanceView.setCurrent(proximity);
        this.mSetupBrightnessView.setCurrent(brightness);
        this.mSetupBlinkingView.setCurrent(blinking);
        this.mSetupSoundView.setCurrent(sound);
        this.mSetupRoundsRestTimeView.setCurrentRound(rounds);
        this.mSetupRoundsRestTimeView.setCurrentRestTime(restTime);
    }

    /**
     * Lights the ROX dimmed in the current group's LED colour, the same colour used after waking
     * or identifying it.
     */
    private void lightRox(SubRoxs rox) {
        this.mBrightnessControl.sendDimmedLed(getGroupLedColor(mCurrentGameGroup.groupId), rox);
    }

    /**
     * Sets a ROX back to its group colour after an identify flash. It checks doze when it runs, so
     * a ROX dozed during the delay is not lit again.
     */
    public final class IdentifyRoxTask implements Runnable {
        public final SubRoxs roxs;

        public IdentifyRoxTask(SubRoxs roxs) {
            this.roxs = roxs;
        }

        @Override
        public final void run() {
            if (!roxs.doze) lightRox(roxs);
        }
    }

    @Override
    public TargetPracticeParameters getParameters() {
        int goalTime = this.mSetupGoalTimeView.getCurrentTime();
        String start = this.mSetupStartView.getCurrent();
        String trigger = this.mSetupTapSensitivityView.getCurrent();
        String proximity = this.mSetupLaserDistanceView.getCurrent();
        String brightness = this.mSetupBrightnessView.getCurrent();
        String blinking = this.mSetupBlinkingView.getCurrent();
        String sound = this.mSetupSoundView.getCurrent();
        int rounds = this.mSetupRoundsRestTimeView.getCurrentRound();
        int restTime = this.mSetupRoundsRestTimeView.getCurrentRestTime();

        return new TargetPracticeParameters(goalTime, rounds, restTime,
                start, brightness, trigger, sound, blinking, proximity);
    }

    /**
     * Fills the views without recording preset info, so parameters stored on the game do not count
     * as a loaded preset.
     */
    private void updateUI(TargetPracticeParameters details) {
        int goalTime = details.time;
        String start = details.start;
        String brightness = details.getBrightness();
        String blinking = details.blinking;
        String sound = details.sound;
        String trigger = details.tap_sensitivity;
        String proximity = details.getProximity();
        int rounds = details.getRoundsSet();
        int restTime = details.getRestTime();

        this.mSetupGoalTimeView.setCurrentTime(goalTime);
        this.mSetupStartView.setCurrent(start);
        this.mSetupTapSensitivityView.setCurrent(trigger);
        this.mSetupLaserDistanceView.setCurrent(proximity);
        this.mSetupBrightnessView.setCurrent(brightness);
        this.mSetupBlinkingView.setCurrent(blinking);
        this.mSetupSoundView.setCurrent(sound);
        this.mSetupRoundsRestTimeView.setCurrentRound(rounds);
        this.mSetupRoundsRestTimeView.setCurrentRestTime(restTime);
    }

    public void onGroupTagClick(BaseQuickAdapter adapter, View view, int position) {
        // Clicking the tag that is already selected does nothing, which avoids resending the host
        // commands.
        if (position == mGroupTagPos) return;
        this.mGroupTagPos = position;
        this.mGroupTagAdapter.notifyDataSetChanged();
        // The position indexes mGameGroups directly because the tag list was built in the same
        // order.
        TargetPracticeGameGroup gameGroup = this.mGameGroups.get(position);
        this.showGameGroup(gameGroup);
    }

    public void onRoxClick(BaseQuickAdapter adapter, View view, int position) {
        // Every click gives a red flash. An awake ROX also gets a task that restores its group
        // colour after 2000 ms; a dozed ROX is left with only the flash.
        SubRoxs rox = this.mRoxAdapter.getItem(position);
        if (rox == null) return;
        if (!rox.doze) {
            identifyRox(rox);
            mHandler.postDelayed(new IdentifyRoxTask(rox), 2000);
        } else identifyRox(rox);
    }

    public void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only the vertical offset is kept, because scrollToTopNow scrolls vertically only.
        mScrollY = scrollY;
    }
}
