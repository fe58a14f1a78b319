package com.obdadex.roxs2.activity.game.competition;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.callback2.ListenForAckCallback;

import app.ble.BleCommandSender;
import app.ble.HostRoxsHelper;
import app.ble.RoxsCommander;

import com.inuker.bluetooth.library.BluetoothClient;

import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;

import app.brightness.LedBrightnessController;

import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;

import app.athletes.SelectAthletesDialog;



import app.layout2.SequenceViewHelper;

import app.layout.RecyclerLayoutHelper;
import app.listeners.CallbackDispatcher;

import app.util2.AppUtils;

import app.util3.RoxsUtils;

import decoration.GridSpacingDecoration;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.activity.game.base.BaseChoosePlayersActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.competition.Competition;
import com.obdadex.roxs2.model.competition.CompetitionEditPresets;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.competition.CompetitionPlayer;
import com.obdadex.roxs2.model.competition.CompetitionPreset;
import com.obdadex.roxs2.model.competition.CompetitionRoxsInteraction;
import com.obdadex.roxs2.model.competition.CompetitionSavePresets;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.view.MultiColorView;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompetitionCustomSetupActivity extends BaseChoosePlayersActivity {
    private CompetitionParameters mOriginalParameters;
    /**
     * The handler is static and shared, so removeCallbacksAndMessages(null) in clearHandler also
     * drops tasks posted by any other instance of this activity.
     */
    private static final Handler mHandler = new Handler();

    private NestedScrollView mScrollView;
    private int mScrollY; // mScrollView滚动的高度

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

    private TextView mTvIdentifyAssign, mTvMoreSettings, mTvIdentifyPlayers, mTvAddAthletes;
    private Group mGroupIdentifyAssign, mGroupMoreSettings;

    private RecyclerView mRvGroupTag;
    private BaseQuickAdapter<Integer, BaseViewHolder> mGroupTagAdapter;
    private List<Integer> mGroupIdData;
    private int mGroupTagPos;

    private RecyclerView mRvRoxs;
    private BaseQuickAdapter<CompetitionRoxsInteraction, BaseViewHolder> mRoxsInteractionAdapter;
    private List<CompetitionRoxsInteraction> mRoxsInteractionData;

    // player data
    private RecyclerView mRvPlayers;
    private BaseQuickAdapter<CompetitionPlayer, BaseViewHolder> mPlayerAdapter;
    private List<CompetitionPlayer> mPlayerData;
    private int mPlayerPos;

    private ImageView mImgDeactivateAllRox, mImgMultiRox, mImg1BeatsAll;
    private CheckBox mCbDeactivateAllRox, mCbMultiRox, mCb1BeatsAll;

    private Group mGroupIdentifyPlayers;

    private PopupWindow mPop; // RoxItem右侧选择传感器类型的弹出框
    private RadioButton mTvTapSensor, mTvLaserSensor, mTvDuo; // mPop内的选项
    private int mEditPos;

    private LedBrightnessController mBrightnessControl;

    private ArrayList<CompetitionGameGroup> mGameGroups;

    private CompetitionGameGroup mCurrentGameGroup;

    private Game mGame;

    protected final BluetoothClient mClient = RoxsCommander.getInstance().bleWriter;
    protected final BleCommandSender mWriter = BleCommandSender.getInstance();
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();

    /**
     * Only checking a box runs the consistency checks. The setChecked(false) calls inside
     * judgeBeatsAll and judgeMultiRox therefore re-enter here with false and stop, so there is no
     * loop.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // 仅在选项被打开时检查是否与当前设置矛盾
                    if (isChecked) {
                        onSwitchChanged(buttonView, true);
                    }
                }
            };


    @Override
    public void initData() {
        super.initData();
        mGame = App.instance.game;
        mGameGroups = (ArrayList<CompetitionGameGroup>) mGame.getGameGroups();

        // mGroupIdData is parallel to mGameGroups, so a tag position indexes both lists. Group id
        // 0 is labelled as "all".
        mGroupIdData = new ArrayList<>();
        for (CompetitionGameGroup gameGroup : mGameGroups) {
            mGroupIdData.add(gameGroup.groupId);
        }

        mRoxsInteractionData = new ArrayList<>();
        mPlayerData = new ArrayList<>();
        mBrightnessControl = new LedBrightnessController();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_setup_custom_competition;
    }

    private final Set<Integer> noDozeIndex = new HashSet<>(); // 记录未Doze的index, 用于实时更新UI

    @Override
    public void initAdapter() {
        super.initAdapter();
        mGroupTagAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_group_tag
                , mGroupIdData) {

            @Override
            protected void convert(@NonNull BaseViewHolder helper, Integer groupId) {
                CheckBox cb = helper.getView(R.id.cb);
                if (groupId == 0) {
                    cb.setText(getString(R.string.main_all));
                } else {
                    cb.setText(getString(R.string.main_group_num, groupId));
                }
                cb.setChecked(helper.getAdapterPosition() == mGroupTagPos);
            }
        };

        mRoxsInteractionAdapter = new BaseQuickAdapter<CompetitionRoxsInteraction, BaseViewHolder>
                (R.layout.item_competition_roxs_interaction, mRoxsInteractionData) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, CompetitionRoxsInteraction interaction) {
                helper.setImageResource(R.id.img_indicator, ImageResolver.groupIcon(interaction.groupId))
                        .setImageResource(R.id.img_battery, ImageResolver.batteryIcon(interaction.subRoxs.battery))
                        .setAlpha(R.id.img_indicator, interaction.isDoze() ? 0.56f : 1f)
                        .setImageResource(R.id.img_doze, interaction.isDoze() ? R.drawable.common_minus_type_23 : R.drawable.common_minus_type_22)
                        .setText(R.id.tv_rox_type, RoxsTypeLabels.getLabel(interaction.subRoxs))
                        .setText(R.id.img_sensor_type, SequenceViewHelper.getLaserResourceId(interaction.subRoxs))
                        .setVisible(R.id.img_rfid, interaction.subRoxs.isRfidROX())
                        .addOnClickListener(R.id.img_doze, R.id.img_sensor_type);
                // noDozeIndex is rebuilt from the whole list on every bind, so each row sees the
                // current active set. This only holds while doze changes are followed by
                // notifyDataSetChanged, as in clickItemDoze.
                noDozeIndex.clear();
                for (int i = 0; i < mRoxsInteractionData.size(); i++) {
                    if (!mRoxsInteractionData.get(i).isDoze()) {
                        noDozeIndex.add(i);
                    }
                }

                // The doze icon is hidden only on an active item when exactly the minimum number
                // of items is active, so the last required ROX cannot be dozed from the UI.
                // Example: minimum 2, with items 0 and 3 active, both hide their icon while the
                // dozed items keep theirs.
                helper.setVisible(R.id.img_doze, !(noDozeIndex.size() == getMinDeviceCount() && noDozeIndex.contains(helper.getAdapterPosition())));
            }

        };

        mPlayerAdapter = new BaseQuickAdapter<CompetitionPlayer, BaseViewHolder>(R.layout.item_competition_player, mPlayerData) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, CompetitionPlayer player) {
                helper.setText(R.id.tv, player.getShowName(CompetitionCustomSetupActivity.this));

                MultiColorView multiColorView = helper.getView(R.id.multi_colors);
                multiColorView.setColors(player.getColors());

                helper.addOnClickListener(R.id.tv, R.id.multi_colors);
                Group group = helper.getView(R.id.layout_buttons);
                // Delete buttons appear only with more than 2 players, which keeps the group at 2
                // players or more.
                if (mPlayerData.size() > 2) {
                    group.setVisibility(View.VISIBLE);
                    helper.addOnClickListener(R.id.img_delete);
                } else {
                    group.setVisibility(View.GONE);
                }
            }
        };
    }

    private void initInteraction(RadioButton... interactions) {
    }

    private void showInteraction(CompetitionRoxsInteraction interaction) {
    }

    @Subscribe
    public void onSubROXsInfoReceived(SubROXsInfo subROXsInfo) {
        String mac = subROXsInfo.mac;
        int index = subROXsInfo.index;

        // A ROX is matched by both its host MAC and its index, since different hosts can reuse the
        // same index.
        for (CompetitionRoxsInteraction roxsInteraction : mRoxsInteractionData) {
            SubRoxs subRoxs = roxsInteraction.subRoxs;
            if (subRoxs.hostMac.equals(mac) && subRoxs.index == index) {
                subRoxs.battery = subROXsInfo.battery;
                subRoxs.FWVer = RoxsUtils.versionToInt(subROXsInfo.fw_ver);
                subRoxs.HWVer = subROXsInfo.hw_ver;
                mRoxsInteractionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mSetupGoalTimeTapsView = findViewById(R.id.setup_goal_time_taps);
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

        mRvGroupTag = findViewById(R.id.rv_group);
        mRvRoxs = findViewById(R.id.rv_roxs);
        mTvIdentifyPlayers = findViewById(R.id.tv_identify_players);
        mRvPlayers = findViewById(R.id.rv_players);
        mTvAddAthletes = findViewById(R.id.tv_add_athletes);
        mImgDeactivateAllRox = findViewById(R.id.img_deactivate_all_rox);
        mCbDeactivateAllRox = findViewById(R.id.cb_deactivate_all_rox);
        mImgMultiRox = findViewById(R.id.img_multi_rox);
        mCbMultiRox = findViewById(R.id.cb_multi_rox);
        mImg1BeatsAll = findViewById(R.id.img_1_beats_all);
        mCb1BeatsAll = findViewById(R.id.cb_1_beats_all);
        mGroupIdentifyPlayers = findViewById(R.id.group_identify_players);
        setRange();
        initGroupTag(); // 根据game判断是否使用
        initRvRoxs();
        initRvPlayer();
        initAutoScroll();
    }

    @Override
    public void setListener() {
        super.setListener();
        mTvIdentifyAssign.setOnClickListener(this);
        mTvMoreSettings.setOnClickListener(this);
        mTvIdentifyPlayers.setOnClickListener(this);
        mTvAddAthletes.setOnClickListener(this);
        mImgDeactivateAllRox.setOnClickListener(this);
        mImgMultiRox.setOnClickListener(this);
        mImg1BeatsAll.setOnClickListener(this);

        mCbDeactivateAllRox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mCbMultiRox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mCb1BeatsAll.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mSetupTapSensitivityView.setOnChangeValueListener(this::changeTapSensitivity);

        mGroupTagAdapter.setOnItemClickListener(this::onGroupTagClick);


        mRoxsInteractionAdapter.setOnItemClickListener(this::onRoxItemClick);

        mRoxsInteractionAdapter.setOnItemChildClickListener(this::onRoxChildClick);

        mPlayerAdapter.setOnItemChildClickListener(this::onPlayerChildClick);
    }

    public void onRoxChildClick(BaseQuickAdapter adapter, View view, int position) {
            CompetitionRoxsInteraction interaction = mRoxsInteractionAdapter.getItem(position);
            if (interaction == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.img_doze:
                    clickItemDoze(interaction, position);
                    break;
            }
    }

    // 选择颜色的弹出颜色选择框
    private void chooseColors() {
        CompetitionPlayer player = mPlayerData.get(mPlayerPos);

        ArrayList<String> availableColors = new ArrayList<>(); // 剩余可选颜色
        ArrayList<String> curChosenColors = new ArrayList<>(player.getColors());

        String[] colors = ImageResolver.colorNames;
        // The loop bound comes from colorIds while colorNames is indexed, so colorNames must have
        // at least as many entries as colorIds.
        int count = ImageResolver.colorIds.length;

        for (int i = 0; i < count; i++) {
            String color = colors[i];
            boolean used = true;
            for (int j = 0; j < mPlayerData.size(); j++) {
                CompetitionPlayer player1 = mPlayerData.get(j);
                // A color stays offered only while no other player holds it. The current player's
                // own colors stay selectable so they can be kept.
                if (j != mPlayerPos && player1.useColor(color)) { // j != mPlayerPos 该颜色与当前选择的玩家的颜色可以一致
                    used = false;
                }
            }

            if (used) {
                availableColors.add(color);
            }
        }

        // The dialog starts from a copy of the player's colors. The player changes only when
        // applyChosenColors runs.
        SelectAthletesDialog dialog = new SelectAthletesDialog(this, availableColors, curChosenColors);
        // The dialog hands the chosen colours back through the dispatcher's host.
        dialog.listener = new CallbackDispatcher(6, this);
        dialog.show();
    }

    public static void applyChosenColors(CompetitionCustomSetupActivity activity, List<String> colors) {
        activity.applyChosenColors(colors);
    }

    private void applyChosenColors(List<String> colors) {
        mPlayerData.get(mPlayerPos).setColors(colors);
        mPlayerAdapter.notifyDataSetChanged();

        // Fewer or more colors can make Multi-ROX contradict the setup, so it is judged again.
        judgeMultiRox(); // 处理Cb的选中情况，避免矛盾
    }

    /**
     * The same index is removed from the group's list and from the displayed copy, and the
     * remaining players are renumbered from 1. Example: deleting player 2 of 4 leaves numbers 1,
     * 2, 3. The delete button is shown only with more than 2 players, so at least 2 remain.
     */
    private void deletePlayer() {
        mCurrentGameGroup.playerData.remove(mPlayerPos);
        mPlayerData.remove(mPlayerPos);
        for (int i = 0, len = mPlayerData.size(); i < len; i++) {
            mPlayerData.get(i).getPlayer().setNumber(i + 1);
        }

        mPlayerAdapter.notifyDataSetChanged();
    }

    /**
     * This is the lower bound on active ROX enforced in clickItemDoze and in the doze icon
     * visibility.
     */
    private int getMinDeviceCount() {
        return mGame.getGameRequirements().getMinDeviceCount();
    }

    /**
     * 点击Item中的doze图标时, 切换 interaction 的Doze状态
     *
     * @param interaction 被操作的interaction
     * @param position    下标
     */
    private void clickItemDoze(CompetitionRoxsInteraction interaction, int position) {
        // Waking an item is never limited. Judging Multi-ROX follows because the number of usable
        // ROX in the group may have changed.
        if (interaction.isDoze()) { // toggle doze
            interaction.setDoze(false);
            mRoxsInteractionAdapter.notifyDataSetChanged();
            lightRox(interaction.subRoxs);
            judgeMultiRox();
        } else {
            // Despite its name, dozeCount counts the items that are not dozed.
            int dozeCount = 0;
            for (CompetitionRoxsInteraction roxsInteraction : mRoxsInteractionData) {
                if (!roxsInteraction.isDoze()) {
                    dozeCount++;
                }
            }

            int minCount = mGame.getGameRequirements().getMinDeviceCount();
            // Dozing is allowed only while more than the minimum are active, so at least minCount
            // stay active afterwards. Example: minimum 2 with 3 active allows it and leaves 2;
            // with 2 active the tap is ignored.
            if (dozeCount > minCount) {
                interaction.setDoze(true);
                mRoxsInteractionAdapter.notifyDataSetChanged();
                mNRF24Writer.setSubGreen(interaction.subRoxs);
                judgeMultiRox();
            }
        }
    }

    @Override
    public void doAction() {
        super.doAction();
        initRoxsState();
        CompetitionParameters parameters = mGame.getCompetitionParameters();
        if (parameters != null) {
            updateUI(parameters);
            // This is a snapshot of the loaded parameters, taken after updateUI has applied them,
            // so setUseType can detect later edits. It stays null when the game has no stored
            // parameters.
            mOriginalParameters = collectParameters();
        }
    }

    @Override
    public void updateUI(Preset preset) {
        super.savePresetInfo(preset);
        CompetitionParameters parameters = ((CompetitionPreset) preset).details;

        String goalType = parameters.goal_type;
        int goalValue = parameters.goal_value;
        String start = parameters.start;
        String brightness = parameters.brightness;
        String blinking = parameters.blinking;
        String sound = parameters.sound;
        String sensitivity = parameters.sensitivity;
        String proximity = parameters.proximity;
        String delay = parameters.delay;
        String timeout = parameters.timeout;
        boolean deactivateAllRox = parameters.deactivate_all;
        boolean multiRox = parameters.multi_rox;
        boolean beatsAll = parameters.beats_all;
        int roundsSet = parameters.getRoundsSet();
        int restTime = parameters.getRestTime();

        if ("cycles".equals(goalType)) {
            mSetupGoalTimeTapsView.setCurrentTaps(goalValue);
        } else {
            mSetupGoalTimeTapsView.setCurrentTime(goalValue);
        }

        mSetupStartView.setCurrent(start);
        mSetupTapSensitivityView.setCurrent(sensitivity);
        mSetupLaserDistanceView.setCurrent(proximity);
        mSetupTimeoutView.setCurrent(timeout);
        mSetupDelayView.setCurrent(delay);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupBlinkingView.setCurrent(blinking);
        mSetupSoundView.setCurrent(sound);
        mSetupRoundsRestTimeView.setCurrentRound(roundsSet);
        mSetupRoundsRestTimeView.setCurrentRestTime(restTime);

        mCbDeactivateAllRox.setChecked(deactivateAllRox);
        mCbMultiRox.setChecked(multiRox);
        mCb1BeatsAll.setChecked(beatsAll);
    }

    private void updateUI(CompetitionParameters parameters) {
        String goalType = parameters.goal_type;
        int goalValue = parameters.goal_value;
        String start = parameters.start;
        String brightness = parameters.brightness;
        String blinking = parameters.blinking;
        String sound = parameters.sound;
        String sensitivity = parameters.sensitivity;
        String proximity = parameters.proximity;
        String delay = parameters.delay;
        String timeout = parameters.timeout;
        boolean deactivateAllRox = parameters.deactivate_all;
        boolean multiRox = parameters.multi_rox;
        boolean beatsAll = parameters.beats_all;
        int roundsSet = parameters.getRoundsSet();
        int restTime = parameters.getRestTime();

        if ("cycles".equals(goalType)) {
            mSetupGoalTimeTapsView.setCurrentTaps(goalValue);
        } else {
            mSetupGoalTimeTapsView.setCurrentTime(goalValue);
        }

        mSetupStartView.setCurrent(start);
        mSetupTapSensitivityView.setCurrent(sensitivity);
        mSetupLaserDistanceView.setCurrent(proximity);
        mSetupTimeoutView.setCurrent(timeout);
        mSetupDelayView.setCurrent(delay);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupBlinkingView.setCurrent(blinking);
        mSetupSoundView.setCurrent(sound);
        mSetupRoundsRestTimeView.setCurrentRound(roundsSet);
        mSetupRoundsRestTimeView.setCurrentRestTime(restTime);

        mCbDeactivateAllRox.setChecked(deactivateAllRox);
        mCbMultiRox.setChecked(multiRox);
        mCb1BeatsAll.setChecked(beatsAll);
    }


    @Override
    public void register() {
        super.register();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        refreshRvUI();
        initRoxsState();
    }

    /**
     * This runs on first display and on every restart, so hosts are set back to mode on and the
     * selected group is lit again.
     */
    private void initRoxsState() {
        mNRF24Writer.setAllHostsModeOn();
        showGameGroup(mGameGroups.get(mGroupTagPos));
    }

    /**
     * Pending lighting from the previously shown group is cancelled before all hosts are set
     * green. The group's own colors then follow after 1000 ms, so they land after the green
     * command.
     */
    private void showGameGroup(CompetitionGameGroup gameGroup) {
        mCurrentGameGroup = gameGroup;
        refreshRvUI();

        clearHandler();

        mNRF24Writer.setAllHostsGreen();
        mHandler.postDelayed(() -> lightGroupRoxs(gameGroup), 1000);
    }

    /**
     * The adapters hold copies of the current group's lists. Edits to a group's players must go to
     * mCurrentGameGroup.playerData as well, as deletePlayer and addAthletesColor do.
     */
    private void refreshRvUI() {
        mRoxsInteractionData.clear();
        mRoxsInteractionData.addAll(mCurrentGameGroup.roxsInteractions);
        mRoxsInteractionAdapter.notifyDataSetChanged();

        mPlayerData.clear();
        mPlayerData.addAll(mCurrentGameGroup.playerData);
        mPlayerAdapter.notifyDataSetChanged();
    }

    // 点亮当前Group中未Doze的Roxs, 并读取各Rox的信息
    public void lightGroupRoxs(CompetitionGameGroup gameGroup) {
        // Only active ROX are lit, but info is requested for every ROX in the group, dozed ones
        // included.
        for (CompetitionRoxsInteraction interaction : gameGroup.roxsInteractions) {
            if (!interaction.isDoze()) {
                lightRox(interaction.subRoxs);
            }

            readSubRoxsInfo(interaction.subRoxs);
        }
    }

    /**
     * Doze is checked again when the task runs, because the item may have been dozed during the
     * delay since it was posted.
     */
    public final class LightRoxTask implements Runnable {
        public final CompetitionRoxsInteraction interaction;

        public LightRoxTask(CompetitionRoxsInteraction interaction) {
            this.interaction = interaction;
        }

        @Override
        public final void run() {
            if (!interaction.isDoze()) {
                lightRox(interaction.subRoxs);
            }
        }
    }

    private void initGroupTag() {
        if (mGame.isAllGroup()) {
            mRvGroupTag.setVisibility(View.GONE);
        } else {
            RecyclerLayoutHelper.setLinearLayoutManager(0, false, mRvGroupTag);
            mRvGroupTag.setAdapter(mGroupTagAdapter);
        }
    }

    private void initRvRoxs() {
        SequenceViewHelper.configureRecyclerView(mRvRoxs,true);
        mRvRoxs.setLayoutManager(new GridLayoutManager(this, 3));
        mRvRoxs.setAdapter(mRoxsInteractionAdapter);
    }

    private void initAutoScroll() {
        mScrollView.setOnScrollChangeListener(this::onScrollChanged);
    }

    public void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // mScrollY is kept from this listener because scrollToViewTop needs the current offset.
        mScrollY = scrollY;
    }

    private void scrollToViewTop(View view) {
        int[] mScrollViewPosition = new int[2];
        int[] viewPosition = new int[2];

        mScrollView.getLocationOnScreen(mScrollViewPosition);

        view.getLocationOnScreen(viewPosition);

        // The target scroll offset is the view's screen y, minus the scroll view's screen y, plus
        // the current scroll. Example: a view at 900, a scroll view at 200 and a current scroll of
        // 300 give 1000.
        mScrollView.smoothScrollTo(0, viewPosition[1] - mScrollViewPosition[1] + mScrollY);
    }

    private void initRvPlayer() {
        mRvPlayers.setLayoutManager(new GridLayoutManager(this, 2));
        mRvPlayers.addItemDecoration(new GridSpacingDecoration(this, 8.0F));
        mRvPlayers.setAdapter(mPlayerAdapter);
    }

    public void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_1_beats_all: // 1 Beats All
                judgeBeatsAll();
                break;

            case R.id.cb_multi_rox:// "Multi - ROX"选项
                judgeMultiRox();
                break;
        }
    }

    private void judgeBeatsAll() {
        int size = mGameGroups.size();
        // With a single game group, 1 Beats All is always switched back off.
        if (size == 1) {
            mCb1BeatsAll.setChecked(false);
        } else {
            // 重新设置当前TAPS值
            int curTaps = mSetupGoalTimeTapsView.getCurrentTaps();
            mSetupGoalTimeTapsView.setCurrentTaps(curTaps);
        }
    }

    /**
     * This can only clear Multi-ROX, never set it. It clears when any player in any group has
     * fewer than 2 colors, or when a group's total colors exceed its used ROX. Example: players
     * with 2 and 3 colors need 5, so a group using 4 ROX clears it.
     */
    private void judgeMultiRox() {
        for (CompetitionGameGroup gameGroup : mGameGroups) {
            int roxCount = gameGroup.getUseRoxCount();
            int used = 0;
            for (CompetitionPlayer player : gameGroup.playerData) {
                int colorCount = player.getColors().size();
                if (colorCount >= 2) {
                    used += colorCount;
                } else {
                    // It returns at the first player with fewer than 2 colors, so later groups are
                    // not examined; the box is already off.
                    mCbMultiRox.setChecked(false);
                    return;
                }
            }

            if (roxCount < used) {
                mCbMultiRox.setChecked(false);
                break;
            }
        }
    }

    private void lightRox(SubRoxs roxs) {
        mBrightnessControl.sendDimmedLed(getGroupLedColor(mCurrentGameGroup.groupId), roxs);
    }

    private void identifyRox(SubRoxs roxs) {
        mBrightnessControl.sendRedLed(roxs);
    }

    private void readSubRoxsInfo(SubRoxs roxs) {
        ChannelData packet = new ChannelData(roxs.index, "0c");
        SignedAuthPacket data = new SignedAuthPacket();
        data.head = "0F";
        data.body = "00";
        data.tail = "00";
        data.key = packet;
        mWriter.sendPacket(roxs.hostMac, data, new ListenForAckCallback(8));
    }

    private void moreSettings() {
        if (mGroupMoreSettings.getVisibility() == View.VISIBLE) {
            mGroupMoreSettings.setVisibility(View.GONE);
            mVolumeView.setVisibility(View.GONE);

            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.competition_setup_preset_item_expand, 0);
        } else {
            mGroupMoreSettings.setVisibility(View.VISIBLE);
            mVolumeView.setVisibility(View.VISIBLE);

            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.competition_setup_preset_item_hide, 0);
            // 滚动到最顶部
            smoothScrollToTop(mTvMoreSettings);
        }
    }

    private void expandOrHide(TextView tv, View group) {
        if (group.getVisibility() == View.GONE) {
            group.setVisibility(View.VISIBLE);

            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.competition_setup_preset_item_hide, 0);
        } else {
            group.setVisibility(View.GONE);

            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.competition_setup_preset_item_expand, 0);
        }
    }

    private void smoothScrollToTop(View view) {
        // The scroll is posted so that positions are read after the newly shown settings group has
        // been laid out.
        mScrollView.post(() -> scrollToViewTop(view));
    }


    @Override
    public void nextPage() {
        if (roxNotEnough()) {
            TopMessageHelper.show(getString(R.string.c_competition_rox_not_enough_warn));
            return;
        }

        String goalType = mSetupGoalTimeTapsView.getType();
        int goalTaps = mSetupGoalTimeTapsView.getCurrentTaps();
        int goalTime = mSetupGoalTimeTapsView.getCurrentTime();
        String start = mSetupStartView.getCurrent();
        String sensitivity = mSetupTapSensitivityView.getCurrent();
        String proximity = mSetupLaserDistanceView.getCurrent();
        String timeout = mSetupTimeoutView.getCurrent();
        String delay = mSetupDelayView.getCurrent();
        String brightness = mSetupBrightnessView.getCurrent();
        String blinking = mSetupBlinkingView.getCurrent();
        String sound = mSetupSoundView.getCurrent();
        int round = mSetupRoundsRestTimeView.getCurrentRound();
        int restTime = mSetupRoundsRestTimeView.getCurrentRestTime();
        boolean deactivateAllRox = mCbDeactivateAllRox.isChecked();
        boolean multiRox = mCbMultiRox.isChecked();
        boolean beatsAll = mCb1BeatsAll.isChecked();
        Competition competition = new Competition(goalType, goalTaps, goalTime, proximity, start,
                brightness, blinking, sound, timeout, delay, sensitivity, deactivateAllRox, multiRox, beatsAll,
                round, restTime);

        // The game model is built from the current UI, and the use type is settled before moving
        // on to placing ROX.
        mGame.setGameModel(competition);
        setUseType();
        startActivity(new Intent(this, PlaceRoxsActivity.class));
    }

    // 是否有玩家未分配运动员
    private boolean noAssignAthlete() {
        for (CompetitionGameGroup gameGroup : mGameGroups) {
            for (CompetitionPlayer player : gameGroup.playerData) {
                if (player.isNoAthlete()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void _onSelectAthlete(Athlete athlete) {
        mPlayerData.get(mPlayerPos).setAthlete(athlete);
        mPlayerAdapter.notifyDataSetChanged();
    }

    /**
     * 用一个未使用的颜色添加一个玩家到当前组
     */
    private void addAthletesColor() {
        // A new player needs one used ROX more than the current player count. Example: a group
        // using 3 ROX with 3 players refuses a fourth.
        if (mCurrentGameGroup.getUseRoxCount() < mCurrentGameGroup.playerData.size() + 1) {
            TopMessageHelper.show(getString(R.string.c_competition_rox_not_enough_warn));
            return;
        }

        // A null color means every color is taken. The message reports the size of the color table
        // as the limit.
        String color = mCurrentGameGroup.getNoUseColor();
        if (color == null) {
            int count = ImageResolver.colorIds.length;
            TopMessageHelper.show(getString(R.string.c_a_player_max_tips2, count));
            return;
        }

        int number = mCurrentGameGroup.playerData.size() + 1;
        // The player is added to the group's own list. refreshRvUI then copies it into
        // mPlayerData.
        mCurrentGameGroup.playerData.add(new CompetitionPlayer(mCurrentGameGroup.groupId, number, color));
        refreshRvUI();
    }


    /**
     * 弹出选择传感器类型的弹框
     */
    private void selectInteraction(CompetitionRoxsInteraction interaction, View view, int editPos) {
        mEditPos = editPos;

        // The popup is built once and reused. Later calls only refresh the selection and show it 5
        // dp right and 22 dp above the anchor.
        if (mPop == null) {
            View contentView = LayoutInflater.from(this)
                    .inflate(R.layout.pop_competition_custom_setup, null);

            mTvTapSensor = contentView.findViewById(R.id.tv_tap_sensor);
            mTvLaserSensor = contentView.findViewById(R.id.tv_laser_sensor);
            mTvDuo = contentView.findViewById(R.id.tv_duo);

            initInteraction(mTvTapSensor, mTvLaserSensor, mTvDuo);
            mPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true); // 设置外部可触摸
            mPop.setTouchable(true);
            mPop.setBackgroundDrawable(new ColorDrawable());
        }
        showInteraction(interaction);
        mPop.showAsDropDown(view, AppUtils.dpToPx(this, 5.0F), -AppUtils.dpToPx(this, 22.0F));
    }

    @Override
    public void back() {
        super.back();
        // Hosts go back to default mode and pending lighting is cancelled when leaving. The back
        // button path does the same below.
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    private void clearHandler() {
        mHandler.removeCallbacksAndMessages(null);
        mBrightnessControl.cancelPending();
    }

    @Override
    public List<Athlete> _getUsedAthlete() {
        List<Athlete> athletes = new ArrayList<>();
        for (CompetitionGameGroup gameGroup : mGameGroups) {
            for (CompetitionPlayer player : gameGroup.playerData) {
                if (player.isHasAthlete()) {
                    athletes.add(player.getAthlete());
                }
            }
        }

        return athletes;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_identify_assign:
                expandOrHide(mTvIdentifyAssign, mGroupIdentifyAssign);
                break;
            case R.id.tv_identify_players:
                expandOrHide(mTvIdentifyPlayers, mGroupIdentifyPlayers);
                break;
            case R.id.tv_add_athletes:
                addAthletesColor();
                break;
            case R.id.tv_more_settings:
                moreSettings();
                break;
            case R.id.img_deactivate_all_rox:
                popupDialog(R.string.cus_tip_deactivate_all_rox);
                break;
            case R.id.img_multi_rox:
                popupDialog(R.string.cus_tip_multi_rox);
                break;
            case R.id.img_1_beats_all:
                popupDialog(R.string.cus_tip_1_beats_all);
                break;
        }
    }

    /**
     * These defaults apply before doAction, which overwrites them when the game has stored
     * parameters.
     */
    private void setRange() {
        mSetupGoalTimeTapsView.setCurrentTaps(10);
        mSetupGoalTimeTapsView.setCurrentTime(30);

        mSetupStartView.setType(1);
        mSetupStartView.setCurrent("From app");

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

        mSetupStartView.setDialogText(R.string.ct_start_desc);
        mSetupTapSensitivityView.setDialogText(R.string.ct_tap_sensitivity_desc);
        mSetupLaserDistanceView.setDialogText(R.string.ct_laser_distance_desc);
        mSetupTimeoutView.setDialogText(R.string.ac_custom_setup_timeout_desc);
        mSetupDelayView.setDialogText(R.string.ac_custom_setup_delay_desc);
        mSetupBrightnessView.setDialogText(R.string.ac_custom_setup_brightness_desc);
        mSetupBlinkingView.setDialogText(R.string.a_custom_setup_blinking_desc);
        mSetupSoundView.setDialogText(R.string.a_custom_setup_sound_desc);
        mSetupRoundsRestTimeView.setDialogText(R.string.c_custom_setup_rounds_rest_time_desc);
    }

    private List<String> getSoundData() {
        List<String> data = new ArrayList<>();
        data.add("None");
        data.add("Whistle");
        data.add("Horn");
        data.add("Bell");
        data.add("Zoo");
        return data;
    }

    public void setUseType() {
        // If the parameters are unchanged, or there is no snapshot, the code only reaches the
        // final setUseType("program").
        if (mOriginalParameters != null) {
            CompetitionParameters currentParameters = collectParameters();
            boolean changed = RoxsUtils.isJsonDifferent(mOriginalParameters, currentParameters);
            if (changed) {
                // For a game started from video, any edit switches it to "program" and drops the
                // video state, then returns early.
                if (mGame.isVideoStart()) {
                    mGame.setUseType("program");
                    mGame.setVideoStart(false);
                    mGame.setVideoUid(null);
                    return;
                } else {
                    // An edited preset run is converted with changeUseType. Execution then still
                    // falls through to setUseType("program") below.
                    if ("preset".equals(mGame.getUseType())) {
                        mGame.changeUseType("program");
                    }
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

    @Override
    public void onActivityResult(Intent data) {
        // The returned preset replaces all visible settings, including the three option boxes.
        updateUI((CompetitionPreset) data.getSerializableExtra("preset"));
    }

    /**
     * Delayed lighting is stopped whenever the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        clearHandler();
    }

    @Override
    public void savePresets() {
        if (roxNotEnough()) {
            TopMessageHelper.show(getString(R.string.c_competition_rox_not_enough_warn));
            return;
        }
        super.savePresets();
    }

    // true--不够  false--符合
    private boolean roxNotEnough() {
        // Every group must use at least as many ROX as it has players, and a single short group
        // fails the whole check. This gate guards both nextPage and savePresets.
        for (CompetitionGameGroup gameGroup : mGameGroups) {
            int useRoxCount = gameGroup.getUseRoxCount();
            int playerCount = gameGroup.playerData.size();
            if (useRoxCount < playerCount) {
                return true;
            }
        }

        return false;
    }

    // 新增预设仍保存各分组信息
    public Object getParameters() {
        return collectParameters();
    }

    public CompetitionParameters collectParameters() {
        String goalType = mSetupGoalTimeTapsView.getType();
        int goalTaps = mSetupGoalTimeTapsView.getCurrentTaps();
        int goalTime = mSetupGoalTimeTapsView.getCurrentTime();
        String start = mSetupStartView.getCurrent();
        String sensitivity = mSetupTapSensitivityView.getCurrent();
        String proximity = mSetupLaserDistanceView.getCurrent();
        String timeout = mSetupTimeoutView.getCurrent();
        String delay = mSetupDelayView.getCurrent();
        String brightness = mSetupBrightnessView.getCurrent();
        String blinking = mSetupBlinkingView.getCurrent();
        String sound = mSetupSoundView.getCurrent();
        int round = mSetupRoundsRestTimeView.getCurrentRound();
        int restTime = mSetupRoundsRestTimeView.getCurrentRestTime();
        boolean deactivateAllRox = mCbDeactivateAllRox.isChecked();
        boolean multiRox = mCbMultiRox.isChecked();
        boolean beatsAll = mCb1BeatsAll.isChecked();

        int goalValue;
        // Only "duration" stores the time. Any other goal type, including "cycles", stores the
        // taps value, while updateUI reads the value back as taps only for "cycles".
        if ("duration".equals(goalType)) {
            goalValue = goalTime;
        } else {
            goalValue = goalTaps;
        }

        // mGameGroups is passed along, so presets and the change check in setUseType also cover
        // the per-group ROX and player assignments.
        return new CompetitionParameters(goalType, goalValue, proximity, start,
                brightness, blinking, sound, timeout, delay, sensitivity, deactivateAllRox, multiRox, beatsAll,
                round, restTime, mGameGroups);
    }

    @Override
    public void openPresets() {
        // Hosts are put back to default mode before the presets screen opens.
        mNRF24Writer.sendModeDefault();
        super.openPresets();
    }

    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo presetInfo) {
        super.onSavePresetsPositiveButtonClick(presetInfo);

        CompetitionParameters parameters = collectParameters();
        // Only the same title with a nonzero mPresetId edits the existing preset. A renamed
        // preset, or one with id 0, is saved as a new one.
        if (presetInfo.title.equals(mPresetTitle) && mPresetId != 0) { // 此处需剔除uid=0的preset的影响
            CompetitionEditPresets editPresets = new CompetitionEditPresets(mPresetId,
                    presetInfo.title, presetInfo.description, parameters);
            editPreset(editPresets);
        } else {
            CompetitionSavePresets savePresets = new CompetitionSavePresets(presetInfo.title,
                    presetInfo.description, parameters);
            addPreset(savePresets);
        }
    }

    public void onGroupTagClick(BaseQuickAdapter adapter, View view, int position) {
        if (position != mGroupTagPos) {
            mGroupTagPos = position;
            mGroupTagAdapter.notifyDataSetChanged();

            showGameGroup(mGameGroups.get(position));
        }
    }

    public void onRoxItemClick(BaseQuickAdapter adapter, View view, int position) {
        CompetitionRoxsInteraction interaction = mRoxsInteractionAdapter.getItem(position);
        if (interaction == null) {
            return;
        }

        // Identify flashes the ROX red. An active ROX gets its group color back 2000 ms later,
        // while a dozed one stays as identify left it.
        if (!interaction.isDoze()) {
            identifyRox(interaction.subRoxs);
            mHandler.postDelayed(new LightRoxTask(interaction), 2000);
        } else {
            identifyRox(interaction.subRoxs);
        }
    }

    public void onPlayerChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The position must be stored first because chooseColors, deletePlayer,
        // applyChosenColors and _onSelectAthlete all read mPlayerPos rather than taking the
        // position as an argument.
        mPlayerPos = position; // 必须写在switch前

        switch (view.getId()) {
            case R.id.tv:
                _choosePlayer();
                break;
            case R.id.multi_colors:
                chooseColors();
                break;
            case R.id.img_delete:
                deletePlayer();
                break;
        }
    }
}
