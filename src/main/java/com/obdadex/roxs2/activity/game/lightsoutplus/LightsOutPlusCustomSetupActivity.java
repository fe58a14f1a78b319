/*
 * Drives the custom setup screen for a LightsOutPlus game: setup views hold the game settings, a
 * row of group tags picks one game group, and a three-column grid shows that group's ROXs, which
 * can be identified, woken or put to doze. initData pulls the groups from App.instance.game,
 * initAdapter wraps the shared lists, initView applies defaults and attaches adapters, and
 * doAction turns the hosts on, shows the selected group and loads any saved parameters. EventBus
 * events drop disconnected devices from every group and update battery and version info. The
 * settings end up in a preset, or in a LightsOutPlus model set on the game before
 * PlaceRoxsActivity starts.
 */
package com.obdadex.roxs2.activity.game.lightsoutplus;

import app.callback.ListenerHub;
import app.callback.ScrollToTopTask;

import app.task2.MultiTypeHandler;

import app.ble.BleCommandSender;
import app.ble.HostRoxsHelper;
import app.ble.RoxsCommander;

import com.inuker.bluetooth.library.BluetoothClient;

import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;

import app.brightness.LedBrightnessController;

import app.listeners.AdapterEventRouter;
import app.listeners.CallbackDispatcher;
import app.listeners.CallbackRouter;

import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;

import app.layout.RecyclerLayoutHelper;
import app.layout2.SequenceViewHelper;

import app.log.Logger3;

