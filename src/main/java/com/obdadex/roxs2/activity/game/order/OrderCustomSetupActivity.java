/*
 * Drives a setup screen for a sequence game that shows one game group at a time: the group's
 * device faces and reader faces in a grid, and its ordered steps in a list. Users can doze faces,
 * reorder, copy, edit, delete and recolour steps, and set game options in the setup views.
 * initData takes the groups from the shared game object, initAdapter builds adapters over the
 * working lists mRoxsFaceData and mStepData, and initView binds those adapters. Each edit changes
 * the current group's own lists, then copies them into the working lists through refreshRvUI or
 * changeStepData, which also recheck the misses and taps tabs and the device count. Devices are
 * lit over the commanders through delayed runnables on one static Handler, and EventBus disconnect
 * events prune faces and readers from every group.
 */
package com.obdadex.roxs2.activity.game.order;

import com.blankj.utilcode.util.ThreadUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import app.ble.BleCommandSender;
import app.ble.RoxsCommander;
import app.ble.HostRoxsHelper;

import app.mivoro.ChannelData;
import app.mivoro.LedSymbolPacket;

import app.picker.SelectionDialog;
import app.picker.DeactivateOrderDialog;

import app.brightness.LedBrightnessController;

import app.icon.SymbolCodes;
import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;

import app.layout2.SequenceViewHelper;
import app.util2.AppUtils;
import app.util3.RoxsUtils;

