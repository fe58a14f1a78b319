/*
 * Runs the shooter drill: each round lights one passer ROXs per group, and when the delay runs out
 * it lights one goal ROXs per group, each in a random color. initPre reads rounds, delay, timeout,
 * colors and brightness from the Shooter model. It hands the round count and millisecond timings
 * to mGame, which drives the inherited round and delay callbacks. Each group keeps its last lit
 * ROXs and color for both roles, so consecutive picks differ whenever there is a choice. At the
 * end a round-based score is handed to the settlement screen.
 */
package com.obdadex.roxs2.activity.game.shooter;

import app.mivoro.ChannelData;
import app.mivoro.LedPacket;

import app.settings.LevelTable;

import app.log.Logger3;

import app.collection.CollectionUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseRoundChangeDelayTimeOutCountDownTimerActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.shooter.Shooter;
import com.obdadex.roxs2.model.shooter.ShooterGameGroup;

import java.util.ArrayList;
import java.util.List;

public class GameShooterActivity extends BaseRoundChangeDelayTimeOutCountDownTimerActivity {

    private TextView mTvRound;

    private int mRounds;
    private ArrayList<ShooterGameGroup> mGameGroups;
    private List<String> mColors;
    private int mLedLight;
    private double mDelay;
    private double mTimeout;
    private Shooter mGameModel;

    /**
     * Total play time in seconds, e.g. a 3.0 timeout over 10 rounds gives 30.0.
     */
    @Override
    public double getTime() {
        return mTimeout * mRounds;
    }


    /**
     * Clears the remembered picks so the first round may choose any ROXs and color, since equals
     * against null never matches.
     */
    private void initGameGroup() {
        mGameGroups = (ArrayList<ShooterGameGroup>) mGame.getGameGroups();
        for (ShooterGameGroup group : mGameGroups) {
            group.currentPasserRoxs = null;
            group.currentPasserRoxsColor = null;
            group.currentGoalRoxs = null;
            group.currentGoalRoxsColor = null;
        }
    }

    public void finishWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void initPre() {
        mGameModel = (Shooter) mGame.getGameModel();
        mRounds = mGameModel.rounds;
        mDelay = mGameModel.delay;
        mTimeout = mGameModel.timeout;
        mColors = mGameModel.colors;
        String brightnessCondition = mGameModel.brightnessCondition;
        LevelTable levelTable = LevelTable.getInstance();
        // The brightness name from the model is mapped to the numeric LED level sent in every
        // light command.
        mLedLight = levelTable.getLevel(brightnessCondition);

        mGame.setRound(mRounds);
        // Delay and timeout are held in seconds and passed to mGame in milliseconds, e.g. a 1.5
        // delay becomes 1500.
        mGame.setDelay((long) (mDelay * 1000));
        mGame.setDuration((long) (mTimeout * 1000));

        super.initPre();
    }

    @Override
    public void initData() {
        super.initData();
        initGameGroup();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TextView tvTitle1 = (TextView) findViewById(R.id.tv_title_1);
        TextView tvTitle2 = (TextView) findViewById(R.id.tvTitle);
        mTvRound = (TextView) findViewById(R.id.tvRound);

        // Game id 37 replaces the second title with the individual label; other ids keep the
        // layout's title.
        if (mGame.getId() == 37) {
            tvTitle2.setText(R.string.individual);
        }

        String presetTitle = mGameModel.presetTitle;
        if (!TextUtils.isEmpty(presetTitle)) {
            tvTitle1.setText(presetTitle);
        }
    }

    @Override
    public void onRoundChange(int currentRound) {
        // Shows the round being played, e.g. 10 rounds at currentRound 3 shows 7 (currentRound
        // counts down from 9). Each group gets the same count.
        mTvRound.setText(String.format(getString(R.string.round_decrease), mRounds - currentRound).toUpperCase());

        for (ShooterGameGroup group : mGameGroups) {
            group.roundCount = mRounds - currentRound;
        }
        // Passers are lit at the start of each round; goals follow later from onDelayTimeOut.
        notifyDataChanged();
        nextRoxs(false);
    }

    @Override
    public void onDelayTimeOut() {
        nextRoxs(true);
    }

