/*
 * Runs the custom setup screen for the sequence-plus game. It fills the setup widgets with
 * defaults or saved parameters, lets the user manage each group's ROX faces and ordered steps, and
 * lights the physical devices over the radio link while they choose. Group data lives in the game
 * object's group list. The face and step adapters read their own lists, which refreshRvUI and
 * changeStepData rebuild from mCurrentGameGroup after each edit, so showGameGroup must run before
 * any face or step handler. On continue, every group needs at least one step; the widget values
 * then become a SequencePlus model on the game and the placement screen opens.
 */
package com.obdadex.roxs2.activity.game.sequenceplus;

import app.collection.CollectionUtils;
import app.layout.RecyclerLayoutHelper;

import app.recycler.RecyclerUtils;

import app.ble.BleCommandSender;
import app.ble.RoxsCommander;
import app.ble.HostRoxsHelper;

import app.mivoro.LedSymbolPacket;
import app.mivoro.ChannelData;

import app.picker.SelectionDialog;
import app.picker.DeactivateOrderDialog;

import app.brightness.LedBrightnessController;

import app.icon.SymbolCodes;
import app.icon.RoxsTypeLabels;
import app.icon.ImageResolver;

import com.inuker.bluetooth.library.BluetoothClient;

import app.log.Logger3;

import app.util2.AppUtils;

import app.layout2.SequenceViewHelper;