import app.recycler.RecyclerUtils;
import app.collection.CollectionUtils;
import app.layout.RecyclerLayoutHelper;
import app.log.Logger3;
import com.inuker.bluetooth.library.BluetoothClient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.game.base.BaseCustomSetupActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.RoxDisconnected;
import com.obdadex.roxs2.model.event.SubRoxsDisconnected;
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
import com.allen.library.shape.ShapeButton;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OrderCustomSetupActivity extends BaseCustomSetupActivity {

    //region 控件
    private Group mGroupMoreSettings;
    private TextView mTvTitleMoreSettings;
    /**
     * Toggled by expandOrHide together with mBtnAdjustMode, so the adjust button is only visible
     * while this group is open.
     */
    private Group mGroupIdentifyRocks;
    private TextView mTvIdentifyRocks;
    private Group mGroupAssignSequence;
    private TextView mTvAssignSequence;
    private SetupStartView mSetupStartView;
    private SetupTapSensitivityView mSetupTapSensitivityView;
    private SetupLaserDistanceView mSetupLaserDistanceView;
    private SetupTimeoutView mSetupTimeoutView;
    private SetupDelayView mSetupDelayView;
    private SetupBrightnessView mSetupBrightnessView;
    private SetupBlinkingView mSetupBlinkingView;
    private SetupSoundView mSetupSoundView;
    private SetupRoundsRestTimeView mSetupRoundsRestTimeView;
    private LinearLayout mLlTimeoutDelay;
    private RecyclerView mRvGroupTag;
    private RecyclerView mRvRoxs;
    private RecyclerView mRvSequence;
    private TextView mTvAddSequence;
    private CheckBox mCbRandomStart;
    private NestedScrollView mScrollView;
    private ImageView mImgRandomStart;
    private TextView mTvAssignSameTimeoutDelay;
    /**
     * Enabled by checkRoxCount only when the current group has at least the minimum number of
     * active faces and at least one step.
     */
    private ShapeButton mBtnAdjustMode;
    private SetupGoalTimeCycleTapsMissesView mSetupGoalTimeCycleTapsMissesView;

    //endregion

    //region 数据
    private ArrayList<SequencePlusGameGroup> mGameGroups;
    /**
     * Working list behind the face grid: refreshRvUI rebuilds it from the current group's
     * roxsFaces followed by one face per reader, so reader rows always come last.
     */
    private List<SequencePlusRoxsFace> mRoxsFaceData;
    /**
     * Copy of the current group's stepList behind the step list, filled in the same order, so an
     * adapter position indexes both lists alike.
     */
    private List<SequencePlusGameGroupStep> mStepData;
    /**
     * Group ids in the order of mGameGroups, so a tag's adapter position is also its index into
     * mGameGroups.
     */
    private List<Integer> mGroupIdData;
    /**
     * Snapshot of the restored parameters taken in doAction; setUseType compares the final
     * parameters against it and skips the comparison while it is null.
     */
    private SequencePlusParameters mOriginalParameters;
    private Game mGame;

    //endregion
    //region 适配器
    private BaseQuickAdapter<SequencePlusRoxsFace, BaseViewHolder> mRoxsFaceAdapter;
    private BaseQuickAdapter<SequencePlusGameGroupStep, BaseViewHolder> mStepAdapter;
    private BaseQuickAdapter<Integer, BaseViewHolder> mGroupTagAdapter;

    /**
     * Posted by clickRox 2000 ms after an identify flash to return the face to its steady light;
     * the doze flag is checked when it runs, so a face dozed during the wait stays dark.
     */
    public final class DelayedLightRox implements Runnable {
        public final SequencePlusRoxsFace txt;

        public DelayedLightRox(SequencePlusRoxsFace txt) {
            this.txt = txt;
        }

        @Override
        public final void run() {
            if (!txt.isDoze()) {
                lightRox(txt);
            }
        }
    }

    //endregion

    //region 索引
    private int mStepRoxPosition;
    /**
     * Set by onStepChildClick or chooseColor before a dialog opens; the dialog's confirm handler
     * reads it later, so it addresses the step tapped when the dialog opened.
     */
    private int mStepPosition;
    /**
     * Index of the shown group; it starts at 0, so initRoxsState first shows the first group, and
     * onGroupTagClick changes it.
     */
    private int mGroupTagPos;
    private int mEditPos;

    /**
     * Last vertical offset recorded by the scroll listener; the scroll helpers add it to
     * screen-coordinate differences to turn them into absolute content offsets.
     */
    private int mScrollY;
    /**
     * Set only by showGameGroup; step edits, doze changes and the adjust button all act on this
     * group.
     */
    private SequencePlusGameGroup mCurrentGameGroup;
    //endregion

    protected final BluetoothClient mClient = HostRoxsHelper.getManager();
    protected final BleCommandSender mWriter = BleCommandSender.getInstance();
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();
    /**
     * Positions in mRoxsFaceData of active, non-RFID faces, rebuilt on every face bind.
     */
    private final Set<Integer> noDozeIndex = new HashSet<>();
    /**
     * Kept as one instance so smoothScrollForSequence can cancel a pending scroll before posting a
     * new one.
     */
    private final Runnable mScrollRunnable = () -> scrollToAddSequence();
    private LedBrightnessController mBrightnessControl;
    /**
     * Static and shared by every instance, so removeCallbacksAndMessages(null) in clearHandler
     * drops every lighting and scroll task posted on it.
     */
    private static final Handler mHandler = new Handler();
    private RadioButton mTvTapSensor;
    private RadioButton mTvLaserSensor;
    private RadioButton mTvDuo;
    private PopupWindow mPop;
    /**
     * Last step edit dialog; the disconnect handlers refresh it when it is showing instead of
     * showing the disconnect message.
     */
    private DeactivateOrderDialog mSequenceStepEditDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_order_custom_setup;
    }

    @Override
    public void initData() {
        super.initData();
        mGame = App.instance.game;
        mGameGroups = (ArrayList<SequencePlusGameGroup>) mGame.getGameGroups();
        mRoxsFaceData = new ArrayList<>();
        mStepData = new ArrayList<>();
        mGroupIdData = new ArrayList<>();
        for (SequencePlusGameGroup gameGroup : mGameGroups) {
            mGroupIdData.add(gameGroup.groupId);
        }

        mBrightnessControl = new LedBrightnessController();

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mSetupGoalTimeCycleTapsMissesView = findViewById(R.id.setup_goal_time_cycle_taps_misses_view);
        mSetupStartView = findViewById(R.id.setup_start_view);
        mSetupTapSensitivityView = findViewById(R.id.setup_tap_sensitivity_view);
        mSetupLaserDistanceView = findViewById(R.id.setup_laser_distance_view);
        mSetupTimeoutView = findViewById(R.id.setup_timeout_view);
        mSetupDelayView = findViewById(R.id.setup_delay_view);
        mSetupBrightnessView = findViewById(R.id.setup_brightness_view);
        mSetupBlinkingView = findViewById(R.id.setup_blinking_view);
        mSetupSoundView = findViewById(R.id.setup_sound_view);
        mSetupRoundsRestTimeView = findViewById(R.id.setup_rounds_rest_time_view);
        mTvTitleMoreSettings = findViewById(R.id.tv_title_more_settings);
        mImgbVolume = findViewById(R.id.imgb_volume);
        mGroupMoreSettings = findViewById(R.id.group_more_settings);
        mScrollView = findViewById(R.id.scrollView);
        mImgRandomStart = findViewById(R.id.img_random_start);
        mCbRandomStart = findViewById(R.id.cb_random_start);
        mTvAssignSameTimeoutDelay = findViewById(R.id.tv_assign_same_timeout_delay);
        mLlTimeoutDelay = findViewById(R.id.ll_timeout_delay);
        mBtnAdjustMode = findViewById(R.id.btn_adjust_mode);
        mTvIdentifyRocks = findViewById(R.id.tv_identify_rocks);
        mRvGroupTag = findViewById(R.id.rv_group_tag);
        mRvRoxs = findViewById(R.id.rv_roxs);
        mTvAssignSequence = findViewById(R.id.tv_assign_sequence);
        mRvSequence = findViewById(R.id.rv_sequence);
        mTvAddSequence = findViewById(R.id.tv_add_sequence);
        mGroupIdentifyRocks = findViewById(R.id.group_identify_rocks);
        mGroupAssignSequence = findViewById(R.id.group_assign_sequence);
        // setRange calls setStartType, which reads mGameGroups, so initData has to have run; the
        // RecyclerView set-up below hands over adapters that initAdapter must already have built.
        setRange();
        initRvRoxs();
        initRvSequence();
        initGroupTag();
        initAutoScroll();
    }


    /**
     * Three-column grid over mRoxsFaceAdapter.
     */
    private void initRvRoxs() {
        SequenceViewHelper.configureRecyclerView(mRvRoxs, true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRvRoxs.setLayoutManager(layoutManager);
        mRvRoxs.setAdapter(mRoxsFaceAdapter);
    }

    private void initRvSequence() {
        SequenceViewHelper.configureRecyclerView(mRvSequence, true);
        RecyclerUtils.applyDecoration(mRvSequence);
        mRvSequence.setAdapter(mStepAdapter);
    }


    /**
     * When the game keeps all devices in one group the tag strip is hidden and never gets an
     * adapter, so mGroupTagPos stays 0.
     */
    private void initGroupTag() {
        if (mGame.isAllGroup()) {
            mRvGroupTag.setVisibility(View.GONE);
        } else {
            RecyclerLayoutHelper.setupLayout(LinearLayoutManager.HORIZONTAL, false, mRvGroupTag);
            mRvGroupTag.setAdapter(mGroupTagAdapter);
        }
    }


    private void initAutoScroll() {
        mScrollView.setOnScrollChangeListener(
                (NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) ->
                        recordScrollY(v, scrollX, scrollY, oldScrollX, oldScrollY));
    }



    /**
     * Switches every host's mode on, then shows the group at mGroupTagPos; doAction and onRestart
     * both call it.
     */
    private void initRoxsState() {
        this.mNRF24Writer.setAllHostsModeOn();
        SequencePlusGameGroup gameGroup = mGameGroups.get(this.mGroupTagPos);
        showGameGroup(gameGroup);
    }

    /**
     * Order matters: the lists are rebuilt, pending lighting tasks are dropped and every host is
     * stopped before the new group is lit 1000 ms later, so delayed tasks from the previous group
     * cannot relight devices after the stop.
     */
    private void showGameGroup(SequencePlusGameGroup gameGroup) {
        mCurrentGameGroup = gameGroup;
        refreshRvUI();
        clearHandler();
        mNRF24Writer.stopAllHosts();
        mHandler.postDelayed(() -> lightGroupRoxs(gameGroup), 1000L);
    }


    /**
     * Drops every runnable on the shared handler, including DelayedLightRox, group lighting and
     * scroll tasks, and cancels whatever the brightness controller still has pending.
     */
    private void clearHandler() {
        mHandler.removeCallbacksAndMessages(null);
        mBrightnessControl.cancelPending();
    }

    /**
     * Puts every setup view on its default: 5 cycles, 10 taps, 10 misses, 60 for time, 1 round
     * with 30 rest, timeout and delay "0"; the sound list is set before "None" is selected from
     * it.
     */
    private void setRange() {
        this.mSetupGoalTimeCycleTapsMissesView.setCurrentCycles(5);
        this.mSetupGoalTimeCycleTapsMissesView.setCurrentTaps(10);
        this.mSetupGoalTimeCycleTapsMissesView.setCurrentMisses(10);
        this.mSetupGoalTimeCycleTapsMissesView.setCurrentTime(60);
        // true resets the start choice to "From app" instead of keeping the current one.
        setStartType(true);
        this.mSetupTapSensitivityView.setCurrent("Mid");
        this.mSetupLaserDistanceView.setCurrent("Normal_15");
        this.mSetupTimeoutView.setCurrent("0");
        this.mSetupDelayView.setCurrent("0");
        this.mSetupBrightnessView.setCurrent("Mid");
        this.mSetupBlinkingView.setCurrent("Fast");
        this.mSetupSoundView.setData(getSoundData());
        this.mSetupSoundView.setCurrent("None");
        this.mSetupRoundsRestTimeView.setCurrentRound(1);
        this.mSetupRoundsRestTimeView.setCurrentRestTime(30);

        this.mSetupStartView.setDialogText(R.string.start_way_dialog_msg);
        this.mSetupTapSensitivityView.setDialogText(R.string.label_tap_sensitivity_content);
        this.mSetupLaserDistanceView.setDialogText(R.string.label_laser_distance_content);
        this.mSetupTimeoutView.setDialogText(R.string.label_timeout_content);
        this.mSetupDelayView.setDialogText(R.string.label_delay_content);
        this.mSetupBrightnessView.setDialogText(R.string.label_brightness_content);
        this.mSetupBlinkingView.setDialogText(R.string.label_blinking_content);
        this.mSetupSoundView.setDialogText(R.string.label_sound_content);
        this.mSetupRoundsRestTimeView.setDialogText(R.string.rounds_rest_time_content);
    }

    /**
     * Six fixed sound names with "None" first, which setRange selects as the default.
     */
    private List<String> getSoundData() {
        List<String> data = new ArrayList<>();
        data.add("None");
        data.add("Whistle");
        data.add("Horn");
        data.add("Bell");
        data.add("Buzzer");
        data.add("Zoo");
        return data;
    }


    //region 公开方法-------------------------------------------------------------
    @Override
    public void initAdapter() {
        super.initAdapter();
        this.mRoxsFaceAdapter = new BaseQuickAdapter<SequencePlusRoxsFace, BaseViewHolder>(R.layout.layout_roxs, mRoxsFaceData) {
            @Override
            protected void convert(BaseViewHolder helper, SequencePlusRoxsFace item) {
                // Dozed faces are drawn at 0.56 alpha; RFID faces show the RFID icon and hide the
                // letter; child clicks are registered for the doze icon and laser label, and
                // onRoxFaceChildClick only acts on the doze icon.
                helper.setImageResource(R.id.img_rox, item.getImage()).setAlpha(R.id.img_rox, item.isDoze() ? 0.56f : 1f).setText(R.id.tv_letter, item.getLetter()).setImageResource(R.id.img_doze, item.isDoze() ? R.mipmap.ic_doze_checked : R.mipmap.ic_doze_unchecked).setText(R.id.tv_laser_mode, SequenceViewHelper.getLaserResourceId(item.getSubRoxs())).setVisible(R.id.img_rfid, item.getSubRoxs().isRfidROX()).setText(R.id.tv_type, RoxsTypeLabels.getLabel(item.getSubRoxs())).setVisible(R.id.tv_letter, !item.getSubRoxs().isRfidROX()).addOnClickListener(R.id.img_doze, R.id.tv_laser_mode);

                // Every row bind rescans the whole list, because whether a row shows its doze
                // button depends on how many faces are active overall.
                noDozeIndex.clear();
                for (int i = 0; i < mRoxsFaceData.size(); i++) {
                    SequencePlusRoxsFace roxsFace = mRoxsFaceData.get(i);
                    if (!roxsFace.isDoze() && !roxsFace.getSubRoxs().isRfidROX()) {
                        noDozeIndex.add(i);
                    }
                }
                // 未休眠的 ROX 数量等于最少设备数时，隐藏这些 ROX 的休眠按钮
                boolean visible = noDozeIndex.size() != getMinDeviceCount() || !noDozeIndex.contains(helper.getAdapterPosition());
                helper.setVisible(R.id.img_doze, visible);
            }


        };
        this.mStepAdapter = new BaseQuickAdapter<SequencePlusGameGroupStep, BaseViewHolder>(R.layout.layout_seq_step, mStepData) {
            @Override
            protected void convert(BaseViewHolder helper, SequencePlusGameGroupStep item) {
                // Positions are read at bind time; the buttons' enabled states below depend on
                // them.
                int position = helper.getAdapterPosition();
                // Disabling up on the first row, down on the last row and delete on a single step
                // keeps moveUpStep and moveDownStep inside the list and keeps at least one step;
                // with 3 steps, row 0 has no up and row 2 has no down.
                boolean isTop = position == 0;
                boolean isBottom = position == getItemCount() - 1;
                boolean isOnly = getItemCount() == 1;
                helper.setText(R.id.tv_step, String.format(getString(R.string.Step_i), position + 1)).setAlpha(R.id.iv_up, isTop ? 0.5f : 1).setEnabled(R.id.iv_up, !isTop).setAlpha(R.id.iv_down, isBottom ? 0.5f : 1).setEnabled(R.id.iv_down, !isBottom).setAlpha(R.id.iv_delete, isOnly ? 0.5f : 1).setEnabled(R.id.iv_delete, !isOnly).addOnClickListener(R.id.iv_edit, R.id.iv_copy, R.id.iv_delete, R.id.iv_up, R.id.iv_down);

                // Each step row gets its own nested grid, given the row position so a colour tap
                // can find its step.
                setRvStepRox((RecyclerView) helper.getView(R.id.rv_step_rox), item.getStepRoxList(), position);
            }

        };
        this.mGroupTagAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.layout_group_tag, this.mGroupIdData) {
            @Override
            protected void convert(BaseViewHolder helper, Integer item) {
                // A group id of 0 is skipped and its row keeps the layout's defaults; tv_equipment
                // marks only the tag at mGroupTagPos.
                if (item != 0) {
                    helper.setImageResource(R.id.img_tag, ImageResolver.resolve(item)).setText(R.id.tv_tag, getString(R.string.tag_num, new Object[]{item})).setVisible(R.id.tv_equipment, helper.getAdapterPosition() == mGroupTagPos);
                }
            }


        };
    }

    /**
     * A new four-column adapter is made on every bind over the step's own rox list; the row
     * position captured here is what chooseColor later receives.
     */
    private void setRvStepRox(RecyclerView rv, List<SequencePlusGameGroupStepRox> data, int position) {
        SequenceViewHelper.configureRecyclerView(rv, true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(new BaseQuickAdapter<SequencePlusGameGroupStepRox, BaseViewHolder>(R.layout.item_step_rox, data) {
            @Override
            protected void convert(BaseViewHolder helper, SequencePlusGameGroupStepRox item) {

                helper.setImageResource(R.id.img_rox,item.getImage()).setText(R.id.tv_letter,item.getLetter());
                // Tapping a rox image passes the step position and the rox's own position, so the
                // chosen colours land on that exact entry.
                helper.getView(R.id.img_rox).setOnClickListener(v -> chooseColor(item, position, helper.getAdapterPosition()));

            }
        });

    }


    /**
     * The misses tab is enabled only if every group has at least one step with a timeout other
     * than "0" that counts toward results; the break counts each group once. Example: two groups,
     * only the first qualifying, gives 1 != 2, so the tab is disabled.
     */
    private void setMissesTab() {
        int count = 0;
        for (SequencePlusGameGroup gameGroup : mGameGroups) {
            for (SequencePlusGameGroupStep item : gameGroup.stepList) {
                if (!"0".equals(item.getTimeout()) && item.isCountToResults()) {
                    count++;
                    break;
                }
            }
        }
        this.mSetupGoalTimeCycleTapsMissesView.setMissesTab(count == mGameGroups.size());
    }

    /**
     * Same rule as setMissesTab but ignoring the timeout: every group needs at least one step that
     * counts toward results.
     */
    private void setTapsTab() {
        int count = 0;
        for (SequencePlusGameGroup gameGroup : mGameGroups) {
            for (SequencePlusGameGroupStep item : gameGroup.stepList) {
                if (item.isCountToResults()) {
                    count++;
                    break;
                }
            }
        }
        this.mSetupGoalTimeCycleTapsMissesView.setTapsTab(count == mGameGroups.size());
    }

    //初始化按钮
    @Override
    @SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
    public void setListener() {
        super.setListener();
        this.mTvTitleMoreSettings.setOnClickListener(this);
        this.mImgRandomStart.setOnClickListener(this);
        this.mBtnAdjustMode.setOnClickListener(this);

        //灵敏度变化监听
        this.mSetupTapSensitivityView.setOnChangeValueListener(new OrderCustomSetupTapListener(this));
        this.mTvIdentifyRocks.setOnClickListener(this);
        this.mTvAddSequence.setOnClickListener(this);
        this.mRoxsFaceAdapter.setOnItemClickListener((adapter, view, position) -> onRoxFaceClick(adapter, view, position));

        this.mRoxsFaceAdapter.setOnItemChildClickListener((adapter, view, position) -> onRoxFaceChildClick(adapter, view, position));

        // 序列步骤按钮点击
        this.mStepAdapter.setOnItemChildClickListener((adapter, view, position) -> onStepChildClick(adapter, view, position));

        // 组标签点击
        this.mGroupTagAdapter.setOnItemClickListener((adapter, view, position) -> onGroupTagClick(adapter, view, position));

        // 超时
        this.mSetupTimeoutView.setOnChangeStringListener(text -> applyTimeoutToAll(text));
        // 延时
        this.mSetupDelayView.setOnChangeStringListener(text -> applyDelayToAll(text));

    }

    /**
     * Used by checkReaderList to find any reader not dozing.
     */
    private static boolean isNotDozing(SubRoxs it) {
        return !it.doze;
    }

    /**
     * Plain String comparison, so uppercase letters sort before lowercase ones by character value.
     */
    public static int compareByLetter(SequencePlusRoxsFace t, SequencePlusRoxsFace t2) {
        return t.getLetter().compareTo(t2.getLetter());
    }

    /**
     * Only the vertical offset is kept; the other arguments come from the listener signature.
     */
    void recordScrollY(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        mScrollY = scrollY;
    }

    /**
     * clickRox returns at once for a null item.
     */
    public void onRoxFaceClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        SequencePlusRoxsFace item = mRoxsFaceAdapter.getItem(position);
        clickRox(item);
    }

    /**
     * Only the doze icon is handled here; laser label taps have no action.
     */
    public void onRoxFaceChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        SequencePlusRoxsFace roxsFace = mRoxsFaceAdapter.getItem(position);
        if (roxsFace != null && view.getId() == R.id.img_doze) {
            clickItemDoze(roxsFace, position);
        }
    }


    /**
     * 序列步骤按钮点击事件
     */
    public void onStepChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        mStepPosition = position;
        switch (view.getId()) {
            case R.id.iv_up:
                moveUpStep();
                break;
            case R.id.iv_down:
                moveDownStep();
                break;
            case R.id.iv_copy:
                clickCopy();
                break;
            case R.id.iv_edit:
                clickEdit();
                break;
            case R.id.iv_delete:
                clickDelete();
                break;
        }
    }

    /**
     * 组标签单击事件
     */
    public void onGroupTagClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (position != mGroupTagPos) {
            mGroupTagPos = position;
            mGroupTagAdapter.notifyDataSetChanged();
            showGameGroup(mGameGroups.get(position));
        }
    }

    /**
     * 超时改变时应用到所有步骤
     */
    public void applyTimeoutToAll(String text) {
        for (SequencePlusGameGroup gameGroup : mGameGroups) {
            for (SequencePlusGameGroupStep step : gameGroup.stepList) {
                step.setTimeout(text);
            }
        }
        mStepAdapter.notifyDataSetChanged();
        setMissesTab();
    }

    /**
     * 延时改变时应用到所有步骤
     */
    void applyDelayToAll(String text) {
        for (SequencePlusGameGroup gameGroup : mGameGroups) {
            for (SequencePlusGameGroupStep step : gameGroup.stepList) {
                step.setDelay(text);
            }
        }
        mStepAdapter.notifyDataSetChanged();
    }

    /**
     * Readers appear in the grid as faces with a fixed icon and empty letter and colour.
     */
    private static SequencePlusRoxsFace createReaderFace(SubRoxs it) {
        return new SequencePlusRoxsFace(it, R.mipmap.ic_roxcon, "", "");
    }

    /**
     * Auto-unboxing, so a null Boolean would throw NullPointerException here.
     */
    private static boolean unboxFlag(Boolean b) {
        return b;
    }

    /**
     * Runs 1000 ms after showGameGroup: every active face gets its steady light and every
     * available reader gets a brightness command with FFFFFF.
     */
    public void lightGroupRoxs(SequencePlusGameGroup group) {
        for (SequencePlusRoxsFace roxsFace : group.roxsFaces) {
            if (!roxsFace.isDoze()) {
                lightRox(roxsFace);
            }
        }
        List<SubRoxs> availableReaderList = group.getAvailableReaderList();
        for (SubRoxs subRoxs : availableReaderList) {
            mBrightnessControl.sendBrightLed("FFFFFF", subRoxs);
        }
    }

    /**
     * The screen-coordinate gap between the view and the scroll view is the view's offset in the
     * visible area; adding mScrollY gives its content offset. Example: scroll view at y 200, view
     * at 650 and mScrollY 300 scrolls to 750, putting the view at the top.
     */
    public void scrollToTopOf(View view) {
        int[] p = new int[2];
        int[] p2 = new int[2];
        mScrollView.getLocationOnScreen(p);
        view.getLocationOnScreen(p2);
        mScrollView.smoothScrollTo(0, p2[1] - p[1] + mScrollY);
    }

    /**
     * Collapsing and expanding also hide and show the volume view; only expanding scrolls the
     * title to the top.
     */
    private void moreSettings() {
        if (mGroupMoreSettings.getVisibility() == View.VISIBLE) {
            mGroupMoreSettings.setVisibility(View.GONE);
            mVolumeView.setVisibility(View.GONE); // 音量也一起控制
            mTvTitleMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrows_down, 0);
        } else {
            mGroupMoreSettings.setVisibility(View.VISIBLE);
            mVolumeView.setVisibility(View.VISIBLE); // 音量也一起控制
            mTvTitleMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrows_up, 0);
            smoothScrollToTop(mTvTitleMoreSettings);
        }
    }

    /**
     * Cancels any pending scroll and waits 100 ms so a just-added step can be laid out before the
     * button position is measured.
     */
    private void smoothScrollForSequence() {
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, 100L);
    }

    /**
     * Posted so the measurement happens after the pending layout pass.
     */
    private void smoothScrollToTop(View view) {
        mScrollView.post(() -> scrollToTopOf(view));
    }

    /**
     * Scrolls so the add-sequence button sits at 80% of the viewport height. Example: height 1000,
     * scroll view at y 100, button at y 1500 and mScrollY 200 gives 200 + 1500 - 100 - 800 = 800.
     */
    public void scrollToAddSequence() {
        int h = mScrollView.getHeight();
        int[] scrollPos = new int[2];
        int[] loc = new int[2];
        mScrollView.getLocationOnScreen(scrollPos);
        mTvAddSequence.getLocationOnScreen(loc);
        mScrollView.smoothScrollTo(0, mScrollY + loc[1] - scrollPos[1] - ((int) (h * 0.8d)));
    }

    /**
     * Swaps in the group's stepList, not mStepData, then changeStepData copies the new order back;
     * the last row has down disabled, so i + 1 stays in range.
     */
    private void moveDownStep() {
        List<SequencePlusGameGroupStep> stepList = mCurrentGameGroup.stepList;
        int i = mStepPosition;
        Collections.swap(stepList, i, i + 1);
        changeStepData();
    }

    /**
     * Mirror of moveDownStep; the first row has up disabled, so i - 1 stays in range.
     */
    private void moveUpStep() {
        List<SequencePlusGameGroupStep> stepList = mCurrentGameGroup.stepList;
        int i = mStepPosition;
        Collections.swap(stepList, i, i - 1);
        changeStepData();
    }

    /**
     * Fails with a message as soon as any group has no step. isPlay is true from nextPage, which
     * also resets the hosts to default mode, and false from savePresets, which leaves them alone.
     */
    private boolean nextPageBefore(boolean isPlay) {
        for (SequencePlusGameGroup gameGroup : mGameGroups) {
            if (gameGroup.stepList.size() < 1) {
                TopMessageHelper.show(getString(R.string.need_to_add_a_sequence));
                return false;
            }
        }

        if (isPlay) {
            mNRF24Writer.sendModeDefault();
        }

        return true;
    }

    /**
     * The dialog counts as satisfied only when the caller's flag is true and roxsEnable reaches
     * minCount. OK then just closes it; otherwise OK resets host mode, drops pending lighting and
     * opens MainActivity.
     */
    private void popupConnRoxs(int roxsEnable, int minCount, boolean isEnoughRox) {
        if (isEnoughRox && roxsEnable >= minCount) {
            isEnoughRox = true;
        } else {
            isEnoughRox = false;
        }
        String msg = getString(R.string.msg_conn_roxs_dialog, roxsEnable, minCount);
        if (isEnoughRox) {
            msg = getString(R.string.msg_enough_roxs, minCount);
        }
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage2(msg);
        PromptDialog dialog = (PromptDialog) builder.build();
        // A final copy is needed because isEnoughRox is reassigned above and a lambda can only
        // capture effectively final locals.
        boolean finalIsEnoughRox = isEnoughRox;
        dialog.setNegativeButton(getString(R.string.label_ok), (v) -> {
            if (finalIsEnoughRox) {
                dialog.dismissAllowingStateLoss();
            } else {
                mNRF24Writer.sendModeDefault();
                clearHandler();
                startActivity(new Intent(OrderCustomSetupActivity.this, MainActivity.class));
            }
        });
        dialog.show(getSupportFragmentManager());

    }

    /**
     * Briefly flashes a face so the user can find the device: matrix-LED devices get a symbol
     * packet with displayMode "06", cycle 1 and time 20, others a colour command; RFID devices get
     * FFFFFF instead of the face colour.
     */
    private void identifyRox(SequencePlusRoxsFace item) {
        SubRoxs subRoxs = item.getSubRoxs();
        String letter = item.getLetter();
        if (subRoxs.hasMatrixLED(letter)) {
            RoxsCommander roxsCommander = mNRF24Writer;
            String hostMac = subRoxs.hostMac;
            String color = item.getColor();
            String code = SymbolCodes.getInstance().getCode(letter);
            ChannelData channel = new ChannelData(subRoxs.index, "06");
            LedSymbolPacket packet = new LedSymbolPacket();
            packet.backColor = "000000";
            packet.charColor = color;
            packet.character = code;
            packet.direction = "02";
            packet.displayMode = "06";
            packet.dutyRatio = 50;
            packet.cycle = 1;
            packet.time = 20;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = channel;
            roxsCommander.writePacket(hostMac, packet, result -> {
            });
        } else {
            String str = "FFFFFF";
            if (!subRoxs.isRfidROX()) {
                str = item.getColor();
            }
            mBrightnessControl.sendColorLed(str, subRoxs);
        }
    }

    /**
     * Steady light for a face: the same symbol packet as identifyRox but with displayMode "02",
     * cycle 10 and time 65535, or a dimmed colour command for devices without a matrix LED.
     */
    private void lightRox(SequencePlusRoxsFace item) {
        SubRoxs subRoxs = item.getSubRoxs();
        String letter = item.getLetter();
        if (subRoxs.hasMatrixLED(letter)) {

            // Local copy of the field under the same name; it refers to the same commander.
            RoxsCommander mNRF24Writer = this.mNRF24Writer;
            String subRoxsMac = subRoxs.hostMac;
            String color = item.getColor();
            String code = SymbolCodes.getInstance().getCode(letter);
            ChannelData channel = new ChannelData(subRoxs.index, "06");
            LedSymbolPacket packet = new LedSymbolPacket();
            packet.backColor = "000000";
            packet.charColor = color;
            packet.character = code;
            packet.direction = "02";
            packet.displayMode = "02";
            packet.dutyRatio = 50;
            packet.cycle = 10;
            packet.time = 65535;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = channel;
            mNRF24Writer.writePacket(subRoxsMac, packet, result -> {
            });
        } else {
            String color = "FFFFFF";
            if (!subRoxs.isRfidROX()) {
                color = item.getColor();
            }
            mBrightnessControl.sendDimmedLed(color, subRoxs);
        }
    }

    /**
     * An active face is flashed and DelayedLightRox restores its steady light 2000 ms later; a
     * dozed face is only flashed, so it goes dark again with nothing queued.
     */
    private void clickRox(SequencePlusRoxsFace roxsFace) {
        if (roxsFace != null) {
            if (!roxsFace.isDoze()) {
                identifyRox(roxsFace);
                mHandler.postDelayed(new DelayedLightRox(roxsFace), 2000);
            } else {
                identifyRox(roxsFace);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void clickItemDoze(SequencePlusRoxsFace roxsFace, int position) {
        if (roxsFace.isDoze()) {
            roxsFace.setDoze(false);
            mRoxsFaceAdapter.notifyDataSetChanged();
            lightRox(roxsFace);
            // Records the woken face's grid position on the current group.
            setAddSequenceIndex(position);
        } else {
            int count = 0;
            for (SequencePlusRoxsFace it : mRoxsFaceData) {
                if (!it.isDoze()) {
                    count++;
                }
            }
            //判断现在有多少个rox是激活状态,有几个是备用状态
            if (count > getMinDeviceCount()) {
                //设置当前的rox是休眠状态
                roxsFace.setDoze(true);
                mRoxsFaceAdapter.notifyDataSetChanged();
                //发送命令,休眠当前的rox
                mNRF24Writer.stopSub(roxsFace.getSubRoxs());
                clearDozeRox(roxsFace);
            }
        }

        // Both branches end here: the group's usable face list is rebuilt, the start type is
        // rechecked keeping the current selection, and the device count is rechecked.
        mCurrentGameGroup.resetCanUseRoxList();
        setStartType(false);
        checkRoxCount();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void clearDozeRox(SequencePlusRoxsFace roxsFace) {
        Iterator<SequencePlusGameGroupStep> it = mCurrentGameGroup.stepList.iterator();
        while (true) {
            if (it.hasNext()) {
                SequencePlusGameGroupStep currentStep = it.next();
                List<SequencePlusGameGroupStepRox> stepRoxes = currentStep.getStepRoxList();
                for (int i = 0; i < stepRoxes.size(); i++) {
                    SequencePlusGameGroupStepRox currentRox = stepRoxes.get(i);
                    if (currentRox.getRoxsFace().equals(roxsFace)) {
                        stepRoxes.remove(i);
                        break;
                    }
                }
                if (stepRoxes.size() == 0) {
                    it.remove();
                } else {
                    currentStep.stepRoxListChangeAfter();
                }
            } else {
                break;
            }
        }
        changeStepData();
    }

    private int getMinDeviceCount() {
        return mGame.getGameRequirements().getMinDeviceCount();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshRvUI() {
        mRoxsFaceData.clear();
        mRoxsFaceData.addAll(mCurrentGameGroup.roxsFaces);
        List<SequencePlusRoxsFace> readerFaces = new ArrayList<>();
        for (SubRoxs reader : mCurrentGameGroup.readerList) {
            readerFaces.add(createReaderFace(reader));
        }
        mRoxsFaceData.addAll(readerFaces);
        mRoxsFaceAdapter.notifyDataSetChanged();
        removeStepIfRoxDisconnect();
        changeStepData();
    }

    /**
     * rox 断开后从步骤中移除该 rox，没有 rox 的步骤一并删除
     */
    private void removeStepIfRoxDisconnect() {
        List<SequencePlusGameGroupStep> stepList = mCurrentGameGroup.stepList;
        ArrayList<SequencePlusRoxsFace> roxsFaces = mCurrentGameGroup.roxsFaces;
        Iterator<SequencePlusGameGroupStep> stepIt = stepList.iterator();
        while (stepIt.hasNext()) {
            SequencePlusGameGroupStep item = stepIt.next();
            List<SequencePlusGameGroupStepRox> stepRoxList = item.getStepRoxList();
            for (int i = 0; i < stepRoxList.size(); i++) {
                SequencePlusGameGroupStepRox stepRox = stepRoxList.get(i);
                if (!roxsFaces.contains(stepRox.getRoxsFace())) {
                    stepRoxList.remove(i);
                    // Stepping back re-checks the element shifted into slot i. Example: [A, B, C]
                    // with A and B gone: remove A at 0, go back to 0, remove B, leaving [C].
                    i--;
                }

            }
            //步骤中已没有 rox 时将其移除
            if (stepRoxList.size() == 0) {
                stepIt.remove();
            } else {
                item.stepRoxListChangeAfter();
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void changeStepData() {
        mStepData.clear();
        mStepData.addAll(mCurrentGameGroup.stepList);
        mStepAdapter.notifyDataSetChanged();
        setMissesTab();
        setTapsTab();
        checkRoxCount();
    }

    /**
     * For each group, counts the faces not dozed and compares that count with the game's minimum.
     * Example: 4 faces, 1 dozed, minimum 3 gives 3 active, so there is no dialog and the adjust
     * button is enabled if steps exist; 2 faces, none dozed, gives 2 < 3, so a dialog appears with
     * enoughRoxs false.
     */
    private void checkRoxCount() {
        boolean popped = false;
        for (SequencePlusGameGroup it : mGameGroups) {
            int roxCount = it.roxsFaces.size();
            int roxDisabledCount = 0;
            ArrayList<SequencePlusRoxsFace> roxsFaces = it.roxsFaces;
            for (SequencePlusRoxsFace roxsFace : roxsFaces) {
                if (!roxsFace.isDoze()) {
                    roxDisabledCount++;
                }
            }

            // True when at least one face of the group is dozed.
            boolean enoughRoxs = roxDisabledCount < roxCount;
            int minCount = mGame.getGameRequirements().getMinDeviceCount();
            if (mCurrentGameGroup == it) {
                mBtnAdjustMode.setEnabled(roxDisabledCount >= minCount && !CollectionUtils.isEmpty(mStepData));
            }
            // The first group below the minimum opens the dialog and later groups open none, so
            // at most one dialog appears per call. It receives the group's total face count, not
            // its active count.
            if (!popped && roxDisabledCount < minCount) {
                popupConnRoxs(roxCount, minCount, enoughRoxs);
                popped = true;
            }
        }
    }


    /**
     * Start type 5 when any group has a reader not dozing, otherwise 1. With isGeneral the choice
     * resets to "From app"; otherwise the current choice is reapplied, with the laser flag kept
     * only if a reader is active and the view already had it. That flag is read before setType
     * runs.
     */
    private void setStartType(boolean isGeneral) {
        List<Boolean> bs = new ArrayList<Boolean>();
        for (SequencePlusGameGroup it : mGameGroups) {
            bs.add(checkReaderList(it));
        }

        boolean isLaserTimer = false;
        for (Boolean flag : bs) {
            if (unboxFlag(flag)) {
                isLaserTimer = true;
                break;
            }
        }

        boolean isLaserTimerEnable = mSetupStartView.hasLaserOrTimer();
        mSetupStartView.setType(isLaserTimer ? 5 : 1);
        if (isGeneral) {
            mSetupStartView.setCurrent("From app");
        } else {
            SetupStartView setupStartView = mSetupStartView;
            String current = setupStartView.getCurrent();
            boolean z5 = false;
            if (isLaserTimer) {
                z5 = isLaserTimerEnable;
            }
            setupStartView.applySelection(current, z5);
        }
    }

    /**
     * True when at least one reader in the group is not dozing; false for a group with no readers.
     */
    private static Boolean checkReaderList(SequencePlusGameGroup it) {
        return CollectionUtils.anyMatch(it.readerList, OrderCustomSetupActivity::isNotDozing);
    }

    private void setAddSequenceIndex(int position) {
        mCurrentGameGroup.addSequenceIndex = position;
    }

    /**
     * Adds one step built from the first active face in group order, with the current timeout and
     * delay; when every face is dozed nothing is added, but changeStepData still runs.
     */
    private void addStep() {
        SequencePlusGameGroup currentGameGroup = mCurrentGameGroup;
        List<SequencePlusRoxsFace> roxsFaces = currentGameGroup.roxsFaces;
        List<SequencePlusGameGroupStep> stepList = currentGameGroup.stepList;
        SequencePlusGameGroupStep step;

        for (SequencePlusRoxsFace roxsFace : roxsFaces) {
            if (!roxsFace.isDoze()) {
                String timeout = this.mSetupTimeoutView.getCurrent();
                String delay = mSetupDelayView.getCurrent();
                step = new SequencePlusGameGroupStep(roxsFace);
                step.setTimeout(timeout);
                step.setDelay(delay);
                stepList.add(step);
                break;
            }
        }
        changeStepData();
    }

    /**
     * Confirm runs confirmCopyStep, which uses mStepPosition stored before the dialog opened;
     * cancel only dismisses.
     */
    private void clickCopy() {
        PromptDialog.Builder b = new PromptDialog.Builder(OrderCustomSetupActivity.this);
        b.setTitle2(getString(R.string.copy_step_title));
        b.setMessage2(getString(R.string.copy_step_message));
        b.setButtonColor(1);
        PromptDialog promptDialog = (PromptDialog) b.build();

        promptDialog.setNegativeButton(getString(R.string.cancel_button), v -> promptDialog.dismissAllowingStateLoss());
        promptDialog.setPositiveButton(getString(R.string.confirm_button), v -> confirmCopyStep(promptDialog, v));
        promptDialog.show(getSupportFragmentManager());
    }

    /**
     * The deep clone is appended at the end rather than after its source: copying step 2 of 4
     * makes step 5.
     */
    private void duplicateStep() {
        List<SequencePlusGameGroupStep> stepList = mCurrentGameGroup.stepList;
        SequencePlusGameGroupStep gameGroupStep = stepList.get(mStepPosition);
        SequencePlusGameGroupStep clone = gameGroupStep.deepClone();
        stepList.add(clone);
        changeStepData();
    }

    /**
     * Unlike clickCopy, the negative button confirms and the positive button cancels.
     */
    private void clickDelete() {
        PromptDialog.Builder b = new PromptDialog.Builder(this);
        b.setTitle2(getString(R.string.msg_title_delete_step));
        b.setMessage2(getString(R.string.msg_delete_step));
        b.setButtonColor(-1);
        PromptDialog promptDialog = (PromptDialog) b.build();
        promptDialog.setNegativeButton(getString(R.string.confirm_button), v -> confirmDeleteStep(promptDialog, v));
        promptDialog.setPositiveButton(getString(R.string.cancel_button), v -> promptDialog.dismissAllowingStateLoss());
        promptDialog.show(getSupportFragmentManager());
    }

    public void confirmDeleteStep(PromptDialog dialog, View view) {
        deleteStep();
        dialog.dismissAllowingStateLoss();
    }

    /**
     * The delete button is disabled when only one step remains, so this never empties the list.
     */
    private void deleteStep() {
        mCurrentGameGroup.stepList.remove(mStepPosition);
        changeStepData();
    }

    /**
     * The list changes before the scroll is queued, so the scroll measures the grown list.
     */
    private void confirmCopyStep(PromptDialog dialog, View view) {
        duplicateStep();
        smoothScrollForSequence();
        dialog.dismissAllowingStateLoss();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void clickEdit() {
        SequencePlusGameGroupStep step = mStepData.get(mStepPosition);
        Collections.sort(mCurrentGameGroup.canUseRox, OrderCustomSetupActivity::compareByLetter);
        mSequenceStepEditDialog = new DeactivateOrderDialog(this, step, mCurrentGameGroup.canUseRox);
        mSequenceStepEditDialog.listener = new DeactivateOrderDialog.DeactivateOrderListener() {
            @Override
            public void onConfirm() {
                mStepAdapter.notifyDataSetChanged();
                setMissesTab();
                setTapsTab();
            }

            @Override
            public void onOptionSelected(int position) {
                popupDialog(position);
            }
        };
        mSequenceStepEditDialog.show();
    }

    /**
     * Saves the current parameters into the game, clears the match flag on every face of every
     * group, then opens the match screen with type 8 and the shown group's id.
     */
    private void adjustMode() {
        // 保存当前序列参数
        SequencePlusParameters parameters = buildParameters();
        mGame.setSequencePlusParameters(parameters);
        for (SequencePlusGameGroup gameGroup : mGameGroups) {
            List<SequencePlusRoxsFace> roxsFaces = gameGroup.roxsFaces;
            Iterator<SequencePlusRoxsFace> roxit = roxsFaces.iterator();
            while (roxit.hasNext()) {
                SequencePlusRoxsFace roxsFace = roxit.next();
                roxsFace.setMatch(false);
            }
        }
        Intent intent = new Intent(this, OrderMatchROXActivity.class);
        intent.putExtra("order_match_type", 8);
        // 当前组的 GroupId
        intent.putExtra("adjust_mode_group_id", mCurrentGameGroup.groupId);
        startActivity(intent);
    }

    /**
     * Both indices are stored before the dialog opens because its callback, replaceLedColor, reads
     * them when the user confirms.
     */
    void chooseColor(SequencePlusGameGroupStepRox item, int groupPosition, int childPosition) {
        mStepPosition = groupPosition;
        mStepRoxPosition = childPosition;
        List<String> colors = item.getColors();
        SelectionDialog selectionDialog = new SelectionDialog(OrderCustomSetupActivity.this, colors);
        selectionDialog.callback = list -> replaceLedColor(list);
        selectionDialog.show();
    }

    void applyChosenColors(List<String> data) {
        mStepData.get(mStepPosition).getStepRoxList().get(mStepRoxPosition).setColors(data);
    }

    /**
     * Writes through the group's stepList and then republishes the steps so the new colours are
     * drawn.
     */
    private void replaceLedColor(List<String> data) {
        mCurrentGameGroup.stepList.get(mStepPosition).getStepRoxList().get(mStepRoxPosition).setColors(data);
        changeStepData();
    }

    private void initInteraction(RadioButton... p) {
    }


    /**
     * The popup is inflated once and reused; -2 is WRAP_CONTENT for both sizes, and it opens 5 dp
     * right of and 22 dp above the anchor's bottom edge. The delay argument is stored in mEditPos.
     */
    private void selectInteraction(SequencePlusRoxsFace t, View alpha, int delay) {
        mEditPos = delay;
        if (mPop == null) {
            View pView = LayoutInflater.from(this).inflate(R.layout.layout_mode_to_edit, null);
            mTvTapSensor = pView.findViewById(R.id.tv_tap_sensor);
            mTvLaserSensor = pView.findViewById(R.id.tv_laser_sensor);
            mTvDuo = pView.findViewById(R.id.tv_duo);
            initInteraction(mTvTapSensor, mTvLaserSensor, mTvDuo);
            mPop = new PopupWindow(pView, -2, -2);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            mPop.setTouchable(true);
            mPop.setBackgroundDrawable(new ColorDrawable());
        }
        showInteraction(t);
        mPop.showAsDropDown(alpha, AppUtils.dpToPx(this, 5.0f), -AppUtils.dpToPx(this, 22.0f));
    }

    private void showInteraction(SequencePlusRoxsFace item) {
    }


    //region 生命周期方法-----------------------------------------------

    /**
     * 当前类开始加载
     */
    @Override
    public void doAction() {
        super.doAction();
        initRoxsState();

        SequencePlusParameters parameters = mGame.getSequencePlusParameters();
        if (parameters != null) {
            updateUI(parameters);
            mOriginalParameters = buildParameters();
        }

    }

    /**
     * 当前页面回到前台的时候
     */
    @Override
    public void onRestart() {
        super.onRestart();
        refreshRvUI();
        initRoxsState();
    }

    /**
     * 当前页面进入后台的时候
     */
    @Override
    public void onPause() {
        super.onPause();
        clearHandler();
    }

    /**
     * 注册事件
     */
    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    /**
     * 解绑事件
     */
    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
        clearHandler();
    }

    //endregion


    //region 子公有方法
    @Override
    public void savePresets() {
        if (nextPageBefore(false)) {
            super.savePresets();
        }
    }

    @Override
    public void nextPage() {
        if (nextPageBefore(true)) {
            String gameGoal = this.mSetupGoalTimeCycleTapsMissesView.getType();
            int cycles = this.mSetupGoalTimeCycleTapsMissesView.getCurrentCycles();
            int tap = this.mSetupGoalTimeCycleTapsMissesView.getCurrentTaps();
            int misses = this.mSetupGoalTimeCycleTapsMissesView.getCurrentMisses();
            int time = this.mSetupGoalTimeCycleTapsMissesView.getCurrentTime();
            String start = this.mSetupStartView.getCurrent();
            String punchSensitivity = this.mSetupTapSensitivityView.getCurrent();
            String laserDistance = this.mSetupLaserDistanceView.getCurrent();
            String timeoutStr = this.mSetupTimeoutView.getCurrent();
            String delayStr = this.mSetupDelayView.getCurrent();
            String brightnessStr = this.mSetupBrightnessView.getCurrent();
            String blinkingStr = this.mSetupBlinkingView.getCurrent();
            String soundStr = this.mSetupSoundView.getCurrent();
            int rounds = this.mSetupRoundsRestTimeView.getCurrentRound();
            int restTime = this.mSetupRoundsRestTimeView.getCurrentRestTime();
            boolean randomStart = this.mCbRandomStart.isChecked();
            boolean isLaserTimerEnable = this.mSetupStartView.hasLaserOrTimer();
            SequencePlus model = new SequencePlus(gameGoal, cycles, tap, misses, time, start, laserDistance, brightnessStr, blinkingStr, soundStr, timeoutStr, delayStr, punchSensitivity, rounds, restTime, randomStart, isLaserTimerEnable);
            this.mGame.setGameModel(model);
            setUseType();
            Intent intent = new Intent(this, PlaceRoxsActivity.class);
            this.startActivity(intent);
        }

    }


    @Override
    public void onActivityResult(Intent data) {
        Preset preset = (Preset) data.getSerializableExtra("preset");
        updateUI((SequencePlusPreset) preset);
    }

    /**
     * Every path ends with use type "program". The differences are that a changed video start also
     * clears the video fields, and a changed preset start first goes through changeUseType. With
     * no snapshot the comparison is skipped.
     */
    public void setUseType() {
        boolean isDiff;
        if (mOriginalParameters != null) {
            SequencePlusParameters parameters = buildParameters();
            isDiff = RoxsUtils.isJsonDifferent(mOriginalParameters, parameters);
            if (isDiff) {
                if (mGame.isVideoStart()) {
                    mGame.setUseType("program");
                    mGame.setVideoStart(false);
                    mGame.setVideoUid(null);
                    return;
                } else {
                    String useType = mGame.getUseType();
                    if ("preset".equals(useType)) {
                        mGame.changeUseType("program");
                    }
                }
            }
        }
        mGame.setUseType("program");
    }


    @Override
    public void updateUI(Preset preset) {
        super.savePresetInfo(preset);
        SequencePlusPreset info = (SequencePlusPreset) preset;
        SequencePlusParameters parameters = info.details;
        String game_goal = parameters.goal_type;
        int number = parameters.goal_value;
        String start = parameters.getStart();
        String brightness = parameters.getBrightness();
        String blinking = parameters.blinking;
        String sound = parameters.sound;
        String punchSensitivity = parameters.sensitivity;
        String laserDistance = parameters.getProximity();
        String delay = parameters.delay;
        String timeout = parameters.timeout;
        int rounds = parameters.getRoundsSet();
        int restTime = parameters.getRestTime();
        boolean randomStart = parameters.isRandomStart();
        boolean isLaserEnable = parameters.scan_to_start;
        if ("circle".equals(game_goal)) {
            this.mSetupGoalTimeCycleTapsMissesView.setCurrentCycles(number);
        } else if ("taps".equals(game_goal)) {
            this.mSetupGoalTimeCycleTapsMissesView.setCurrentTaps(number);
        } else if ("misses".equals(game_goal)) {
            this.mSetupGoalTimeCycleTapsMissesView.setCurrentMisses(number);
        } else {
            this.mSetupGoalTimeCycleTapsMissesView.setCurrentTime(number);
        }
        this.mSetupStartView.applySelection(start, isLaserEnable);
        this.mSetupTapSensitivityView.setCurrent(punchSensitivity);
        this.mSetupLaserDistanceView.setCurrent(laserDistance);
        this.mSetupTimeoutView.applyValue(timeout, false);
        this.mSetupDelayView.setCurrent(delay);
        this.mSetupBrightnessView.setCurrent(brightness);
        this.mSetupBlinkingView.setCurrent(blinking);
        this.mSetupSoundView.setCurrent(sound);
        this.mSetupRoundsRestTimeView.setCurrentRound(rounds);
        this.mSetupRoundsRestTimeView.setCurrentRestTime(restTime);
        this.mCbRandomStart.setChecked(randomStart);

    }

    /**
     * Same mapping as the preset overload, without storing preset info; doAction uses it for
     * parameters saved on the game.
     */
    private void updateUI(SequencePlusParameters parameters) {
        String game_goal = parameters.goal_type;
        int number = parameters.goal_value;
        String start = parameters.getStart();
        String brightness = parameters.getBrightness();
        String blinking = parameters.blinking;
        String sound = parameters.sound;
        String punchSensitivity = parameters.sensitivity;
        String laserDistance = parameters.getProximity();
        String delay = parameters.delay;
        String timeout = parameters.timeout;
        int rounds = parameters.getRoundsSet();
        int restTime = parameters.getRestTime();
        boolean randomStart = parameters.isRandomStart();
        boolean isLaserEnable = parameters.scan_to_start;
        if ("circle".equals(game_goal)) {
            this.mSetupGoalTimeCycleTapsMissesView.setCurrentCycles(number);
        } else if ("taps".equals(game_goal)) {
            this.mSetupGoalTimeCycleTapsMissesView.setCurrentTaps(number);
        } else if ("misses".equals(game_goal)) {
            this.mSetupGoalTimeCycleTapsMissesView.setCurrentMisses(number);
        } else {
            this.mSetupGoalTimeCycleTapsMissesView.setCurrentTime(number);
        }
        this.mSetupStartView.applySelection(start, isLaserEnable);
        this.mSetupTapSensitivityView.setCurrent(punchSensitivity);
        this.mSetupLaserDistanceView.setCurrent(laserDistance);
        this.mSetupTimeoutView.applyValue(timeout, false);
        this.mSetupDelayView.setCurrent(delay);
        this.mSetupBrightnessView.setCurrent(brightness);
        this.mSetupBlinkingView.setCurrent(blinking);
        this.mSetupSoundView.setCurrent(sound);
        this.mSetupRoundsRestTimeView.setCurrentRound(rounds);
        this.mSetupRoundsRestTimeView.setCurrentRestTime(restTime);
        this.mCbRandomStart.setChecked(randomStart);
    }

    /**
     * Untyped access to buildParameters.
     */
    public Object getParameters() {
        return buildParameters();
    }

    /**
     * Collapses the four goal values into the one matching the selected goal type and passes
     * mGameGroups along, so steps and faces travel with the settings.
     */
    public SequencePlusParameters buildParameters() {
        String gameGoal = this.mSetupGoalTimeCycleTapsMissesView.getType();
        int cycles = this.mSetupGoalTimeCycleTapsMissesView.getCurrentCycles();
        int tap = this.mSetupGoalTimeCycleTapsMissesView.getCurrentTaps();
        int misses = this.mSetupGoalTimeCycleTapsMissesView.getCurrentMisses();
        int time = this.mSetupGoalTimeCycleTapsMissesView.getCurrentTime();
        String start = this.mSetupStartView.getCurrent();
        String punchSensitivity = this.mSetupTapSensitivityView.getCurrent();
        String laserDistance = this.mSetupLaserDistanceView.getCurrent();
        String timeoutStr = this.mSetupTimeoutView.getCurrent();
        String delayStr = this.mSetupDelayView.getCurrent();
        String brightnessStr = this.mSetupBrightnessView.getCurrent();
        String blinkingStr = this.mSetupBlinkingView.getCurrent();
        String soundStr = this.mSetupSoundView.getCurrent();
        int rounds = this.mSetupRoundsRestTimeView.getCurrentRound();
        int restTime = this.mSetupRoundsRestTimeView.getCurrentRestTime();
        boolean randomStart = this.mCbRandomStart.isChecked();
        boolean isLaserTimerEnable = this.mSetupStartView.hasLaserOrTimer();
        int gameValue = SequenceViewHelper.selectByGoalType(gameGoal, cycles, tap, misses, time);
        return new SequencePlusParameters(gameGoal, gameValue, start, laserDistance, brightnessStr, blinkingStr, soundStr, timeoutStr, delayStr, punchSensitivity, rounds, restTime, randomStart, isLaserTimerEnable, mGameGroups);
    }


    @Subscribe
    public void onSubRoxsDisconnected(SubRoxsDisconnected event) {
        Logger3.info("onSubRoxsDisconnected: " + event.getSubRoxs().hostMac + " MAC: " + event.getSubRoxs().mac + " index: " + event.getSubRoxs().index);
        SubRoxs subRoxs = event.getSubRoxs();
        for (SequencePlusGameGroup item : mGameGroups) {
            List<SequencePlusRoxsFace> roxsFaces = item.roxsFaces;
            List<SubRoxs> readerList = item.readerList;

            Iterator<SequencePlusRoxsFace> roxit = roxsFaces.iterator();
            while (roxit.hasNext()) {
                SequencePlusRoxsFace roxsFace = roxit.next();
                if (roxsFace.getSubRoxs().equals(subRoxs)) {
                    roxit.remove();
                }
            }
            readerList.remove(subRoxs);
        }

        refreshRvUI();
        setStartType(false);
        EventBus.getDefault().post(new RoxDisconnected());
        mCurrentGameGroup.resetCanUseRoxList();
        // 只有当 Dialog 处于显示状态时，才需要更新 ROXs
        if (mSequenceStepEditDialog != null && mSequenceStepEditDialog.isShowing()) {
            mSequenceStepEditDialog.refresh();
        } else {
            ThreadUtils.getMainHandler().postDelayed(() -> TopMessageHelper.show(getString(R.string.a_ros_disconnected)), 1000L);
        }
    }

    @Subscribe
    public void onBleDisconnected(BleDisconnected event) {
        Logger3.info("onBleDisconnected: " + event.getMac());
        String mac = event.getMac();
        for (SequencePlusGameGroup item : mGameGroups) {

            ArrayList<SequencePlusRoxsFace> roxsFaces = item.roxsFaces;
            List<SubRoxs> readerList = item.readerList;

            Iterator<SequencePlusRoxsFace> roxit = roxsFaces.iterator();
            while (roxit.hasNext()) {
                SequencePlusRoxsFace roxsFace = roxit.next();
                if (roxsFace.getSubRoxs().hostMac.equals(mac)) {
                    roxit.remove();
                }
            }

            Iterator<SubRoxs> readerit = readerList.iterator();
            while (readerit.hasNext()) {
                SubRoxs subRoxs = readerit.next();
                if (subRoxs.hostMac.equals(mac)) {
                    readerit.remove();
                }
            }

        }
        refreshRvUI();
        setStartType(false);
        EventBus.getDefault().post(new RoxDisconnected());
        mCurrentGameGroup.resetCanUseRoxList();
        // 只有当 Dialog 处于显示状态时，才需要更新 ROXs
        if (mSequenceStepEditDialog != null && mSequenceStepEditDialog.isShowing()) {
            mSequenceStepEditDialog.refresh();
        } else {
            ThreadUtils.getMainHandler().postDelayed(() -> TopMessageHelper.show(getString(R.string.a_ros_disconnected)), 1000L);
        }
    }

    @Override
    public void onBackPressedSupport() {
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

    //region 监听事件
    @SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_title_more_settings:
                moreSettings();
                return;
            case R.id.tv_add_step:
                addStep();
                smoothScrollForSequence();
                return;
            case R.id.tv_identify_rocks:
                expandOrHide(mTvIdentifyRocks, mGroupIdentifyRocks);
                return;
            case R.id.btn_adjust_mode:
                adjustMode();
                return;
            case R.id.img_info_order:
                popupDialog(R.string.order_setup_help);
                return;
        }
    }

    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo info) {
        super.onSavePresetsPositiveButtonClick(info);
        SequencePlusParameters parameters = buildParameters();
        if (info.title.equals(mPresetTitle) && mPresetId != 0) {
            SequencePlusEditPresets edit = new SequencePlusEditPresets(mPresetId, info.title, info.description, parameters);
            editPreset(edit);
        } else {
            SequencePlusSavePresets save = new SequencePlusSavePresets(info.title, info.description, parameters);
            addPreset(save);
        }
    }


    /**
     * The adjust-mode button shares the group's visibility and the arrow icon reflects the new
     * state.
     */
    private void expandOrHide(TextView tv, View groupIdentifyRocks) {
        if (groupIdentifyRocks.getVisibility() == View.GONE) {
            groupIdentifyRocks.setVisibility(View.VISIBLE);
            mBtnAdjustMode.setVisibility(View.VISIBLE);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrows_up, 0);
        } else {
            groupIdentifyRocks.setVisibility(View.GONE);
            mBtnAdjustMode.setVisibility(View.GONE);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrows_down, 0);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger3.debug("onNewIntent");
        mGroupIdData.clear();
        for (SequencePlusGameGroup gameGroup : mGameGroups) {
            mGroupIdData.add(gameGroup.groupId);
        }
        mGroupTagAdapter.notifyDataSetChanged();
    }
}