    private void nextRoxs(boolean isGoal) {
        for (ShooterGameGroup group : mGameGroups) {
            List<SubRoxs> roxsList = isGoal ? group.goalRoxs : group.passerRoxs;
            // A group with no ROXs for this role is skipped and logged, so the other groups still
            // light.
            if (CollectionUtils.isEmpty(roxsList)) {
                Logger3.warn("roxsList isEmpty");
                continue;
            }
            if (roxsList.size() < 2) {
                // With one ROXs there is no choice, so it is lit every time and is not stored as
                // the last pick.
                SubRoxs nextRoxs = roxsList.get(0);
                writeEvent(group, nextRoxs, isGoal);
            } else {
                // pick a random ROXs that differs from the one lit last time
                while (true) {
                    // e.g. with [A, B] and A lit last for this role, drawing A just loops until B
                    // comes up, and B is then stored as the new last pick.
                    SubRoxs nextRoxs = roxsList.get(mRandom.nextInt(roxsList.size()));
                    if (isGoal) {
                        if (!nextRoxs.equals(group.currentGoalRoxs)) {
                            group.currentGoalRoxs = nextRoxs;
                            writeEvent(group, nextRoxs, true);
                            break;
                        }
                    } else {
                        if (!nextRoxs.equals(group.currentPasserRoxs)) {
                            group.currentPasserRoxs = nextRoxs;
                            writeEvent(group, nextRoxs, false);
                            break;
                        }
                    }
                    Logger3.debug("nextRoxs(): 随机到了重复的 ROXs");
                }
            }
        }
    }

    private void writeEvent(ShooterGameGroup group, SubRoxs nextRoxs, boolean isGoal) {
        // A single color is always used and never remembered; with several, the last color is
        // tracked separately for each group and for each role.
        if (mColors.size() < 2) {
            writeLed(nextRoxs, mColors.get(0), isGoal);
            return;
        }
        // pick a random color that differs from the one used last time
        while (true) {
            String nextColor = mColors.get(mRandom.nextInt(mColors.size()));
            if (isGoal) {
                if (!nextColor.equals(group.currentGoalRoxsColor)) {
                    group.currentGoalRoxsColor = nextColor;
                    writeLed(nextRoxs, nextColor, true);
                    break;
                }
            } else {
                if (!nextColor.equals(group.currentPasserRoxsColor)) {
                    group.currentPasserRoxsColor = nextColor;
                    writeLed(nextRoxs, nextColor, false);
                    break;
                }
            }
            Logger3.debug("nextRound(): 随机到了重复的 颜色");
        }
    }

    /**
     * Lights the ROXs in the given color. The time is sent in tenths of a second;
     * a goal ROXs only stays lit for the part of the timeout after the delay.
     */
    private void writeLed(SubRoxs nextRoxs, String rgb, boolean isGoal) {
        // e.g. a timeout of 3.0 and a delay of 1.0 give 20 for a goal and 30 for a passer; the
        // cast truncates, so 2.55 seconds becomes 25.
        double sec = (isGoal ? mTimeout - mDelay : mTimeout) * 10;
        int time = (int) sec;
        ChannelData target = new ChannelData(nextRoxs.index, "06");
        LedPacket ledCommand = new LedPacket();
        ledCommand.mode = "02";
        ledCommand.rgb = rgb;
        ledCommand.freq = 16;
        ledCommand.lightLevel = mLedLight;
        ledCommand.lightStart = 20;
        ledCommand.lightEnd = 100;
        ledCommand.time = time;
        ledCommand.ledBehavior = "FF";
        ledCommand.mp3Behavior = "FF";
        ledCommand.level = "00";
        ledCommand.subnetControl = target;
        mNRF24Writer.writePacket(nextRoxs.hostMac, ledCommand, result -> onLedWritten(result));
    }

    // the write result is not used
    private static void onLedWritten(int result) {

    }

    @Override
    public void nextPage() {
        if (App.instance.sessionFlag) {
            // In a session the finish is posted, so the settlement starts first and this screen
            // then closes without a transition; under the same flag the settlement also opens
            // without animation.
            GameShooterSettlementActivity.start(this, mRounds - mRound);
            post(new Runnable() {
                @Override
                public void run() {
                    finishWithoutAnimation();
                }
            });
        } else {
            GameShooterSettlementActivity.start(this, mRounds - mRound);
            finish();
        }
    }

    @Override
    public void readyToComplete() {
        super.readyToComplete();
        safeQuit = true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_shooter;
    }
}
