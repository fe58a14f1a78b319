/*
 * A setup screen for a ball-passing game built on the shared game held in App.instance. It shows
 * one tab per game group and a 3-column grid of that group's sub-units. For each shown group it
 * lights the awake units in the group colour and sends each unit an info request over BLE.
 * SubROXsInfo events arriving through EventBus then update battery and version on the matching
 * grid items. Rounds, blinking time, brightness and colours come from the setup widgets and the
 * base class. They can be loaded from the game's saved parameters or a preset, saved as a preset,
 * or turned into a BallPassing model before opening PlaceRoxsActivity. Delayed light and read
 * tasks share one static Handler, and every group change, pause or exit cancels them.
 */
package com.obdadex.roxs2.activity.game.ballpassing;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import app.ble.BleCommandSender;
import app.ble.HostRoxsHelper;
import app.ble.RoxsCommander;

import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;

import app.brightness.LedBrightnessController;

import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;

import app.layout2.SequenceViewHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseCustomSetupColorsActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.ballpassing.BallPassing;
import com.obdadex.roxs2.model.ballpassing.BallPassingEditPresets;
import com.obdadex.roxs2.model.ballpassing.BallPassingGameGroup;
import com.obdadex.roxs2.model.ballpassing.BallPassingParameters;
import com.obdadex.roxs2.model.ballpassing.BallPassingPreset;
import com.obdadex.roxs2.model.ballpassing.BallPassingSavePresets;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.view.setup.SetupBrightnessView;
import com.obdadex.roxs2.view.setup.SetupGoalCycleBlinkingView2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.collection.CollectionUtils;
import app.layout.RecyclerLayoutHelper;

import java.util.ArrayList;
import java.util.List;

import app.util3.RoxsUtils;

/**
 * The colour list is managed by the base class; this class only reads it through getColors and
 * getColorsLowerCase and writes it with setROXsView.
 */
public class BallPassingCustomSetupActivity extends BaseCustomSetupColorsActivity {
    private Game mGame;
    /**
     * Filled in initData. mGroupIdData holds the same groups' ids in the same order, so tab
     * position i always maps to mGameGroups.get(i).
     */
    private ArrayList<BallPassingGameGroup> mGameGroups;/*分组数据*/
    private BallPassingGameGroup mCurrentGameGroup;/*当前分组*/
    private List<Integer> mGroupIdData;/*分组数据*/
    /**
     * The one list instance backing mRoxAdapter; its contents are replaced in place by
     * refreshRvUI.
     */
    private List<SubRoxs> mRoxData;/*当前分组ROX数据*/
    /**
     * Index of the selected tab in mGameGroups. It starts at 0, so the first group is shown until
     * another tab is clicked.
     */
    private int mGroupTagPos;/*分组标签选中位置*/
    /**
     * Snapshot taken in doAction right after the game's saved parameters are loaded into the
     * widgets; setUseType compares it with the current values. It stays null when the game has no
     * saved parameters.
     */
    private BallPassingParameters mOriginalParameters;

    /*控件*/
    private BaseQuickAdapter<Integer, BaseViewHolder> mGroupTagAdapter;
    private BaseQuickAdapter<SubRoxs, BaseViewHolder> mRoxAdapter;
    protected final com.inuker.bluetooth.library.BluetoothClient mClient = HostRoxsHelper.getManager();
    private SetupGoalCycleBlinkingView2 mSetupGoalCycleBlinkingView;
    private SetupBrightnessView mSetupBrightnessView;


    private Group mGroupIdentifyAssign;
    private TextView mTvIdentifyAssign;/*Identify & Assign*/
    private RecyclerView mRvGroupTag;
    private RecyclerView mRvRoxs;