import app.util3.RoxsUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseCustomSetupActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.model.sequenceplus.SequencePlus;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusEditPresets;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStep;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStepRox;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusPreset;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusSavePresets;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.setup.SetupBlinkingView;
import com.obdadex.roxs2.view.setup.SetupBrightnessView;
import com.obdadex.roxs2.view.setup.SetupDelayView;
import com.obdadex.roxs2.view.setup.SetupGoalTimeCycleTapsMissesView;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SequencePlusCustomSetupActivity extends BaseCustomSetupActivity {

    /**
     * Static, so every instance of this screen shares one queue. clearHandler empties the whole
     * queue: delayed light commands, the delayed scroll and anything else posted here.
     */
    private static final Handler mHandler = new Handler();

    protected final BluetoothClient mClient = HostRoxsHelper.getManager();
    protected final BleCommandSender mWriter = BleCommandSender.getInstance();
    /**
     * Sends the mode changes and LED symbol packets to the devices: all-hosts mode, all-green, the
     * default mode on exit, and per-device green.
     */
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();

    private Game mGame;
    private SequencePlusParameters mOriginalParameters;
    private NestedScrollView mScrollView;
    /**
     * Last vertical scroll offset reported by onScrollChanged. The scroll helpers add it to an
     * on-screen distance to get an absolute scroll target.
     */
    private int mScrollY;
    private ArrayList<SequencePlusGameGroup> mGameGroups;
    private PopupWindow mPop;
    private LedBrightnessController mBrightnessControl;
    /**
     * Index into both mGameGroups and mGroupIdData of the group being edited. It starts at 0, so
     * initRoxsState first shows mGameGroups.get(0).
     */
    private int mGroupTagPos;
    /**
     * Set by onStepChildClick and chooseColor and read later by dialog callbacks. A newer tap
     * before a dialog closes changes which step that callback acts on.
     */
    private int mStepPosition;
    private int mStepRoxPosition;
    private int mEditPos;
    private SequencePlusGameGroup mCurrentGameGroup;
    /**
     * One group id per entry of mGameGroups, in the same order, so a tag's adapter position is
     * also its group index.
     */
    private List<Integer> mGroupIdData;
    /**
     * Backing lists for the adapters. They are only ever cleared and refilled, never reassigned,
     * because each adapter keeps the list object it was built with.
     */
    private List<SequencePlusRoxsFace> mRoxsFaceData;
    private List<SequencePlusGameGroupStep> mStepData;
    private BaseQuickAdapter<SequencePlusRoxsFace, BaseViewHolder> mRoxsFaceAdapter;
    private BaseQuickAdapter<SequencePlusGameGroupStep, BaseViewHolder> mStepAdapter;
    private BaseQuickAdapter<Integer, BaseViewHolder> mGroupTagAdapter;
    private SetupGoalTimeCycleTapsMissesView mSetupGoalTimeCycleTapsMissesView;
    private SetupStartView mSetupStartView;
    private SetupTapSensitivityView mSetupTapSensitivityView;
    private SetupLaserDistanceView mSetupLaserDistanceView;
    private SetupTimeoutView mSetupTimeoutView;
    private SetupDelayView mSetupDelayView;
    private SetupBrightnessView mSetupBrightnessView;
    private SetupBlinkingView mSetupBlinkingView;
    private SetupSoundView mSetupSoundView;
    private SetupRoundsRestTimeView mSetupRoundsRestTimeView;
    private TextView mTvTitleMoreSettings;
    private Group mGroupMoreSettings;
    private TextView mTvAssignSameTimeoutDelay;
    private LinearLayout mLlTimeoutDelay;
    private CheckBox mCbRandomStart;
    private ImageView mImgRandomStart;
    private TextView mTvIdentifyRocks;
    private TextView mTvAssignSequence;
    private RecyclerView mRvGroupTag;
    private RecyclerView mRvRoxs;
    private RecyclerView mRvSequence;
    private TextView mTvAddSequence;
    private Group mGroupIdentifyRocks;
    private Group mGroupAssignSequence;
    private RadioButton mTvDuo;
    private RadioButton mTvTapSensor;
    private RadioButton mTvLaserSensor;
    /**
     * Rebuilt on every face row bind: the positions of awake faces whose device is not an RFID
     * reader.
     */
    private final Set<Integer> noDozeIndex = new HashSet<>();

    @Override
    public int getLayoutResId() {
        return R.layout.sequenceplus_activity_custom_setup;
    }

    @Override
    public void initData() {
        super.initData();
        // The cast does not copy, so mGameGroups is the game's own group list and every step or
        // doze edit here changes the game's groups directly. A list that is not an ArrayList would
        // throw ClassCastException.
        mGame = App.instance.game;
        mGameGroups = (ArrayList<SequencePlusGameGroup>) mGame.getGameGroups();
        mRoxsFaceData = new ArrayList<>();
        mStepData = new ArrayList<>();
        mGroupIdData = new ArrayList<>();
        // Tag ids are filled once here; onNewIntent refills them in place.
        for (SequencePlusGameGroup group : mGameGroups) {
            mGroupIdData.add(group.groupId);
        }
        mBrightnessControl = new LedBrightnessController();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Every adapter field must already be built by initAdapter, because the recycler setup
        // below attaches those adapters; a missing one would leave its list with no adapter.
        super.initView(savedInstanceState);
        mSetupGoalTimeCycleTapsMissesView = findViewById(R.id.setup_goal_time_cycles_taps_misses);
        mSetupStartView = findViewById(R.id.setup_start);
        mSetupTapSensitivityView = findViewById(R.id.setup_tap_sensitivity);
        mSetupLaserDistanceView = findViewById(R.id.setup_laser_distance);
        mSetupTimeoutView = findViewById(R.id.setup_timeout);
        mSetupDelayView = findViewById(R.id.setup_delay);
        mSetupBrightnessView = findViewById(R.id.setup_brightness);
        mSetupBlinkingView = findViewById(R.id.setup_blinking);
        mSetupSoundView = findViewById(R.id.setup_sound);
        mSetupRoundsRestTimeView = findViewById(R.id.setup_rounds_rest_time);
        mTvTitleMoreSettings = findViewById(R.id.tv_title_more_settings);
        mImgbVolume = findViewById(R.id.imgb_volume);
        mGroupMoreSettings = findViewById(R.id.group_more_settings);
        mScrollView = findViewById(R.id.nestedScrollView);
        mImgRandomStart = findViewById(R.id.img_random_start);
        mCbRandomStart = findViewById(R.id.cb_random_start);
        mTvAssignSameTimeoutDelay = findViewById(R.id.tv_assign_same_timeout_delay);
        mLlTimeoutDelay = findViewById(R.id.ll_timeout_delay);
        mTvIdentifyRocks = findViewById(R.id.tv_identify_rocks);
        mRvGroupTag = findViewById(R.id.rv_group_tag);
        mRvRoxs = findViewById(R.id.rv_roxs);
        mTvAssignSequence = findViewById(R.id.tv_assign_sequence);
        mRvSequence = findViewById(R.id.rv_sequence);
        mTvAddSequence = findViewById(R.id.tv_add_sequence);
        mGroupIdentifyRocks = findViewById(R.id.group_identify_rocks);
        mGroupAssignSequence = findViewById(R.id.group_assign_sequence);
        // Runs after initData, because setStartType inside setRange reads mGameGroups.
        setRange();
        initRvRoxs();
        initRvSequence();
        initGroupTag();
        initAutoScroll();
    }

    private void initRvRoxs() {
        SequenceViewHelper.configureRecyclerView(mRvRoxs, true);
        // Faces are shown three per row; the step rows use their own four-column grids.
        mRvRoxs.setLayoutManager(new GridLayoutManager(this, 3));
        mRvRoxs.setAdapter(mRoxsFaceAdapter);

    }

    private void initRvSequence() {
        SequenceViewHelper.configureRecyclerView(mRvSequence, true);
        RecyclerUtils.setLinearLayoutManager(mRvSequence);
        mRvSequence.setAdapter(mStepAdapter);
    }

    private void initGroupTag() {
        // When the game uses all groups at once, no tag can be tapped, so mGroupTagPos stays 0 and
        // only the first group is shown and edited here.
        if (mGame.isAllGroup()) {
            mRvGroupTag.setVisibility(View.GONE);
        } else {
            RecyclerLayoutHelper.setLinearLayoutManager(0, false, mRvGroupTag);
            mRvGroupTag.setAdapter(mGroupTagAdapter);
        }
    }

    private void initAutoScroll() {
        // The cast picks NestedScrollView's own listener type for the method reference.
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollChanged);
    }

    void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        mScrollY = scrollY;
    }

    private void setRange() {
        // Defaults for a fresh setup: 5 cycles, 10 taps, 10 misses and 60 for time. The string
        // values below must be ones the widgets accept.
        mSetupGoalTimeCycleTapsMissesView.setCurrentCycles(5);
        mSetupGoalTimeCycleTapsMissesView.setCurrentTaps(10);
        mSetupGoalTimeCycleTapsMissesView.setCurrentMisses(10);
        mSetupGoalTimeCycleTapsMissesView.setCurrentTime(60);
        // Passing true forces the start option to "From app" and sets the start type from whether
        // any group has an awake reader.
        setStartType(true);
        mSetupTapSensitivityView.setCurrent("Mid");
        mSetupLaserDistanceView.setCurrent("Normal_15");
        mSetupTimeoutView.setCurrent("0");
        mSetupDelayView.setCurrent("0");
        mSetupBrightnessView.setCurrent("Mid");
        mSetupBlinkingView.setCurrent("Fast");
        // The option list is set before the current value, so "None" is picked from the list just
        // given.
        mSetupSoundView.setData(getSoundData());
        mSetupSoundView.setCurrent("None");
        mSetupRoundsRestTimeView.setCurrentRound(1);
        mSetupRoundsRestTimeView.setCurrentRestTime(30);
        mSetupStartView.setDialogText(R.string.tips_start_scan_only);
        mSetupTapSensitivityView.setDialogText(R.string.tips_tap_sensitivity);
        mSetupLaserDistanceView.setDialogText(R.string.tips_laser_distance);
        mSetupTimeoutView.setDialogText(R.string.tips_timeout);
        mSetupDelayView.setDialogText(R.string.tips_delay);
        mSetupBrightnessView.setDialogText(R.string.tips_brightness);
        mSetupBlinkingView.setDialogText(R.string.tips_blinking);
        mSetupSoundView.setDialogText(R.string.tips_sound);
        mSetupRoundsRestTimeView.setDialogText(R.string.tips_rounds);
    }

    /**
     * Builds a new list on each call. The first entry, "None", matches the default set in
     * setRange.
     */
    private List<String> getSoundData() {
        List<String> s = new ArrayList<>();
        s.add("None");
        s.add("Whistle");
        s.add("Horn");
        s.add("Bell");
        s.add("Buzzer");
        s.add("Zoo");
        return s;
    }

    @Override
    public void doAction() {
        // Puts the hosts into setup mode and shows the current group. If the game already carries
        // parameters, they fill the widgets and a snapshot of the result is kept in
        // mOriginalParameters for setUseType to compare against. With no saved parameters the
        // snapshot stays null.
        super.doAction();
        initRoxsState();
        SequencePlusParameters original = mGame.getSequencePlusParameters();
        if (original != null) {
            updateUI(original);
            mOriginalParameters = collectParameters();
        }
    }


    public Object getParameters() {
        // Builds a new SequencePlusParameters from the widgets on each call.
        return collectParameters();
    }

    @Override
    public void nextPage() {
        // Stops, with no model stored, if any group has no step; passing true also sends the
        // default mode to the hosts.
        if (!nextPageBefore(true)) {
            return;
        }

        String goalType = mSetupGoalTimeCycleTapsMissesView.getType();
        int goalCycles = mSetupGoalTimeCycleTapsMissesView.getCurrentCycles();
        int goalTaps = mSetupGoalTimeCycleTapsMissesView.getCurrentTaps();
        int goalMisses = mSetupGoalTimeCycleTapsMissesView.getCurrentMisses();
        int goalTime = mSetupGoalTimeCycleTapsMissesView.getCurrentTime();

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
        boolean isRandomStart = mCbRandomStart.isChecked();
        // The scan-to-start flag comes from the start widget's current selection, not from a
        // stored value.
        boolean isScanToStart = mSetupStartView.hasLaserOrTimer();
        SequencePlus sequencePlus = new SequencePlus(goalType, goalCycles, goalTaps, goalMisses, goalTime,
                start, laserDistance, brightness, blinking, sound, timeout, delay, tapSensitivity,
                rounds, restTime, isRandomStart, isScanToStart);

        // The model is stored before setUseType, which compares the current widget values with the
        // snapshot taken in doAction.
        mGame.setGameModel(sequencePlus);
        setUseType();
        Intent intent = new Intent(this, PlaceRoxsActivity.class);
        startActivity(intent);
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        mRoxsFaceAdapter = new BaseQuickAdapter<SequencePlusRoxsFace, BaseViewHolder>(
                R.layout.sequenceplus_item_roxs_v2, mRoxsFaceData) {
            @Override
            protected void convert(BaseViewHolder helper, SequencePlusRoxsFace item) {
                // Dozing faces are drawn at 0.56 alpha with the other doze icon. Child clicks on
                // the doze icon and the laser label go to onRoxItemChildClick. Reader placeholder
                // faces hide the letter and show the RFID label instead.
                helper.setImageResource(R.id.imgb_roxs_face, item.getImage())
                        .setAlpha(R.id.imgb_roxs_face, item.isDoze() ? 0.56f : 1.0f)
                        .setText(R.id.tv_roxs_letter, item.getLetter())
                        .setImageResource(R.id.imgv_doze, item.isDoze() ? R.drawable.img_doze_un : R.drawable.img_doze_unfull)
                        .setText(R.id.tv_laser, SequenceViewHelper.getLaserResourceId(item.getSubRoxs()))
                        .setVisible(R.id.group_rfid, item.getSubRoxs().isRfidROX())
                        .setText(R.id.tv_rfid, RoxsTypeLabels.getLabel(item.getSubRoxs()))
                        .setVisible(R.id.tv_roxs_letter, !item.getSubRoxs().isRfidROX())
                        .addOnClickListener(R.id.imgv_doze, R.id.tv_laser);

                // The set is rebuilt from the whole face list on each row bind, so each row sees
                // current doze states. For example, with a minimum of 2 and faces A and B awake
                // and C dozing, the set is {0, 1} with size 2, so A and B lose their doze icon
                // while C keeps it and can still be woken.
                noDozeIndex.clear();
                for (int i = 0; i < mRoxsFaceData.size(); i++) {
                    SequencePlusRoxsFace model = mRoxsFaceData.get(i);
                    if (!model.isDoze() && !model.getSubRoxs().isRfidROX()) {
                        noDozeIndex.add(i);
                    }
                }
                // Awake ROXs that are needed for the minimum device count can't be put to doze.
                helper.setVisible(R.id.imgv_doze, !(noDozeIndex.size() == getMinDeviceCount() && noDozeIndex.contains(
                        helper.getAdapterPosition())));
            }
        };

        mStepAdapter = new BaseQuickAdapter<SequencePlusGameGroupStep, BaseViewHolder>(
                R.layout.sequenceplus_item_one_step_v4, mStepData) {
            @Override
            protected void convert(BaseViewHolder helper, SequencePlusGameGroupStep item) {
                // The first row cannot move up, the last cannot move down, and a lone step cannot
                // be deleted. So moveUpStep and moveDownStep get in-range indexes from taps, and
                // each group keeps at least one step. With three steps, row 0 has up disabled, row
                // 2 has down disabled, and all three can be deleted.
                int position = helper.getAdapterPosition();
                boolean isFirst = position == 0;
                boolean isLast = position == getItemCount() - 1;
                boolean isOnly = getItemCount() == 1;
                // Step labels count from 1: adapter position 0 shows as step 1.
                helper.setText(R.id.tv_step_number, String.format(getString(R.string.step_name), position + 1))
                        .setAlpha(R.id.img_up, isFirst ? 0.5f : 1.0f)
                        .setEnabled(R.id.img_up, !isFirst)
                        .setAlpha(R.id.img_down, isLast ? 0.5f : 1.0f)
                        .setEnabled(R.id.img_down, !isLast)
                        .setAlpha(R.id.img_delete, isOnly ? 0.5f : 1.0f)
                        .setEnabled(R.id.img_delete, !isOnly)
                        .addOnClickListener(R.id.ll_edit, R.id.img_copy, R.id.img_delete, R.id.img_up, R.id.img_down);
                // The row's inner grid gets a new adapter on each bind, with this row's position
                // captured for the colour chooser.
                setRvStepRox((RecyclerView) helper.getView(R.id.rv_step_roxs), item.getStepRoxList(), position);
            }
        };

        mGroupTagAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_group_tag, mGroupIdData) {
            @Override
            protected void convert(BaseViewHolder helper, Integer item) {
                // A group id of 0 gets no icon, name or selection mark here; the row keeps what
                // its layout or an earlier bind left in it.
                if (item != 0) {
                    // The selection mark shows only on the tag at mGroupTagPos; onGroupTagClick
                    // refreshes all tags when the position changes.
                    helper.setImageResource(R.id.img_group, ImageResolver.getGroupIcon(item))
                            .setText(R.id.tv_group_name, getString(R.string.group_d, item))
                            .setVisible(R.id.img_selected, helper.getAdapterPosition() == mGroupTagPos);
                }
            }
        };
    }

    private void initRoxsState() {
        // Called from doAction and onRestart: it switches every host into setup mode, then shows
        // the group at mGroupTagPos, which lights that group's devices.
        mNRF24Writer.setAllHostsModeOn();
        showGameGroup(mGameGroups.get(mGroupTagPos));
    }

    @Override
    public void savePresets() {
        // Saving needs every group to have a step, as continuing does. It passes false, so no
        // default mode is sent here.
        if (nextPageBefore(false)) {
            super.savePresets();
        }
    }

    public void setUseType() {

        // Every path leaves the use type as "program". When the snapshot exists and the parameters
        // changed, a video-started game also loses its video flag and uid, and a preset game goes
        // through changeUseType first. With no snapshot or no change, only setUseType runs.
        if (mOriginalParameters != null) {
            SequencePlusParameters current = collectParameters();

            if (RoxsUtils.hasChanged(mOriginalParameters, current)) {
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
        // Leaving registration also drops pending delayed light commands and scrolls.
        clearHandler();
    }

    @Override
    public void updateUI(Preset model) {
        // The base class records the preset's info first. The cast then accepts only a
        // SequencePlusPreset; any other Preset type throws ClassCastException.
        super.savePresetInfo(model);
        SequencePlusPreset preset = (SequencePlusPreset) model;
        SequencePlusParameters parameters = preset.details;
        String goalType = parameters.goal_type;
        int goalValue = parameters.goal_value;
        String start = parameters.getStart();
        String brightness = parameters.getBrightness();
        String blinking = parameters.blinking;
        String sound = parameters.sound;
        String sensitivity = parameters.sensitivity;
        String laserDistance = parameters.getProximity();
        String delay = parameters.delay;
        String timeout = parameters.timeout;
        int round = parameters.getRoundsSet();
        int restTime = parameters.getRestTime();
        boolean isRandomStart = parameters.isRandomStart();
        boolean isScanToStart = parameters.scan_to_start;
        // goal_value goes to the widget field named by goal_type. Any type other than circle, taps
        // or misses, null included, is treated as a time goal.
        if ("circle".equals(goalType)) {
            mSetupGoalTimeCycleTapsMissesView.setCurrentCycles(goalValue);
        } else if ("taps".equals(goalType)) {
            mSetupGoalTimeCycleTapsMissesView.setCurrentTaps(goalValue);
        } else if ("misses".equals(goalType)) {
            mSetupGoalTimeCycleTapsMissesView.setCurrentMisses(goalValue);
        } else {
            mSetupGoalTimeCycleTapsMissesView.setCurrentTime(goalValue);
        }
        mSetupStartView.applySelection(start, isScanToStart);
        mSetupTapSensitivityView.setCurrent(sensitivity);
        mSetupLaserDistanceView.setCurrent(laserDistance);
        // Timeout goes through applyValue rather than setCurrent. Its listener in setListener
        // copies a changed timeout to every step.
        mSetupTimeoutView.applyValue(timeout, false);
        mSetupDelayView.setCurrent(delay);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupBlinkingView.setCurrent(blinking);
        mSetupSoundView.setCurrent(sound);
        mSetupRoundsRestTimeView.setCurrentRound(round);
        mSetupRoundsRestTimeView.setCurrentRestTime(restTime);
        mCbRandomStart.setChecked(isRandomStart);
    }

    /**
     * Same widget filling as the preset overload, without the preset bookkeeping; doAction uses it
     * for the game's stored parameters.
     */
    private void updateUI(SequencePlusParameters parameters) {
        String goalType = parameters.goal_type;
        int goalValue = parameters.goal_value;
        String start = parameters.getStart();
        String brightness = parameters.getBrightness();
        String blinking = parameters.blinking;
        String sound = parameters.sound;
        String sensitivity = parameters.sensitivity;
        String laserDistance = parameters.getProximity();
        String delay = parameters.delay;
        String timeout = parameters.timeout;
        int round = parameters.getRoundsSet();
        int restTime = parameters.getRestTime();
        boolean isRandomStart = parameters.isRandomStart();
        boolean isScanToStart = parameters.scan_to_start;
        if ("circle".equals(goalType)) {
            mSetupGoalTimeCycleTapsMissesView.setCurrentCycles(goalValue);
        } else if ("taps".equals(goalType)) {
            mSetupGoalTimeCycleTapsMissesView.setCurrentTaps(goalValue);
        } else if ("misses".equals(goalType)) {
            mSetupGoalTimeCycleTapsMissesView.setCurrentMisses(goalValue);
        } else {
            mSetupGoalTimeCycleTapsMissesView.setCurrentTime(goalValue);
        }
        mSetupStartView.applySelection(start, isScanToStart);
        mSetupTapSensitivityView.setCurrent(sensitivity);
        mSetupLaserDistanceView.setCurrent(laserDistance);
        mSetupTimeoutView.applyValue(timeout, false);
        mSetupDelayView.setCurrent(delay);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupBlinkingView.setCurrent(blinking);
        mSetupSoundView.setCurrent(sound);
        mSetupRoundsRestTimeView.setCurrentRound(round);
        mSetupRoundsRestTimeView.setCurrentRestTime(restTime);
        mCbRandomStart.setChecked(isRandomStart);
    }

    public SequencePlusParameters collectParameters() {
        // All four goal values are read, and selectByGoalType keeps only the one that matches the
        // chosen goal type.
        String goalType = mSetupGoalTimeCycleTapsMissesView.getType();
        int goalCycles = mSetupGoalTimeCycleTapsMissesView.getCurrentCycles();
        int goalTaps = mSetupGoalTimeCycleTapsMissesView.getCurrentTaps();
        int goalMisses = mSetupGoalTimeCycleTapsMissesView.getCurrentMisses();
        int goalTime = mSetupGoalTimeCycleTapsMissesView.getCurrentTime();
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
        boolean isRandomStart = mCbRandomStart.isChecked();
        boolean isScanToStart = mSetupStartView.hasLaserOrTimer();
        int goalValue = SequenceViewHelper.selectByGoalType(goalType, goalCycles, goalTaps, goalMisses, goalTime);
        // The game's group list goes into the parameters, so the steps and doze states edited on
        // this screen are saved along with the widget values.
        return new SequencePlusParameters(goalType, goalValue, start, laserDistance, brightness, blinking, sound, timeout, delay,
                tapSensitivity, rounds, restTime, isRandomStart, isScanToStart,
                mGameGroups);
    }

    @Override
    public void openPresets() {
        // Hosts leave setup mode before the preset list opens; onRestart and initRoxsState switch
        // them back.
        mNRF24Writer.sendModeDefault();
        super.openPresets();
    }

    @SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
    @Override
    public void setListener() {
        super.setListener();
        mTvTitleMoreSettings.setOnClickListener(this);
        mImgRandomStart.setOnClickListener(this);
        // Sensitivity changes recompute both goal tabs, the same ones changeStepData recomputes
        // after step edits.
        mSetupTapSensitivityView.setOnChangeValueListener(
                value -> {
                    setMissesTab();
                    setTapsTab();
                });
        mTvIdentifyRocks.setOnClickListener(this);
        mTvAddSequence.setOnClickListener(this);

        mRoxsFaceAdapter.setOnItemClickListener(this::onRoxItemClick);
        mRoxsFaceAdapter.setOnItemChildClickListener(this::onRoxItemChildClick);
        mStepAdapter.setOnItemChildClickListener(this::onStepChildClick);

        mGroupTagAdapter.setOnItemClickListener(this::onGroupTagClick);

        // A new timeout or delay overwrites that value on every step of every group, not only the
        // group being shown.
        mSetupTimeoutView.setOnChangeStringListener(
                value -> {
                    applyTimeoutToAll(value);
                });

        mSetupDelayView.setOnChangeStringListener(
                value -> {
                    applyDelayToAll(value);
                });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // The base class handles its own views first; ids not listed here are ignored.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_title_more_settings:
                moreSettings();
                break;
            case R.id.img_random_start:
                popupDialog(R.string.tips_random_start);
                break;
            case R.id.tv_identify_rocks:
                expandOrHide(mTvIdentifyRocks, mGroupIdentifyRocks);
                break;
            case R.id.tv_add_sequence:
                // The scroll is delayed so the list has laid out the new step row before
                // scrolling.
                addStep();
                smoothScrollForSequence();
                break;
            default:
                break;
        }
    }

    private void lightGroupRoxs(SequencePlusGameGroup gameGroup) {
        // Only awake faces are lit. Each available reader then gets a brightness command with a
        // fixed colour string. showGameGroup runs this 1 second after turning all hosts green.
        for (SequencePlusRoxsFace configuration : gameGroup.roxsFaces) {
            if (!configuration.isDoze()) {
                lightRox(configuration);
            }
        }
        List<SubRoxs> roxsList = gameGroup.getAvailableReaderList();
        for (SubRoxs reader : roxsList) {
            mBrightnessControl.sendBrightLed("FFFFFF", reader);
        }
    }

    /**
     * Briefly shows the face's letter so the user can find the device. A device with a matrix LED
     * for that letter gets a symbol packet on the sub-channel at reader.index. Any other device
     * gets a plain colour: a fixed one for RFID readers, the face colour otherwise. Compared with
     * lightRox, the packet differs in displayMode, cycle (1 against 10) and time (20 against
     * 65535), and the plain-colour path uses sendColorLed instead of sendDimmedLed.
     */
    private void identifyRox(SequencePlusRoxsFace face) {
        SubRoxs reader = face.getSubRoxs();
        String letter = face.getLetter();
        if (reader.hasMatrixLED(letter)) {
            String roxsMacAddr = reader.hostMac;
            String color = face.getColor();
            String character = SymbolCodes.getInstance()
                    .getCode(letter);
            ChannelData subChannel = new ChannelData(reader.index, "06");
            LedSymbolPacket packet = new LedSymbolPacket();
            packet.backColor = "000000";
            packet.charColor = color;
            packet.character = character;
            packet.direction = "02";
            packet.displayMode = "06";
            packet.dutyRatio = 50;
            packet.cycle = 1;
            packet.time = 20;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = subChannel;
            // The write result is ignored; clickRox schedules the return to the lit state instead.
            mNRF24Writer.writePacket(roxsMacAddr, packet,
                    value -> {
                        // No follow-up needed for this write.
                    });
        } else {
            String color;
            if (reader.isRfidROX()) {
                color = "FFFFFF";
            } else {
                color = face.getColor();
            }
            mBrightnessControl.sendColorLed(color, reader);
        }
    }

    private void lightRox(SequencePlusRoxsFace face) {
        // Puts a face back into its lit state, the state lightGroupRoxs and DelayedLightRox rely
        // on. It uses the same symbol-or-colour choice as identifyRox, with the longer packet
        // settings and dimmed LEDs.
        SubRoxs reader = face.getSubRoxs();
        String letter = face.getLetter();
        if (reader.hasMatrixLED(letter)) {
            String roxsMacAddr = reader.hostMac;
            String color = face.getColor();
            String character = SymbolCodes.getInstance()
                    .getCode(letter);
            ChannelData subChannel = new ChannelData(reader.index, "06");
            LedSymbolPacket packet = new LedSymbolPacket();
            packet.backColor = "000000";
            packet.charColor = color;
            packet.character = character;
            packet.direction = "02";
            packet.displayMode = "02";
            packet.dutyRatio = 50;
            packet.cycle = 10;
            packet.time = 65535;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = subChannel;
            mNRF24Writer.writePacket(roxsMacAddr, packet,
                    value -> {
                        // No follow-up needed for this write.
                    });
        } else {
            String color;
            if (reader.isRfidROX()) {
                color = "FFFFFF";
            } else {
                color = face.getColor();
            }
            mBrightnessControl.sendDimmedLed(color, reader);
        }
    }

    private void setAddSequenceIndex(int index) {
        // Records the position, in the combined face list, of the face just woken by
        // clickItemDoze.
        mCurrentGameGroup.addSequenceIndex = index;
    }

    private void smoothScrollForSequence() {
        // Any pending scroll is removed before posting, so quick repeated taps give one scroll 100
        // ms after the last tap.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, 100);
    }

    // Brings the add-sequence button into the lower part of the visible area.
    public final Runnable mScrollRunnable = () ->
            scrollToView(mTvAddSequence);

    private void moreSettings() {
        // Hides or shows the extra settings and the volume control together and flips the arrow.
        // Only on expanding does it scroll the title to the top.
        if (mGroupMoreSettings.getVisibility() == View.VISIBLE) {
            mGroupMoreSettings.setVisibility(View.GONE);
            mVolumeView.setVisibility(View.GONE);
            mTvTitleMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sea_down, 0);
        } else {
            mGroupMoreSettings.setVisibility(View.VISIBLE);
            mVolumeView.setVisibility(View.VISIBLE);
            mTvTitleMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sea_up, 0);
            smoothScrollToTop(mTvTitleMoreSettings);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void expandOrHide(TextView textView, View view) {
        // Only GONE counts as hidden; a view that is INVISIBLE is set to GONE.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sea_up, 0);
        } else {
            view.setVisibility(View.GONE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sea_down, 0);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshRvUI() {
        // The list is the group's faces followed by one placeholder face per reader, with no
        // letter or colour. Positions past roxsFaces.size() are therefore readers. Steps are
        // rebuilt at the end.
        mRoxsFaceData.clear();
        mRoxsFaceData.addAll(mCurrentGameGroup.roxsFaces);
        List<SequencePlusRoxsFace> readerFaces = new ArrayList<>();
        for (SubRoxs reader : mCurrentGameGroup.readerList) {
            readerFaces.add(new SequencePlusRoxsFace(reader, R.drawable.ic_setup_laser_null, "", ""));
        }
        mRoxsFaceData.addAll(readerFaces);
        mRoxsFaceAdapter.notifyDataSetChanged();
        changeStepData();
    }

    private void setRvStepRox(
            RecyclerView recyclerView,
            List<SequencePlusGameGroupStepRox> roxsList,
            int stepIndex) {
        // Each step's devices show four per row. Tapping a face opens the colour chooser for that
        // step position and that face's position within the step.
        SequenceViewHelper.configureRecyclerView(recyclerView, true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(new BaseQuickAdapter<SequencePlusGameGroupStepRox, BaseViewHolder>(
                R.layout.sequenceplus_item_step_roxs_without_name, roxsList) {
            @Override
            protected void convert(BaseViewHolder helper, SequencePlusGameGroupStepRox item) {
                helper.setImageResource(R.id.imgb_roxs_face, item.getImage())
                        .setText(R.id.tv_roxs_letter, item.getLetter());
                helper.getView(R.id.imgb_roxs_face)
                        .setOnClickListener(v ->
                                chooseColor(item, stepIndex, helper.getAdapterPosition()));
            }
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    private void changeStepData() {
        // Copies the current group's steps into the adapter list, then updates which goal tabs are
        // allowed, because steps decide both.
        mStepData.clear();
        mStepData.addAll(mCurrentGameGroup.stepList);
        mStepAdapter.notifyDataSetChanged();
        setMissesTab();
        setTapsTab();
    }

    private void addStep() {
        // The new step starts with the first awake face in group order and the current timeout and
        // delay widget values. With faces A dozing and B and C awake, it starts with B. If every
        // face dozes, no step is added, but the list is still refreshed.
        List<SequencePlusRoxsFace> faceList = mCurrentGameGroup.roxsFaces;
        List<SequencePlusGameGroupStep> stepList = mCurrentGameGroup.stepList;
        for (SequencePlusRoxsFace configuration : faceList) {
            if (!configuration.isDoze()) {
                String timeout = mSetupTimeoutView.getCurrent();
                String delay = mSetupDelayView.getCurrent();
                SequencePlusGameGroupStep step = new SequencePlusGameGroupStep(configuration);
                step.setTimeout(timeout);
                step.setDelay(delay);
                stepList.add(step);
                break;
            }
        }
        changeStepData();
    }

    private void setMissesTab() {
        // Counts groups with at least one step that has a timeout other than "0" and counts toward
        // results. The misses tab is enabled only when every group qualifies. With two groups
        // where only the first has such a step, the count is 1, not 2, so the tab is disabled.
        // With no groups, 0 equals 0 and the tab is enabled.
        int markCount = 0;
        for (SequencePlusGameGroup group : mGameGroups) {
            for (SequencePlusGameGroupStep step : group.stepList) {
                if (!"0".equals(step.getTimeout()) && step.isCountToResults()) {
                    markCount++;
                    break;
                }
            }
        }
        if (markCount == mGameGroups.size()) {
            mSetupGoalTimeCycleTapsMissesView.setMissesTab(true);
        } else {
            mSetupGoalTimeCycleTapsMissesView.setMissesTab(false);
        }
    }

    private void setTapsTab() {
        // Same rule as setMissesTab without the timeout condition: each group needs at least one
        // step that counts toward results.
        int markCount = 0;
        for (SequencePlusGameGroup group : mGameGroups) {
            for (SequencePlusGameGroupStep step : group.stepList) {
                if (step.isCountToResults()) {
                    markCount++;
                    break;
                }
            }
        }
        if (markCount == mGameGroups.size()) {
            mSetupGoalTimeCycleTapsMissesView.setTapsTab(true);
        } else {
            mSetupGoalTimeCycleTapsMissesView.setTapsTab(false);
        }
    }

    void onGroupTagClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the tag already selected does nothing. Otherwise every tag is rebound to move
        // the mark, and the new group is shown and lit.
        if (position != mGroupTagPos) {
            mGroupTagPos = position;
            mGroupTagAdapter.notifyDataSetChanged();
            showGameGroup(mGameGroups.get(position));
        }
    }

    void chooseColor(SequencePlusGameGroupStepRox face, int stepPosition, int boxPosition) {
        // The positions are stored in fields because the dialog's callback runs later and reads
        // them in replaceLedColor.
        mStepPosition = stepPosition;
        mStepRoxPosition = boxPosition;
        List<String> colors = face.getColors();
        SelectionDialog dialog = new SelectionDialog(this, colors);
        dialog.callback = colorList ->
                replaceLedColor(colorList);
        dialog.show();
    }

    /**
     * Reads the step from the current group's own list rather than mStepData; both hold the same
     * steps after changeStepData.
     */
    void replaceLedColor(List<String> colors) {
        ((SequencePlusGameGroupStepRox) mCurrentGameGroup
                .stepList
                .get(mStepPosition)
                .getStepRoxList()
                .get(mStepRoxPosition))
                .setColors(colors);
        changeStepData();
    }

    @Override
    public void onBackPressedSupport() {
        // After the base handling, hosts return to the default mode and pending lights and scrolls
        // are dropped; back() does the same.
        super.onBackPressedSupport();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    @Override
    public void back() {
        super.back();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    @Override
    public void onActivityResult(Intent data) {
        // Expects a "preset" extra holding a SequencePlusPreset and refills the widgets through
        // the preset overload of updateUI.
        SequencePlusPreset preset = (SequencePlusPreset) data.getSerializableExtra("preset");
        updateUI(preset);
    }

    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo item) {
        super.onSavePresetsPositiveButtonClick(item);
        SequencePlusParameters parameters = collectParameters();
        // Keeping the loaded preset's title while a preset id is set edits that preset; a new
        // title or an id of 0 saves a new one. Loading a preset titled "Warmup" with id 12 and
        // saving as "Warmup" edits id 12; saving as "Warmup 2" adds a new preset.
        if (item.title.equals(mPresetTitle) && mPresetId != 0) {
            editPreset(new SequencePlusEditPresets(mPresetId, item.title, item.description, parameters));
        } else {
            addPreset(new SequencePlusSavePresets(item.title, item.description, parameters));
        }
    }

    private void smoothScrollToTop(View view) {
        // Posted so the newly shown settings are laid out before positions are read. The target is
        // the view's on-screen distance below the scroll view plus the current offset: a view 300
        // px down at offset 500 scrolls to 800.
        mScrollView.post(() -> {
            int[] array1 = new int[2];
            int[] array2 = new int[2];
            mScrollView.getLocationOnScreen(array1);
            view.getLocationOnScreen(array2);
            mScrollView.smoothScrollTo(0, array2[1] - array1[1] + mScrollY);
        });
    }

    public void scrollToView(View view) {
        // Scrolls so the view sits about 80% of the way down the visible area. With height 1000,
        // the view 1500 px below the scroll view's top and an offset of 200, the target is 1500 +
        // 200 - 800 = 900, which leaves the view 800 px from the top.
        int height = mScrollView.getHeight();
        int padding = (int) (height * 0.8);
        int[] array1 = new int[2];
        int[] array2 = new int[2];
        mScrollView.getLocationOnScreen(array1);
        view.getLocationOnScreen(array2);
        mScrollView.smoothScrollTo(0, array2[1] - array1[1] + mScrollY - padding);
    }

    private void clearHandler() {
        // Null removes every callback and message on the shared handler; the brightness
        // controller's pending work is cancelled too.
        mHandler.removeCallbacksAndMessages(null);
        mBrightnessControl.cancelPending();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger3.log("onNewIntent");
        // The tag ids are refilled in place, because the tag adapter keeps this same list object.
        mGroupIdData.clear();
        for (SequencePlusGameGroup group : mGameGroups) {
            mGroupIdData.add(group.groupId);
        }
        mGroupTagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        clearHandler();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Rebuilds the face and step lists, then switches the hosts back into setup mode and
        // re-shows the current group, which rebuilds the lists again and relights the devices.
        refreshRvUI();
        initRoxsState();
    }

    private int getMinDeviceCount() {
        return mGame.getGameRequirements()
                .getMinDeviceCount();
    }

    private void selectInteraction(SequencePlusRoxsFace face, View anchor, int editPos) {
        mEditPos = editPos;
        if (mPop == null) {
            View popView = LayoutInflater.from(this).inflate(R.layout.sequenceplus_pop_interaction, null);
            mTvTapSensor = popView.findViewById(R.id.tv_tap_sensor);
            mTvLaserSensor = popView.findViewById(R.id.tv_laser_sensor);
            mTvDuo = popView.findViewById(R.id.tv_duo);
            initInteraction(mTvTapSensor, mTvLaserSensor, mTvDuo);
            mPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            mPop.setTouchable(true);
            mPop.setBackgroundDrawable(new ColorDrawable());
        }
        showInteraction(face);
        mPop.showAsDropDown(anchor, AppUtils.dpToPx(this, 5.0f), -AppUtils.dpToPx(this, 22.0f));
    }

    private void initInteraction(RadioButton... views) {
    }

    private void showInteraction(SequencePlusRoxsFace face) {
    }

    private void clickItemDoze(SequencePlusRoxsFace item, int position) {
        // Waking is always allowed: the face is lit and its position recorded. Dozing is allowed
        // only while the awake entries in mRoxsFaceData exceed the minimum device count. With a
        // minimum of 2, three awake entries allow one to doze, while two allow none and the tap
        // changes nothing. A dozed device turns green and leaves every step.
        if (item.isDoze()) {
            item.setDoze(false);
            mRoxsFaceAdapter.notifyDataSetChanged();
            lightRox(item);
            setAddSequenceIndex(position);
        } else {
            int count = 0;
            for (SequencePlusRoxsFace face : mRoxsFaceData) {
                if (!face.isDoze()) {
                    count++;
                }
            }
            if (count > getMinDeviceCount()) {
                item.setDoze(true);
                mRoxsFaceAdapter.notifyDataSetChanged();
                mNRF24Writer.setSubGreen(item.getSubRoxs());
                clearDozeRox(item);
            }
        }
        // Runs whether or not the doze state changed: it refreshes the group's usable devices and
        // the start type, which depends on reader doze flags.
        mCurrentGameGroup.resetCanUseRoxList();
        setStartType(false);
    }

    private void clearDozeRox(SequencePlusRoxsFace face) {
        // The explicit iterator allows removing steps while looping. Each step loses its first
        // entry equal to the face. A step left empty is removed, and the others are updated
        // through stepRoxListChangeAfter. Steps [A, B] and [A] become [B] and nothing.
        for (Iterator<SequencePlusGameGroupStep> iterator = mCurrentGameGroup.stepList.iterator();
             iterator.hasNext(); ) {
            SequencePlusGameGroupStep step = iterator.next();
            List<SequencePlusGameGroupStepRox> roxList = step.getStepRoxList();
            for (int i = 0; i < roxList.size(); i++) {
                if (roxList.get(i).getRoxsFace().equals(face)) {
                    roxList.remove(i);
                    break;
                }
            }
            if (roxList.size() == 0) {
                iterator.remove();
            } else {
                step.stepRoxListChangeAfter();
            }
        }
        changeStepData();
    }

    void applyTimeoutToAll(String value) {
        // Only the misses tab is recomputed, because timeout affects the misses rule and not the
        // taps rule.
        for (SequencePlusGameGroup group : mGameGroups) {
            for (SequencePlusGameGroupStep step : group.stepList) {
                step.setTimeout(value);
            }
        }
        mStepAdapter.notifyDataSetChanged();
        setMissesTab();
    }

    public void applyDelayToAll(String value) {
        for (SequencePlusGameGroup group : mGameGroups) {
            for (SequencePlusGameGroupStep step : group.stepList) {
                step.setDelay(value);
            }
        }
        mStepAdapter.notifyDataSetChanged();
    }

    private void setStartType(boolean fromApp) {
        // The start type depends on whether any group has a reader that is not dozing.
        List<SequencePlusGameGroup> groups = mGameGroups;
        List<Boolean> bList = new ArrayList<>();
        for (SequencePlusGameGroup group : groups) {
            // bList holds one entry per group: the anyMatch result over that group's readers.
            bList.add(CollectionUtils.anyMatch(group.readerList, subRoxs ->
                    !subRoxs.doze));
        }
        boolean changeStart = false;
        for (Boolean b : bList) {
            if (b) {
                changeStart = true;
                break;
            }
        }
        // Read before setType runs, so the flag reflects the selection as it stood.
        boolean hasLaserOrTimer = mSetupStartView.hasLaserOrTimer();
        mSetupStartView.setType(changeStart ? 5 : 1);
        // From setRange the start is forced to "From app". After a doze change, the current start
        // is applied again, with scan-to-start kept only if it was on and an awake reader still
        // exists.
        if (fromApp) {
            mSetupStartView.setCurrent("From app");
        } else {
            mSetupStartView.applySelection(mSetupStartView.getCurrent(), changeStart && hasLaserOrTimer);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void clickEdit() {
        // The edit dialog gets the step at mStepPosition and the group's usable devices. Picking
        // an option shows its tip; confirming rebinds the step rows and recomputes both goal tabs.
        SequencePlusGameGroupStep step = mStepData.get(mStepPosition);
        final DeactivateOrderDialog dialog = new DeactivateOrderDialog(this, step, mCurrentGameGroup.canUseRox);
        dialog.listener = new DeactivateOrderDialog.DeactivateOrderListener() {
            @Override
            public void onOptionSelected(int mode) {
                popupDialog(mode);
            }

            @Override
            public void onConfirm() {
                mStepAdapter.notifyDataSetChanged();
                setMissesTab();
                setTapsTab();
            }
        };
        dialog.show();
    }

    private void clickCopy() {
        // The positive "yes" button runs onCopyConfirm; cancel only dismisses.
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setTitle2(getString(R.string.are_you_sure_you_want_to_continue));
        builder.setMessage2(getString(R.string.would_you_like_to_make_a_duplicate_copy_of_this_sequence));
        builder.setButtonColor(1);
        final PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setNegativeButton(getString(R.string.cancel), view ->
                dialog.dismissAllowingStateLoss());
        dialog.setPositiveButton(getString(R.string.yes), view -> onCopyConfirm(dialog, view));
        dialog.show(getSupportFragmentManager());
    }

    private void duplicateStep() {
        // The deep clone is appended at the end of the list, not placed after the copied step.
        List<SequencePlusGameGroupStep> stepList = mCurrentGameGroup.stepList;
        stepList.add(stepList.get(mStepPosition)
                .deepClone());
        changeStepData();
    }

    private void clickDelete() {
        // The button slots are swapped here: the negative slot holds "yes" and confirms the
        // deletion, while the positive slot cancels.
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setTitle2(getString(R.string.delete));
        builder.setMessage2(getString(R.string.are_you_sure_you_want_to_delete_the_sequence));
        builder.setButtonColor(-1);
        final PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setNegativeButton(getString(R.string.yes), view -> onDeleteConfirm(dialog, view));
        dialog.setPositiveButton(getString(R.string.cancel), view ->
                dialog.dismissAllowingStateLoss());
        dialog.show(getSupportFragmentManager());
    }

    private void deleteStep() {
        // The delete icon is disabled when only one step exists, so the group keeps at least one
        // step.
        mCurrentGameGroup.stepList
                .remove(mStepPosition);
        changeStepData();
    }

    private void moveUpStep() {
        List<SequencePlusGameGroupStep> stepList = mCurrentGameGroup.stepList;
        // The up icon is disabled on the first row, so mStepPosition is at least 1 here.
        Collections.swap(stepList, mStepPosition, mStepPosition - 1);
        changeStepData();
    }

    private void moveDownStep() {
        List<SequencePlusGameGroupStep> stepList = mCurrentGameGroup.stepList;
        // The down icon is disabled on the last row, so mStepPosition + 1 stays in range.
        Collections.swap(stepList, mStepPosition, mStepPosition + 1);
        changeStepData();
    }

    private boolean nextPageBefore(boolean isSendMode) {
        // Stops at the first group with no step and shows the need-a-sequence message. Only when
        // every group has a step can the default mode be sent.
        for (SequencePlusGameGroup group : mGameGroups) {

            if (group.stepList.size() < 1) {

                TopMessageHelper.show(getString(R.string.need_to_add_a_sequence));
                return false;
            }

        }

        if (isSendMode) {
            mNRF24Writer.sendModeDefault();
        }
        return true;
    }

    private void showGameGroup(SequencePlusGameGroup group) {

        // The lists are rebuilt before the devices are touched. Clearing the handler drops delayed
        // lights still pending for the previous group, then every host turns green, and the
        // group's own devices are lit 1 second later.
        mCurrentGameGroup = group;
        refreshRvUI();
        clearHandler();
        mNRF24Writer.setAllHostsGreen();
        mHandler.postDelayed(() -> lightGroupRoxs(group), 1000);

    }

    private void clickRox(SequencePlusRoxsFace face) {
        // An awake face shows its letter and returns to its lit state 2 seconds later; a dozing
        // face only shows its letter. A null item is ignored.
        if (face != null) {
            if (!face.isDoze()) {
                identifyRox(face);
                mHandler.postDelayed(new DelayedLightRox(face), 2000);
            } else {
                identifyRox(face);
            }
        }
    }

    /**
     * Scheduled by clickRox 2 seconds after identifyRox.
     */
    public final class DelayedLightRox implements Runnable {
        public final SequencePlusRoxsFace face;

        public DelayedLightRox(SequencePlusRoxsFace face) {
            this.face = face;
        }

        @Override
        public final void run() {
            // Doze is checked again at run time, so a device dozed during the 2 seconds is not lit
            // again.
            if (!this.face.isDoze()) {
                lightRox(this.face);
            }
        }
    }

    public void onRoxItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the face itself identifies the device; the doze icon is handled by the
        // child-click listener.
        clickRox(mRoxsFaceAdapter.getItem(position));
    }

    public void onRoxItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        SequencePlusRoxsFace item = mRoxsFaceAdapter.getItem(position);
        if (item != null) {
            // Only the doze icon is acted on; child clicks on the laser label are registered but
            // match no case.
            switch (view.getId()) {
                case R.id.imgv_doze:
                    clickItemDoze(item, position);
                    break;
            }
        }
    }

    public void onStepChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Stored before the switch, because every action and dialog callback below reads
        // mStepPosition.
        mStepPosition = position;
        switch (view.getId()) {
            case R.id.ll_edit:
                clickEdit();
                break;
            case R.id.img_copy:
                clickCopy();
                break;
            case R.id.img_delete:
                clickDelete();
                break;
            case R.id.img_up:
                moveUpStep();
                break;
            case R.id.img_down:
                moveDownStep();
                break;
        }
    }

    public void onCopyConfirm(PromptDialog dialog, View view) {
        // Copies the step, scrolls toward the add button so the appended copy comes into view,
        // then closes the dialog.
        duplicateStep();
        smoothScrollForSequence();
        dialog.dismissAllowingStateLoss();
    }

    public void onDeleteConfirm(PromptDialog dialog, View view) {
        // Removes the step at mStepPosition, refreshes the list and goal tabs, then closes the
        // dialog.
        deleteStep();
        dialog.dismissAllowingStateLoss();
    }
}
