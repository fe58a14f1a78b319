/*
 * Runs the setup screen for a custom memory game: it fills the setup controls with defaults or
 * with saved parameters, shows the game's groups as tabs and the selected group's devices in a
 * three-column grid, and drives the devices' LEDs while the user edits. Selecting a group stops
 * all hosts and, one second later, lights every awake device in the group colour and sends each
 * device an info request; SubROXsInfo events then update battery and version data in the grid.
 * Tapping a device flashes it red, and awake devices are relit two seconds later; dozing is
 * blocked once only the minimum device count is awake. Every delayed task goes through one static
 * Handler that clearHandler empties on pause, back and unregister. nextPage packs the control
 * values into a Memory model, sets the game's use type and opens PlaceRoxsActivity.
 */
package com.obdadex.roxs2.activity.game.memory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.callback.ListenerHub;
import app.ble.BleCommandSender;
import app.ble.HostRoxsHelper;
import app.ble.RoxsCommander;
import com.inuker.bluetooth.library.BluetoothClient;
import app.brightness.LedBrightnessController;
import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;
import app.layout2.SequenceViewHelper;
import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;
import app.layout.RecyclerLayoutHelper;
import app.util2.AppUtils;
import app.util3.RoxsUtils;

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
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.memory.Memory;
import com.obdadex.roxs2.model.memory.MemoryEditPresets;
import com.obdadex.roxs2.model.memory.MemoryGameGroup;
import com.obdadex.roxs2.model.memory.MemoryParameters;
import com.obdadex.roxs2.model.memory.MemoryPreset;
import com.obdadex.roxs2.model.memory.MemoryRoxsInteraction;
import com.obdadex.roxs2.model.memory.MemorySavePresets;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.view.add.AddSubtractViewDialog;
import com.obdadex.roxs2.view.setup.SetupBrightnessView;
import com.obdadex.roxs2.view.setup.SetupLaserDistanceView;
import com.obdadex.roxs2.view.setup.SetupRoundsRestTimeView;
import com.obdadex.roxs2.view.setup.SetupSoundView;
import com.obdadex.roxs2.view.setup.SetupStartView;
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;
import com.obdadex.roxs2.view.setup.SetupTimeoutView;
import com.obdadex.roxs2.view.setup.SetupTrialsView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 自定义
 */
public class MemoryCustomSetupActivity extends BaseCustomSetupColorsNewActivity {

    /**
     * Together with mScrollY, which recordScrollY keeps equal to the current vertical scroll
     * offset, this lets scrollToView turn on-screen positions into a scroll target.
     */
    private NestedScrollView mScrollView;
    private int mScrollY;

    private TextView mTvIdentifyAssign;

    private RecyclerView mRvGroupTag;
    private RecyclerView mRvRoxs;

    private AddSubtractViewDialog mAddSubtractLevel;

    private AddSubtractViewDialog mAddSubtractCycle;

    // 加减试数
    private SetupTrialsView mSetupTrialsView;

    // 加减试数 休息
    private SetupRoundsRestTimeView mSetupRoundsRestTimeView;

    // 编辑颜色
    private View mSignalView;

    // 更多设置
    private TextView mTvMoreSettings;
    // 开始方式
    private SetupStartView mSetupStartView;
    // 触摸灵敏度
    private SetupTapSensitivityView mSetupTapSensitivityView;
    // 手势范围
    private SetupLaserDistanceView mSetupLaserDistanceView;
    // 超时时间
    private SetupTimeoutView mSetupTimeoutView;
    // 灯光亮度
    private SetupBrightnessView mSetupBrightnessView;
    // 声音
    private SetupSoundView mSetupSoundView;
    // 组别识别分配设置
    private Group mGroupIdentifyAssign;
    // 更多设置
    private Group mGroupMoreSettings;

    // 反转触摸图标
    private ImageView mImgReverseTap;
    private CheckBox mCbReverseTap;

    /**
     * Both adapters wrap lists created in initData, so initData must run before initAdapter;
     * initView then attaches the adapters, so initAdapter must run before initView.
     */
    private BaseQuickAdapter<Integer, BaseViewHolder> mGroupTagAdapter;
    private BaseQuickAdapter<MemoryRoxsInteraction, BaseViewHolder> mRoxsInteractionAdapter;