    protected final BleCommandSender mWriter = BleCommandSender.getInstance();
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();
    /**
     * Static, so every instance of this screen shares it. The no-argument constructor binds it to
     * the Looper of the thread that initialises the class. clearHandler empties it entirely, not
     * just this instance's tasks.
     */
    private static final Handler mHandler = new Handler();
    private LedBrightnessController mBrightnessControl;
    @Override
    public int getLayoutResId() {
        return R.layout.activity_ballpassing_custom_setup;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // initGroupTag and initRvRoxs read mGame and the two adapters, so initData and initAdapter
        // must already have run before this method.
        super.initView(savedInstanceState);
        mSetupGoalCycleBlinkingView = findViewById(R.id.setup_goal_cycle_blinking_view);
        mSetupBrightnessView = findViewById(R.id.mSetupBrightnessView);
        mTvIdentifyAssign = findViewById(R.id.mTvIdentifyAssign);
        mGroupIdentifyAssign = findViewById(R.id.group_identify_assign);
        mRvGroupTag = findViewById(R.id.rv_group_tag);
        mRvRoxs = findViewById(R.id.rv_roxs);


        // Writes defaults of 10 cycles, blinking time 3 and "Mid" brightness; updateUI replaces
        // them when saved parameters or a preset are applied.
        setRange();
        initGroupTag();
        initRvRoxs();
    }

    /*设置范围*/
    private void setRange(){
        mSetupGoalCycleBlinkingView.setCurrentCycle(10);
        mSetupGoalCycleBlinkingView.setCurrentBlinkingTime(3);
        mSetupBrightnessView.setCurrent("Mid");
        mSetupBrightnessView.setDialogText(R.string.custom_setup_brightness_info);
    }


    /*初始化分组标签列表*/
    private void initGroupTag() {
        // All-group games hide the tab strip and never attach the tag adapter, so only the group
        // at mGroupTagPos is ever shown.
        if (mGame.isAllGroup()) {
            mRvGroupTag.setVisibility(View.GONE);
        } else {
            RecyclerLayoutHelper.setLinearLayout(RecyclerView.HORIZONTAL, false, mRvGroupTag);
            mRvGroupTag.setAdapter(mGroupTagAdapter);
        }
    }

    /*初始化ROXs列表*/
    private void initRvRoxs() {
        SequenceViewHelper.configureRecyclerView(mRvRoxs,true);
        mRvRoxs.setLayoutManager(new GridLayoutManager(this, 3));     //创建3列
        mRvRoxs.setAdapter(mRoxAdapter);
    }


    /*分组标签点击*/
    public void handleGroupTagClick(BaseQuickAdapter<?, ?> adapter, View view, int i) {
        int pos = i;
        // Clicking the tab that is already selected does nothing, so its units are not re-lit or
        // re-read.
        if (pos != mGroupTagPos) {
            mGroupTagPos = pos;
            mGroupTagAdapter.notifyDataSetChanged();
            // Example: tapping tab 2 sets mGroupTagPos to 2, rebinds the tabs so only position 2
            // shows iv_player_icon, then shows mGameGroups.get(2).
            showGameGroup(mGameGroups.get(pos));
        }
    }

    public void handleRoxClick(BaseQuickAdapter<?, ?> adapter, View view, int i) {
        // getItem can return null for a position outside the data, hence the guard.
        SubRoxs item = mRoxAdapter.getItem(i);
        if (item != null){
            // An awake unit is flashed red, then restored to its group colour 2000 ms later by
            // DelayedLightTask. A dozing unit only gets the red command and no restore.
            if (!item.doze){
                identifyRox(item);
                mHandler.postDelayed(new DelayedLightTask(item), 2000);
            }else {
                identifyRox(item);
            }
        }
    }

    /**
     * Runs 1000 ms after showGameGroup. Awake units are lit, but every unit, dozing or not, gets
     * an info request.
     */
    public void lightAndReadRoxs() {
        for (SubRoxs roxs : mRoxData) {
            if (!roxs.doze)
                lightRox(roxs);

            readSubRoxsInfo(roxs);
        }
    }

