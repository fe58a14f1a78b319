/*
 * Prepares the ROX devices before a round: once registered it switches all hosts on and lights
 * every ROX of each game group in the current game, then waits for the user to start or cancel.
 * The game is read once from App.instance.game when the activity object is built, and its id picks
 * how sendCmd walks each group's devices and which colour each one gets. Start resets statistics,
 * turns every sub green except for game 40, opens the game's own activity and closes this one;
 * cancel and back both send the default mode first. sendCmd for game 35 writes to mTvExtraText, so
 * initView must have run before register lights the devices.
 */
package com.obdadex.roxs2.activity.game.common;

import app.stats.StatisticsUtil;


import app.mivoro.LedSymbolPacket;
import app.mivoro.ChannelData;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleActivity;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionRoxsInteraction;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;
import com.obdadex.roxs2.model.indicator.IndicatorRoxsInteraction;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramRoxsInteraction;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusGameGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusRoxsInteraction;
import com.obdadex.roxs2.model.memory.MemoryGameGroup;
import com.obdadex.roxs2.model.memory.MemoryRoxsInteraction;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3RoxsInteraction;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStep;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStepRox;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace;
import com.obdadex.roxs2.model.shooter.ShooterGameGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.listener.ViewClickListener;
import app.icon.RoxsTypeLabels;

public class PlaceRoxsActivity extends BaseBleActivity {

    /**
     * Captured when the activity object is constructed, so a game chosen after that moment is not
     * seen by this field.
     */
    private final Game mGame = App.instance.game;
    private Button mBtnStartRound;
    private Button mBtnCancel;

    /**
     * Only set for game 35; for every other game it keeps whatever the layout gives it.
     */
    private TextView mTvExtraText;//设置 额外的提示语

