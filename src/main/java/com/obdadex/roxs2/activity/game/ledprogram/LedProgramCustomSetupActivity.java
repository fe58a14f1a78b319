package com.obdadex.roxs2.activity.game.ledprogram;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.ble.BleCommandSender;
import app.ble.HostRoxsHelper;
import app.ble.RoxsCommander;

import app.brightness.CallbackDispatcher;
import app.brightness.LedBrightnessController;

import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;
import app.layout2.SequenceViewHelper;
import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;
import app.util2.AppUtils;
import app.util3.RoxsUtils;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.event.SubRoxsDisconnected;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.ledprogram.LedProgram;
import com.obdadex.roxs2.model.ledprogram.LedProgramEditPresets;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramPreset;
import com.obdadex.roxs2.model.ledprogram.LedProgramRoxsInteraction;
import com.obdadex.roxs2.model.ledprogram.LedProgramSavePresets;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.view.ledprogram.ActiveRoxView;
import com.obdadex.roxs2.view.setup.SetupBlinkingView;
import com.obdadex.roxs2.view.setup.SetupBrightnessView;
import com.obdadex.roxs2.view.setup.SetupDelayView;
import com.obdadex.roxs2.view.setup.SetupGoalTimeTapsRightsWrongsView;
import com.obdadex.roxs2.view.setup.SetupLaserDistanceView;
import com.obdadex.roxs2.view.setup.SetupRoundsRestTimeView;
import com.obdadex.roxs2.view.setup.SetupSoundView;
import com.obdadex.roxs2.view.setup.SetupStartView;
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;
import com.obdadex.roxs2.view.setup.SetupTimeoutView;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.allen.library.shape.ShapeLinearLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.collection.CollectionUtils;
import app.layout.RecyclerLayoutHelper;
import com.inuker.bluetooth.library.BluetoothClient;
import app.log.Logger3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LedProgramCustomSetupActivity extends BaseCustomSetupActivity {

    public static final int REQUEST_CODE_COLOR_SIGNALS = 1001;
    /**
     * Shared by every instance of this activity. clearHandler() removes all pending callbacks on
     * it, so it drops delayed LED work from any instance, not only this one.
     */
    private static final Handler mHandler = new Handler();
    private TextView mTvIdentifyAssign;
    private TextView mTvMoreSettings;
    private RadioButton mTvTapSensor;
    private RadioButton mTvLaserSensor;
    private RadioButton mTvDuo;
    private Group mGroupIdentifyAssign;
    private Group mGroupMoreSettings;

    /**
     * Adapter positions of the awake, non-RFID ROXs. It is rebuilt on every bind from the whole
     * data list.
     */
    private final Set<Integer> noDozeIndex = new HashSet<>();
    private ImageView mImgActiveRox;
    private ImageView mImgWrongRox;
    private ActiveRoxView mActiveRox;
    private ActiveRoxView mWrongRox;
    private ImageView mImgDeactivateRox;
    private CheckBox mCbDeactivateRox;
    private PopupWindow mPop;
    /**
     * Only checking is validated. rightRoxChange() may uncheck the box again, and that call
     * arrives with isChecked false, so it does not recurse.
     */
    public final CompoundButton.OnCheckedChangeListener mCbListener = (buttonView, isChecked) -> {
        if (isChecked) {
            rightRoxChange();
        }
    };
    private RecyclerView mRvGroupTag;
    private RecyclerView mRvRoxs;
    private BaseQuickAdapter<Integer, BaseViewHolder> mGroupTagAdapter;
    private BaseQuickAdapter<LedProgramRoxsInteraction, BaseViewHolder> mRoxsInteractionAdapter;
    private ArrayList<LedProgramGameGroup> mGameGroups;
    private Game mGame;
    private List<Integer> mGroupIdData;

    private int mGroupTagPos;
    private List<LedProgramRoxsInteraction> mRoxsInteractionData;
    private int mEditPos;
    private SetupGoalTimeTapsRightsWrongsView mSetupGoalTimeTapsRightsWrongsView;
    private SetupStartView mSetupStartView;
    private SetupTapSensitivityView mSetupTapSensitivityView;
    private SetupLaserDistanceView mSetupLaserDistanceView;
    private SetupTimeoutView mSetupTimeoutView;
    private SetupDelayView mSetupDelayView;
    private SetupBrightnessView mSetupBrightnessView;
    private SetupBlinkingView mSetupBlinkingView;
    private SetupSoundView mSetupSoundView;
    private SetupRoundsRestTimeView mSetupRoundsRestTimeView;
    private NestedScrollView mScrollView;
    private int mScrollY;

    protected final BluetoothClient mClient = HostRoxsHelper.getManager();
    protected final BleCommandSender mWriter = BleCommandSender.getInstance();
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();
    private LedBrightnessController mBrightnessControl;
    private LedProgramGameGroup mCurrentGameGroup;
    private Group mGroupRightWrong;
    private TextView mTvRightAndWrong;
    private ShapeLinearLayout mLlSignalRight;
    private ShapeLinearLayout mLlSignalWrong;
    private LedProgramParameters mOriginalParameters;
    private boolean isEditRightSignals;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_led_program_custom_setup;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mSetupGoalTimeTapsRightsWrongsView = findViewById(R.id.setup_goal_time_taps_rights_wrongs);
        mSetupStartView = findViewById(R.id.setup_start);
        mSetupTapSensitivityView = findViewById(R.id.setup_tap_sensitivity);
        mSetupLaserDistanceView = findViewById(R.id.setup_laser_distance);
        mSetupTimeoutView = findViewById(R.id.setup_timeout);
        mSetupDelayView = findViewById(R.id.setup_delay);
        mSetupBrightnessView = findViewById(R.id.setup_brightness);
        mSetupBlinkingView = findViewById(R.id.setup_blinking);
        mSetupSoundView = findViewById(R.id.setup_sound);
        mSetupRoundsRestTimeView = findViewById(R.id.setup_rounds_rest_time);
        mImgbVolume = findViewById(R.id.imgb_volume);
        mScrollView = findViewById(R.id.scrollView);

        mTvIdentifyAssign = findViewById(R.id.tv_identify_assign);
        mTvMoreSettings = findViewById(R.id.tv_more_settings);
        mGroupIdentifyAssign = findViewById(R.id.group_identify_assign);
        mGroupMoreSettings = findViewById(R.id.group_more_settings);

        mRvGroupTag = findViewById(R.id.rv_group_tag);
        mRvRoxs = findViewById(R.id.rv_roxs);
        mTvRightAndWrong = findViewById(R.id.tv_right_and_wrong);
        mImgActiveRox = findViewById(R.id.img_active_rox);

        mActiveRox = findViewById(R.id.view_active_rox);
        mImgWrongRox = findViewById(R.id.img_wrong_rox);

        mWrongRox = findViewById(R.id.view_wrong_rox);
        mImgDeactivateRox = findViewById(R.id.img_deactivate_rox);
        mCbDeactivateRox = findViewById(R.id.cb_deactivate_rox);
        mLlSignalRight = findViewById(R.id.ll_signal_right);
        mLlSignalWrong = findViewById(R.id.ll_signal_wrong);
        mGroupRightWrong = findViewById(R.id.group_right_wrong);

        mActiveRox.setActive(true);
        mWrongRox.setActive(false);
        mWrongRox.setActiveRoxView(mActiveRox);

        // setRange() and initGroupTag() read mGameGroups and mGame, so initData() must already
        // have run when this is reached.
        setRange();
        initGroupTag();
        initRvRox();
        initAutoScroll();
    }

    @Override
    public void initData() {
        super.initData();

        mGame = App.instance.game;

        mGameGroups = (ArrayList<LedProgramGameGroup>) mGame.getGameGroups();
        mGroupIdData = new ArrayList<>();
        for (LedProgramGameGroup gameGroup : mGameGroups) {
            mGroupIdData.add(gameGroup.groupId);
        }

        mRoxsInteractionData = new ArrayList<>();

        mBrightnessControl = new LedBrightnessController();
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        mGroupTagAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_group_tag, mGroupIdData) {
            @Override
            protected void convert(BaseViewHolder helper, Integer item) {
                // A group id of 0 is left unbound.
                if (item != 0) {
                    helper.setImageResource(R.id.img_group_tag, ImageResolver.getGroupTagIcon(item))
                            .setText(R.id.tv_group_tag, getString(R.string.group_d, item))
                            .setVisible(R.id.img_position, helper.getAdapterPosition() == mGroupTagPos);
                }
            }
        };

        mRoxsInteractionAdapter = new BaseQuickAdapter<LedProgramRoxsInteraction, BaseViewHolder>(R.layout.item_rox, mRoxsInteractionData) {
            @Override
            protected void convert(BaseViewHolder helper, LedProgramRoxsInteraction item) {
                helper.setImageResource(R.id.img_rox, ImageResolver.getGroupRoxIcon(item.groupId))
                        .setImageResource(R.id.img_battery, ImageResolver.getBatteryIcon(item.subRoxs.battery))
                        .setAlpha(R.id.img_rox, item.isDoze() ? 0.56f : 1f)
                        .setImageResource(R.id.ch_identify, item.isDoze() ? R.drawable.ic_sleeping : R.drawable.ic_awake)
                        .setText(R.id.tv_laser_hardware, RoxsTypeLabels.getLabel(item.subRoxs))
                        .setText(R.id.img_bluetooth, SequenceViewHelper.getLaserResourceId(item.subRoxs))
                        .setVisible(R.id.img_rfid, item.subRoxs.isRfidROX())
                        .addOnClickListener(R.id.ch_identify, R.id.img_bluetooth);

                // Once only the minimum number of awake non-RFID ROXs is left,
                // hide the doze toggle on those ROXs so they cannot be put to sleep.
                noDozeIndex.clear();
                for (int j = 0; j < mRoxsInteractionData.size(); j++) {
                    final LedProgramRoxsInteraction intera = mRoxsInteractionData.get(j);
                    if (!intera.isDoze() && !intera.isRfidROX()) {
                        noDozeIndex.add(j);
                    }
                }

                // Example: min device count 2, awake non-RFID ROXs at positions 0 and 3. Both hide
                // their toggle, while a dozing ROX at position 1 keeps its toggle so it can be
                // woken. RFID ROXs are never counted, so they keep their toggle too.
                boolean shouldShow = !(noDozeIndex.size() == getMinDeviceCount()
                        && noDozeIndex.contains(helper.getAdapterPosition()));
                helper.setVisible(R.id.ch_identify, shouldShow);
            }
        };
    }

    @Override
    public void doAction() {
        super.doAction();
        initRoxsState();
        LedProgramParameters parameters = mGame.getLedProgramParameters();

        if (parameters != null) {
            updateUI(parameters);
            // Captured after updateUI() so it holds the values as the setup views report them.
            // setUseType() compares against this snapshot. If the game has no parameters it stays
            // null.
            mOriginalParameters = getParameters();
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        mTvIdentifyAssign.setOnClickListener(this);
        mTvMoreSettings.setOnClickListener(this);
        mImgActiveRox.setOnClickListener(this);
        mImgWrongRox.setOnClickListener(this);
        mImgDeactivateRox.setOnClickListener(this);
        mLlSignalRight.setOnClickListener(this);
        mLlSignalWrong.setOnClickListener(this);

        mSetupGoalTimeTapsRightsWrongsView.setOnGoalChanged(this::goalChange);
        mSetupTapSensitivityView.setOnChangeValueListener(this::changeTapSensitivity);
        mActiveRox.listeners.add(this::setActiveRox);
        // The right count is active minus wrong, so a change here re-checks both the wrongs tab
        // and the deactivate checkbox.
        mWrongRox.listeners.add((i) -> {
            mCurrentGameGroup.wrongRox = i;
            wrongRoxChange();
            rightRoxChange();
        });
        mCbDeactivateRox.setOnCheckedChangeListener(mCbListener);
        mGroupTagAdapter.setOnItemClickListener(this::handleGroupTagClick);
        mRoxsInteractionAdapter.setOnItemClickListener(this::handleRoxItemClick);
        mRoxsInteractionAdapter.setOnItemChildClickListener(this::handleRoxItemChildClick);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_identify_assign:
                expandOrHide(mTvIdentifyAssign, mGroupIdentifyAssign);
                break;
            case R.id.tv_more_settings:
                moreSettings();
                break;
            case R.id.img_active_rox:
                popupDialog(R.string.active_game_d_rox_ids);
                break;
            case R.id.img_wrong_rox:
                popupDialog(R.string.wrong_game_d_rox_ids);
                break;
            case R.id.img_deactivate_rox:
                popupDialog(R.string.deactivate_rox_ids_description);
                break;
            case R.id.ll_signal_right:
                editSignal(true);
                break;
            case R.id.ll_signal_wrong:
                editSignal(false);
                break;
        }
    }

    @Override
    public void savePresets() {
        // Saving is blocked until every group has right signals, plus wrong signals when it has
        // any wrong ROX.
        if (notSetSignals()) {
            TopMessageHelper.show(getString(R.string.set_all_group_signals));
            return;
        }
        super.savePresets();
    }

    @Override
    public void openPresets() {
        mNRF24Writer.sendModeDefault();
        super.openPresets();
    }

    @Override
    public void nextPage() {
        if (notSetSignals()) {
            TopMessageHelper.show(getString(R.string.set_all_group_signals));
            return;
        }
        String type = mSetupGoalTimeTapsRightsWrongsView.getType();
        int taps = mSetupGoalTimeTapsRightsWrongsView.getCurrentTaps();
        int time = mSetupGoalTimeTapsRightsWrongsView.getCurrentTime();
        int rights = mSetupGoalTimeTapsRightsWrongsView.getCurrentRights();
        int wrongs = mSetupGoalTimeTapsRightsWrongsView.getCurrentWrongs();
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
        boolean scan_to_start = mSetupStartView.hasLaserOrTimer();
        boolean deactivate_all = mCbDeactivateRox.isChecked();

        // "time", and any unrecognised type, use the time value as the goal. Example: type "taps",
        // taps 10, time 30 gives goalValue 10, and time 30 is still passed separately.
        int goalValue = time;
        if ("taps".equals(type)) {
            goalValue = taps;
        } else if ("rights".equals(type)) {
            goalValue = rights;
        } else if ("wrongs".equals(type)) {
            goalValue = wrongs;
        }

        LedProgram ledProgram = new LedProgram(type, goalValue, time, proximity, start, brightness, blinking, sound, timeout, delay, sensitivity, deactivate_all, roundsSet, restTime, scan_to_start);
        mGame.setGameModel(ledProgram);

        setUseType();
        startActivity(new Intent(this, PlaceRoxsActivity.class));
    }

    @Override
    public void onActivityResult(Intent data) {
        // The "preset" extra must be a LedProgramPreset, or this cast throws.
        LedProgramPreset ledProgramPreset = (LedProgramPreset) data.getSerializableExtra("preset");
        updateUI(ledProgramPreset);
    }

    private void initRoxsState() {
        // All hosts are switched on before the current group is shown. showGameGroup() then resets
        // the LEDs and relights the group.
        mNRF24Writer.setAllHostsModeOn();
        showGameGroup(mGameGroups.get(mGroupTagPos));
    }

    private boolean notSetSignals() {
        for (LedProgramGameGroup gameGroup : mGameGroups) {
            boolean hasWrongRox = gameGroup.wrongRox > 0;
            if (CollectionUtils.isEmpty(gameGroup.rightSignals) || (hasWrongRox && CollectionUtils.isEmpty(gameGroup.wrongSignals))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records which list is being edited so onActivityResult() knows where to write the result.
     */
    private void editSignal(boolean isRightSignal) {
        isEditRightSignals = isRightSignal;
        List<String> rightSignals, wrongSignals;
        boolean hasWrongRox;
        // For wrong signals the two lists are swapped, so the colour screen always gets the list
        // being edited first and the other list second. Right signals are always treated as having
        // a wrong ROX, while wrong signals depend on the group's wrongRox count.
        if (isRightSignal) {
            rightSignals = mCurrentGameGroup.rightSignals;
            wrongSignals = mCurrentGameGroup.wrongSignals;
            hasWrongRox = true;
        } else {
            rightSignals = mCurrentGameGroup.wrongSignals;
            wrongSignals = mCurrentGameGroup.rightSignals;
            hasWrongRox = mCurrentGameGroup.wrongRox != 0;
        }
        // The group's signal lists must be ArrayLists, or these casts throw.
        SetColorSignalsActivity.start(this, (ArrayList<String>) rightSignals, (ArrayList<String>) wrongSignals, isRightSignal, hasWrongRox, REQUEST_CODE_COLOR_SIGNALS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or missing data leaves both signal lists unchanged.
        if (requestCode == REQUEST_CODE_COLOR_SIGNALS && resultCode == RESULT_OK && data != null) {
            ArrayList<String> signals = (ArrayList<String>) data.getSerializableExtra("signals_edit");
            if (signals != null) {
                if (isEditRightSignals) {
                    // The lists are filled in place, so the group held in mGameGroups, which
                    // getParameters() passes on, sees the new signals.
                    mCurrentGameGroup.rightSignals.clear();
                    mCurrentGameGroup.rightSignals.addAll(signals);
                } else {
                    mCurrentGameGroup.wrongSignals.clear();
                    mCurrentGameGroup.wrongSignals.addAll(signals);
                }
            }

        }
    }

    /**
     * Only the goal field that matches goal_type is set. The others keep the defaults from
     * setRange(), or whatever was set earlier.
     */
    private void updateUI(LedProgramParameters ledProgramParameters) {
        String type = ledProgramParameters.goal_type;
        int goalValue = ledProgramParameters.goal_value;
        String start = ledProgramParameters.start;
        String brightness = ledProgramParameters.brightness;
        String blinking = ledProgramParameters.blinking;
        String tapSensitivity = ledProgramParameters.sensitivity;
        String laserDistance = ledProgramParameters.proximity;
        String delay = ledProgramParameters.delay;
        String timeout = ledProgramParameters.timeout;
        String sound = ledProgramParameters.distraction_sound;
        boolean deactivateRox = ledProgramParameters.deactivate_all;
        int roundsSet = ledProgramParameters.getRoundsSet();
        int restTime = ledProgramParameters.getRestTime();
        boolean scanToStart = ledProgramParameters.scan_to_start;

        if ("taps".equals(type)) {
            mSetupGoalTimeTapsRightsWrongsView.setCurrentTaps(goalValue);
        } else if ("rights".equals(type)) {
            mSetupGoalTimeTapsRightsWrongsView.setCurrentRights(goalValue);
        } else if ("wrongs".equals(type)) {
            mSetupGoalTimeTapsRightsWrongsView.setCurrentWrongs(goalValue);
        } else {
            mSetupGoalTimeTapsRightsWrongsView.setCurrentTime(goalValue);
        }


        mSetupStartView.applySelection(start, scanToStart);
        mSetupTapSensitivityView.setCurrent(tapSensitivity);
        mSetupLaserDistanceView.setCurrent(laserDistance);
        mSetupTimeoutView.setCurrent(timeout);
        mSetupDelayView.setCurrent(delay);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupBlinkingView.setCurrent(blinking);
        mSetupSoundView.setCurrent(sound);
        mSetupRoundsRestTimeView.setCurrentRound(roundsSet);
        mSetupRoundsRestTimeView.setCurrentRestTime(restTime);
        mCbDeactivateRox.setChecked(deactivateRox);

    }

    public LedProgramParameters getParameters() {
        // The variable time is reused to carry the goal value. Example: goal "rights" with rights
        // 12 passes 12 as the goal, whatever the time is. The group list passed at the end carries
        // the signals and the ROX counts.
        String goal = mSetupGoalTimeTapsRightsWrongsView.getType();
        int taps = mSetupGoalTimeTapsRightsWrongsView.getCurrentTaps();
        int time = mSetupGoalTimeTapsRightsWrongsView.getCurrentTime();
        int rights = mSetupGoalTimeTapsRightsWrongsView.getCurrentRights();
        int wrongs = mSetupGoalTimeTapsRightsWrongsView.getCurrentWrongs();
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
        boolean scan_to_start = mSetupStartView.hasLaserOrTimer();
        boolean deactivate_all = mCbDeactivateRox.isChecked();

        if ("taps".equals(goal)) {
            time = taps;
        } else if ("rights".equals(goal)) {
            time = rights;
        } else if ("wrongs".equals(goal)) {
            time = wrongs;
        }

        return new LedProgramParameters(goal, time, proximity, start, brightness, blinking, timeout, delay, sensitivity, sound, deactivate_all, roundsSet, restTime, scan_to_start, mGameGroups);
    }

    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo presetInfo) {
        super.onSavePresetsPositiveButtonClick(presetInfo);
        LedProgramParameters parameters = getParameters();

        // An existing preset is edited only when the title is unchanged and a preset id is held. A
        // renamed preset, or mPresetId 0, creates a new one.
        if (presetInfo.title.equals(mPresetTitle) && mPresetId != 0) {
            editPreset(new LedProgramEditPresets(mPresetId, presetInfo.title, presetInfo.description, parameters));
        } else {
            addPreset(new LedProgramSavePresets(presetInfo.title, presetInfo.description, parameters));
        }
    }

    @Override
    public void updateUI(Preset preset) {
        // Stores the preset's title and id, which onSavePresetsPositiveButtonClick() later
        // compares against.
        super.savePresetInfo(preset);
        // Assumes the preset belongs to an LED program, or this cast throws.
        LedProgramPreset ledProgramPreset = (LedProgramPreset) preset;
        LedProgramParameters parameters = ledProgramPreset.details;
        String type = parameters.goal_type;
        int goalValue = parameters.goal_value;
        String start = parameters.start;
        String brightness = parameters.brightness;
        String blinking = parameters.blinking;
        String tapSensitivity = parameters.sensitivity;
        String laserDistance = parameters.proximity;
        String delay = parameters.delay;
        String timeout = parameters.timeout;
        String sound = parameters.distraction_sound;
        boolean deactivateRox = parameters.deactivate_all;
        int roundsSet = parameters.getRoundsSet();
        int restTime = parameters.getRestTime();
        boolean scanToStart = parameters.scan_to_start;

        if ("taps".equals(type)) {
            mSetupGoalTimeTapsRightsWrongsView.setCurrentTaps(goalValue);
        } else if ("rights".equals(type)) {
            mSetupGoalTimeTapsRightsWrongsView.setCurrentRights(goalValue);
        } else if ("wrongs".equals(type)) {
            mSetupGoalTimeTapsRightsWrongsView.setCurrentWrongs(goalValue);
        } else {
            mSetupGoalTimeTapsRightsWrongsView.setCurrentTime(goalValue);
        }

        mSetupStartView.applySelection(start, scanToStart);
        mSetupTapSensitivityView.setCurrent(tapSensitivity);
        mSetupLaserDistanceView.setCurrent(laserDistance);
        mSetupTimeoutView.setCurrent(timeout);
        mSetupDelayView.setCurrent(delay);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupBlinkingView.setCurrent(blinking);
        mSetupSoundView.setCurrent(sound);
        mSetupRoundsRestTimeView.setCurrentRound(roundsSet);
        mSetupRoundsRestTimeView.setCurrentRestTime(restTime);
        mCbDeactivateRox.setChecked(deactivateRox);
    }

    @Subscribe
    public void onSubROXsInfoReceived(SubROXsInfo info) {
        String mac = info.mac;
        int index = info.index;
        for (LedProgramRoxsInteraction interaction : mRoxsInteractionData) {
            SubRoxs subRoxs = interaction.subRoxs;
            // A sub-ROX is identified by its host MAC together with its index on that host.
            if (subRoxs.hostMac.equals(mac) && subRoxs.index == index) {
                subRoxs.battery = info.battery;
                subRoxs.FWVer = RoxsUtils.versionToInt(info.fw_ver);
                subRoxs.HWVer = info.hw_ver;
                mRoxsInteractionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onBleDisconnected(BleDisconnected disconnected) {
        Logger3.log("onBleDisconnected: " + disconnected.getMac());
        String mac = disconnected.getMac();
        // Losing a host removes all of its sub-ROXs from every group, both from the interactions
        // and from the reader lists. Iterator.remove() avoids a ConcurrentModificationException
        // while looping.
        for (LedProgramGameGroup gameGroup : mGameGroups) {
            Iterator<LedProgramRoxsInteraction> interactionIterator = gameGroup.roxsInteractions.iterator();
            while (interactionIterator.hasNext()) {
                LedProgramRoxsInteraction interaction = interactionIterator.next();
                if (interaction.subRoxs.hostMac.equals(mac)) {
                    interactionIterator.remove();
                }
            }
            Iterator<SubRoxs> subRoxsIterator = gameGroup.readerList.iterator();
            while (subRoxsIterator.hasNext()) {
                SubRoxs subRoxs = subRoxsIterator.next();
                if (subRoxs.hostMac.equals(mac)) {
                    subRoxsIterator.remove();
                }
            }
        }
        // Afterwards the current group's list and ranges are refreshed. The start type is
        // recomputed because an awake RFID reader may be gone, and the active ROX maximum is
        // lowered to the remaining count.
        refreshRvUI();
        setStartType(false);
        useRoxCountChange();
        TopMessageHelper.show(getString(R.string.a_ros_disconnected));
    }

    @Subscribe
    public void onSubRoxsDisconnected(SubRoxsDisconnected disconnected) {
        Logger3.log("onSubRoxsDisconnected: " + disconnected.getSubRoxs().hostMac + " MAC: " + disconnected.getSubRoxs().mac + " index: " + disconnected.getSubRoxs().index);
        SubRoxs subRoxs = disconnected.getSubRoxs();
        for (LedProgramGameGroup gameGroup : mGameGroups) {
            Iterator<LedProgramRoxsInteraction> interactionIterator = gameGroup.roxsInteractions.iterator();
            while (interactionIterator.hasNext()) {
                LedProgramRoxsInteraction interaction = interactionIterator.next();
                if (interaction.subRoxs.equals(subRoxs)) {
                    interactionIterator.remove();
                }
            }
            // Relies on SubRoxs.equals() to find the reader that disconnected.
            gameGroup.readerList.remove(subRoxs);
        }
        refreshRvUI();
        setStartType(false);
        useRoxCountChange();
        TopMessageHelper.show(getString(R.string.a_ros_disconnected));
    }

    private void initAutoScroll() {
        mScrollView.setOnScrollChangeListener(this::updateScrollY);
    }

    private void initGroupTag() {
        // With a single all-group game the tag list is hidden, and mGroupTagPos stays 0.
        if (mGame.isAllGroup()) {
            mRvGroupTag.setVisibility(View.GONE);
        } else {
            RecyclerLayoutHelper.setupLinearLayout(0, false, mRvGroupTag);
            mRvGroupTag.setAdapter(mGroupTagAdapter);
        }
    }

    private void initRvRox() {
        SequenceViewHelper.configureRecyclerView(mRvRoxs, true);
        // Three ROXs per row.
        mRvRoxs.setLayoutManager(new GridLayoutManager(this, 3));
        mRvRoxs.setAdapter(mRoxsInteractionAdapter);
    }

    void updateScrollY(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        mScrollY = scrollY;
    }

    /**
     * Start type 5 is used when any group has an awake RFID reader, otherwise 1. Passing true
     * forces the start back to "From app". Otherwise the laser or timer choice is kept only while
     * an awake RFID reader remains.
     */
    private void setStartType(boolean scanToStart) {
        List<Boolean> hasRFidROx = new ArrayList<>();
        for (LedProgramGameGroup gameGroup : mGameGroups) {
            hasRFidROx.add(CollectionUtils.anyMatch(gameGroup.readerList, reader -> !reader.doze));
        }
        boolean hasRFIdRox = false;
        for (Boolean groupHasRFidROx : hasRFidROx) {
            if (groupHasRFidROx) {
                hasRFIdRox = true;
                break;
            }
        }
        boolean isLaserOrTimer = mSetupStartView.hasLaserOrTimer();
        mSetupStartView.setType(hasRFIdRox ? 5 : 1);
        if (scanToStart) {
            mSetupStartView.setCurrent("From app");
        } else {
            mSetupStartView.applySelection(mSetupStartView.getCurrent(), hasRFIdRox && isLaserOrTimer);
        }
    }

    /**
     * Defaults for a fresh setup. Loaded parameters or presets overwrite them later in doAction()
     * or updateUI().
     */
    private void setRange() {
        mSetupGoalTimeTapsRightsWrongsView.setCurrentTaps(10);
        mSetupGoalTimeTapsRightsWrongsView.setCurrentRights(10);
        mSetupGoalTimeTapsRightsWrongsView.setCurrentWrongs(10);
        mSetupGoalTimeTapsRightsWrongsView.setCurrentTime(30);

        setStartType(true);

        mSetupTapSensitivityView.setCurrent("Mid");
        mSetupLaserDistanceView.setCurrent("Normal_15");
        mSetupTimeoutView.setCurrent("0");
        mSetupDelayView.setCurrent("0");
        mSetupBrightnessView.setCurrent("Mid");
        mSetupBlinkingView.setCurrent("Fast");
        mSetupSoundView.setTitle(R.string.distraction_sound);
        mSetupSoundView.setTitleTextSize(14);
        mSetupSoundView.setData(getSoundData());
        mSetupSoundView.setCurrent("None");
        mSetupRoundsRestTimeView.setCurrentRound(1);
        mSetupRoundsRestTimeView.setCurrentRestTime(30);

        mSetupStartView.setDialogText(R.string.start_info);
        mSetupTapSensitivityView.setDialogText(R.string.tap_sensitivity_info);
        mSetupLaserDistanceView.setDialogText(R.string.laser_distance_info);
        mSetupTimeoutView.setDialogText(R.string.timeout_info);
        mSetupDelayView.setDialogText(R.string.delay_info);
        mSetupBrightnessView.setDialogText(R.string.brightness_info);
        mSetupBlinkingView.setDialogText(R.string.blinking_info);
        mSetupSoundView.setDialogText(R.string.distraction_sound_info);
        mSetupRoundsRestTimeView.setDialogText(R.string.rounds_set_info);
    }

    private void expandOrHide(TextView textView, View view) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
        } else {
            view.setVisibility(View.GONE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        }
    }

    private void rightRoxChange() {
        boolean hasGroupExists = false;
        for (LedProgramGameGroup gameGroup : mGameGroups) {
            // Example: active 3 and wrong 2 leave 1 right ROX. That is below 2, so deactivate-all
            // is unchecked. A single group like this is enough.
            int right = gameGroup.activeRox - gameGroup.wrongRox;
            if (right < 2) {
                hasGroupExists = true;
                break;
            }
        }
        if (hasGroupExists) {
            mCbDeactivateRox.setChecked(false);
        }
    }

    private void moreSettings() {
        if (mGroupMoreSettings.getVisibility() == View.GONE) {
            mGroupMoreSettings.setVisibility(View.VISIBLE);
            mVolumeView.setVisibility(View.VISIBLE);
            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            // Scrolling is posted, so it measures the target after the newly shown settings have
            // been laid out.
            smoothScrollToTop(mTvMoreSettings);
        } else {
            mGroupMoreSettings.setVisibility(View.GONE);
            mVolumeView.setVisibility(View.GONE);
            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        }
    }

    private void smoothScrollToTop(View view) {
        mScrollView.post(() -> scrollToTarget(view));
    }

    /**
     * Converts the target's on-screen position into a content offset. Example: the scroll view top
     * at y 200, the target at y 650 and mScrollY 300 give viewTop 750.
     */
    public void scrollToTarget(View target) {
        int[] location1 = new int[2];
        mScrollView.getLocationOnScreen(location1);

        int[] location2 = new int[2];
        target.getLocationOnScreen(location2);

        int viewTop = location2[1] - location1[1] + mScrollY;
        mScrollView.smoothScrollTo(0, viewTop);
    }

    private void selectInteraction(LedProgramRoxsInteraction interaction, View view, int position) {
        mEditPos = position;
        // The popup is built once and reused for every ROX. -2 is WRAP_CONTENT for both sizes. The
        // background drawable lets outside touches dismiss it.
        if (mPop == null) {
            View popView = LayoutInflater.from(this).inflate(R.layout.pop_interaction, null);
            mTvTapSensor = popView.findViewById(R.id.tv_tap_sensor);
            mTvLaserSensor = popView.findViewById(R.id.tv_laser_sensor);
            mTvDuo = popView.findViewById(R.id.tv_duo);
            initInteraction(mTvTapSensor, mTvLaserSensor, mTvDuo);
            mPop = new PopupWindow(popView, -2, -2);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            mPop.setTouchable(true);
            mPop.setBackgroundDrawable(new ColorDrawable());
        }
        showInteraction(interaction);
        // Shown 5 dp to the right of the tapped view and 22 dp above its bottom edge.
        mPop.showAsDropDown(view, AppUtils.dpToPx(this, 5.0f), -AppUtils.dpToPx(this, 22.0f));
    }

    private List<String> getSoundData() {
        List<String> data = new ArrayList<>();
        data.add("None");
        data.add("Horn");
        data.add("Bell");
        data.add("Zoo");
        return data;
    }

    private void wrongRoxChange() {
        // The wrongs goal tab is enabled only when every group has at least one wrong ROX.
        boolean hasGroupWithoutWrongRox = CollectionUtils.anyMatch(mGameGroups, gameGroup -> gameGroup.wrongRox == 0);
        mSetupGoalTimeTapsRightsWrongsView.setWrongsTabEnabled(!hasGroupWithoutWrongRox);
    }

    private void goalChange() {
        String type = mSetupGoalTimeTapsRightsWrongsView.getType();
        // A wrongs goal needs at least one wrong ROX, so the wrong picker cannot go below 1.
        if ("wrongs".equals(type)) {
            mWrongRox.setWrongRoxMinNum(1);
        } else {
            mWrongRox.setWrongRoxMinNum(0);
        }
    }

    private void setActiveRox(int activeRoxNum) {
        mCurrentGameGroup.activeRox = activeRoxNum;
        rightRoxChange();
    }

    private void initInteraction(RadioButton... rbs) {
    }

    private void showInteraction(LedProgramRoxsInteraction interaction) {
    }

    void handleGroupTagClick(BaseQuickAdapter adapter, View view, int position) {
        // Re-tapping the selected group does nothing, so the LEDs are not reset.
        if (position == mGroupTagPos) {
            return;
        }
        mGroupTagPos = position;
        mGroupTagAdapter.notifyDataSetChanged();
        showGameGroup(mGameGroups.get(position));
    }

    /**
     * Switching groups first drops all pending posts and turns every LED off, then lights the new
     * group's awake ROXs 1000 ms later. Because the handler is cleared each time, quickly tapping
     * through several groups lights only the last one.
     */
    private void showGameGroup(LedProgramGameGroup gameGroup) {
        mCurrentGameGroup = gameGroup;
        refreshRvUI();
        clearHandler();
        mNRF24Writer.stopAllHosts();
        mHandler.postDelayed(() -> lightGroupRoxs(gameGroup), 1000);
    }

    private void readSubRoxsInfo(SubRoxs subRoxs) {
        // ask the host for this sub-ROX's info
        ChannelData channelData = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "0F";
        packet.body = "00";
        packet.tail = "00";
        packet.key = channelData;
        mWriter.sendPacket(subRoxs.hostMac, packet, code -> {
        });
    }

    private void refreshRvUI() {
        mRoxsInteractionData.clear();
        mRoxsInteractionData.addAll(mCurrentGameGroup.roxsInteractions);
        mRoxsInteractionAdapter.notifyDataSetChanged();


        // The active ROX picker is bounded by the group's usable ROX count, and the wrong ROX
        // picker by the current active count.
        int maxNumber = mCurrentGameGroup.getUseRoxCount();
        int activeRoxNumber = mCurrentGameGroup.activeRox;
        int wrongRoxNumber = mCurrentGameGroup.wrongRox;

        mActiveRox.setupRange(maxNumber, activeRoxNumber);
        mWrongRox.setupRange(activeRoxNumber, wrongRoxNumber);
    }

    public void handleRoxItemClick(BaseQuickAdapter adapter, View view, int position) {
        LedProgramRoxsInteraction interaction = mRoxsInteractionAdapter.getItem(position);
        if (interaction == null) {
            return;
        }
        // An awake ROX flashes red, then gets its group colour back after 2 s. A dozing ROX only
        // flashes red.
        if (!interaction.isDoze()) {
            identifyRox(interaction.subRoxs);
            mHandler.postDelayed(new LightRoxRunnable(interaction), 2000);
        } else {
            identifyRox(interaction.subRoxs);
        }
    }

    private void identifyRox(SubRoxs subRox) {
        mBrightnessControl.sendRedLed(subRox);
    }

    /**
     * Delayed restore of a ROX's group colour after identification.
     */
    public final class LightRoxRunnable implements Runnable {
        public final LedProgramRoxsInteraction interaction;

        public LightRoxRunnable(LedProgramRoxsInteraction interaction) {
            this.interaction = interaction;
        }

        @Override
        public final void run() {
            // Checked again when it runs, because the ROX may have been put to sleep during the
            // delay.
            if (!interaction.isDoze()) {
                lightRox(interaction.subRoxs);
            }
        }
    }

    private void lightGroupRoxs(LedProgramGameGroup gameGroup) {
        for (LedProgramRoxsInteraction interaction : gameGroup.roxsInteractions) {
            if (!interaction.isDoze()) {
                lightRox(interaction.subRoxs);
            }
            // The info request is sent for dozing ROXs too, so their battery and version still
            // refresh.
            readSubRoxsInfo(interaction.subRoxs);
        }
    }

    private void lightRox(SubRoxs subRox) {
        String color = getGroupLedColor(mCurrentGameGroup.groupId);
        mBrightnessControl.sendDimmedLed(color, subRox);
    }

    public void handleRoxItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        LedProgramRoxsInteraction interaction = mRoxsInteractionAdapter.getItem(position);
        if (interaction == null) {
            return;
        }
        if (view.getId() == R.id.ch_identify) {
            clickItemDoze(interaction, position);
        }
    }

    /**
     * Waking is always allowed. Sleeping is allowed only while more ROXs than the minimum device
     * count are awake. Example: minimum 2 with 3 awake allows it, but with 2 awake the tap is
     * ignored.
     */
    private void clickItemDoze(LedProgramRoxsInteraction interaction, int position) {
        if (interaction.isDoze()) {
            interaction.setDoze(false);
            mRoxsInteractionAdapter.notifyDataSetChanged();
            lightRox(interaction.subRoxs);
            useRoxCountChange();
        } else {
            int noDozeCnt = 0;
            for (LedProgramRoxsInteraction interaction2 : mRoxsInteractionData) {
                if (!interaction2.isDoze()) {
                    noDozeCnt += 1;
                }
            }
            if (noDozeCnt > getMinDeviceCount()) {
                interaction.setDoze(true);
                mRoxsInteractionAdapter.notifyDataSetChanged();
                // A dozing ROX is shown green.
                mNRF24Writer.setSubGreen(interaction.subRoxs);
                useRoxCountChange();
            }
        }
        // Recomputed after every tap, including ignored ones, since doze state decides whether an
        // RFID reader counts.
        setStartType(false);
    }

    private void clearHandler() {
        // A null token removes every pending runnable, including LightRoxRunnable restores.
        mHandler.removeCallbacksAndMessages(null);
        mBrightnessControl.cancelPending();
    }

    private void useRoxCountChange() {
        int maxNumber = mCurrentGameGroup.getUseRoxCount();
        // Only the maximum is updated here. The wrong ROX range is refreshed only in
        // refreshRvUI().
        mActiveRox.setMaxNum(maxNumber);
    }

    private int getMinDeviceCount() {
        return mGame.getGameRequirements().getMinDeviceCount();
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
        // Pending LED posts must not fire once this screen stops receiving events.
        clearHandler();
    }

    @Override
    public void back() {
        super.back();
        // Hosts are returned to their default mode on leaving, and any pending light-ups are
        // dropped.
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Relights the current group on return, since onPause() cleared the pending posts.
        initRoxsState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops delayed LED commands while another screen is on top.
        clearHandler();
    }

    /**
     * Every path ends with use type "program". If the parameters differ from the ones loaded in
     * doAction(), a game started from video also loses its video flag and uid, and a "preset" game
     * calls changeUseType() first. With no original parameters the comparison is skipped.
     */
    public void setUseType() {
        if (mOriginalParameters != null) {
            if (RoxsUtils.isJsonDifferent(mOriginalParameters, getParameters())) {
                if (mGame.isVideoStart()) {
                    mGame.setUseType("program");
                    mGame.setVideoStart(false);
                    mGame.setVideoUid(null);
                    return;
                } else {
                    if ("preset".equals(mGame.getUseType())) {
                        mGame.changeUseType("program");
                    }
                }
            }
        }
        mGame.setUseType("program");
    }
}