    private void initRoxsState() {
        // Turns all hosts on before showing the selected group; showGameGroup then stops them
        // again before its delayed lighting.
        mNRF24Writer.setAllHostsModeOn();
        showGameGroup(mGameGroups.get(mGroupTagPos));
    }

    private void refreshRvUI() {
        // Cleared and refilled in place because mRoxAdapter keeps the list reference from
        // initAdapter; assigning a new list to the field would leave the adapter showing the old
        // one.
        mRoxData.clear();
        mRoxData.addAll(mCurrentGameGroup.subRoxsList);
        mRoxAdapter.notifyDataSetChanged();
    }

    private void lightRox(SubRoxs roxs){
        // The colour is chosen from the current group's id, so every unit in the group is lit
        // alike.
        mBrightnessControl.sendDimmedLed(getGroupLedColor(mCurrentGameGroup.groupId), roxs);
    }


    /**
     * Order matters: swap the data first, then cancel tasks queued for the previous group so its
     * lights and reads cannot fire late. Then stop the hosts and schedule lighting and reading
     * 1000 ms later.
     */
    private void showGameGroup(BallPassingGameGroup gameGroup) {
        mCurrentGameGroup = gameGroup;
        refreshRvUI();
        clearHandler();
        mNRF24Writer.stopAllHosts();
        mHandler.postDelayed(this::lightAndReadRoxs, 1000);/*亮灯并读包*/
    }

    private void identifyRox(SubRoxs subRoxs) {
        mBrightnessControl.sendRedLed(subRoxs);
    }

    /**
     * Runs on mHandler. It checks doze again at run time, so a unit that was awake when clicked
     * but is dozing 2000 ms later is left unlit.
     */
    private class DelayedLightTask implements Runnable {
        private final SubRoxs roxs;

        public DelayedLightTask(SubRoxs subRoxs) {
            this.roxs = subRoxs;
        }

        @Override
        public void run() {
            if (!roxs.doze)
                lightRox(roxs);
        }
    }

    @Override
    public void doAction() {
        super.doAction();
        // initRoxsState runs whether or not saved parameters exist. The snapshot is taken through
        // getParameters after updateUI, so it holds exactly what the widgets show, with lowercase
        // colours.
        initRoxsState();
        BallPassingParameters parameters = mGame.getBallPassingParameters();
        if (parameters != null) {
            updateUI(parameters);
            mOriginalParameters = getParameters();
        }
    }

    @Override
    public void nextPage() {
        int rounds = mSetupGoalCycleBlinkingView.getCurrentCycle();
        // The blinking-time value is what the model receives as its timeout.
        int timeout = mSetupGoalCycleBlinkingView.getCurrentBlinkingTime();
        String brightness = mSetupBrightnessView.getCurrent();
        List<String> colors = getColors();
        // With no colour chosen, the model gets a single default colour string.
        if (CollectionUtils.isEmpty(colors))
            colors.add("FF0000");

        BallPassing details = new BallPassing(rounds, timeout, brightness, colors);
        mGame.setGameModel(details);
        // The use type is settled before PlaceRoxsActivity starts.
        setUseType();
        startActivity(new Intent(this, PlaceRoxsActivity.class));
    }

