/*
 * Runs the ball-passing game as a round-based countdown. Each round, every group lights one of its
 * online gates in a random color. Round count, blinking time, colors and LED level come from the
 * game model. Connect and disconnect callbacks flip each gate's status, and only gates with status
 * 1 are drawn in nextRound. When the game ends, nextPage opens the settlement screen with the
 * count computed from the rounds.
 */
package com.obdadex.roxs2.activity.game.ballpassing;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseRoundChangeCountDownTimerActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.Gates;
import com.obdadex.roxs2.model.ballpassing.BallPassing;
import com.obdadex.roxs2.model.ballpassing.BallPassingGameGroup;

import app.mivoro.ChannelData;
import app.mivoro.LedPacket;
import app.log.Logger3;
import app.settings.LevelTable;
import app.collection.CollectionUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GameBallPassingActivity extends BaseRoundChangeCountDownTimerActivity {
    private BallPassing mGameModel;

    /**
     * Copied from the game model in initPre; mLedLight is the level that LevelTable gives for the
     * brightness condition.
     */
    private int mRounds, mBlinkingTime, mLedLight;
    private List<String> mColors;

    private TextView mTvRound;
    private ArrayList<BallPassingGameGroup> mGameGroups;

    @Override
    public void initPre() {
        mGameModel = (BallPassing) mGame.getGameModel();
        mRounds = mGameModel.rounds;
        mBlinkingTime = mGameModel.blinkingTime;
        mColors = mGameModel.colors;
        final String star = mGameModel.brightnessCondition;
        mLedLight = LevelTable.getInstance().getLevel(star);

        super.initPre();
    }

    @Override
    public void initData() {
        super.initData();
        initGameGroup();
    }

    /**
     * Clears each group's last color and gate so the first picks are unrestricted, and removes all
     * of the group's subs from its disconnected list.
     */
    private void initGameGroup() {
        mGameGroups = (ArrayList<BallPassingGameGroup>) mGame.getGameGroups();
        for (BallPassingGameGroup group : mGameGroups) {
            group.currentColor = null;
            group.currentGatesUUID = null;
            group.disconnectedSubRoxsList.removeAll(group.subRoxsList);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TextView tvTitle = findViewById(R.id.tv_title);
        mTvRound = findViewById(R.id.tv_round);

        String presetTitle = mGameModel.presetTitle;
        if (!TextUtils.isEmpty(presetTitle)) {
            tvTitle.setText(presetTitle);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_ball_passing;
    }


    @Override
    public int getTime() {
        return mBlinkingTime * mRounds;
    }

    @Override
    public int getDuration() {
        return mBlinkingTime * 1000;
    }

    @Override
    public int getRound() {
        return mRounds;
    }

    /**
     * Passes mRounds minus mRound to the settlement screen. With sessionFlag set, the finish is
     * posted and runs without a transition animation, matching the no-animation flag that the
     * settlement start adds.
     */
    @Override
    public void nextPage() {
        GameBallPassingSettlementActivity.start(this, mRounds - mRound);
        if (App.instance.sessionFlag) {
            post(this::finishWithoutAnimation);
        } else {
            finish();
        }
    }

    /**
     * A gate becomes online (status 1) as soon as any one of its subs reconnects.
     */
    @Override
    public void onSubRoxsConnected(SubRoxs connectedSubRoxs) {
        Logger3.warn("onSubRoxsConnected() called with: connectedSubRoxs = [" + connectedSubRoxs + "]");
        for (BallPassingGameGroup group : mGameGroups) {
            if (group.subRoxsList.contains(connectedSubRoxs)) {
                group.disconnectedSubRoxsList.remove(connectedSubRoxs);
                for (Gates gates : group.gatesList) {
                    if (gates.roxs.contains(connectedSubRoxs)) {
                        gates.status = 1;
                    }
                }
            }
        }
    }

    /**
     * A gate is set offline (status 0) only when all of its subs are in the disconnected list, so
     * a two-sub gate that loses one sub keeps its status.
     */
    @Override
    public void onSubRoxsDisconnected(SubRoxs disconnectedSubRoxs) {
        Logger3.warn("onSubRoxsDisconnected() called with: disconnectedSubRoxs = [" + disconnectedSubRoxs + "]");
        for (BallPassingGameGroup group : mGameGroups) {
            if (group.subRoxsList.contains(disconnectedSubRoxs)) {
                List<SubRoxs> disconnectedSubRoxsList = group.disconnectedSubRoxsList;
                disconnectedSubRoxsList.add(disconnectedSubRoxs);
                for (Gates gates : group.gatesList) {
                    if (disconnectedSubRoxsList.containsAll(gates.roxs)) {
                        gates.status = 0;
                    }
                }
            }
        }
    }

    /**
     * With 10 rounds and round 7, the label and each group's roundCount become 3, and then every
     * group lights a new gate.
     */
    @Override
    public void onRoundChange(int round) {
        mTvRound.setText(String.format(getString(R.string.sprint_round), mRounds - round).toUpperCase());
        for (BallPassingGameGroup group : mGameGroups) {
            group.roundCount = mRounds - round;
        }
        notifyDataChanged();

        nextRound();
    }

    @Override
    public void readyToComplete() {
        super.readyToComplete();
        safeQuit = true;
    }

    private void finishWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Only gates with status 1 are candidates. A single candidate is lit without updating
     * currentGatesUUID. With several, draws repeat until the uuid differs from the last one, and
     * after initGameGroup the null last uuid lets the first draw through. A group with no online
     * gate is skipped.
     */
    private void nextRound() {
        for (BallPassingGameGroup group : mGameGroups) {
            ArrayList<Gates> gatesList = group.gatesList;
            List<Gates> onLineGatesList = new ArrayList<>();
            for (Gates gates : gatesList) {
                if (gates.status == 1) {
                    onLineGatesList.add(gates);
                }
            }

            if (!CollectionUtils.isEmpty(onLineGatesList)) {
                if (onLineGatesList.size() < 2) {
                    Gates newGates = onLineGatesList.get(0);
                    writeEvent(group, newGates);
                } else {
                    // Pick a random gate that differs from the previous one
                    while (true) {
                        int randomIndex = mRandom.nextInt(onLineGatesList.size());
                        Gates newGates = onLineGatesList.get(randomIndex);
                        if (!newGates.uuid.equals(group.currentGatesUUID)) {
                            group.currentGatesUUID = newGates.uuid;
                            writeEvent(group, newGates);
                            break;
                        } else {
                            Logger3.warn("nextRound(): 随机到了重复的 Gates 组");
                        }
                    }
                }
            } else {
                Logger3.debug("onLineGatesList isEmpty");
            }
        }
    }

    /**
     * Colors follow the same retry rule: with two or more, a color equal to the group's last is
     * drawn again; with one, it is sent every round and currentColor is left as it is.
     */
    private void writeEvent(BallPassingGameGroup group, Gates newGates) {
        if (mColors.size() >= 2) {
            // Pick a random color that differs from the previous one
            while (true) {
                String newColor = mColors.get(mRandom.nextInt(mColors.size()));
                if (!newColor.equals(group.currentColor)) {
                    group.currentColor = newColor;
                    writeLed(newGates, newColor);
                    break;
                } else {
                    Logger3.warn("nextRound(): 随机到了重复的 颜色");
                }
            }
        } else {
            writeLed(newGates, mColors.get(0));
        }
    }

    /**
     * Sends one LED packet per sub of the gate to its host MAC, addressed by the sub's index in
     * the channel data. The time field grows with the blinking time: 3 gives 3 * 10 + 2 = 32.
     */
    private void writeLed(Gates newGates, String newColor) {
        for (SubRoxs roxs : newGates.roxs) {
            ChannelData channelData = new ChannelData(roxs.index, "06");
            LedPacket packet = new LedPacket();
            packet.mode = "02";
            packet.rgb = newColor;
            packet.freq = 16;
            packet.lightLevel = mLedLight;
            packet.lightStart = 20;
            packet.lightEnd = 100;
            packet.time = mBlinkingTime * 10 + 2;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = channelData;
            mNRF24Writer.writePacket(roxs.hostMac, packet, cmdIndex -> {
            });
        }
    }
}