    // 组数ID。
    private List<Integer> mGroupIdData;

    /**
     * The list backing the device grid. refreshRvUI fills it from mCurrentGameGroup by clearing
     * and re-adding, so the adapter's list instance never changes; onSubROXsInfoReceived searches
     * only this list.
     */
    private List<MemoryRoxsInteraction> mRoxsInteractionData;

    protected final BluetoothClient mClient = HostRoxsHelper.getManager();
    /**
     * mWriter sends raw packets (readSubRoxsInfo), while mNRF24Writer sends host mode and stop
     * commands.
     */
    protected final BleCommandSender mWriter = BleCommandSender.getInstance();
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();

    private Game mGame;
    // 游戏组Memory组数据
    private ArrayList<MemoryGameGroup> mGameGroups;

    // 游戏组下标
    private int mGroupTagPos;

    private LedBrightnessController mBrightnessControl;

    /**
     * Adapter positions of the awake devices, rebuilt on every row bind and used only to decide
     * whether that row's doze icon is shown.
     */
    private final Set<Integer> noDozeIndex = new HashSet<>();

    /**
     * The Handler is static and shared by all instances of this screen, so
     * removeCallbacksAndMessages(null) in clearHandler cancels every pending light task posted
     * through it.
     */
    private static final Handler mHandler = new Handler();

    /**
     * Set only by showGameGroup. refreshRvUI and lightRox dereference it, so neither may run
     * before the first showGameGroup.
     */
    private MemoryGameGroup mCurrentGameGroup;