    public void setUseType() {
        BallPassingParameters useParams = mOriginalParameters;
        // With no snapshot, or values equal to it as JSON, the game only gets use type "program"
        // on the final line. When values changed, a video start also clears its video flags and
        // returns early, and a "preset" use type goes through changeUseType first. Every path ends
        // with use type "program".
        if (useParams != null && RoxsUtils.isJsonDifferent(useParams, getParameters())) {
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
    public void initData() {
        super.initData();
        mGame = App.instance.game;
        // The cast requires getGameGroups to return an ArrayList instance, otherwise
        // ClassCastException.
        mGameGroups = (ArrayList<BallPassingGameGroup>) mGame.getGameGroups();

        mGroupIdData = new ArrayList<>();
        for (BallPassingGameGroup gameGroup : mGameGroups) {
            mGroupIdData.add(gameGroup.groupId);
        }

        mRoxData = new ArrayList<>();/*全部为ROXS*/
        mBrightnessControl = new LedBrightnessController();
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        mGroupTagAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.ballpassing_go_item_ranking, mGroupIdData) {
            @Override
            public void convert(BaseViewHolder helper, Integer id) {
                // A group id of 0 skips binding entirely, so that tab gets no icon, label or
                // selection marker from this code.
                if (id != 0)
                helper.setImageResource(R.id.iv_rank_icon, ImageResolver.getGroupIcon(id))
                        .setText(R.id.tv_player_name, getString(R.string.trm_group_id, id))
                        .setVisible(R.id.iv_player_icon, helper.getAdapterPosition() == mGroupTagPos);
            }
        };
        mRoxAdapter = new BaseQuickAdapter<SubRoxs, BaseViewHolder>(R.layout.trm_roxs_item_pairing_roxs, mRoxData) {
            @Override
            public void convert(BaseViewHolder helper, SubRoxs subRoxs) {
                // The colour icon uses the current group's id for every cell; battery is whatever
                // onSubROXsInfoReceived last stored.
                helper.setImageResource(R.id.iv_color, ImageResolver.getGroupColor((mCurrentGameGroup.groupId)))
                        .setImageResource(R.id.iv_battery, ImageResolver.getBatteryIcon(subRoxs.battery))
                        .setText(R.id.tv_roxs_type, RoxsTypeLabels.getLabel(subRoxs))
                        .setVisible(R.id.tv_roxs_max_rssi, subRoxs.isRfidROX())
                        .setVisible(R.id.tv_roxs_rssi, false)
                        .setVisible(R.id.tv_roxs_sps, false);
            }
        };
    }

    @Override
    public void setListener() {
        super.setListener();
        mTvIdentifyAssign.setOnClickListener(this);
        mGroupTagAdapter.setOnItemClickListener(this::handleGroupTagClick);
        mRoxAdapter.setOnItemClickListener(this::handleRoxClick);
    }

    @Override
    public void onClick(View view) {
        // The id is read before super.onClick, which handles clicks on views shared with the base
        // screen; only the Identify & Assign toggle is handled here.
        int id = view.getId();
        super.onClick(view);
        switch (id) {
            case R.id.mTvIdentifyAssign:
                expandOrHide(mTvIdentifyAssign, mGroupIdentifyAssign);
                break;
        }
    }

    private void expandOrHide(TextView expand, View view) {
        // Toggles the section: an arrow-up icon shows while it is expanded, an arrow-down icon
        // while it is hidden.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.trm_ic_arrow_up, 0);

        } else {
            view.setVisibility(View.GONE);
            expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.trm_ic_arrow_down, 0);
        }
    }

    private void clearHandler() {
        // A null token removes every pending callback and message on the shared static handler;
        // the brightness controller's own queued sends are cancelled too.
        mHandler.removeCallbacksAndMessages(null);
        mBrightnessControl.cancelPending();
    }


    private void updateUI(BallPassingParameters details){
        int rounds = details.rounds;
        int timeout = details.timeout;
        String brightness = details.getBrightness();
        List<String> colors = details.colors;

        mSetupGoalCycleBlinkingView.setCurrentCycle(rounds);
        mSetupGoalCycleBlinkingView.setCurrentBlinkingTime(timeout);
        mSetupBrightnessView.setCurrent(brightness);
        setROXsView(colors);
    }

    public BallPassingParameters getParameters(){
        int rounds = mSetupGoalCycleBlinkingView.getCurrentCycle();
        int timeout = mSetupGoalCycleBlinkingView.getCurrentBlinkingTime();
        String brightness = mSetupBrightnessView.getCurrent();
        // Colours are lowercased here but not in nextPage, so snapshots, comparisons and presets
        // ignore case while the game model keeps the base class's case.
        List<String> colors = getColorsLowerCase();

        BallPassingParameters details = new BallPassingParameters(rounds, timeout, brightness, colors);
        return details;
    }

    @Override
    public void updateUI(Preset preset){
        // The preset is recorded through the base class before its details are copied into the
        // widgets; mOriginalParameters is not updated here.
        super.savePresetInfo(preset);/*进行保存*/

        BallPassingParameters details = ((BallPassingPreset) preset).details;
        int rounds = details.rounds;
        int timeout = details.timeout;
        String brightness = details.getBrightness();
        List<String> colors = details.colors;

        mSetupGoalCycleBlinkingView.setCurrentCycle(rounds);
        mSetupGoalCycleBlinkingView.setCurrentBlinkingTime(timeout);
        mSetupBrightnessView.setCurrent(brightness);
        setROXsView(colors);
    }

    @Subscribe
    public void onSubROXsInfoReceived(SubROXsInfo info) {
        String mac = info.mac;
        int index = info.index;

        for (SubRoxs roxs : mRoxData) {
            if (roxs.hostMac.equals(mac) && roxs.index == index) {
                roxs.battery = info.battery;/*更新成最新的*/
                roxs.FWVer = RoxsUtils.versionToInt(info.fw_ver);
                roxs.HWVer = info.hw_ver;
                mRoxAdapter.notifyDataSetChanged();
            }
        }
    }
    //***********************************************************读包***********************************************************//

    private void readSubRoxsInfo(SubRoxs subRoxs){
        // Each request is addressed by the unit's index on its own host MAC. The send callback
        // ignores its status, so a failed send leaves battery and versions as they were.
        ChannelData channelData = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "0F";
        packet.body = "00";
        packet.tail = "00";
        packet.key = channelData;
        mWriter.sendPacket(subRoxs.hostMac, packet, status -> {
        });
    }

    //***********************************************************others***********************************************************//

    @Override
    public void register() {
        super.register();
        // Paired with unRegister; onSubROXsInfoReceived gets events only while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
        // Pending tasks are cleared after unregistering, so no queued lighting or info request
        // runs once the screen has stopped listening.
        clearHandler();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Refreshes the list from the current group; initRoxsState then turns hosts on and runs
        // showGameGroup, which refreshes again and reschedules lighting.
        refreshRvUI();/*刷新页面*/
        initRoxsState();
    }

    @Override
    public void onPause() {
        super.onPause();
        clearHandler();
    }

    @Override
    public void back() {
        super.back();
        // Returns the hosts to their default mode and drops pending tasks on leaving;
        // onBackPressedSupport does the same.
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
    public void onPositiveButtonClick(List<String> strings, PresetInfo presetInfo) {
        BallPassingParameters parameters = getParameters();
        // An existing preset is edited only when the title is unchanged and a preset id is set.
        // For example, a loaded preset with id 7 titled "A" is edited if kept as "A", but renaming
        // it to "B" adds a new preset.
        if ((presetInfo.title.equals(mPresetTitle))&&(this.mPresetId!=0)) {
            BallPassingEditPresets editPreset = new BallPassingEditPresets(this.mPresetId, presetInfo.title, presetInfo.description, parameters);
            editPreset(editPreset);
        } else {
            BallPassingSavePresets savePreset = new BallPassingSavePresets(presetInfo.title, presetInfo.description, parameters);
            addPreset(savePreset);
        }
    }

    /*presets页面数据*/
    @Override
    public void onActivityResult(Intent data) {
        // The presets screen returns the chosen preset under the "preset" extra; it goes through
        // the Preset overload of updateUI.
        BallPassingPreset ballPassingPreset = (BallPassingPreset) data.getSerializableExtra("preset");
        updateUI(ballPassingPreset);
    }

    @Override
    public void openPresets() {
        // Hosts go back to default mode before the presets screen opens.
        mNRF24Writer.sendModeDefault();
        super.openPresets();
    }
}
