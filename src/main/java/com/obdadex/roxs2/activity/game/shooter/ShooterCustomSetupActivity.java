/*
 * Sets up a custom shooter game: the rounds, delay, timeout, brightness and color settings, plus a
 * grid of the ROX units in each game group, so that the user can find and identify them. initData
 * builds the group-id list and an empty unit list from the current game, and the adapters wrap
 * those same list objects. doAction switches the hosts on and shows the selected group. Showing a
 * group lights the group's units and asks each for its info; the replies come back as SubROXsInfo
 * events that update battery and firmware in place. nextPage stores a Shooter model on the game
 * and opens the placement screen. Delayed lighting runs on one static Handler, which clearHandler
 * empties on pause, back and unregister.
 */
package com.obdadex.roxs2.activity.game.shooter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import app.collection.CollectionUtils;
import app.layout.RecyclerLayoutHelper;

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
import app.util3.RoxsUtils;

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
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.model.shooter.Shooter;
import com.obdadex.roxs2.model.shooter.ShooterEditPresets;
import com.obdadex.roxs2.model.shooter.ShooterGameGroup;
import com.obdadex.roxs2.model.shooter.ShooterParameters;
import com.obdadex.roxs2.model.shooter.ShooterPreset;
import com.obdadex.roxs2.model.shooter.ShooterSavePresets;
import com.obdadex.roxs2.view.setup.SetupBrightnessView;
import com.obdadex.roxs2.view.setup.SetupGoalCycleBlinkingView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShooterCustomSetupActivity extends BaseCustomSetupColorsActivity {

    /**
     * Static, so every instance of this screen shares it; clearHandler removes all pending
     * callbacks, including any that another instance posted.
     */
    private static final Handler mHandler = new Handler();

    protected final BluetoothClient mClient;

    protected final BleCommandSender mWriter;

    private ShooterGameGroup mCurrentGameGroup;

    private ShooterParameters mOriginalParameters;

    private Game mGame;
    private SetupGoalCycleBlinkingView mSetupGoalCycleBlinkingView;
    private SetupBrightnessView mSetupBrightnessView;
    private TextView mTvIdentifyAssign;
    private Group mGroupIdentifyAssign;
    private BaseQuickAdapter<Integer, BaseViewHolder> mGroupTagAdapter;
    private RecyclerView mRvGroupTag;
    private RecyclerView mRvRoxs;
    private BaseQuickAdapter<SubRoxs, BaseViewHolder> mRoxAdapter;
    /**
     * Index into both mGameGroups and mGroupIdData, which initData builds in the same order; it
     * starts at 0, so the first group is shown first.
     */
    private int mGroupTagPos;
    private LedBrightnessController mBrightnessControl;
    protected final RoxsCommander mNRF24Writer;
    private ArrayList<ShooterGameGroup> mGameGroups;
    private List<Integer> mGroupIdData;
    private List<SubRoxs> mRoxData;

    public ShooterCustomSetupActivity() {
        mClient = HostRoxsHelper.getManager();
        mWriter = BleCommandSender.getInstance();
        mNRF24Writer = RoxsCommander.getInstance();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_shooter_custom_setup;
    }

    /**
     * Toggles v between GONE and VISIBLE; the arrow on the label points up while the section is
     * open.
     */
    private void expandOrHide(TextView view, View v) {
        if (v.getVisibility() == View.GONE) {
            v.setVisibility(View.VISIBLE);
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_expand_up, 0);
        } else {
            v.setVisibility(View.GONE);
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_expand, 0);
        }
    }

    private void identifyRox(SubRoxs roxs) {
        mBrightnessControl.sendRedLed(roxs);
    }

    /**
     * For an all-group game the tag strip is hidden, so mGroupTagPos stays 0 and only the first
     * group is ever shown.
     */
    private void initGroupTag() {
        if ((mGame.isAllGroup())) {
            mRvGroupTag.setVisibility(View.GONE);
        } else {
            RecyclerLayoutHelper.setLinearLayoutManager(0, false, mRvGroupTag);
            mRvGroupTag.setAdapter(mGroupTagAdapter);
        }
    }

    /**
     * Called from doAction and onRestart; mGameGroups must hold at least mGroupTagPos + 1 groups,
     * or get throws.
     */
    private void initRoxsState() {
        mNRF24Writer.setAllHostsModeOn();
        showGameGroup(mGameGroups.get(mGroupTagPos));
    }

    private void initRvRoxs() {
        SequenceViewHelper.configureRecyclerView(mRvRoxs, true);
        mRvRoxs.setLayoutManager(new GridLayoutManager(this, 3));
        mRvRoxs.setAdapter(mRoxAdapter);
    }

    /**
     * Tapping the tag that is already selected does nothing; otherwise the tag row is redrawn to
     * move the underline and the grid switches to the new group.
     */
    public void onGroupTagItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (position != mGroupTagPos) {
            mGroupTagPos = position;
            mGroupTagAdapter.notifyDataSetChanged();
            showGameGroup(mGameGroups.get(position));
        }
    }

    /**
     * An awake unit flashes red and is relit in its group color 2000 ms later through
     * LightRoxTask; a dozing unit only gets the red signal and is never relit.
     */
    public void onRoxItemClick(BaseQuickAdapter adapter, View view, int position) {
        SubRoxs roxs = mRoxAdapter.getItem(position);
        if (roxs != null) {
            if (!roxs.doze) {
                identifyRox(roxs);
                mHandler.postDelayed(new LightRoxTask(roxs), 2000);
            } else {
                identifyRox(roxs);
            }
        }
    }

    /**
     * Every listed unit gets an info request, but only awake units are lit; dozing units still
     * appear in the grid and may report battery data.
     */
    public void refreshAllRoxs() {
        for (SubRoxs roxs : mRoxData) {
            if (!roxs.doze) {
                lightRox(roxs);
            }
            readSubRoxsInfo(roxs);
        }
    }

    /**
     * The color comes from the group shown at call time, not from the group the unit was listed
     * under when the call was scheduled.
     */
    private void lightRox(SubRoxs roxs) {
        mBrightnessControl.sendDimmedLed(getGroupLedColor(mCurrentGameGroup.groupId), roxs);
    }

    /**
     * Each request is addressed to the unit's host by MAC and to the unit by its index.
     */
    private void readSubRoxsInfo(SubRoxs roxs) {
        ChannelData channelData = new ChannelData(roxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "0F";
        packet.body = "00";
        packet.tail = "00";
        packet.key = channelData;
        // the reply arrives as a SubROXsInfo event, so the callback does nothing
        mWriter.sendPacket(roxs.hostMac, packet, code -> {
        });
    }

    /**
     * Refilled in place because the adapter holds this exact list object; assigning a new list
     * would leave the adapter drawing the old one.
     */
    private void refreshRvUI() {
        mRoxData.clear();
        mRoxData.addAll(mCurrentGameGroup.subRoxsList);
        mRoxAdapter.notifyDataSetChanged();
    }

    /**
     * Defaults until saved parameters or a preset are loaded: 10 cycles, 2.0 delay, 5.0 timeout
     * and "Mid" brightness. The game with id 37 gets the time-limit help text instead of the
     * repeat-count text.
     */
    private void setRange() {
        mSetupGoalCycleBlinkingView.setCurrentCycle(10);
        mSetupGoalCycleBlinkingView.setCurrentDelay(2.0);
        mSetupGoalCycleBlinkingView.setCurrentTimeout(5.0);
        mSetupBrightnessView.setCurrent("Mid");
        if (mGame.getId() == 37) {
            String text = getString(R.string.time_limit) + "\n\n" + getString(R.string.time_limit_descr);
            mSetupGoalCycleBlinkingView.setDialogText(text);
        } else {
            mSetupGoalCycleBlinkingView.setDialogText(R.string.how_many_time_repeat);
        }
        mSetupBrightnessView.setDialogText(R.string.brightness);
    }

    /**
     * The group is stored and the list refilled first, so that refreshAllRoxs walks the new units.
     * Pending tasks are cleared next; otherwise an old LightRoxTask could relight a unit from the
     * previous group in the new group's color. All hosts are set green, and one second later the
     * group's units are lit and queried.
     */
    private void showGameGroup(ShooterGameGroup gameGroup) {
        mCurrentGameGroup = gameGroup;
        refreshRvUI();
        clearHandler();
        mNRF24Writer.setAllHostsGreen();
        mHandler.postDelayed(this::refreshAllRoxs, 1000);
    }

    /**
     * Leaving the screen returns the hosts to their default mode and drops any pending lighting.
     */
    @Override
    public void back() {
        super.back();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    /**
     * Saved parameters are loaded into the views and then read back through getParameters. The
     * snapshot therefore has the same shape as later reads, with lowercase colors, for the
     * comparison in setUseType. With no saved parameters the snapshot stays null.
     */
    @Override
    public void doAction() {
        super.doAction();
        initRoxsState();
        ShooterParameters parameters = mGame.getShooterParameters();
        if (parameters != null) {
            updateUI(parameters);
            mOriginalParameters = getParameters();
        }
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // Entries with group id 0 are left unbound; the underline shows only on the row at
        // mGroupTagPos.
        mGroupTagAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_group_tag, mGroupIdData) {
            @Override
            public void convert(BaseViewHolder helper, Integer item) {
                if (item != 0) {
                    helper.setImageResource(R.id.iv_group_tag, ImageResolver.getGroupTagIcon(item))
                            .setText(R.id.tv_group_tag, getString(R.string.group_tag, item))
                            .setVisible(R.id.group_line, helper.getAdapterPosition() == mGroupTagPos);
                }
            }
        };
        // Every row uses the current group's icon, since mRoxData holds only that group's units;
        // the locator and select marks are always hidden here.
        mRoxAdapter = new BaseQuickAdapter<SubRoxs, BaseViewHolder>(R.layout.item_roxs, mRoxData) {
            @Override
            public void convert(BaseViewHolder helper, SubRoxs item) {
                helper.setImageResource(R.id.iv_group, ImageResolver.getGroupIcon(mCurrentGameGroup.groupId))
                        .setImageResource(R.id.iv_battery, ImageResolver.getBatteryIcon(item.battery))
                        .setText(R.id.tv_roxs_type, RoxsTypeLabels.getLabel(item))
                        .setVisible(R.id.iv_rfid, item.isRfidROX())
                        .setVisible(R.id.iv_locator, false)
                        .setVisible(R.id.iv_select, false);
            }
        };
    }

    /**
     * Group ids are collected in the order of mGameGroups, so a tag position selects the matching
     * group directly.
     */
    @Override
    public void initData() {
        super.initData();
        mGame = App.instance.game;
        mGameGroups = (ArrayList<ShooterGameGroup>) mGame.getGameGroups();
        mGroupIdData = new ArrayList<>();
        for (GameGroup gameGroup : mGameGroups) {
            mGroupIdData.add(gameGroup.groupId);
        }
        mRoxData = new ArrayList<>();
        mBrightnessControl = new LedBrightnessController();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mSetupGoalCycleBlinkingView = findViewById(R.id.setup_goal_cycle_blinking_view);
        mSetupBrightnessView = findViewById(R.id.setup_brightness_view);
        mTvIdentifyAssign = findViewById(R.id.tv_identify_assign);
        mGroupIdentifyAssign = findViewById(R.id.group_identify_assign);
        mRvGroupTag = findViewById(R.id.rv_group_tag);
        mRvRoxs = findViewById(R.id.rv_roxs);
        setRange();
        initGroupTag();
        initRvRoxs();
    }

    /**
     * If no color is chosen, "FF0000" is added to the list from getColors, so the model always
     * holds at least one color. setUseType runs before the placement screen opens, so the game's
     * use type is set when that screen starts.
     */
    @Override
    public void nextPage() {
        int cycle = mSetupGoalCycleBlinkingView.getCurrentCycle();
        double delay = mSetupGoalCycleBlinkingView.getCurrentDelay();
        double timeout = mSetupGoalCycleBlinkingView.getCurrentTimeout();
        String brightness = mSetupBrightnessView.getCurrent();
        List<String> colors = getColors();
        if (CollectionUtils.isEmpty(colors)) {
            colors.add("FF0000");
        }
        Shooter shooter = new Shooter(cycle, delay, timeout, brightness, colors);
        mGame.setGameModel(shooter);
        setUseType();
        startActivity(new Intent(this, PlaceRoxsActivity.class));
    }

    /**
     * Expects the picker to return a ShooterPreset under the "preset" extra; any other type fails
     * the cast.
     */
    @Override
    public void onActivityResult(Intent data) {
        ShooterPreset selectedPreset = (ShooterPreset) data.getSerializableExtra("preset");
        updateUI(selectedPreset);
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        mNRF24Writer.sendModeDefault();
        clearHandler();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.tv_identify_assign) {
            expandOrHide(mTvIdentifyAssign, mGroupIdentifyAssign);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        clearHandler();
    }

    /**
     * The colors argument is not used; getParameters reads the colors from the views. Saving under
     * the title of the loaded preset, with a nonzero preset id, edits that preset: with "A" and id
     * 5 loaded, saving as "A" edits 5, while saving as "B" adds a new preset.
     */
    @Override
    public void onPositiveButtonClick(List<String> colors, PresetInfo presetInfo) {
        ShooterParameters parameters = getParameters();
        if (presetInfo.title.equals(mPresetTitle) && mPresetId != 0) {
            ShooterEditPresets presets = new ShooterEditPresets(mPresetId, presetInfo.title, presetInfo.description, parameters);
            editPreset(presets);
        } else {
            ShooterSavePresets presets = new ShooterSavePresets(presetInfo.title, presetInfo.description, parameters);
            addPreset(presets);
        }
    }

    /**
     * On return from another screen the grid is refilled and the hosts are switched on again,
     * which also restarts group lighting.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        refreshRvUI();
        initRoxsState();
    }

    /**
     * Units are matched by both host MAC and index, since index alone can repeat across hosts; the
     * text firmware version is stored as an int.
     */
    @Subscribe
    public void onSubROXsInfoReceived(final SubROXsInfo info) {
        String mac = info.mac;
        int index = info.index;
        for (SubRoxs roxs : mRoxData) {
            if (roxs.hostMac.equals(mac) && roxs.index == index) {
                roxs.battery = info.battery;
                roxs.FWVer = RoxsUtils.versionToInt(info.fw_ver);
                roxs.HWVer = info.hw_ver;
                mRoxAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The hosts go back to default mode before the preset screen opens.
     */
    @Override
    public void openPresets() {
        mNRF24Writer.sendModeDefault();
        super.openPresets();
    }

    /**
     * Needed for onSubROXsInfoReceived to receive events; unRegister undoes it.
     */
    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    @Override
    public void setListener() {
        super.setListener();
        mTvIdentifyAssign.setOnClickListener(this);
        mGroupTagAdapter.setOnItemClickListener(this::onGroupTagItemClick);
        mRoxAdapter.setOnItemClickListener(this::onRoxItemClick);
    }

    /**
     * Every path ends with the use type "program". If the settings differ from the snapshot and
     * the game was started from a video, the video flag and uid are also cleared. If they differ
     * and the use type was "preset", changeUseType runs before the final set. With no snapshot, or
     * with unchanged settings, only the final set runs.
     */
    public void setUseType() {
        if (mOriginalParameters != null) {
            ShooterParameters parameters = getParameters();
            if (RoxsUtils.isJsonDifferent(mOriginalParameters, parameters)) {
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

    /**
     * Stores the preset's info through savePresetInfo before applying its details, the same way as
     * the private updateUI; preset must be a ShooterPreset.
     */
    @Override
    public void updateUI(Preset preset) {
        super.savePresetInfo(preset);
        ShooterPreset p = (ShooterPreset) preset;
        ShooterParameters parameters = p.details;
        int rounds = parameters.rounds;
        double delay = parameters.delay;
        double duration = parameters.timeout;
        String brightness = parameters.getBrightness();
        List<String> colors = parameters.colors;
        mSetupGoalCycleBlinkingView.setCurrentCycle(rounds);
        mSetupGoalCycleBlinkingView.setCurrentDelay(delay);
        mSetupGoalCycleBlinkingView.setCurrentTimeout(duration);
        mSetupBrightnessView.setCurrent(brightness);
        setROXsView(colors);
    }

    /**
     * Colors are lowercased here but not in nextPage, so both the snapshot and preset payloads use
     * lowercase colors.
     */
    @Override
    public ShooterParameters getParameters() {
        int cycle = mSetupGoalCycleBlinkingView.getCurrentCycle();
        double delay = mSetupGoalCycleBlinkingView.getCurrentDelay();
        double duration = mSetupGoalCycleBlinkingView.getCurrentTimeout();
        String brightness = mSetupBrightnessView.getCurrent();
        List<String> colors = getColorsLowerCase();
        return new ShooterParameters(cycle, delay, duration, brightness, colors);
    }

    private void updateUI(ShooterParameters parameters) {
        int rounds = parameters.rounds;
        double delay = parameters.delay;
        double duration = parameters.timeout;
        String brightness = parameters.getBrightness();
        List<String> colors = parameters.colors;
        mSetupGoalCycleBlinkingView.setCurrentCycle(rounds);
        mSetupGoalCycleBlinkingView.setCurrentDelay(delay);
        mSetupGoalCycleBlinkingView.setCurrentTimeout(duration);
        mSetupBrightnessView.setCurrent(brightness);
        setROXsView(colors);
    }

    /**
     * Rechecks doze when it runs, so a unit that fell asleep during the 2000 ms delay is not
     * relit.
     */
    public final class LightRoxTask implements Runnable {

        public final SubRoxs roxs;

        public LightRoxTask(SubRoxs roxs) {
            this.roxs = roxs;
        }

        @Override
        public final void run() {
            if (!roxs.doze) {
                lightRox(roxs);
            }
        }
    }

    /**
     * A null token removes every callback and message on the shared Handler; the brightness
     * controller's own pending sends are cancelled too.
     */
    private void clearHandler() {
        mHandler.removeCallbacksAndMessages(null);
        mBrightnessControl.cancelPending();
    }

}