    /**
     * mEditPos and mPop belong to the interaction popup in selectInteraction; the popup and its
     * three radio buttons are built once and reused.
     */
    private int mEditPos;
    private PopupWindow mPop;
    private RadioButton mTvTapSensor;
    private RadioButton mTvLaserSensor;
    private RadioButton mTvDuo;
    /**
     * Snapshot of the control values taken in doAction right after saved parameters are applied;
     * setUseType compares against it to see whether the user changed anything.
     */
    private MemoryParameters mOriginalParameters;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_memory_custom_setup;
    }

    @Override
    public void initData() {
        super.initData();
        mGame = App.instance.game;
        // The cast needs getGameGroups to return an ArrayList; any other List type throws
        // ClassCastException here.
        mGameGroups = (ArrayList<MemoryGameGroup>) mGame.getGameGroups();

        mGroupIdData = new ArrayList<>();
        // One tag per game group, in the same order, so a tag's adapter position is also its index
        // into mGameGroups.
        for (MemoryGameGroup group : mGameGroups) {
            mGroupIdData.add(group.groupId);
        }

        // Stays empty until showGameGroup fills it.
        mRoxsInteractionData = new ArrayList<>();

        // 亮度控制器
        mBrightnessControl = new LedBrightnessController();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mScrollView = findViewById(R.id.scroll_view);
        mTvIdentifyAssign = findViewById(R.id.tv_identify_assign);
        mRvGroupTag = findViewById(R.id.rv_group_tag);
        mRvRoxs = findViewById(R.id.rv_roxs);
        mAddSubtractLevel = findViewById(R.id.add_subtract_level);
        mAddSubtractCycle = findViewById(R.id.add_subtract_cycle);
        mSetupTrialsView = findViewById(R.id.setup_trials_view);
        mSetupRoundsRestTimeView = findViewById(R.id.setup_rounds_rest_time_view);
        mSignalView = findViewById(R.id.signal_view);
        mTvMoreSettings = findViewById(R.id.tv_more_settings);
        mSetupStartView = findViewById(R.id.setup_start_view);
        mSetupTapSensitivityView = findViewById(R.id.setup_tap_sensitivity_view);
        mSetupLaserDistanceView = findViewById(R.id.setup_laser_distance_view);
        mSetupTimeoutView = findViewById(R.id.setup_timeout_view);
        mSetupBrightnessView = findViewById(R.id.setup_brightness_view);
        mSetupSoundView = findViewById(R.id.setup_sound_view);

        mGroupIdentifyAssign = findViewById(R.id.group_identify_assign);
        mGroupMoreSettings = findViewById(R.id.group_more_settings);

        mImgReverseTap = findViewById(R.id.img_reverse_tap);
        mCbReverseTap = findViewById(R.id.cb_reverse_tap);

        // Defaults are applied first; doAction may overwrite them with stored parameters later.
        setRange();

        // Both calls attach adapters, so initAdapter must already have created them.
        initGroupTag();
        initRvRoxs();

        initAutoScroll();
    }

    /**
     * 游戏组列表
     */
    private void initGroupTag() {
        // When the game uses all groups the tag strip is hidden, and mGroupTagPos stays 0, so only
        // the first group is ever shown.
        if (mGame.isAllGroup()) {
            mRvGroupTag.setVisibility(View.GONE);
        } else {
            RecyclerLayoutHelper.setupLinearLayout(RecyclerView.HORIZONTAL, false, mRvGroupTag);
            mRvGroupTag.setAdapter(mGroupTagAdapter);
        }
    }

    /**
     * Roxs列表
     */
    private void initRvRoxs() {
        SequenceViewHelper.configureRecyclerView(mRvRoxs, true);

        // Devices are laid out three per row.
        mRvRoxs.setLayoutManager(new GridLayoutManager(this, 3));
        mRvRoxs.setAdapter(mRoxsInteractionAdapter);
    }

    private void initAutoScroll() {
        mScrollView.setOnScrollChangeListener(this::recordScrollY);
    }

    public void recordScrollY(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        mScrollY = scrollY;
    }

    /**
     * Each counter goes from 1 to 99 in steps of 1 and starts at 1. The string values are the
     * option keys the setup views hold, and getParameters and nextPage read them back unchanged.
     */
    private void setRange() {
        mAddSubtractLevel.minValue = 1;
        mAddSubtractLevel.buyMax = 99;
        mAddSubtractLevel.step = 1;
        mAddSubtractLevel.baseStep = 1;
        mAddSubtractLevel.setNumber(1);

        mAddSubtractCycle.minValue = 1;
        mAddSubtractCycle.buyMax = 99;
        mAddSubtractCycle.step = 1;
        mAddSubtractCycle.baseStep = 1;
        mAddSubtractCycle.setNumber(1);

        mSetupTrialsView.setCurrent("TrialsRound_1");
        mSetupRoundsRestTimeView.setCurrentRound(1);
        mSetupRoundsRestTimeView.setCurrentRestTime(30);
        mSetupStartView.setType(1);
        mSetupStartView.setCurrent("From app");
        mSetupTapSensitivityView.setCurrent("Mid");
        mSetupLaserDistanceView.setCurrent("Normal_15");
        mSetupTimeoutView.setCurrent("0");
        mSetupBrightnessView.setCurrent("Mid");
        // The sound options are supplied before "None" is chosen as the current value.
        mSetupSoundView.setData(getSoundData());
        mSetupSoundView.setCurrent("None");

        mSetupTrialsView.setDialogText(R.string.number_of_rounds_set_info);
        mSetupRoundsRestTimeView.setDialogText(R.string.rounds_and_rest_time_info);
        mSetupStartView.setDialogText(R.string.start_method_info);
        mSetupTapSensitivityView.setDialogText(R.string.sensitivity_info);
        mSetupLaserDistanceView.setDialogText(R.string.proximity_info);
        mSetupTimeoutView.setDialogText(R.string.timeout_info);
        mSetupBrightnessView.setDialogText(R.string.set_memory_para_brightness_info);
        mSetupSoundView.setDialogText(R.string.start_sound_info);
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        mGroupTagAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_common_group_tag_layout, mGroupIdData) {
            @Override
            public void convert(BaseViewHolder helper, Integer integer) {
                CheckBox checkBox = helper.getView(R.id.cb_group_tag);
                // Group id 0 is labelled "All"; any other id is formatted into the group string,
                // so id 3 gives that string with 3 filled in.
                if (integer == 0) {
                    checkBox.setText(getString(R.string.all));
                } else {
                    checkBox.setText(getString(R.string.group, integer));
                }

                // Only the tag at mGroupTagPos is checked; selectGroupTag rebinds every tag after
                // a change so the old tag is unchecked.
                checkBox.setChecked(helper.getAdapterPosition() == mGroupTagPos);
            }
        };

        mRoxsInteractionAdapter = new BaseQuickAdapter<MemoryRoxsInteraction, BaseViewHolder>(R.layout.item_common_roxs_interaction, mRoxsInteractionData) {
            @Override
            public void convert(BaseViewHolder helper, MemoryRoxsInteraction item) {
                // Dozed devices are drawn at 56% opacity with the pressed doze icon. Both the doze
                // icon and the interaction label are registered for child clicks.
                helper.setImageResource(R.id.img_roxs, ImageResolver.getGroupImage(item.groupId))
                        .setImageResource(R.id.img_battery, ImageResolver.getBatteryImage(item.subRoxs.battery))
                        .setAlpha(R.id.img_roxs, item.isDoze() ? 0.56f : 1f)
                        .setImageResource(R.id.img_doze, item.isDoze() ? R.drawable.memory_doze_pressed : R.drawable.memory_doze_normal)
                        .setText(R.id.tv_interaction, SequenceViewHelper.getLaserResourceId(item.subRoxs))
                        .setText(R.id.tv_type, RoxsTypeLabels.getLabel(item.subRoxs))
                        .setVisible(R.id.group_rfid, item.subRoxs.isRfidROX())
                        .addOnClickListener(R.id.img_doze, R.id.tv_interaction);

                // The awake set is recomputed over the whole list for each bound row, so every row
                // sees the same count.
                noDozeIndex.clear();
                for (int i = 0; i < mRoxsInteractionData.size(); i++) {
                    MemoryRoxsInteraction interaction = mRoxsInteractionData.get(i);
                    if (!interaction.isDoze()) {
                        noDozeIndex.add(i);
                    }
                }
                // When the awake count equals the minimum, the doze icon is hidden on awake rows
                // only. With a minimum of 2 and three devices, one of them dozed, both awake rows
                // lose the icon while the dozed row keeps it so it can still be woken.
                boolean remainder = noDozeIndex.size() == getMinDeviceCount() && noDozeIndex.contains(helper.getAdapterPosition());
                helper.setVisible(R.id.img_doze, !remainder);
            }
        };
    }

    @Override
    public void setListener() {
        super.setListener();
        mTvIdentifyAssign.setOnClickListener(this);
        mTvMoreSettings.setOnClickListener(this);
        mSignalView.setOnClickListener(this);
        mImgReverseTap.setOnClickListener(this);
        mSetupTapSensitivityView.setOnChangeValueListener(new ListenerHub(9, this));
        // A tap on a row identifies the device; the doze icon goes through the child-click handler
        // instead.
        mGroupTagAdapter.setOnItemClickListener(this::selectGroupTag);
        mRoxsInteractionAdapter.setOnItemClickListener(this::handleItemClick);
        mRoxsInteractionAdapter.setOnItemChildClickListener(this::handleDozeClick);
    }

    /**
     * Re-tapping the current tag does nothing. Otherwise the tags are rebound to move the check
     * mark, and showGameGroup swaps the grid and relights the devices.
     */
    public void selectGroupTag(BaseQuickAdapter adapter, View view, int position) {
        if (position != mGroupTagPos) {
            mGroupTagPos = position;
            mGroupTagAdapter.notifyDataSetChanged();
            showGameGroup(mGameGroups.get(position));
        }
    }

    public void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        MemoryRoxsInteraction item = mRoxsInteractionAdapter.getItem(position);
        if (item != null) {
            // Both branches flash the device red. Only awake devices get a task that relights them
            // in the group colour two seconds later; the task checks the doze state again when it
            // runs.
            if (!item.isDoze()) {
                identifyRox(item.subRoxs);
                mHandler.postDelayed(new LightRoxRunnable(item), 2000);
            } else {
                identifyRox(item.subRoxs);
            }
        }
    }

    public void handleDozeClick(BaseQuickAdapter adapter, View view, int position) {
        MemoryRoxsInteraction item = mRoxsInteractionAdapter.getItem(position);
        if (item == null) return;
        // The interaction label also produces child clicks, but only the doze icon is acted on
        // here.
        if (view.getId() == R.id.img_doze) {
            clickItemDoze(item, position);
        }
    }

    /**
     * 切换设备休眠状态。亮着的设备数不能少于最低游玩数。
     */
    private void clickItemDoze(MemoryRoxsInteraction item, int pos) {
        // Waking a device is always allowed. The grid is rebound before the device is relit so the
        // icon and opacity update at once.
        if (item.isDoze()) {
            item.setDoze(false);
            mRoxsInteractionAdapter.notifyDataSetChanged();

            lightRox(item.subRoxs);
        } else {
            // Dozing is allowed only while the awake count is above the minimum. With a minimum of
            // 2: three awake devices allow one to doze, leaving 2, while two awake devices make
            // the tap do nothing.
            int unDozeCount = 0;
            for (MemoryRoxsInteraction interaction : mRoxsInteractionData) {
                if (!interaction.isDoze()) {
                    unDozeCount++;
                }
            }
            if (unDozeCount > getMinDeviceCount()) {
                item.setDoze(true);
                mRoxsInteractionAdapter.notifyDataSetChanged();

                // Stops the dozed device so it stops lighting.
                mNRF24Writer.stopSub(item.subRoxs);
            }
        }
    }

    @Override
    public void nextPage() {
        String start = mSetupStartView.getCurrent();
        String sensitivity = mSetupTapSensitivityView.getCurrent();
        String proximity = mSetupLaserDistanceView.getCurrent();
        String timeout = mSetupTimeoutView.getCurrent();
        String brightness = mSetupBrightnessView.getCurrent();
        String sound = mSetupSoundView.getCurrent();
        int level_from = mAddSubtractLevel.getNumber();
        int cycles = mAddSubtractCycle.getNumber();
        String trials = mSetupTrialsView.getCurrent();
        int rounds = mSetupRoundsRestTimeView.getCurrentRound();
        int restTime = mSetupRoundsRestTimeView.getCurrentRestTime();
        boolean reverseTap = mCbReverseTap.isChecked();
        // These values match getParameters field for field, except that colours come from
        // getColors rather than getColorsLowerCase.
        List<String> colors = getColors();

        Memory model = new Memory(
                start,
                sensitivity,
                proximity,
                timeout,
                brightness,
                sound,
                level_from,
                cycles,
                trials,
                reverseTap,
                rounds,
                restTime,
                colors
        );
        // The model must be on the game before setUseType runs and before the placement screen
        // opens.
        mGame.setGameModel(model);

        setUseType();

        startActivity(new Intent(this, PlaceRoxsActivity.class));
    }

    @Override
    public void back() {
        super.back();
        // Back and the system back both reset the host mode and drop pending light tasks.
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
    public void onPause() {
        super.onPause();
        // Clearing on pause keeps delayed light tasks from reaching the devices while the screen
        // is hidden.
        clearHandler();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads the grid from the group that was current before the restart, then initRoxsState
        // turns host mode back on and shows that group again, which refreshes the grid and
        // schedules a relight.
        refreshRvUI();
        initRoxsState();
    }

    @Override
    public void doAction() {
        super.doAction();
        initRoxsState();
        // 加载预设数据
        MemoryParameters parameters = mGame.getMemoryParameters();
        // The snapshot is taken only when saved parameters exist; without one, setUseType never
        // treats the settings as changed.
        if (parameters != null) {
            updateUI(parameters);
            // Taken after updateUI so it matches exactly what the controls show, in the same form
            // getParameters later returns.
            mOriginalParameters = getParameters();
        }
    }

    private void clearHandler() {
        // A null token removes every callback and message on the shared handler; the brightness
        // controller's own pending work is cancelled too.
        mHandler.removeCallbacksAndMessages(null);
        mBrightnessControl.cancelPending();
    }

    /**
     * Roxs的初始灯光状态。
     */
    private void initRoxsState() {
        // 开启所有主机模式。
        mNRF24Writer.setAllHostsModeOn();

        // Shows whichever group is selected.
        showGameGroup(mGameGroups.get(mGroupTagPos));
    }

    private void identifyRox(SubRoxs subRoxs) {
        mBrightnessControl.sendRedLed(subRoxs);
    }

    private void refreshRvUI() {
        // Clearing and re-adding keeps the list instance the adapter was built with.
        mRoxsInteractionData.clear();
        mRoxsInteractionData.addAll(mCurrentGameGroup.roxsInteractions);
        mRoxsInteractionAdapter.notifyDataSetChanged();
    }

    private void showGameGroup(MemoryGameGroup gameGroup) {
        mCurrentGameGroup = gameGroup;
        refreshRvUI();

        // Cancels tasks left from the previous group, such as its pending group light or a
        // two-second relight, before all hosts are stopped.
        clearHandler();

        mNRF24Writer.stopAllHosts();
        // The lambda lights the group it captured, while lightRox picks its colour from
        // mCurrentGameGroup. They agree because every group switch clears pending tasks first.
        mHandler.postDelayed(() -> lightAndReadGroup(gameGroup), 1000);
    }

    /**
     * Delayed relight for one device after it was flashed red. The doze check runs when the task
     * fires, so a device dozed during the delay is not relit.
     */
    public final class LightRoxRunnable implements Runnable {

        public final MemoryRoxsInteraction interaction;

        public LightRoxRunnable(MemoryRoxsInteraction interaction) {
            this.interaction = interaction;
        }

        @Override
        public void run() {
            if (!interaction.isDoze()) lightRox(interaction.subRoxs);
        }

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

    /**
     * Toggles the group between GONE and VISIBLE; the arrow points up while the section is open
     * and down while it is closed.
     */
    private void expandOrHide(TextView textView, View group) {
        if (group.getVisibility() == View.GONE) {
            group.setVisibility(View.VISIBLE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_up_black_24dp, 0);
        } else {
            group.setVisibility(View.GONE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);
        }
    }

    // 最低游玩数。
    private int getMinDeviceCount() {
        return mGame.getGameRequirements().getMinDeviceCount();
    }

    // 交互方式选择弹窗
    private void selectInteraction(MemoryRoxsInteraction interaction, View view, int position) {
        // The popup is inflated on first use only and reused after that. It opens 5dp to the right
        // of the anchor's lower-left corner and 22dp above it. Setting a background lets touches
        // outside the popup close it.
        mEditPos = position;
        if (mPop == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_memory_interaction, null);
            mTvTapSensor = contentView.findViewById(R.id.tv_tap_sensor);
            mTvLaserSensor = contentView.findViewById(R.id.tv_laser_sensor);
            mTvDuo = contentView.findViewById(R.id.tv_duo);
            initInteraction(mTvTapSensor, mTvLaserSensor, mTvDuo);
            mPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            mPop.setTouchable(true);
            mPop.setBackgroundDrawable(new ColorDrawable());
        }
        showInteraction(interaction);
        mPop.showAsDropDown(view, AppUtils.dpToPx(this, 5f), -AppUtils.dpToPx(this, 22f));
    }

    private void initInteraction(RadioButton... interactionButtons) {
    }

    private void showInteraction(MemoryRoxsInteraction interaction) {
    }

    /**
     * EventBus calls this for each SubROXsInfo event. A device matches on both host MAC and index,
     * and only devices in the current group's list are searched, so replies for other groups
     * change nothing. The firmware version string is converted to an int through
     * RoxsUtils.versionToInt.
     */
    @Subscribe
    public void onSubROXsInfoReceived(SubROXsInfo event) {
        String mac = event.mac;
        int index = event.index;
        for (MemoryRoxsInteraction interaction : mRoxsInteractionData) {
            SubRoxs subRox = interaction.subRoxs;
            if (subRox.hostMac.equals(mac) && subRox.index == index) {
                subRox.battery = event.battery;
                subRox.FWVer = RoxsUtils.versionToInt(event.fw_ver);
                subRox.HWVer = event.hw_ver;
                mRoxsInteractionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the cases below cover only this screen's
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_identify_assign:
                expandOrHide(mTvIdentifyAssign, mGroupIdentifyAssign);
                break;

            case R.id.tv_more_settings:
                moreSettings();
                break;

            case R.id.signal_view:
                _clickColors();
                break;

            case R.id.img_reverse_tap:
                // Shows the explanation text for reverse tap input.
                popupDialog(R.string.reverse_tap_input_info);
                break;
        }
    }

    /**
     * 更多设置。伸缩。
     */
    private void moreSettings() {
        // Also toggles the base class's volume view. When the section opens, the page scrolls so
        // the header sits at the top of the scroll view.
        if (mGroupMoreSettings.getVisibility() == View.GONE) {
            mGroupMoreSettings.setVisibility(View.VISIBLE);
            mVolumeView.setVisibility(View.VISIBLE);
            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_up_black_24dp, 0);
            smoothScrollToTop(mTvMoreSettings);
        } else {
            mGroupMoreSettings.setVisibility(View.GONE);
            mVolumeView.setVisibility(View.GONE);
            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);
        }
    }

    /**
     * 显示出当前激活的UI组件。
     */
    private void smoothScrollToTop(View v) {
        // Posting delays the scroll until after the next layout pass, when the newly visible
        // section has its real position.
        mScrollView.post(() -> scrollToView(v));
    }

    /**
     * 显示出当前激活的UI组件。
     */
    private void scrollToView(View v) {
        // The target is the view's screen y, minus the scroll view's screen y, plus the current
        // scroll offset. With the scroll view at y 200, the view at y 900 and mScrollY at 300,
        // this scrolls to 1000 and puts the view at the top.
        int[] scrollPos = new int[2];
        int[] viewPos = new int[2];
        mScrollView.getLocationOnScreen(scrollPos);
        v.getLocationOnScreen(viewPos);
        mScrollView.smoothScrollTo(0, viewPos[1] - scrollPos[1] + mScrollY);
    }

    private void lightRox(SubRoxs subRoxs) {
        // Every device is dimmed to the colour of the current group's id, whatever group the
        // device belongs to.
        mBrightnessControl.sendDimmedLed(getGroupLedColor(mCurrentGameGroup.groupId), subRoxs);
    }

    private void readSubRoxsInfo(SubRoxs subRoxs) {
        // Builds a fixed request packet addressed to the device's index and sends it through the
        // device's host MAC. The send status is ignored.
        ChannelData channelData = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "0F";
        packet.body = "00";
        packet.tail = "00";
        packet.key = channelData;
        // 写入结果不做处理
        mWriter.sendPacket(subRoxs.hostMac, packet, status -> {
        });
    }

    private void lightAndReadGroup(MemoryGameGroup group) {
        // Only awake devices are lit, but the info request goes to every device in the group, so
        // dozed devices also get their battery and version refreshed.
        for (MemoryRoxsInteraction interaction : group.roxsInteractions) {
            if (!interaction.isDoze()) lightRox(interaction.subRoxs);
            readSubRoxsInfo(interaction.subRoxs);
        }
    }

    /**
     * Reads the same control values as nextPage but with lower-case colours. It is used for the
     * doAction snapshot, the setUseType comparison and preset saving.
     */
    public MemoryParameters getParameters() {
        String start = mSetupStartView.getCurrent();
        String sensitivity = mSetupTapSensitivityView.getCurrent();
        String proximity = mSetupLaserDistanceView.getCurrent();
        String timeout = mSetupTimeoutView.getCurrent();
        String brightness = mSetupBrightnessView.getCurrent();
        String sound = mSetupSoundView.getCurrent();
        int level_from = mAddSubtractLevel.getNumber();
        int cycles = mAddSubtractCycle.getNumber();
        String trials = mSetupTrialsView.getCurrent();
        int rounds = mSetupRoundsRestTimeView.getCurrentRound();
        int restTime = mSetupRoundsRestTimeView.getCurrentRestTime();
        boolean reverseTap = mCbReverseTap.isChecked();
        List<String> colors = getColorsLowerCase();

        return new MemoryParameters(
                start,
                sensitivity,
                proximity,
                timeout,
                brightness,
                sound,
                level_from,
                cycles,
                trials,
                reverseTap,
                rounds,
                restTime,
                colors
        );
    }

    @Override
    public void openPresets() {
        // Puts the hosts back in default mode before the preset list opens.
        mNRF24Writer.sendModeDefault();
        super.openPresets();
    }

    @Override
    public void updateUI(Preset preset) {
        // Stores the preset's title and id for later saves. The cast needs the preset to be a
        // MemoryPreset.
        super.savePresetInfo(preset);
        MemoryParameters parameters = ((MemoryPreset) preset).details;
        updateUI(parameters);
    }

    /**
     * Preset 数据 赋值 通用
     */
    private void updateUI(MemoryParameters parameters) {
        String start = parameters.start;
        String sensitivity = parameters.sensitivity;
        String proximity = parameters.proximity;
        String timeout = parameters.timeout;
        String brightness = parameters.brightness;
        String sound = parameters.sound;
        int level_from = parameters.level_from;
        int cycles = parameters.cycles;
        String trials = parameters.trials;
        boolean reverseTap = parameters.reverse_tap;
        int rounds = parameters.getRoundsSet();
        int restTime = parameters.getRestTime();
        List<String> colors = parameters.getColors();

        // Sets every control from the parameters, including the colour list; controls not covered
        // here keep their current values.
        mAddSubtractLevel.setNumber(level_from);
        mAddSubtractCycle.setNumber(cycles);
        mSetupTrialsView.setCurrent(trials);
        mSetupRoundsRestTimeView.setCurrentRound(rounds);
        mSetupRoundsRestTimeView.setCurrentRestTime(restTime);
        mSetupStartView.setCurrent(start);
        mSetupTapSensitivityView.setCurrent(sensitivity);
        mSetupLaserDistanceView.setCurrent(proximity);
        mSetupTimeoutView.setCurrent(timeout);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupSoundView.setCurrent(sound);
        mCbReverseTap.setChecked(reverseTap);
        _setColors(colors);
    }

    @Override
    public void onActivityResult(Intent data) {
        // The "preset" extra must hold a MemoryPreset, or the cast throws.
        MemoryPreset memoryPreset = (MemoryPreset) data.getSerializableExtra("preset");
        updateUI(memoryPreset);
    }

    /**
     * 保存预设。旧预设存在覆盖更新接口。新预设添加保存接口。
     */
    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo value) {
        super.onSavePresetsPositiveButtonClick(value);
        MemoryParameters parameters = getParameters();
        // An existing preset is overwritten only when the title is unchanged and a preset id is
        // known. If a loaded preset with a non-zero id is titled "Warmup", saving as "Warmup"
        // edits it, while saving as "Warmup 2" creates a new preset.
        if (value.title.equals(mPresetTitle) && mPresetId != 0) {
            // 编辑覆盖存在的
            MemoryEditPresets data = new MemoryEditPresets(mPresetId, value.title, value.description, parameters);
            editPreset(data);
        } else {
            // 仅保存
            MemorySavePresets data = new MemorySavePresets(value.title, value.description, parameters);
            addPreset(data);
        }
    }

    // 注册订阅。
    @Override
    public void register() {
        super.register();
        // After super.register, this screen subscribes itself to the default EventBus; unRegister
        // reverses this and also cancels pending light tasks.
        EventBus.getDefault().register(this);
    }

    // 注销订阅。
    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
        clearHandler();
    }

    /**
     * 如果修改了预设数据 则为自定义模式。
     */
    public void setUseType() {
        // Every path ends with use type "program"; only the side effects differ. If the settings
        // differ from the snapshot and a video start is active, the video flag and uid are cleared
        // and the method returns. If they differ and the type was "preset", changeUseType is
        // called before the final set. With no snapshot or no change, only the final set runs.
        if (mOriginalParameters != null && RoxsUtils.isJsonDifferent(mOriginalParameters, getParameters())) {
            // 如果开始了视频 game改为自定义。取消开始Preset模式。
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
        mGame.setUseType("program");
    }

}