import app.collection.CollectionUtils;
import app.util2.AppUtils;
import app.util3.RoxsUtils;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.ActionDispatcher;
import com.obdadex.roxs2.activity.game.base.BaseCustomSetupActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.event.SubRoxsDisconnected;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlus;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusEditPresets;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusGameGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusPreset;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusRoxsInteraction;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusSavePresets;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.view.setup.SetupBrightnessView;
import com.obdadex.roxs2.view.setup.SetupGoalCycleView;
import com.obdadex.roxs2.view.setup.SetupLaserDistanceView;
import com.obdadex.roxs2.view.setup.SetupRoundsRestTimeView;
import com.obdadex.roxs2.view.setup.SetupStartView;
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class LightsOutPlusCustomSetupActivity extends BaseCustomSetupActivity {

    private SetupStartView mSetupStartView;
    private SetupGoalCycleView mSetupGoalCycleView;
    private SetupTapSensitivityView mSetupTapSensitivityView;
    private SetupLaserDistanceView mSetupLaserDistanceView;
    private SetupBrightnessView mSetupBrightnessView;
    private SetupRoundsRestTimeView mSetupRoundsRestTimeView;
    private TextView mTvIdentifyAssign, mTvMoreSettings;
    private Group mGroupIdentifyAssign, mGroupMoreSettings;
    private RecyclerView mRvGroupTag, mRvRoxs;
    private BaseQuickAdapter<Integer, BaseViewHolder> mGroupTagAdapter;
    private BaseQuickAdapter<LightsOutPlusRoxsInteraction, BaseViewHolder> mRoxsInteractionAdapter;
    /**
     * Position of the item whose interaction popup was last opened; written only by
     * selectInteraction.
     */
    private int mEditPos;
    /**
     * Index into both mGameGroups and mGroupIdData, which share one order; starts at 0 and moves
     * only through onGroupTagClick.
     */
    private int mGroupTagPos;
    /**
     * Snapshot read back from the views after doAction loads saved parameters; setUseType compares
     * the current views against it.
     */
    private LightsOutPlusParameters mOriginalParameters;

    private Game mGame;
    private NestedScrollView mScrollView;
    /**
     * Last vertical scroll offset, kept so scrollToView can turn screen positions into content
     * positions.
     */
    private int mScrollY;
    /**
     * Disconnect handlers remove interactions and readers from these groups in place, so they
     * shrink during the session.
     */
    private ArrayList<LightsOutPlusGameGroup> mGameGroups;
    /**
     * One group id per entry of mGameGroups, in the same order, built once in initData as the tag
     * adapter's data.
     */
    private List<Integer> mGroupIdData;
    private LightsOutPlusGameGroup mCurrentGameGroup;
    /**
     * Backing list of the ROX grid adapter; refreshRvUI refills it instead of replacing it, so the
     * adapter keeps pointing at the same list.
     */
    private List<LightsOutPlusRoxsInteraction> mRoxsInteractionData;
    /**
     * Static, so every instance posts to the same handler, and clearHandler empties it for all of
     * them.
     */
    private static final Handler mHandler = new Handler();
    private PopupWindow mPop;
    private LedBrightnessController mBrightnessControl;
    /**
     * Rebuilt on every item bind; holds positions of awake non-RFID items for the stop-button
     * rule.
     */
    private final Set<Integer> noDozeIndex = new HashSet<>();

    protected final BluetoothClient mClient = HostRoxsHelper.getManager();
    protected final BleCommandSender mWriter = BleCommandSender.getInstance();
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();

    // Entry points used by the listener dispatcher classes
    public static void dispatchLightAndReadGroup(LightsOutPlusCustomSetupActivity activity, LightsOutPlusGameGroup group) {
        activity.lightAndReadGroup(group);
    }

    /**
     * Static bridge to isAwake, true when the given SubRoxs's doze flag is false.
     */
    public static boolean dispatchIsAwake(SubRoxs roxs) {
        return isAwake(roxs);
    }

    public static void dispatchScrollChanged(LightsOutPlusCustomSetupActivity activity, NestedScrollView view, int x, int y,
            int oldX, int oldY) {
        activity.onScrollChanged(view, x, y, oldX, oldY);
    }

    public static void dispatchGroupTagClick(LightsOutPlusCustomSetupActivity activity, BaseQuickAdapter adapter, View view, int position) {
        activity.onGroupTagClick(adapter, view, position);
    }

    public static void dispatchRoxsItemChildClick(LightsOutPlusCustomSetupActivity activity, BaseQuickAdapter adapter, View view, int position) {
        activity.onRoxsItemChildClick(adapter, view, position);
    }

    public static void dispatchSubRoxsInfoRead(int position) {
        onSubRoxsInfoRead(position);
    }

    public static void dispatchScrollToView(LightsOutPlusCustomSetupActivity activity, View view) {
        activity.scrollToView(view);
    }

    public static void dispatchRoxsItemClick(LightsOutPlusCustomSetupActivity activity, BaseQuickAdapter adapter, View view, int position) {
        activity.onRoxsItemClick(adapter, view, position);
    }

    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_lights_out_plus_custom_setup;
    }

    /**
     * Besides unsubscribing, clears delayed LED work so nothing reaches devices after this screen
     * stops listening.
     */
    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
        clearHandler();
    }

    /**
     * The adapters are built around mGroupIdData and mRoxsInteractionData, so both lists must
     * exist before initAdapter runs and must never be reassigned; setRange in initView also
     * streams mGameGroups.
     */
    @Override
    public void initData() {
        super.initData();
        mGame = App.instance.game;
        // The cast throws ClassCastException if the game's groups are not held in an ArrayList.
        mGameGroups = (ArrayList<LightsOutPlusGameGroup>) mGame.getGameGroups();
        mGroupIdData = new ArrayList<>();
        for (LightsOutPlusGameGroup gameGroup : mGameGroups) {
            mGroupIdData.add(gameGroup.groupId);
        }
        mRoxsInteractionData = new ArrayList<>();
        mBrightnessControl = new LedBrightnessController();
    }

    /**
     * Installs the scroll listener; mScrollY, which scrollToView relies on, is written only in
     * onScrollChanged.
     */
    private void initAutoScroll() {
        mScrollView.setOnScrollChangeListener(new CallbackDispatcher(11, this));
    }

    /**
     * initGroupTag and initRvRoxs attach the adapters created in initAdapter, and setRange reads
     * mGameGroups through setStartType, so initData and initAdapter must already have run.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mSetupGoalCycleView = findViewById(R.id.setup_goal_cycle);
        mSetupStartView = findViewById(R.id.setup_start_view);
        mSetupTapSensitivityView = findViewById(R.id.setup_tap_sensitivity);
        mSetupLaserDistanceView = findViewById(R.id.setup_laser_distance);
        mSetupBrightnessView = findViewById(R.id.setup_led_brightness);
        mSetupRoundsRestTimeView = findViewById(R.id.setup_Rounds_rest_time);
        mScrollView = findViewById(R.id.scrollView);
        mTvIdentifyAssign = findViewById(R.id.tv_identifyAssign);
        mTvMoreSettings = findViewById(R.id.tv_moreSettings);
        mGroupIdentifyAssign = findViewById(R.id.group_identifyAssign);
        mGroupMoreSettings = findViewById(R.id.group_moreSettings);
        mRvGroupTag = findViewById(R.id.rv_group_tag);
        mRvRoxs = findViewById(R.id.rv_roxs);
        setRange();
        initGroupTag();
        initRvRoxs();
        initAutoScroll();
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // Tag items with group id 0 are left with the layout's defaults; every other tag gets its
        // icon, a "group N" label and a selection mark only at mGroupTagPos.
        mGroupTagAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_setup_play, mGroupIdData) {
            @Override
            public final void convert(BaseViewHolder helper, Integer item) {
                if (item != 0) {
                    helper.setImageResource(R.id.iv_play, ImageResolver.getGroupTagIcon(item))
                            .setText(R.id.tv_play, getString(R.string.template_group_d, item))
                            .setVisible(R.id.selected, helper.getAdapterPosition() == mGroupTagPos);
                }

            }
        };
        // Dozed items are drawn at 0.56 alpha with a red stop icon; both the stop and laser views
        // report child clicks.
        mRoxsInteractionAdapter = new BaseQuickAdapter<LightsOutPlusRoxsInteraction, BaseViewHolder>(R.layout.item_host_network_grid, mRoxsInteractionData) {
            @Override
            public final void convert(BaseViewHolder helper, LightsOutPlusRoxsInteraction item) {
                helper.setImageResource(R.id.iv_game, ImageResolver.getGroupIcon(item.groupId))
                        .setImageResource(R.id.iv_sub_roxs_battery_level, ImageResolver.getBatteryIcon(item.subRoxs.battery))
                        .setAlpha(R.id.iv_game, item.isDoze() ? 0.56f : 1.0f)
                        .setImageResource(R.id.iv_stop, item.isDoze() ? R.drawable.icon_stop_red : R.drawable.icon_stop_start)
                        .setText(R.id.tv_game_name, RoxsTypeLabels.getLabel(item.subRoxs))
                        .setText(R.id.iv_laser, SequenceViewHelper.getLaserResourceId(item.subRoxs))
                        .setVisible(R.id.iv_sub_roxs_new, item.subRoxs.isRfidROX())
                        .addOnClickListener(R.id.iv_stop)
                        .addOnClickListener(R.id.iv_laser);
                // Indexes of awake non-RFID ROXs; the last required ones cannot be put to doze
                noDozeIndex.clear();
                // Walks the whole list on each bind, so every item sees the same count of awake
                // non-RFID devices.
                for (int i = 0; i < mRoxsInteractionData.size(); i++) {
                    LightsOutPlusRoxsInteraction roxsInteraction = mRoxsInteractionData.get(i);
                    if (!roxsInteraction.isDoze() && !roxsInteraction.isRfidROX()) {
                        noDozeIndex.add(i);
                    }
                }
                // Stop is hidden on an awake non-RFID item only when the awake non-RFID count
                // equals the minimum. Example with minimum 2 and items A awake, B awake, C dozed:
                // noDozeIndex is {0,1}, size 2 equals 2, so A and B lose the stop button while C
                // keeps it and can still be woken.
                helper.setVisible(R.id.iv_stop, !(noDozeIndex.size() == getMinDeviceCount() && noDozeIndex.contains(helper.getAdapterPosition())));
            }
        };
    }

    /**
     * The tag grid and the ROX grid get separate listener objects, each routing clicks back into
     * the private handlers of this activity.
     */
    @Override
    public void setListener() {
        super.setListener();
        mTvIdentifyAssign.setOnClickListener(this);
        mTvMoreSettings.setOnClickListener(this);
        mSetupTapSensitivityView.setOnChangeValueListener(this::changeTapSensitivity);
        mGroupTagAdapter.setOnItemClickListener(new AdapterEventRouter(8, this));
        mRoxsInteractionAdapter.setOnItemClickListener(new ListenerHub(8, this));
        mRoxsInteractionAdapter.setOnItemChildClickListener(new CallbackRouter(8, this));
    }

    /**
     * Any click sends a red identify flash; for an awake item, a task 2000 ms later restores its
     * group colour, while a dozed item keeps the red until something else changes it.
     */
    private void onRoxsItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        LightsOutPlusRoxsInteraction interaction = mRoxsInteractionAdapter.getItem(position);
        if (interaction != null) {
            if (!interaction.isDoze()) {
                identifyRox(interaction.subRoxs);
                mHandler.postDelayed(new DelayedRoxLight(interaction), 2000);
            } else {
                identifyRox(interaction.subRoxs);
            }
        }
    }

    /**
     * Delayed restore of a ROX's group colour after an identify flash, posted on the shared
     * handler so clearHandler can cancel it.
     */
    public final class DelayedRoxLight implements Runnable {
        public final LightsOutPlusRoxsInteraction interaction;

        public DelayedRoxLight(LightsOutPlusRoxsInteraction interaction) {
            this.interaction = interaction;
        }

        @Override
        public final void run() {
            // Doze is checked at run time, so an item dozed during the 2000 ms wait is not relit.
            if (!interaction.isDoze()) {
                lightRox(interaction.subRoxs);
            }
        }
    }

    private void onRoxsItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        LightsOutPlusRoxsInteraction interaction = mRoxsInteractionAdapter.getItem(position);
        // Only the stop icon is handled here; a child click on the laser view passes without
        // effect.
        if (interaction != null && view.getId() == R.id.iv_stop) {
            clickItemDoze(interaction, position);
        }
    }

    private void onGroupTagClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Clicking the tag that is already selected does nothing, so the hosts are not stopped and
        // relit for no change.
        if (position != mGroupTagPos) {
            mGroupTagPos = position;
            mGroupTagAdapter.notifyDataSetChanged();
            showGameGroup(mGameGroups.get(position));
        }
    }

    private void initGroupTag() {
        // With all groups in play the tag row is hidden, nothing changes mGroupTagPos, and the
        // first group stays shown.
        if (mGame.isAllGroup()) {
            mRvGroupTag.setVisibility(View.GONE);
        } else {
            RecyclerLayoutHelper.setLinearLayoutManager(0, false, mRvGroupTag);
            mRvGroupTag.setAdapter(mGroupTagAdapter);
        }
    }

    private void initRvRoxs() {
        SequenceViewHelper.configureRecyclerView(mRvRoxs, true);
        // Three ROXs per row.
        mRvRoxs.setLayoutManager(new GridLayoutManager(this, 3));
        mRvRoxs.setAdapter(mRoxsInteractionAdapter);
    }

    //show Game Group
    private void showGameGroup(LightsOutPlusGameGroup gameGroup) {
        // Order matters: the list is refreshed first, pending delayed tasks from the previous
        // group are cancelled, all hosts are stopped, and only then is the next group's task
        // posted 1000 ms later, so switching tags quickly never lets an earlier group's task run.
        mCurrentGameGroup = gameGroup;
        refreshRvUI();
        clearHandler();
        mNRF24Writer.stopAllHosts();
        mHandler.postDelayed(new ScrollToTopTask(this, 3, gameGroup), 1000);
    }

    //refresh RecyclerView UI
    private void refreshRvUI() {
        // Copies references, so doze changes made through the grid change the objects inside
        // mCurrentGameGroup. mCurrentGameGroup must already be set, which showGameGroup does.
        mRoxsInteractionData.clear();
        mRoxsInteractionData.addAll(mCurrentGameGroup.roxsInteractions);
        mRoxsInteractionAdapter.notifyDataSetChanged();
    }

    //initRoxs State
    private void initRoxsState() {
        // Hosts are switched on before the selected group is shown again, which also restores the
        // tag chosen before a restart.
        mNRF24Writer.setAllHostsModeOn();
        showGameGroup(mGameGroups.get(mGroupTagPos));
    }

    private void expandOrHide(TextView tvTitle, View view) {
        // GONE means collapsed; expanding shows the up arrow, collapsing the down arrow.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0);
        } else {
            view.setVisibility(View.GONE);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0);
        }
    }

    private void smoothScrollToTop(View view) {
        // Posted to the scroll view, so the scroll runs after the current click handling has
        // returned.
        mScrollView.post(new ScrollToTopTask(this, 2, view));
    }

    // Scrolls so that the given view ends up at the top of the scroll view
    private void scrollToView(View view) {
        int[] scrollLocation = new int[2];
        int[] viewLocation = new int[2];
        mScrollView.getLocationOnScreen(scrollLocation);
        view.getLocationOnScreen(viewLocation);
        // view Y minus scroll view Y gives the on-screen gap, and adding mScrollY turns it into a
        // content offset. Example: scroll view top at 200, view at 650, mScrollY 300 gives a
        // scroll target of 750.
        mScrollView.smoothScrollTo(0, viewLocation[1] - scrollLocation[1] + mScrollY);
    }

    private void identifyRox(SubRoxs subRoxs) {
        // Red is the identify colour; lightRox later replaces it with the group colour.
        mBrightnessControl.sendRedLed(subRoxs);
    }

    private void lightRox(SubRoxs subRoxs) {
        // Colour comes from the currently shown group, so mCurrentGameGroup must be set before any
        // call.
        mBrightnessControl.sendDimmedLed(getGroupLedColor(mCurrentGameGroup.groupId), subRoxs);
    }

    private void clearHandler() {
        // The null token removes every callback and message on the static handler, including
        // restore and group tasks; the brightness controller's own pending sends are then
        // cancelled too.
        mHandler.removeCallbacksAndMessages(null);
        mBrightnessControl.cancelPending();
    }

    @Override
    public void doAction() {
        super.doAction();
        // Hosts and the grid are set up even when no saved parameters exist.
        initRoxsState();
        LightsOutPlusParameters parameters = mGame.getLightsOutPlusParameters();
        if (parameters != null) {
            updateUI(parameters);
            // Read back from the views after updateUI, not taken from the parameters object, so
            // the later comparison in setUseType is view against view.
            mOriginalParameters = getParameters();
        }
    }

    @Override
    public void nextPage() {
        // Reads the same view values as getParameters, in the same constructor order, but builds
        // the game model type instead.
        int goalCycle = mSetupGoalCycleView.getCurrentCycle();
        String start = mSetupStartView.getCurrent();
        String brightness = mSetupBrightnessView.getCurrent();
        String tapSensitivity = mSetupTapSensitivityView.getCurrent();
        String laserDistance = mSetupLaserDistanceView.getCurrent();
        int rounds = mSetupRoundsRestTimeView.getCurrentRound();
        int restTime = mSetupRoundsRestTimeView.getCurrentRestTime();
        boolean scanToStart = mSetupStartView.hasLaserOrTimer();
        LightsOutPlus game = new LightsOutPlus(goalCycle, rounds, restTime, laserDistance, start, brightness, tapSensitivity, scanToStart);
        mGame.setGameModel(game);
        // Runs before leaving so the comparison uses the values just placed in the game model.
        setUseType();
        startActivity(new Intent(this, PlaceRoxsActivity.class));
    }

    @Override
    public void onActivityResult(Intent data) {
        // Expects the result Intent to carry a LightsOutPlusPreset under "preset"; any other type
        // makes the cast throw.
        updateUI((LightsOutPlusPreset) data.getSerializableExtra("preset"));
    }

    @Subscribe
    public void onBleDisconnected(BleDisconnected bleDisconnected) {
        Logger3.debug("onBleDisconnected: " + bleDisconnected.getMac());
        String disconnectedMac = bleDisconnected.getMac();
        // Losing a whole host removes every interaction and reader with that host MAC from all
        // groups, not only the shown one.
        for (LightsOutPlusGameGroup gameGroup : mGameGroups) {
            for (Iterator<LightsOutPlusRoxsInteraction> iterator = gameGroup.roxsInteractions.iterator(); iterator.hasNext(); ) {
                LightsOutPlusRoxsInteraction roxsInteraction = iterator.next();
                if (roxsInteraction.subRoxs.hostMac.equals(disconnectedMac)) {
                    // iterator.remove deletes during the loop without a
                    // ConcurrentModificationException.
                    iterator.remove();
                }
            }

            for (Iterator<SubRoxs> iterator = gameGroup.readerList.iterator(); iterator.hasNext(); ) {
                SubRoxs reader = iterator.next();
                if (reader.hostMac.equals(disconnectedMac)) {
                    iterator.remove();
                }
            }
        }
        refreshRvUI();
        // Readers may be gone now, so the start options are rebuilt while the current choice is
        // kept.
        setStartType(false);
        TopMessageHelper.show(getString(R.string.roxs_connection_lost));
    }

    @Subscribe
    public void onSubRoxsDisconnected(SubRoxsDisconnected subRoxsDisconnected) {
        Logger3.debug("onSubRoxsDisconnected: " + subRoxsDisconnected.getSubRoxs().hostMac + " MAC: " + subRoxsDisconnected.getSubRoxs().mac
                + " index: " + subRoxsDisconnected.getSubRoxs().index);
        SubRoxs disconnectedSubRoxs = subRoxsDisconnected.getSubRoxs();
        // Only the one matching SubRoxs is dropped, matched by equals in every group.
        for (LightsOutPlusGameGroup gameGroup : mGameGroups) {
            for (Iterator<LightsOutPlusRoxsInteraction> iterator = gameGroup.roxsInteractions.iterator(); iterator.hasNext(); ) {
                LightsOutPlusRoxsInteraction roxsInteraction = iterator.next();
                if (roxsInteraction.subRoxs.equals(disconnectedSubRoxs)) {
                    iterator.remove();
                }
            }
            // List.remove(Object) drops only the first equal reader in each group.
            gameGroup.readerList.remove(disconnectedSubRoxs);
        }
        refreshRvUI();
        setStartType(false);
        TopMessageHelper.show(getString(R.string.roxs_connection_lost));
    }


    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo info) {
        super.onSavePresetsPositiveButtonClick(info);
        LightsOutPlusParameters parameters = getParameters();
        // Same title and a nonzero preset id edits the loaded preset; otherwise a new one is
        // added. Example: preset "A" with id 12 loaded, saving as "A" edits 12, saving as "B"
        // creates a new preset.
        if (info.title.equals(mPresetTitle) && mPresetId != 0) {
            editPreset(new LightsOutPlusEditPresets(mPresetId, info.title, info.description, parameters));
        } else {
            addPreset(new LightsOutPlusSavePresets(info.title, info.description, parameters));
        }
    }

    @Override
    public void openPresets() {
        // Devices go back to default mode before the presets screen opens.
        mNRF24Writer.sendModeDefault();
        super.openPresets();
    }

    private void moreSettings() {
        // The volume view is shown and hidden together with the extra settings group; scrolling to
        // the header happens only on expand.
        if (mGroupMoreSettings.getVisibility() == View.GONE) {
            mGroupMoreSettings.setVisibility(View.VISIBLE);
            mVolumeView.setVisibility(View.VISIBLE);
            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0);
            smoothScrollToTop(mTvMoreSettings);
        } else {
            mGroupMoreSettings.setVisibility(View.GONE);
            mVolumeView.setVisibility(View.GONE);
            mTvMoreSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0);
        }
    }

    private int getMinDeviceCount() {
        return mGame.getGameRequirements().getMinDeviceCount();
    }

    @Override
    public void onRestart() {
        // The list is refreshed before the hosts are turned on again and the selected group is
        // shown.
        super.onRestart();
        refreshRvUI();
        initRoxsState();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Both back paths return devices to default mode and cancel delayed LED work.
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
    public void onPause() {
        super.onPause();
        // Stops delayed lights and the group task from firing while the screen is not in front.
        clearHandler();
    }

    private static boolean isAwake(SubRoxs roxs) {
        return !roxs.doze;
    }

    /**
     * Boxed result feeds the stream in setStartType, which unboxes it through isTrue.
     */
    private static Boolean hasReaders(LightsOutPlusGameGroup gameGroup) {
        return CollectionUtils.any(gameGroup.readerList, new MultiTypeHandler(8));
    }

    /**
     * Unboxing throws NullPointerException if given null.
     */
    private static boolean isTrue(Boolean value) {
        return value;
    }

    private void setRange() {
        // Defaults applied when views are built; doAction overwrites them when saved parameters
        // exist.
        mSetupGoalCycleView.setCurrentCycle(1);
        // true forces the start choice to "From app" rather than keeping a prior selection.
        setStartType(true);
        mSetupTapSensitivityView.setCurrent("Mid");
        mSetupLaserDistanceView.setCurrent("Normal_15");
        mSetupBrightnessView.setCurrent("Mid");
        mSetupRoundsRestTimeView.setCurrentRound(1);
        mSetupRoundsRestTimeView.setCurrentRestTime(30);
        mSetupGoalCycleView.setDialogText(R.string.text_help_goal_cycle);
        mSetupStartView.setDialogText(R.string.text_help_start);
        mSetupTapSensitivityView.setDialogText(R.string.text_help_tap_sensitivity);
        mSetupLaserDistanceView.setDialogText(R.string.text_help_laser_distance);
        mSetupBrightnessView.setDialogText(R.string.text_help_led_brightness);
        mSetupRoundsRestTimeView.setDialogText(R.string.text_help_rounds_rest_time);
    }

    private void setStartType(boolean type) {
        boolean hasWaterBottle = false;
        List<Boolean> checkReaders = mGameGroups.stream()
                .map(LightsOutPlusCustomSetupActivity::hasReaders)
                .collect(Collectors.toList());
        boolean hasReaders = checkReaders.stream()
                .anyMatch(LightsOutPlusCustomSetupActivity::isTrue);
        // Read before setType so the flag reflects the choice made under the old start type.
        boolean previouslySelected = mSetupStartView.hasLaserOrTimer();
        // The start view's type depends on whether any group, not just the shown one, has a
        // reader.
        mSetupStartView.setType(hasReaders ? 5 : 1);
        if (type) {
            mSetupStartView.setCurrent("From app");
        } else {
            // The current start is reapplied; the laser-or-timer flag survives only when some
            // group has readers, and is false otherwise.
            mSetupStartView.applySelection(mSetupStartView.getCurrent(), hasReaders ? previouslySelected : hasWaterBottle);
        }
    }

    public void setUseType() {
        // Every path leaves the use type as "program". When the views differ from the loaded
        // snapshot, a video start also gets its flag and uid cleared, and a "preset" use type
        // first goes through changeUseType.
        if (mOriginalParameters != null && RoxsUtils.isJsonDifferent(mOriginalParameters, getParameters())){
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
    public LightsOutPlusParameters getParameters() {
        // Built purely from the current view state, so it reflects unsaved edits.
        int cycles = mSetupGoalCycleView.getCurrentCycle();
        String start = mSetupStartView.getCurrent();
        String brightness = mSetupBrightnessView.getCurrent();
        String tap_sensitivity = mSetupTapSensitivityView.getCurrent();
        String proximity = mSetupLaserDistanceView.getCurrent();
        int rounds = mSetupRoundsRestTimeView.getCurrentRound();
        int restTime = mSetupRoundsRestTimeView.getCurrentRestTime();
        boolean scanToStart = mSetupStartView.hasLaserOrTimer();
        return new LightsOutPlusParameters(cycles, rounds, restTime, proximity, start, brightness, tap_sensitivity, scanToStart);
    }

    private void updateUI(LightsOutPlusParameters parameters) {
        int cycles = parameters.rounds;
        String start = parameters.getStart();
        String brightness = parameters.getBrightness();
        String tap_sensitivity = parameters.tap_sensitivity;
        String proximity = parameters.getProximity();
        int rounds = parameters.getRoundsSet();
        int restTime = parameters.getRestTime();
        boolean scan_to_start = parameters.scan_to_start;
        // Unlike setRange, the start view takes the saved scan flag through applySelection instead
        // of being reset to "From app".
        mSetupStartView.applySelection(start, scan_to_start);
        mSetupGoalCycleView.setCurrentCycle(cycles);
        mSetupTapSensitivityView.setCurrent(tap_sensitivity);
        mSetupLaserDistanceView.setCurrent(proximity);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupRoundsRestTimeView.setCurrentRound(rounds);
        mSetupRoundsRestTimeView.setCurrentRestTime(restTime);
    }

    @Override
    public void updateUI(Preset info) {
        // Preset info is stored first; the cast needs a LightsOutPlusPreset, whose details fill
        // the views the same way as the parameters overload.
        super.savePresetInfo(info);
        LightsOutPlusPreset lightsOutPlusPreset = (LightsOutPlusPreset) info;
        LightsOutPlusParameters parameters = lightsOutPlusPreset.details;
        int cycles = parameters.rounds;
        String start = parameters.getStart();
        String brightness = parameters.getBrightness();
        String tap_sensitivity = parameters.tap_sensitivity;
        String proximity = parameters.getProximity();
        int rounds = parameters.getRoundsSet();
        int restTime = parameters.getRestTime();
        boolean scan_to_start = parameters.scan_to_start;
        mSetupStartView.applySelection(start, scan_to_start);
        mSetupGoalCycleView.setCurrentCycle(cycles);
        mSetupTapSensitivityView.setCurrent(tap_sensitivity);
        mSetupLaserDistanceView.setCurrent(proximity);
        mSetupBrightnessView.setCurrent(brightness);
        mSetupRoundsRestTimeView.setCurrentRound(rounds);
        mSetupRoundsRestTimeView.setCurrentRestTime(restTime);
    }

    private void onScrollChanged(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
        // Only the vertical offset is kept.
        mScrollY = y;
    }

    @Subscribe
    public void onSubROXsInfoReceived(SubROXsInfo info) {
        String hostMac = info.mac;
        int index = info.index;
        // Matched by host MAC plus sub index, and only among the items currently in the grid.
        for (LightsOutPlusRoxsInteraction interaction : mRoxsInteractionData) {
            SubRoxs subRoxs = interaction.subRoxs;
            if (subRoxs.hostMac.equals(hostMac) && subRoxs.index == index) {
                subRoxs.battery = info.battery;
                // Firmware text is stored as an int through versionToInt, while hardware version
                // is copied as is.
                subRoxs.FWVer = RoxsUtils.versionToInt(info.fw_ver);
                subRoxs.HWVer = info.hw_ver;
                // Refreshes the whole grid once per matching item.
                mRoxsInteractionAdapter.notifyDataSetChanged();
            }
        }
    }

    private void selectInteraction(LightsOutPlusRoxsInteraction interaction, View anchor, int position) {
        mEditPos = position;
        // The popup and its three buttons are built on first use and reused after that.
        if (mPop == null) {
            View popView = LayoutInflater.from(this).inflate(R.layout.layout_pop_select_laser_or_tap, null);
            mTvTapSensor = popView.findViewById(R.id.tv_tap);
            mTvLaserSensor = popView.findViewById(R.id.tv_laser);
            mTvDuo = popView.findViewById(R.id.sw_duo);
            initInteraction(mTvTapSensor, mTvLaserSensor, mTvDuo);
            mPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            mPop.setTouchable(true);
            // A background drawable is set together with outside-touchable so touches outside
            // close the popup.
            mPop.setBackgroundDrawable(new ColorDrawable());
        }
        showInteraction(interaction);
        // Drops 5 dp right and 22 dp up from the anchor's default drop-down spot.
        mPop.showAsDropDown(anchor, AppUtils.dpToPx(this, 5.0F), -AppUtils.dpToPx(this, 22.0F));
    }

    /**
     * Set only when the popup is first built, so they are null until selectInteraction runs.
     */
    private RadioButton mTvTapSensor, mTvLaserSensor, mTvDuo;

    private void initInteraction(RadioButton... views) {}

    private static void onSubRoxsInfoRead(int position) {

    }

    private void readSubRoxsInfo(SubRoxs subRoxs) {
        // The packet is addressed by the sub ROX's index and sent through its host's MAC.
        ChannelData data = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "0F";
        packet.body = "00";
        packet.tail = "00";
        packet.key = data;
        mWriter.sendPacket(subRoxs.hostMac, packet, new ActionDispatcher(7));
    }

    private void lightAndReadGroup(LightsOutPlusGameGroup gameGroup) {
        // Only awake ROXs are lit, but info is read from every ROX in the group, dozed ones
        // included.
        for (LightsOutPlusRoxsInteraction roxsInteraction : gameGroup.roxsInteractions) {
            if (!roxsInteraction.isDoze()) {
                this.lightRox(roxsInteraction.subRoxs);
            }
            readSubRoxsInfo(roxsInteraction.subRoxs);
        }
    }

    private void clickItemDoze(LightsOutPlusRoxsInteraction interaction, int pos) {
        // Waking is always allowed and relights the ROX in its group colour.
        if (interaction.isDoze()) {
            interaction.setDoze(false);
            mRoxsInteractionAdapter.notifyDataSetChanged();
            lightRox(interaction.subRoxs);
        } else {
            int count = 0;
            for (LightsOutPlusRoxsInteraction roxsInteraction : mRoxsInteractionData) {
                if (!roxsInteraction.isDoze()) {
                    count += 1;
                }
            }
            // Dozing needs more awake ROXs than the minimum. Example with minimum 2: three awake
            // allows one to doze, leaving two; the next try counts 2, which is not greater than 2,
            // so it is ignored. Unlike noDozeIndex, this count includes RFID ROXs.
            if (count > getMinDeviceCount()) {
                interaction.setDoze(true);
                mRoxsInteractionAdapter.notifyDataSetChanged();
                // A dozed ROX is shown green.
                mNRF24Writer.setSubGreen(interaction.subRoxs);
            }
        }
        // Runs in both branches so the start options reflect the new set of awake ROXs.
        setStartType(false);
    }

    private void showInteraction(LightsOutPlusRoxsInteraction interaction) {}

    @Override
    public void onClick(View v) {
        // The base handler runs first; only the two section headers are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_identifyAssign:
                expandOrHide(mTvIdentifyAssign, mGroupIdentifyAssign);
                break;
            case R.id.tv_moreSettings:
                moreSettings();
                break;
        }
    }
}