    /**
     * Both buttons share this listener and are told apart by view id; cancel sends the default
     * mode before finishing, the same step back() takes.
     */
    private final ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btnStartRound:
                    startRound();
                    break;
                case R.id.btnCancel:
                    mNRF24Writer.sendModeDefault();
                    finish();
            }
        }
    };

    /**
     * Groups are visited in the order getGameGroups returns them; an empty list sends no command
     * at all.
     */
    private void lightUpAllRoxs() {
        for (GameGroup gg : mGame.getGameGroups()) {
            sendCmd(gg);
        }
    }

    /**
     * Sends the preview lighting for one group, with the branch picked by game id. Most branches
     * colour each device with colors[groupId], so groupId must be a valid index into
     * RoxsTypeLabels.colors or the lookup throws. Game ids with no case, such as 40, fall to
     * default and send nothing. Games 35, 37 and 39 cast gg directly and throw ClassCastException
     * for another group type, while the branches from 43 up check instanceof first.
     */
    private void sendCmd(GameGroup gg) {
        String[] colors = RoxsTypeLabels.colors;
        switch (mGame.getId()) {
            case 35:
                // Set once per group of game 35, always to the same text.
                mTvExtraText.setText(R.string.you_will_need_one_roxs_per_player);
                BodyControlGameGroup bcgg = (BodyControlGameGroup) gg;
                // Balance devices get the custom pattern and tap devices the plain pattern, both
                // in the group's colour.
                for (SubRoxs sr : bcgg.balanceRoxsList) {
                    mNRF24Writer.setSubCustomPattern(colors[bcgg.groupId], sr);
                }

                for (SubRoxs sr : bcgg.tapRoxsList) {
                    mNRF24Writer.setSubPattern(colors[bcgg.groupId], sr);
                }
                break;
            case 36:
                for (SubRoxs sr : gg.subRoxsList) {
                    mNRF24Writer.setSubCustomPattern(colors[gg.groupId], sr);
                }
                break;
            case 37:
                // Goal devices use the plain pattern and passers the custom one; game 39 repeats
                // this branch exactly.
                ShooterGameGroup sgg = (ShooterGameGroup) gg;
                for (SubRoxs sr : sgg.goalRoxs) {
                    mNRF24Writer.setSubPattern(colors[gg.groupId], sr);
                }

                for (SubRoxs sr : sgg.passerRoxs) {
                    mNRF24Writer.setSubCustomPattern(colors[gg.groupId], sr);
                }
                break;
            case 38:
                for (SubRoxs sr : gg.subRoxsList) {
                    mNRF24Writer.setSubCustomPattern(colors[gg.groupId], sr);
                }
                break;
            case 39:
                ShooterGameGroup sggg = (ShooterGameGroup) gg;
                for (SubRoxs sr : sggg.goalRoxs) {
                    mNRF24Writer.setSubPattern(colors[gg.groupId], sr);
                }

                for (SubRoxs sr : sggg.passerRoxs) {
                    mNRF24Writer.setSubCustomPattern(colors[gg.groupId], sr);
                }
                break;
            case 43:
                if (gg instanceof SequencePlusGameGroup) {
                    SequencePlusGameGroup sequencePlusGameGroup = (SequencePlusGameGroup) gg;
                    // Keyed by device mac, so a ROX listed in several steps gets a single command
                    // with the face from the last step that lists it: a ROX with mac A in step 1
                    // and again in step 3 ends up with step 3's face and colour.
                    HashMap<String, SequencePlusRoxsFace> tempMap = new HashMap<>();
                    List<SequencePlusGameGroupStep> sequencePlusGameGroupSteps = sequencePlusGameGroup.stepList;
                    for (SequencePlusGameGroupStep step : sequencePlusGameGroupSteps) {
                        List<SequencePlusGameGroupStepRox> rox = step.getStepRoxList();
                        for (SequencePlusGameGroupStepRox singleRox : rox) {
                            tempMap.put(singleRox.getSubRoxs().mac, singleRox.getRoxsFace());
                        }
                    }

                    // Colour comes from the face rather than the group, and the device sent to is
                    // the face's own SubRoxs, not the step entry's. HashMap order is unspecified,
                    // so the order of sends across devices can vary between runs.
                    for (Map.Entry<String, SequencePlusRoxsFace> entry : tempMap.entrySet()) {
                        SequencePlusRoxsFace face = entry.getValue();
                        mNRF24Writer.setSubCustomPattern(face.getColor(), face.getSubRoxs());
                    }
                } else {
                    // Groups of another type in this game fall back to the group colour on every
                    // device in subRoxsList.
                    for (SubRoxs sr : gg.subRoxsList) {
                        mNRF24Writer.setSubCustomPattern(colors[gg.groupId], sr);
                    }
                }
                break;
            case 44:
                // Groups of another type send nothing for this game, unlike 43 which falls back to
                // subRoxsList.
                if (gg instanceof OpenReact3GameGroup) {
                    OpenReact3GameGroup grg = (OpenReact3GameGroup) gg;
                    List<OpenReact3RoxsInteraction> list = grg.roxsInteractions;
                    for (OpenReact3RoxsInteraction roxs : list) {
                        // Interactions whose isDoze returns true stay unlit; games 45, 46, 47, 49
                        // and 50 apply the same filter.
                        if (!roxs.isDoze())
                            mNRF24Writer.setSubCustomPattern(colors[gg.groupId], roxs.subRoxs);
                    }
                }
                break;
            case 45:
                if (gg instanceof CompetitionGameGroup) {
                    CompetitionGameGroup grg = (CompetitionGameGroup) gg;
                    List<CompetitionRoxsInteraction> list = grg.roxsInteractions;
                    for (CompetitionRoxsInteraction roxs : list) {
                        if (!roxs.isDoze())
                            mNRF24Writer.setSubCustomPattern(colors[gg.groupId], roxs.subRoxs);
                    }
                }
                break;
            case 46:
                if (gg instanceof LightsOutPlusGameGroup) {
                    LightsOutPlusGameGroup grg = (LightsOutPlusGameGroup) gg;
                    List<LightsOutPlusRoxsInteraction> list = grg.roxsInteractions;
                    for (LightsOutPlusRoxsInteraction roxs : list) {
                        if (!roxs.isDoze())
                            mNRF24Writer.setSubCustomPattern(colors[gg.groupId], roxs.subRoxs);
                    }
                }
                break;
            case 47:
                if (gg instanceof LedProgramGameGroup) {
                    LedProgramGameGroup grg = (LedProgramGameGroup) gg;
                    List<LedProgramRoxsInteraction> list = grg.roxsInteractions;
                    for (LedProgramRoxsInteraction roxs : list) {
                        if (!roxs.isDoze()) {
                            // Devices reporting a matrix LED get a symbol packet instead of the
                            // pattern call.
                            if (roxs.subRoxs.hasMatrixLED()) {
                                // matrix LED ROXs get a symbol packet sent through their host
                                LedSymbolPacket packet = new LedSymbolPacket();
                                // Only charColor and subnetControl vary per device; every other
                                // field is the same fixed value for all packets.
                                packet.backColor = "000000";
                                packet.charColor = colors[gg.groupId];
                                packet.character = "8600";
                                packet.direction = "02";
                                packet.displayMode = "01";
                                packet.dutyRatio = 50;
                                packet.cycle = 10;
                                packet.time = 65535;
                                packet.ledBehavior = "FF";
                                packet.mp3Behavior = "FF";
                                packet.level = "00";
                                // The sub's index travels in the channel data because the packet
                                // itself is addressed to hostMac, not to the sub.
                                packet.subnetControl = new ChannelData(roxs.subRoxs.index, "06");
                                // PlaceRoxsActivity::ignore serves as the int callback, so
                                // whatever value comes back is dropped.
                                mNRF24Writer.writePacket(
                                        roxs.subRoxs.hostMac,
                                        packet,
                                        PlaceRoxsActivity::ignore
                                );
                            } else//如果不是支持点阵的 依然用接口设置
                                mNRF24Writer.setSubCustomPattern(colors[gg.groupId], roxs.subRoxs);
                        }
                    }
                }
                break;
            case 48:
                // Games 48 and 52 repeat game 43's logic line for line, so a change to one of
                // these branches has to be copied to the other two.
                if (gg instanceof SequencePlusGameGroup) {
                    SequencePlusGameGroup sequencePlusGameGroup = (SequencePlusGameGroup) gg;
                    HashMap<String, SequencePlusRoxsFace> tempMap = new HashMap<>();
                    List<SequencePlusGameGroupStep> sequencePlusGameGroupSteps = sequencePlusGameGroup.stepList;
                    for (SequencePlusGameGroupStep step : sequencePlusGameGroupSteps) {
                        List<SequencePlusGameGroupStepRox> rox = step.getStepRoxList();
                        for (SequencePlusGameGroupStepRox singleRox : rox) {
                            tempMap.put(singleRox.getSubRoxs().mac, singleRox.getRoxsFace());
                        }
                    }

                    for (Map.Entry<String, SequencePlusRoxsFace> entry : tempMap.entrySet()) {
                        SequencePlusRoxsFace face = entry.getValue();
                        mNRF24Writer.setSubCustomPattern(face.getColor(), face.getSubRoxs());
                    }
                } else {
                    for (SubRoxs sr : gg.subRoxsList) {
                        mNRF24Writer.setSubCustomPattern(colors[gg.groupId], sr);
                    }
                }
                break;
            case 49:
                // Same doze filter as 44; groups of another type in game 49 send nothing.
                if (gg instanceof IndicatorGameGroup) {
                    IndicatorGameGroup grg = (IndicatorGameGroup) gg;
                    List<IndicatorRoxsInteraction> list = grg.roxsInteractions;
                    for (IndicatorRoxsInteraction roxs : list) {
                        if (!roxs.isDoze())
                            mNRF24Writer.setSubCustomPattern(colors[gg.groupId], roxs.subRoxs);
                    }
                }
                break;
            case 50:
                if (gg instanceof MemoryGameGroup) {
                    MemoryGameGroup grg = (MemoryGameGroup) gg;
                    List<MemoryRoxsInteraction> list = grg.roxsInteractions;
                    for (MemoryRoxsInteraction roxs : list) {
                        if (!roxs.isDoze())
                            mNRF24Writer.setSubCustomPattern(colors[gg.groupId], roxs.subRoxs);
                    }
                }
                break;
            case 52:
                if (gg instanceof SequencePlusGameGroup) {
                    SequencePlusGameGroup sequencePlusGameGroup = (SequencePlusGameGroup) gg;
                    HashMap<String, SequencePlusRoxsFace> tempMap = new HashMap<>();
                    List<SequencePlusGameGroupStep> sequencePlusGameGroupSteps = sequencePlusGameGroup.stepList;
                    for (SequencePlusGameGroupStep step : sequencePlusGameGroupSteps) {
                        List<SequencePlusGameGroupStepRox> rox = step.getStepRoxList();
                        for (SequencePlusGameGroupStepRox singleRox : rox) {
                            tempMap.put(singleRox.getSubRoxs().mac, singleRox.getRoxsFace());
                        }
                    }

                    for (Map.Entry<String, SequencePlusRoxsFace> entry : tempMap.entrySet()) {
                        SequencePlusRoxsFace face = entry.getValue();
                        mNRF24Writer.setSubCustomPattern(face.getColor(), face.getSubRoxs());
                    }
                } else {
                    for (SubRoxs sr : gg.subRoxsList) {
                        mNRF24Writer.setSubCustomPattern(colors[gg.groupId], sr);
                    }
                }
                break;
            default:
        }
    }

    /**
     * Static, so the method reference used as the writePacket callback captures no activity
     * instance; it passes the value to acknowledge, whose body is empty.
     */
    @SuppressWarnings("unused")
    public static void ignore(int any) {
        acknowledge(any);
    }

    @SuppressWarnings("unused")
    private static void acknowledge(int x) {
    }

    /**
     * Statistics are reset before the game activity is launched; game 40 skips the all-green
     * command, and finish() removes this screen from the back stack.
     */
    private void startRound() {
        StatisticsUtil.reset();
        if (mGame.getId() != 40) {
            mNRF24Writer.setAllSubsGreen();
        }
        startActivity(new Intent(this, mGame.getGameActivity()));
        finish();
    }

    @Override
    public void back() {
        mNRF24Writer.sendModeDefault();
        App app = App.instance;
        if (app.ready) {
            app.ready = false;
            startActivity(new Intent(this, MainActivity.class));
        } else {
            super.back();
        }
    }

    @Override
    public String getPageName() {
        // mGame.getName() is a string resource id, resolved before the fixed suffix is appended.
        return getString(mGame.getName()) + " – Place Your ROX";
    }

    @Override
    public String getPageSimpleName() {
        return "Ready To Play Program";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_place_roxs;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TextView tvTitle = (TextView) findViewById(R.id.tvCommon_Title);
        mBtnStartRound = (Button) findViewById(R.id.btnStartRound);
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mTvExtraText = (TextView) findViewById(R.id.tvExtraTitle);

        addBackListener(findViewById(R.id.ivCommon_Back));

        // The title comes from the game model through App.instance rather than mGame, and is made
        // visible only when presetTitle is neither null nor empty; otherwise the view keeps its
        // layout visibility.
        App app = App.instance;
        String presetTitle = app.game.getGameModel().presetTitle;
        if (!TextUtils.isEmpty(presetTitle)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(presetTitle);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Routes system back through back() so it also sends the default mode and honours the
        // ready flag.
        back();
    }

    @Override
    public void register() {
        super.register();//注册
        // Hosts are switched on before the ROXs are lit; lightUpAllRoxs touches mTvExtraText, so
        // this must follow initView.
        mNRF24Writer.setAllHostsModeOn();
        lightUpAllRoxs();//进来就进行所有设备亮默认颜色
    }

    @Override
    public void doAction() {
        super.doAction();
        App app = App.instance;
        // Requests the club athletes with a null argument; nothing shown on this screen reads
        // them.
        app.loadClubAthletes(null);

    }

    @Override
    public void setListener() {
        super.setListener();
        // Must run after initView, which assigns both buttons, or these calls throw
        // NullPointerException.
        mBtnStartRound.setOnClickListener(mClickListener);
        mBtnCancel.setOnClickListener(mClickListener);
    }
}
