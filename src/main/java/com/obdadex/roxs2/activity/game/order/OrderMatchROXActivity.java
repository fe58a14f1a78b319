/*
 * Lets the user bind each letter slot of every game group to a physical sub-device by tapping
 * devices, then saves the bindings into the game. initData builds each group's roxsFacesOrder
 * slots from the game's parameters and backs up the group lists, and showGameGroup makes one group
 * current and drives its LEDs. Taps arrive as SubControlMsgReceived events and reach onTapAfter,
 * which fills the first free slot or, in adjust mode, fills the picker dialog that swapLetters
 * answers. saveMatch rebuilds every group's stepList from the slots, while _back restores the
 * backups instead. mCurrentGameGroup and mGroupTagPos are shared by all of these steps, and the
 * static mHandler is shared by every instance.
 */
package com.obdadex.roxs2.activity.game.order;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import app.callback2.ListenForAckCallback;

import app.callback2.CommandCallback;

import app.ble.RoxsCommander;

import app.mivoro.ChannelData;
import app.mivoro.LedPacket;
import app.mivoro.LedSymbolPacket;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleActivity;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.cardiocage.Cardiocage;
import com.obdadex.roxs2.model.event.OnOrderMatchRoxSaved;
import com.obdadex.roxs2.model.event.RoxDisconnected;
import com.obdadex.roxs2.model.event.SubControlMsgReceived;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStep;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStepRox;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParametersGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParametersStep;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParametersStepRox;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace;
import com.obdadex.roxs2.activity.game.base.ActionDispatcher;
import app.brightness.LedBrightnessController;
import app.picker.OrderPickerDialog;
import app.listener.ViewClickListener;
import app.listeners.CallbackDispatcher;
import app.listeners.SecondaryCommandRouter;
import app.notifications.CallbackAdapter;
import app.athletes.DialogDismissListener;
import app.icon.ImageResolver;
import app.icon.SymbolCodes;
import app.icon.EventMessages;
import app.layout.RecyclerLayoutHelper;
import app.layout2.SequenceViewHelper;
import app.signal.SignalParser;
import app.util.AppHelper;
import app.hex.HexUtils;
import app.arrays.ArraySearch;
import app.log.Logger3;
import app.json.JsonParser;
import com.allen.library.shape.ShapeButton;
import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderMatchROXActivity extends BaseBleActivity {
    /*控件数据*/
    private RecyclerView mRvGroupTag;
    private RecyclerView mRvRoxs;
    private ShapeButton mBtnAdjustMode;
    private ShapeButton mBtnSave;
    private ImageView mImgClose;

    /**
     * Window mode sent with mLaserDistance in every sendSubLaserPattern call, both when a device
     * waits for a tap and when adjust mode starts.
     */
    private String mWindowMode = "10";
    private int mLaserDistance = AppHelper.parseNormalLevel("Normal_15");

    /*方案信息*/
    private Game mGame;
    /**
     * Read from the intent in initData: 3 or 6 makes saveMatch open the group chooser, and 8 turns
     * on isMatchTypeSetup.
     */
    private int orderMatchType = 0;
    private boolean isMatchTypeSetup = false;
    /**
     * Group id from the intent; -1 means no group was requested, so isAdjustGroup matches nothing
     * unless a group really has id -1.
     */
    private int adjustModeGroupId = -1;

    /*游戏流程信息*/
    private ArrayList<SequencePlusGameGroup> mGameGroups;
    /**
     * Set only by showGameGroup; tap handling, adjust mode and the letter helpers all work on this
     * group.
     */
    private SequencePlusGameGroup mCurrentGameGroup;
    /**
     * Position of the selected tab in both mGameGroups and mGroupIdData; the tab adapter draws
     * view_line only for this position.
     */
    private int mGroupTagPos;
    /**
     * The same list instance is handed to RoxFaceAdapter, so refreshRvUI refills it in place
     * rather than replacing it.
     */
    private List<SequencePlusRoxsFace> mRoxsFaceData;
    private List<Integer> mGroupIdData;
    private BaseQuickAdapter<Integer, BaseViewHolder> mGroupTagAdapter;
    private BaseQuickAdapter<SequencePlusRoxsFace, BaseViewHolder> mRoxsFaceAdapter;

    /*微调装置*/
    private boolean isAdjustMode;
    /**
     * Set in adjust mode when the tapped device holds no slot yet; swapLetters gives its device to
     * the chosen slot.
     */
    private SequencePlusRoxsFace mCurrentTapRoxsFace;
    /**
     * A new dialog is made on each doAdjustMode; onTapAfter rewrites its items list in place on
     * every tap during adjust mode.
     */
    private OrderPickerDialog mAdjustModeDialog;

    private LedBrightnessController mBrightnessControl;

    /**
     * Static, so clearHandler's removeCallbacksAndMessages(null) also drops LightRoxTask runs
     * posted by any other instance.
     */
    private static final Handler mHandler = new Handler();

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        _back();
    }

    /**
     * Puts the roxsFaces and stepList backups taken in initData back on every group and resets its
     * usable list, so matches made here are dropped unless saveMatch ran first.
     */
    private void _back() {
        mNRF24Writer.sendModeDefault();
        clearHandler();
        for (SequencePlusGameGroup group : mGameGroups) {
            group.roxsFaces = group.roxsFacesBackup;
            group.stepList = group.stepListBackup;
            group.resetCanUseRoxList();
        }
    }

    private void clearHandler() {
        mHandler.removeCallbacksAndMessages(null);
        mBrightnessControl.cancelPending();
    }

    /**
     * Tap and window-range notifications share the same handling, so either one binds or selects a
     * device.
     */
    public void onTapNotify(String mac, int index) {
        onTapAfter(mac, index);
    }

    public void onWindowRangeDetected(String mac, int index) {
        onTapAfter(mac, index);
    }

    /**
     * Finds the current group's device face whose hostMac and index match the notification and
     * ignores the event if there is none. In adjust mode it only prepares the picker; otherwise it
     * binds the device to the first free slot and, once every slot is bound, enables the buttons.
     */
    private void onTapAfter(String mac, int index) {
        Logger3.debug("onTapAfter: mac = " + mac + ", index = " + index);
        for (SequencePlusRoxsFace roxsFace : mCurrentGameGroup.roxsFaces) {
            SubRoxs subRoxs = roxsFace.getSubRoxs();
            if (subRoxs.hostMac.equals(mac) && subRoxs.index == index) {
                if (isAdjustMode) {
                    SequencePlusRoxsFace orderFace = null;
                    // Checks whether the tapped device already sits in a slot of this group.
                    for (SequencePlusRoxsFace faceOrder : mCurrentGameGroup.roxsFacesOrder) {
                        if (roxMatches(subRoxs, faceOrder)) {
                            orderFace = faceOrder;
                            break;
                        }
                    }

                    // 已匹配的装置,选中其字母
                    if (orderFace != null) {
                        // A device that is already bound offers only the letters already in use
                        // and preselects its own, e.g. bound A and C with this device on C gives
                        // [A, C] with C selected.
                        List<String> letters = getLetters(true);
                        ArrayList<String> dialogLetters = mAdjustModeDialog.items;
                        dialogLetters.clear();
                        dialogLetters.addAll(letters);
                        mAdjustModeDialog.setCurrentValue(orderFace.getLetter());
                        setRoxStatus();
                        return;
                    }

                    Logger3.error("onTapAfter: find face is null");
                    // In setup mode an unbound device offers the bound letters plus its own
                    // letter, sorted, e.g. bound [A, C] plus B gives [A, B, C] with B preselected.
                    if (isMatchTypeSetup) {
                        List<String> letters = getLetters(true);
                        String letter = roxsFace.getLetter();
                        letters.add(letter);
                        Collections.sort(letters);
                        ArrayList<String> dialogLetters = mAdjustModeDialog.items;
                        dialogLetters.clear();
                        dialogLetters.addAll(letters);
                        mAdjustModeDialog.setCurrentValue(letter);
                        mCurrentTapRoxsFace = roxsFace;
                        setRoxStatus(roxsFace, letter);
                        return;
                    }

                    // Otherwise the picker offers the bound letters plus getNextLetter's first
                    // unused letter, which is also preselected and previewed on the device.
                    List<String> letters = getLetters(false);
                    ArrayList<String> dialogLetters = mAdjustModeDialog.items;
                    dialogLetters.clear();
                    dialogLetters.addAll(letters);
                    String nextLetter = getNextLetter();
                    mAdjustModeDialog.setCurrentValue(nextLetter);
                    mCurrentTapRoxsFace = roxsFace;
                    setRoxStatus(roxsFace, nextLetter);
                    return;
                }

                // 分配给第一个未匹配的字母
                boolean alreadyAssigned = false;
                for (SequencePlusRoxsFace faceOrder : mCurrentGameGroup.roxsFacesOrder) {
                    if (roxMatches(subRoxs, faceOrder)) {
                        alreadyAssigned = true;
                        break;
                    }
                }
                // Binds the device to the first slot whose subRoxs is null, marks both the slot
                // and the device face matched, and starts the slot's blink. The break limits each
                // tap to one slot.
                for (SequencePlusRoxsFace faceOrder : mCurrentGameGroup.roxsFacesOrder) {
                    if (alreadyAssigned || faceOrder.getSubRoxs() != null) {
                        continue;
                    }
                    faceOrder.setSubRoxs(subRoxs);
                    faceOrder.setMatch(true);
                    roxsFace.setMatch(true);
                    normalBlinking(faceOrder);
                    mRoxsFaceAdapter.notifyDataSetChanged();
                    break;
                }

                // Leaves as soon as any slot is still unmatched, so the code below runs only on
                // the tap that completes the group.
                for (SequencePlusRoxsFace faceOrder : mCurrentGameGroup.roxsFacesOrder) {
                    if (!isMatchFlagSet(faceOrder)) {
                        return;
                    }
                }

                // 全部匹配完成
                mBtnAdjustMode.setEnabled(true);
                mBtnSave.setEnabled(true);
                for (SequencePlusRoxsFace face : mCurrentGameGroup.roxsFaces) {
                    if (!face.isMatch()) {
                        mNRF24Writer.setSubGreen(face.getSubRoxs());
                        mNRF24Writer.applySubLaser(face.getSubRoxs());
                    }
                }
                return;
            }
        }
    }

    /**
     * 获取字母
     */
    public static String getFaceLetter(SequencePlusRoxsFace roxsFace) {
        return roxsFace.getLetter();
    }

    /**
     * 装置比较
     */
    private static boolean sameRox(SequencePlusRoxsFace roxsFace, SequencePlusRoxsFace change) {
        return roxsFace.getSubRoxs().equals(change.getSubRoxs());
    }

    /**
     * Called as roxs.equals(face device), so a slot with no device compares false under the equals
     * contract instead of being dereferenced.
     */
    private static boolean roxMatches(SubRoxs roxs, SequencePlusRoxsFace face) {
        return roxs.equals(face.getSubRoxs());
    }

    /**
     * Compares the device's mac field, whereas tap matching in onTapAfter uses hostMac and index.
     */
    private static boolean hasMacMatch(String macTap, SequencePlusRoxsFace roxsFace) {
        SubRoxs subRoxs = roxsFace.getSubRoxs();
        String mac = subRoxs.mac;
        return mac.equals(macTap);
    }

    /* 检查装置是否匹配 */
    private static boolean isMatchFlagSet(SequencePlusRoxsFace face) {
        return face.isMatch();
    }

    /**
     * 识别装置
     */
    private void identifyRox(SequencePlusRoxsFace roxsFace) {
        SubRoxs subRoxs = roxsFace.getSubRoxs();
        String char2 = roxsFace.getLetter();
        if (subRoxs.hasMatrixLED(char2)) {
            RoxsCommander service = mNRF24Writer;
            String mac = subRoxs.hostMac;
            String ledColor = roxsFace.getColor();
            ChannelData channelData = new ChannelData(subRoxs.index, "06");
            String displayCode = SymbolCodes.getInstance().getCode(char2);
            LedSymbolPacket packet = new LedSymbolPacket();
            packet.backColor = "000000";
            packet.charColor = ledColor;
            packet.character = displayCode;
            packet.direction = "02";
            packet.displayMode = "06";
            packet.dutyRatio = 50;
            packet.cycle = 1;
            packet.time = 20;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = channelData;
            service.writePacket(mac, packet, new ActionDispatcher(10));
        }
        else {
            mBrightnessControl.sendColorLed(roxsFace.getColor(), subRoxs);
        }
    }

    @Override
    public String getPageName() {
        return "Match Your ROX";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_order_matchrox;
    }

    /**
     * Builds all match state before the adapters and views use it; initAdapter binds to
     * mGroupIdData and mRoxsFaceData, so those lists must exist first.
     */
    @Override
    public void initData() {
        super.initData();
        this.orderMatchType = getIntent().getIntExtra("order_match_type", 0);
        this.isMatchTypeSetup = (this.orderMatchType == 8);
        this.adjustModeGroupId = getIntent().getIntExtra("adjust_mode_group_id", -1);

        // 获取装置信息
        mGame = App.instance.game;
        mGameGroups = (ArrayList<SequencePlusGameGroup>) mGame.getGameGroups();

        // 获取当前匹配窗口id
        if (adjustModeGroupId != -1) {
            // Turns the requested group id into its position; if no group has that id,
            // mGroupTagPos becomes -1.
            int index = -1;
            for (int i = 0; i < mGameGroups.size(); i++) {
                if (isAdjustGroup(mGameGroups.get(i))) {
                    index = i;
                    break;
                }
            }
            this.mGroupTagPos = index;
        }

        // 获取装置列表
        for (SequencePlusParametersGroup parametersGroup : mGame.getSequencePlusParameters().getGroupStep()) {
            int groupId = parametersGroup.getGroupId();

            Iterator<SequencePlusGameGroup> groupIterator = mGameGroups.iterator();

            while (groupIterator.hasNext()) {
                SequencePlusGameGroup gameGroup = groupIterator.next();

                // These backups are what _back restores when the user leaves without saving.
                gameGroup.roxsFacesBackup = (ArrayList<SequencePlusRoxsFace>) SignalParser.copyList(gameGroup.roxsFaces, GsonUtils.getListType(SequencePlusRoxsFace.class));
                gameGroup.stepListBackup = (List<SequencePlusGameGroupStep>) SignalParser.copyList(gameGroup.stepList, GsonUtils.getListType(SequencePlusGameGroupStep.class));

                if (groupId == gameGroup.groupId) {
                    Map<String, SequencePlusRoxsFace> letterMap = parametersGroup.getLetterMap();
                    Map<String, String> stepsLetterMacMap = parametersGroup.getStepsLetterMacMap();

                    gameGroup.roxsFacesOrder = new ArrayList<>();

                    // Makes one slot per letter in letterMap, in the map's key order. The letter's
                    // position in ImageResolver.letters picks image and colour modulo 7, so a
                    // letter at position 9 uses entry 2. A slot whose recorded mac matches a
                    // device starts already bound and matched.
                    for (String s : letterMap.keySet()) {
                        int indexOf = ArraySearch.indexOf(ImageResolver.letters, s);
                        String mac = stepsLetterMacMap.get(s);
                        // findRoxByMac also marks the found device face matched, so devices
                        // already recorded do not wait for a tap.
                        SubRoxs subRoxs = findRoxByMac(gameGroup, mac);

                        SequencePlusRoxsFace roxFace = new SequencePlusRoxsFace(subRoxs,
                                ImageResolver.images[indexOf % 7],
                                ImageResolver.colorsByIndex[indexOf % 7],
                                s);
                        if (subRoxs != null) {
                            roxFace.setMatch(true);
                        }

                        gameGroup.roxsFacesOrder.add(roxFace);
                    }
                }
            }
        }

        // 定位到第一个未匹配完成的窗口
        int size = mGameGroups.size();
        // Picks the first group that still has an unmatched slot, overriding the requested group.
        // If all are matched, the position from the request, or the default 0, stays.
        groupLoop:
        for (int i2 = 0; i2 < size; i2++) {
            SequencePlusGameGroup gameGroup2 = mGameGroups.get(i2);
            Iterator<SequencePlusRoxsFace> it2 = gameGroup2.roxsFacesOrder.iterator();

            while (it2.hasNext()) {
                if (!isMatchFlagSet(it2.next())) {
                    this.mGroupTagPos = i2;
                    break groupLoop;
                }
            }
        }

        // mRoxsFaceData starts empty and is filled by refreshRvUI; mGroupIdData takes the group
        // ids in group order, so tab i matches mGameGroups.get(i).
        mRoxsFaceData = new ArrayList();
        mGroupIdData = new ArrayList();

        Iterator<SequencePlusGameGroup> iterator = mGameGroups.iterator();

        while (iterator.hasNext()) {
            SequencePlusGameGroup gameGroup3 = iterator.next();
            mGroupIdData.add(gameGroup3.groupId);
        }

        // 创建亮灯调节对象
        mBrightnessControl = new LedBrightnessController();
    }

    /**
     * initGroupTag attaches mGroupTagAdapter, so initAdapter must already have run.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mRvGroupTag = findViewById(R.id.rv_group_tag);
        mRvRoxs = findViewById(R.id.rv_roxs);
        mBtnAdjustMode = findViewById(R.id.btn_adjust_mode);
        mBtnSave = findViewById(R.id.btn_save);
        mImgClose = findViewById(R.id.img_close);

        addBackListener(mImgClose);

        initGroupTag();
    }

    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    /**
     * The adapters must exist here; their item clicks go to dispatcher objects created with a
     * numeric code and this activity.
     */
    @Override
    public void setListener() {
        super.setListener();

        mBtnAdjustMode.setOnClickListener(onClickListener);
        mBtnSave.setOnClickListener(onClickListener);

        mGroupTagAdapter.setOnItemClickListener(new CallbackDispatcher(15, this));
        mRoxsFaceAdapter.setOnItemClickListener(new CallbackAdapter(14, this));
    }

    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public final void onViewClick(View v) {
            final int id = v.getId();
            if (id == R.id.btn_adjust_mode) {
                doAdjustMode();
            } else if (id == R.id.btn_save) {
                saveMatch();
            }
        }
    };

    private boolean isAdjustGroup(SequencePlusGameGroup gameGroup) {
        return gameGroup.groupId == adjustModeGroupId;
    }

    /**
     * Refuses to save while any group has an unmatched slot and switches the tab to the first such
     * group instead. Otherwise it writes each group's slots back through assignRoxsFaceOrder and
     * rebuilds every stepList from the parameter steps, then leaves.
     */
    private void saveMatch() {
        int size = mGameGroups.size();
        for (int i = 0; i < size; i++) {
            SequencePlusGameGroup gameGroup = mGameGroups.get(i);
            Iterator<SequencePlusRoxsFace> it2 = gameGroup.roxsFacesOrder.iterator();
            boolean matched = true;

            while (true) {
                if (it2.hasNext()) {
                    if (!isFaceMatched(it2.next())) {
                        matched = false;
                        break;
                    }
                } else {
                    break;
                }
            }

            // Returning here leaves every group's stepList unchanged, so nothing is half saved.
            if (!matched) {
                this.mGroupTagPos = i;
                this.mGroupTagAdapter.notifyDataSetChanged();
                showGameGroup(gameGroup);
                return;
            }
        }

        // 存储装置信息
        Map<Integer, SequencePlusParametersGroup> groupStepMap = mGame.getSequencePlusParameters().getGroupStepMap();

        for (SequencePlusGameGroup gameGroup2 : mGameGroups) {
            ArrayList<SequencePlusRoxsFace> roxsFaceOrder = gameGroup2.roxsFacesOrder;
            // The parameters group is looked up by the game group's id.
            SequencePlusParametersGroup plusParametersGroup = groupStepMap.get(gameGroup2.groupId);

            gameGroup2.assignRoxsFaceOrder(roxsFaceOrder, isMatchTypeSetup);

            Map<String, SequencePlusRoxsFace> faceMap = new HashMap<>();

            for (SequencePlusRoxsFace roxsFace : roxsFaceOrder) {
                // Letter to slot map used to resolve step letters; if two slots share a letter,
                // the later one wins, and a step letter missing from the map yields a step rox
                // with a null face.
                faceMap.put(roxsFace.getLetter(), roxsFace);
            }

            // 重置后,设置步骤列表
            List<SequencePlusGameGroupStep> stepList = gameGroup2.stepList;
            // The live step list is emptied and refilled, so the saved steps follow exactly the
            // parameter steps in their order.
            stepList.clear();

            for (SequencePlusParametersStep parametersStep : plusParametersGroup.getSteps()) {

                ArrayList<SequencePlusGameGroupStepRox> roxList = new ArrayList<>();
                for (SequencePlusParametersStepRox stepRox : parametersStep.getStepRoxList()) {
                    String letter = stepRox.getLetter();
                    SequencePlusRoxsFace roxsFace = faceMap.get(letter);
                    List<String> colors = stepRox.getColors();
                    roxList.add(new SequencePlusGameGroupStepRox(roxsFace, colors));
                }
                SequencePlusGameGroupStep gameGroupStep =
                        new SequencePlusGameGroupStep(roxList,
                                parametersStep.getTimeout(),
                                parametersStep.getDelay(),
                                parametersStep.getActiveNumber(),
                                parametersStep.isDeactivateAll(),
                                parametersStep.isCountToResults(),
                                parametersStep.getDeactivateOrder());
                stepList.add(gameGroupStep);

            }
        }

        // Types 3 and 6 open the game's group chooser, other non-setup types post
        // OnOrderMatchRoxSaved, and setup type 8 does neither; finish runs in all three cases.
        if (orderMatchType == 3
                || orderMatchType == 6) {
            Class<?> activity = mGame.getChooseGroupTargetActivity();
            Intent intent = new Intent(this, activity);
            startActivity(intent);
        }
        else if (!isMatchTypeSetup) {
            OnOrderMatchRoxSaved msg = new OnOrderMatchRoxSaved(orderMatchType);
            EventBus.getDefault().post(msg);
        }
        finish();
    }

    /**
     * Same check as isMatchFlagSet; isMatchedForGroup, isUnmatchedForStatus,
     * isUnmatchedForRoxStatus and isUnmatchedForAdjust are also thin wrappers of it.
     */
    private static boolean isFaceMatched(SequencePlusRoxsFace roxsFace) {
        return isMatchFlagSet(roxsFace);
    }

    // 命令回调,无需处理
    public static void ignoreNormalBlinkFirst(int code) {}

    /**
     * Acts only when the position changes, so tapping the current tab sends no new LED commands.
     */
    private void onGroupTagSelected(BaseQuickAdapter adapter, View view, int i) {
        if (i != mGroupTagPos) {
            mGroupTagPos = i;
            mGroupTagAdapter.notifyDataSetChanged();
            SequencePlusGameGroup gameGroup = mGameGroups.get(i);
            showGameGroup(gameGroup);
        }
    }

    // 命令回调,无需处理
    public static void ignoreIdentifyRox(int code) {}

    private static boolean isMatchedForGroup(SequencePlusRoxsFace roxsFace) {
        return isMatchFlagSet(roxsFace);
    }

    /**
     * Makes the group current, enables both buttons only if every slot is matched (a group with no
     * slots counts as matched), and redraws the grid. It then cancels pending tasks, sets every
     * host green and restores each awake device's LEDs.
     */
    private void showGameGroup(SequencePlusGameGroup gameGroup) {
        mCurrentGameGroup = gameGroup;
        boolean allMatch = true;
        Iterator<SequencePlusRoxsFace> it2 = gameGroup.roxsFacesOrder.iterator();

        while (true) {
            if (it2.hasNext()) {
                if (!isMatchedForGroup(it2.next())) {
                    allMatch = false;
                    break;
                }
            } else {
                break;
            }
        }

        if (allMatch) {
            mBtnAdjustMode.setEnabled(true);
            mBtnSave.setEnabled(true);
        } else {
            mBtnAdjustMode.setEnabled(false);
            mBtnSave.setEnabled(false);
        }

        // 刷新窗口界面
        refreshRvUI();

        // 闪烁装置
        clearHandler();
        mNRF24Writer.setAllHostsGreen();
        Logger3.debug("showGameGroup: allMatch = " + allMatch);
        ArrayList<SequencePlusRoxsFace> roxsFaces = gameGroup.roxsFaces;
        Gson json = JsonParser.gson;
        String parserStr = "showGameGroup: \nroxsFaces = " + json.toJson(roxsFaces)
                + "\nroxsFacesOrder = " + json.toJson(gameGroup.roxsFacesOrder);
        Logger3.debug(parserStr);

        // Dozing devices are left alone. A matched device blinks with the letter and colour of the
        // slot holding it, and an unmatched one waits for a tap in red only while the group is
        // still incomplete.
        for (SequencePlusRoxsFace roxsFace : gameGroup.roxsFaces) {
            if (!roxsFace.isDoze()) {
                if (roxsFace.isMatch()) {
                    SequencePlusRoxsFace checkFaceOrder = null;
                    Iterator<SequencePlusRoxsFace> orderIterator = mCurrentGameGroup.roxsFacesOrder.iterator();

                    while (true) {
                        if (orderIterator.hasNext()) {
                            SequencePlusRoxsFace roxsFaceOrder = orderIterator.next();
                            if (isSameRoxSub(roxsFace, roxsFaceOrder)) {
                                checkFaceOrder = roxsFaceOrder;
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    if (checkFaceOrder != null) {
                        normalBlinking(checkFaceOrder);
                    } else {
                        Logger3.error("[unexpected] showGameGroup: faceOrder is null");
                    }
                } else if (!allMatch) {
                    roxWaitForTap(roxsFace.getSubRoxs());
                }
            }
        }
    }

    /**
     * Used by doAction and onRestart; mGroupTagPos must point at an existing group.
     */
    private void initRoxsState() {
        mNRF24Writer.setAllHostsModeOn();
        ArrayList<SequencePlusGameGroup> groupList = mGameGroups;
        showGameGroup(groupList.get(mGroupTagPos));
    }

    // 命令回调,无需处理
    public static void skipFastBlinking(int code) {
    }

    private static boolean isUnmatchedForStatus(SequencePlusRoxsFace roxsFace) {
        return !isMatchFlagSet(roxsFace);
    }

    // 命令回调,无需处理
    public static void skipLightRox(int code) {
    }

    /**
     * Same split as identifyRox, but a matrix device gets display mode "02" with 10 cycles and
     * time 65535, and a plain device gets sendDimmedLed.
     */
    private void lightRox(SequencePlusRoxsFace roxsFace) {
        SubRoxs subRoxs = roxsFace.getSubRoxs();
        String char2 = roxsFace.getLetter();
        if (subRoxs.hasMatrixLED(char2)) {
            RoxsCommander service = mNRF24Writer;
            String mac = subRoxs.hostMac;
            String color = roxsFace.getColor();
            String displayCode = SymbolCodes.getInstance().getCode(char2);
            ChannelData channelData = new ChannelData(subRoxs.index, "06");
            LedSymbolPacket packet = new LedSymbolPacket();
            packet.backColor = "000000";
            packet.charColor = color;
            packet.character = displayCode;
            packet.direction = "02";
            packet.displayMode = "02";
            packet.dutyRatio = 50;
            packet.cycle = 10;
            packet.time = 65535;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = channelData;
            service.writePacket(mac, packet, new CommandCallback(16));
        } else {
            mBrightnessControl.sendDimmedLed(roxsFace.getColor(), subRoxs);
        }
    }

    private static boolean isUnmatchedForRoxStatus(SequencePlusRoxsFace roxsFace) {
        return !isMatchFlagSet(roxsFace);
    }

    // 命令回调,无需处理
    public static void ignoreNormalBlinkSecond(int code) {}

    /**
     * Reapplies laser and blink to every bound slot, then turns every awake unmatched device green
     * with laser applied. Runs when the picker closes and when a bound device is tapped in adjust
     * mode.
     */
    private void setRoxStatus() {
        for (SequencePlusRoxsFace roxsFace : mCurrentGameGroup.roxsFacesOrder) {
            if (roxsFace.getSubRoxs() != null) {
                mNRF24Writer.applySubLaser(roxsFace.getSubRoxs());

                normalBlinking(roxsFace);
            }
        }

        ArrayList<SequencePlusRoxsFace> roxsFaces = mCurrentGameGroup.roxsFaces;
        ArrayList<SequencePlusRoxsFace> changeRoxs = new ArrayList<>();
        for (SequencePlusRoxsFace roxsFace : roxsFaces) {
            boolean match = isUnmatchedForRoxStatus(roxsFace);
            if (match) {
                changeRoxs.add(roxsFace);
            }
        }
        for (SequencePlusRoxsFace roxsFace : changeRoxs) {
            if (!roxsFace.isDoze()) {
                mNRF24Writer.setSubGreen(roxsFace.getSubRoxs());
                mNRF24Writer.applySubLaser(roxsFace.getSubRoxs());
            }
        }
    }

    /**
     * Any disconnect closes the screen without restoring the backups.
     */
    @Subscribe
    public void onRoxDisconnected(RoxDisconnected event) {
        finish();
    }

    /**
     * Reads the hex form of the payload: characters 38 to 39 are the command, and characters 36 to
     * 37, read as base 16, give the sub-device index passed on, e.g. "1a" gives 26.
     */
    @Subscribe
    public void onSubControlMsgReceived(SubControlMsgReceived event) {
        String mac = event.getMac();
        byte[] value = event.getValue();
        String str = HexUtils.toHexString(value, true);
        Logger3.debug("[子网控制接口], value = [" + str + "]: ");

        final int commandSign = 38;
        final int index = 40;
        String command = str.substring(commandSign, index);

        if ("0b".equals(command)) {
            final int indexOf = 36;
            final int indexOf1 = 38;
            String substring = str.substring(indexOf, indexOf1);
            int commandCode = Integer.parseInt(substring, 16);
            // value[0] picks the handler: 2 goes to onTapNotify, 53 to onWindowRangeDetected, and
            // any other code is only logged.
            if (value.length > 0) {
                StringBuilder sb = RecyclerLayoutHelper.buildSubControlLog(commandCode, "notifySubControl(子设备: ", " ) called with: value = [");
                String message = EventMessages.getInstance().getMessage(value[0]);
                sb.append(message);
                sb.append("]");
                String logStr = sb.toString();
                Logger3.debug(logStr);

                byte code = value[0];
                if (code == 2) {
                    onTapNotify(mac, commandCode);
                }
                else if (code == 53) {
                    onWindowRangeDetected(mac, commandCode);
                }
            }
        }
    }

    /**
     * A single group with id 0 hides the tab row; the tab adapter's convert also leaves id 0
     * undrawn.
     */
    private void initGroupTag() {
        // 只有一个窗口,不需要显示窗口标签
        if (mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0) {
            mRvGroupTag.setVisibility(View.GONE);
        } else {
            // 初始化 mRvGroupTag
            RecyclerLayoutHelper.setupLayout(0, false, mRvGroupTag);
            mRvGroupTag.setAdapter(mGroupTagAdapter);
        }
    }

    /**
     * Copies the current group's slots into the shared list and sets up the grid again each time,
     * so the column count follows the slot count.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshRvUI() {
        mRoxsFaceData.clear();
        mRoxsFaceData.addAll(mCurrentGameGroup.roxsFacesOrder);

        initRvRoxs();
        mRoxsFaceAdapter.notifyDataSetChanged();
    }

    private void initRvRoxs() {
        SequenceViewHelper.configureRecyclerView(mRvRoxs, true);
        // Column count is the slot count capped at 6, e.g. 4 slots gives 4 columns and 9 slots
        // gives 6.
        mRvRoxs.setLayoutManager(new GridLayoutManager(this, Math.min(6, mRoxsFaceData.size())));
        mRvRoxs.setAdapter(mRoxsFaceAdapter);
    }

    /**
     * Both adapters are bound to lists created in initData.
     */
    @Override
    public void initAdapter() {
        super.initAdapter();
        mGroupTagAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_rv_order_group_tag, mGroupIdData) {
            @Override
            protected void convert(BaseViewHolder holder, Integer group) {
                if (group == 0) {
                    return;
                }

                holder.setImageResource(R.id.img_rox, ImageResolver.getImageRes(group))
                        .setText(R.id.tv_group, getString(R.string.name_group_arg, group))
                        // 根据条目位置,判断 view_line 是否显示
                        .setVisible(R.id.view_line, holder.getAdapterPosition() == getGroupTagPos(OrderMatchROXActivity.this));
            }
        };

        mRoxsFaceAdapter = new RoxFaceAdapter(R.layout.item_rv_order_match_rox, mRoxsFaceData);
    }

    /**
     * Lets the anonymous tab adapter read the selected position at bind time.
     */
    private static int getGroupTagPos(OrderMatchROXActivity activity) {
        return activity.mGroupTagPos;
    }

    private void onRoxItemClick(BaseQuickAdapter adapter, View view, int position) {
        SequencePlusRoxsFace item = mRoxsFaceAdapter.getItem(position);
        clickRox(item);
    }

    /**
     * Ignores empty grid cells and slots with no device. Each remaining tap flashes the letter at
     * once, and an awake device also gets lightRox after 2000 ms on the shared handler.
     */
    private void clickRox(SequencePlusRoxsFace roxsFace) {
        if (roxsFace == null) return;
        if (roxsFace.getSubRoxs() == null) return;
        if (roxsFace.isDoze()) {
            identifyRox(roxsFace);
        }
        else {
            identifyRox(roxsFace);
            mHandler.postDelayed(new LightRoxTask(roxsFace), 2000);
        }
    }

    /**
     * Checks doze again when it runs, since the device can fall asleep during the 2000 ms delay;
     * clearHandler can drop it before it runs.
     */
    public final class LightRoxTask implements Runnable {
        public final SequencePlusRoxsFace face;
        public LightRoxTask(SequencePlusRoxsFace face) {
            super();
            this.face = face;
        }
        @Override
        public final void run() {
            SequencePlusRoxsFace face1 = this.face;
            if (!face1.isDoze()) {
                lightRox(face1);
            }
        }
    }

    /**
     * Turns on adjust mode, sets the device LEDs for it and opens a new picker dialog whose choice
     * and dismiss are handled by helper objects that hold this activity.
     */
    private void doAdjustMode() {
        isAdjustMode = true;

        setRoxAdjustMode();

        mAdjustModeDialog = new OrderPickerDialog(this);

        mAdjustModeDialog.listener = new app.brightness.CallbackDispatcher(13, this);

        OrderPickerDialog dialog = mAdjustModeDialog;
        dialog.setOnDismissListener(new DialogDismissListener(this, 1));

        mAdjustModeDialog.show();
    }

    /**
     * Bound slots get the window laser pattern, and awake unmatched devices go into the red
     * waiting state so they can be tapped and picked.
     */
    private void setRoxAdjustMode() {
        for (SequencePlusRoxsFace roxsFace : mCurrentGameGroup.roxsFacesOrder) {
            if (roxsFace.getSubRoxs() != null) {
                mNRF24Writer.sendSubLaserPattern(roxsFace.getSubRoxs(), mWindowMode, mLaserDistance);
            }
        }

        List<SequencePlusRoxsFace> adjustRoxs = mCurrentGameGroup.roxsFaces;
        ArrayList<SequencePlusRoxsFace> unMatchedRoxs = new ArrayList<>();
        for (SequencePlusRoxsFace roxsFace : adjustRoxs) {
            if (isUnmatchedForAdjust(roxsFace)) {
                unMatchedRoxs.add(roxsFace);
            }
        }

        for (SequencePlusRoxsFace roxsFace : unMatchedRoxs) {
            if (!roxsFace.isDoze()) {
                roxWaitForTap(roxsFace.getSubRoxs());
            }
        }
    }

    private static boolean isUnmatchedForAdjust(SequencePlusRoxsFace roxsFace) {
        return !isMatchFlagSet(roxsFace);
    }

    /**
     * Returns the first device face in the group whose mac equals the given one and marks that
     * face matched as a side effect. A null mac finds nothing, since String.equals(null) is false.
     */
    private SubRoxs findRoxByMac(SequencePlusGameGroup gameGroup2, String mac) {
        Iterator<SequencePlusRoxsFace> iterator = gameGroup2.roxsFaces.iterator();

        while (iterator.hasNext()) {
            SequencePlusRoxsFace roxsFace = iterator.next();
            SubRoxs subRoxs = roxsFace.getSubRoxs();

            if (subRoxs.mac.equals(mac)) {
                roxsFace.setMatch(true);

                return subRoxs;
            }
        }
        return null;
    }

    /**
     * Only a matched face with that letter counts; otherwise returns null.
     */
    private SubRoxs findRoxByLetter(SequencePlusGameGroup gameGroup2, String letter) {
        Iterator<SequencePlusRoxsFace> iterator = gameGroup2.roxsFaces.iterator();
        while (iterator.hasNext()) {
            SequencePlusRoxsFace roxsFace = iterator.next();
            if (roxsFace.getLetter().equals(letter) && roxsFace.isMatch()) {
                return roxsFace.getSubRoxs();
            }
        }
        return null;
    }

    /**
     * Ends adjust mode and brings every device back to its normal matched or unmatched state.
     */
    private void onAdjustDismissed(DialogInterface dialog) {
        isAdjustMode = false;
        setRoxStatus();
    }

    /**
     * Applies a picker choice. If both letters have slots, their devices are swapped. If only the
     * target exists, the device holding it is released back to unmatched with the source letter's
     * image, and the tapped device takes the slot. When from equals to, only fromRox is found, so
     * nothing changes and an error is logged.
     */
    private void swapLetters(String from, String to) {

        SequencePlusRoxsFace fromRox = null;
        SequencePlusRoxsFace toRox = null;

        for (SequencePlusRoxsFace roxsFace : mCurrentGameGroup.roxsFacesOrder) {
            if (roxsFace.getLetter().equals(from)) {
                fromRox = roxsFace;
            }
            else if (roxsFace.getLetter().equals(to)) {
                toRox = roxsFace;
            }
        }

        if (toRox == null) {
            Logger3.error("[unexpected] change is null");
        }

        if (fromRox == null) {
            SequencePlusRoxsFace tapRox = mCurrentTapRoxsFace;
            String mac = toRox.getSubRoxs().mac;

            String[] roxs = ImageResolver.letters;
            ArraySearch.indexOf(roxs, to);

            List<SequencePlusRoxsFace> arrayList = mCurrentGameGroup.roxsFaces;
            SequencePlusRoxsFace oriRox = null;

            for (SequencePlusRoxsFace roxsFace : arrayList) {
                if (hasMacMatch(mac, roxsFace)) {
                    oriRox = roxsFace;
                    break;
                }
            }

            oriRox.setMatch(false);
            oriRox.setRes(ArraySearch.indexOf(roxs, from));

            tapRox.setMatch(true);
            SubRoxs subRoxs = tapRox.getSubRoxs();
            toRox.setSubRoxs(subRoxs);
        }
        else if (toRox != null) {
            SubRoxs subRoxs = fromRox.getSubRoxs();
            SubRoxs subRoxs2 = toRox.getSubRoxs();
            fromRox.setSubRoxs(subRoxs2);
            toRox.setSubRoxs(subRoxs);
        }
        else {
            Logger3.error("[unexpected] change is null");
        }
    }

    /**
     * Returns the letters of bound slots in slot order, e.g. bound A and C with B empty gives [A,
     * C]. With include false it appends getNextLetter's letter.
     */
    private List<String> getLetters(boolean include) {
        ArrayList<String> list = new ArrayList<>();
        List<SequencePlusRoxsFace> faceList = mCurrentGameGroup.roxsFacesOrder;
        for (SequencePlusRoxsFace roxsFace : faceList) {
            if (roxsFace.getSubRoxs() != null) {
                String letter = roxsFace.getLetter();
                list.add(letter);
            }
        }
        if (!include) {
            String letter = getNextLetter();
            list.add(letter);
        }
        return list;
    }

    /**
     * Returns the first of the first 52 ImageResolver.letters that no slot in the group uses,
     * bound or not, so it needs at least 52 entries; if all 52 are used it logs and falls back to
     * "A".
     */
    private String getNextLetter() {
        List<SequencePlusRoxsFace> list = mCurrentGameGroup.roxsFacesOrder;
        ArrayList<String> list2 = new ArrayList<>();
        for (SequencePlusRoxsFace roxsFace : list) {
            list2.add(getFaceLetter(roxsFace));
        }

        String[] strArray = ImageResolver.letters;
        for (int i = 0; i < 52; i++) {
            String s = strArray[i];
            if (!list2.contains(s)) {
                return s;
            }
        }

        Logger3.error("[unexpected] getNextLetter: not found letter");
        return "A";
    }

    /**
     * Does nothing when the cage or its device is missing.
     */
    private void fastBlinking(Cardiocage cardiocage) {
        if (cardiocage == null) return;
        SubRoxs subRoxs = cardiocage.subRoxs;
        if (subRoxs == null) return;

        String ledColor = cardiocage.getLedColor();
        fastBlinking(ledColor, subRoxs);
    }

    private void fastBlinking(String rgb, SubRoxs roxs) {
        RoxsCommander service = mNRF24Writer;
        String mac = roxs.hostMac;
        ChannelData channelData = new ChannelData(roxs.index, "06");
        LedPacket packet = new LedPacket();
        packet.mode = "06";
        packet.rgb = rgb;
        packet.freq = 3;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 20;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = channelData;
        service.writePacket(mac, packet, new SecondaryCommandRouter(15));
    }

    /**
     * Steady blink of the slot's letter and colour: a matrix device gets a LedSymbolPacket in
     * display mode "01", a plain device a LedPacket in mode "01" with freq 16. Both use time
     * 65535, and the face must have a device.
     */
    private void normalBlinking(SequencePlusRoxsFace roxsFace) {
        SubRoxs subRoxs = roxsFace.getSubRoxs();
        if (subRoxs.hasMatrixLED()) {
            RoxsCommander service = mNRF24Writer;
            String mac = subRoxs.hostMac;

            String ledColor = roxsFace.getColor();
            String displayCode = SymbolCodes.getInstance().getCode(roxsFace.getLetter());
            ChannelData channelData = new ChannelData(subRoxs.index, "06");

            LedSymbolPacket packet = new LedSymbolPacket();
            packet.backColor = "000000";
            packet.charColor = ledColor;
            packet.character = displayCode;
            packet.direction = "02";
            packet.displayMode = "01";
            packet.dutyRatio = 50;
            packet.cycle = 10;
            packet.time = 65535;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = channelData;
            service.writePacket(mac, packet, new ActionDispatcher(11));
        }
        else {
            RoxsCommander service = mNRF24Writer;
            String mac = subRoxs.hostMac;

            String ledColor = roxsFace.getColor();
            ChannelData channelData = new ChannelData(subRoxs.index, "06");

            LedPacket packet = new LedPacket();
            packet.mode = "01";
            packet.rgb = ledColor;
            packet.freq = 16;
            packet.lightLevel = 100;
            packet.lightStart = 20;
            packet.lightEnd = 100;
            packet.time = 65535;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = channelData;
            service.writePacket(mac, packet, new ListenForAckCallback(18));
        }
    }

    private void normalBlinking(String color, SubRoxs roxs) {
        mNRF24Writer.setSubCustomColor(color, roxs);
    }

    // 等待玩家点击,使用红光
    private void roxWaitForTap(SubRoxs subRoxs) {
        // The laser pattern is sent before the red colour.
        mNRF24Writer.sendSubLaserPattern(subRoxs, mWindowMode, mLaserDistance);
        normalBlinking("FF0000", subRoxs);
    }

    /**
     * Previews a picker letter on the tapped device without storing it: bound slots only get their
     * laser reapplied. Among unmatched devices, the tapped one blinks newLetter through a
     * temporary face, and the others turn green with laser if awake.
     */
    private void setRoxStatus(SequencePlusRoxsFace oriRoxs, String newLetter) {
        for (SequencePlusRoxsFace roxsFace : mCurrentGameGroup.roxsFacesOrder) {
            if (null != roxsFace.getSubRoxs()) {
                mNRF24Writer.applySubLaser(roxsFace.getSubRoxs());
            }
        }

        ArrayList<SequencePlusRoxsFace> array1 = mCurrentGameGroup.roxsFaces;
        ArrayList<SequencePlusRoxsFace> array2 = new ArrayList<>();
        for (SequencePlusRoxsFace roxsFace : array1) {
            boolean f = isUnmatchedForStatus(roxsFace);
            if (f) {
                array2.add(roxsFace);
            }
        }

        for (SequencePlusRoxsFace roxsFace : array2) {
            // 如果是点击的同一个装置
            if (roxsFace.getSubRoxs().equals(oriRoxs.getSubRoxs())) {
                int letterIndex = ArraySearch.indexOf(ImageResolver.letters, newLetter);
                // A temporary face built only for the blink, so neither slot nor device face
                // changes until swapLetters runs.
                SequencePlusRoxsFace roxsFace2 = new SequencePlusRoxsFace(oriRoxs.getSubRoxs());
                roxsFace2.setRes(letterIndex);
                normalBlinking(roxsFace2);
            }
            else {
                if (!roxsFace.isDoze()) {
                    mNRF24Writer.setSubGreen(roxsFace.getSubRoxs());
                    mNRF24Writer.applySubLaser(roxsFace.getSubRoxs());
                }
            }
        }
    }

    /**
     * Both back paths, this one and onBackPressedSupport, run _back after the base handling.
     */
    @Override
    public void back() {
        super.back();
        _back();
    }

    @Override
    public void doAction() {
        super.doAction();
        initRoxsState();
    }

    /**
     * Stops events and pending LED tasks together, so no delayed lightRox fires after
     * unregistering.
     */
    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
        clearHandler();
    }

    @Override
    public void onPause() {
        super.onPause();
        clearHandler();
    }

    /**
     * Rebuilds the grid and resends every LED state, since onPause cancelled pending tasks.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        refreshRvUI();
        initRoxsState();
    }

    /**
     * These static bridges let outside listener objects reach private members of a given activity.
     */
    public static void invokeGroupTagClick(OrderMatchROXActivity oa, BaseQuickAdapter l, View v, int i) {
        oa.onGroupTagSelected(l, v, i);
    }

    public static void invokeItemClick(OrderMatchROXActivity oa, BaseQuickAdapter l, View v, int i) {
        oa.onRoxItemClick(l, v, i);
    }

    public static boolean isSameRoxSub(SequencePlusRoxsFace roxsFace, SequencePlusRoxsFace roxsFaceOrder) {
        return sameRox(roxsFace, roxsFaceOrder);
    }

    public static void invokeDoAdjustMode(OrderMatchROXActivity oa) {
        oa.doAdjustMode();
    }

    public static void invokeAdjustDismiss(OrderMatchROXActivity oa, DialogInterface dialog) {
        oa.onAdjustDismissed(dialog);
    }

    public static void invokeDoAdjustChange(OrderMatchROXActivity oa, String from, String to) {
        oa.swapLetters(from, to);
    }

    public static void invokeSaveMatch(OrderMatchROXActivity oa) {
        oa.saveMatch();
    }

}
