/*
 * Runs a competition on groups of Bluetooth ROX units, round by round: it lights units in player
 * colors, times each player's tap, and ranks the players when a round ends. startAction opens a
 * new CompetitionRound for each group and calls next, which lights shuffled online units through
 * sendCmd. Each lit unit gets a DelayedTapRunnable. Either a tap (onTapAfter) or that runnable's
 * timeout closes the unit. handleTapTimeoutAfter then decides, by the rule from judgeRule, whether
 * a TimeoutRunnable starts a new lighting cycle after the configured delay. A round ends on the
 * tap goal in cycles mode, on the duration countdown or on the button, and each path runs
 * closeRoxAndSettlementData, the ranking methods and saveEventAndInit, which then starts a rest or
 * stops the game.
 */
package com.obdadex.roxs2.activity.game.competition;

import org.greenrobot.eventbus.EventBus;
import app.ble.BleUuids;
import app.ble.RoxsCommander;
import app.collection.CollectionUtils;
import app.color.ColorResolver;
import app.icon.ImageResolver;
import app.layout2.SequenceViewHelper;
import app.mivoro.ChannelData;
import app.mivoro.LedConfig;
import app.mivoro.LedFullPacket;
import app.mivoro.LedPacket;
import app.mivoro.VolumePacket;
import app.mivoro.ScenePacket;
import app.listener.ViewClickListener;
import app.log.Logger3;
import app.recycler.RecyclerUtils;
import app.settings.LevelTable;
import app.settings.PatternCodes;
import app.settings.TapSensitivityPresets;
import app.settings.ToneCodes;
import app.util.AppHelper;
import app.util3.RoxsUtils;
import app.util3.TimeFormats;
import decoration.ListDividerDecoration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.competition.Competition;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionPlayer;
import com.obdadex.roxs2.model.competition.CompetitionPlayerResult;
import com.obdadex.roxs2.model.competition.CompetitionReactionTime;
import com.obdadex.roxs2.model.competition.CompetitionRound;
import com.obdadex.roxs2.model.competition.CompetitionRoxOrder;
import com.obdadex.roxs2.model.competition.CompetitionRoxState;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.event.OnItemChange;
import com.obdadex.roxs2.model.game.GameEventCompetitionResult;
import com.obdadex.roxs2.model.game.GameEventGroupId;
import com.obdadex.roxs2.model.game.GameEventLedMp3;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.preset.TapSensitivitySingle;
import com.obdadex.roxs2.view.CountdownView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Screen and controller for a competition session. The per-group flags (started, tapsCount,
 * macRoxState) and the activity flags isRoundIng, countdownRestIn and countdownBeganRound are read
 * and written by tap callbacks, handler runnables and countdown listeners alike, so their order of
 * updates matters.
 */
public class GameCompetitionActivity extends BaseRoxsActivity {

    /**
     * Outer list with one item per group. It wraps the same mGameGroups list, so group changes
     * show up after notifyDataSetChanged.
     */
    private GroupAdapter mAdapter;
    private ArrayList<CompetitionGameGroup> mGameGroups;
    /**
     * Competition settings model, loaded in initGameParameters; initView reads it, so initData
     * must run first.
     */
    private Competition mGameModel;

    /**
     * Either "cycles" (a round ends once players reach mTaps taps) or "duration" (a countdown ends
     * the round); other values count time upward.
     */
    private String mType;
    private int mTaps;
    private String mStartCondition;
    private String mTimeout;
    private String mDelay;
    private TapSensitivitySingle mSensitivity;
    //LED
    private int mLedLight;
    private String mLedMode;
    private int mLedFreq;
    private int mMp3Num;
    //大小REDY
    private int mCountdownValue;
    /**
     * True while the READY/SET/GO countdown before a round is pending or running; startAction
     * clears it.
     */
    private boolean countdownBeganRound;
    /**
     * Only used when isSessionStart is set: counts groups whose round finished, and the game stops
     * as soon as it equals the group count.
     */
    private int mStoppedGroupCount;
    //上一次的延时
    private double mLastTimeout;
    private TextView mTvPresetsTitle;
    private TextView mTvGoalValue;
    private CountdownView mTvCountdown;
    private TextView mTvRound;
    private RecyclerView mRvGroups;

    //控制是否已开始
    private boolean isRoundIng;
    //Multiple Rox
    public boolean mMultiRox;
    //Beats all team
    public boolean mBeatsAll;
    //Deactivate all others
    public boolean mDeactivateAll;
    private Button mBtnEndRound;
    //规则编号
    private int mRule;
    /**
     * Single handler shared by all instances; it carries the tap timeouts, the next-cycle
     * runnables and the retries in next. stopGameBefore clears every callback on it.
     */
    private final static Handler mHandler = new Handler();
    /**
     * Last bound holder for each adapter position, so doBindViewHolder can rebind visible groups
     * without a full adapter refresh.
     */
    private final Map<Integer, GroupAdapter.GroupViewHolder> mViewHolderMap = new HashMap<>();
    /**
     * Ranking order used for player results in a group and, in beats-all mode, across the groups'
     * winners.
     */
    private final Comparator<CompetitionPlayerResult> mComparator = GameCompetitionActivity::compareResults;

    /**
     * Orders results best first: more taps first, then fewer misses, then lower average reaction
     * time. For example, 10 taps vs 8 taps returns -1, so the first result sorts ahead. With equal
     * taps and misses, avg 420 vs 380 returns 40, so the 380 result comes first. Any case not
     * returning 1 or a difference falls through to -1.
     */
    static int compareResults(CompetitionPlayerResult result, CompetitionPlayerResult other) {
        int taps = result.taps;
        int otherTaps = other.taps;
        if (taps < otherTaps) {
            return 1;
        }
        if (taps == otherTaps) {
            int misses = result.misses;
            int otherMisses = other.misses;
            if (misses > otherMisses) {
                return 1;
            }
            if (misses == otherMisses) {
                return (int) (result.avgReactionTime - other.avgReactionTime);
            }
        }
        return -1;
    }

    /**
     * Number of groups that reached the tap goal in the current round; startAction resets it and
     * groupEndRound compares it with the group count.
     */
    private int mGoalTapEndRoundCount;

    /**
     * Proximity window mode sent to units in laser interaction: "10" for a normal proximity level,
     * otherwise "20".
     */
    private String mWindowMode;
    /**
     * Distance level parsed from the proximity setting; it is set only in the "10" window mode,
     * otherwise it keeps its default of 0.
     */
    private int mLaserDistance;

    //set number
    private int mRoundsSet;
    private ConstraintLayout mConsRest;
    private ProgressBar mProgressRest;
    private TextView mTvRestValue;
    //Rest (seconds)
    private int mRestTime;
    /**
     * True while the rest countdown between rounds runs; tap-to-start handling in onTapAfter is
     * ignored while it is set.
     */
    private boolean countdownRestIn;
    private CountdownView mTvStartTitle;
    private TextView mTvReady;

    /**
     * Delayed task of other rox takeover
     */
    public final class TimeoutRunnable implements Runnable {

        /**
         * Group whose cycle restarts; null means every group restarts together, as rules 3 and 6
         * of handleTapTimeoutAfter request.
         */
        public final CompetitionGameGroup group;

        public TimeoutRunnable(CompetitionGameGroup gameGroup) {
            this.group = gameGroup;
        }

        /**
         * Starts the next lighting cycle once the post-tap delay has passed. Each state is reset
         * to initial first, because next only lights units whose state is null or initial. The
         * timeout is refreshed so the new cycle uses a fresh value from getTimeout. A group that
         * stopped meanwhile is skipped.
         */
        @Override
        public void run() {
            //只有一组
            if (group != null) {
                if (group.started) {
                    resetRoxStates();
                    updateTimeout();
                    next(group);
                }
                return;
            }
            //All Groups
            CompetitionGameGroup gameGroup = mGameGroups.get(0);
            // In the all-groups case, only the first group's started flag decides whether every
            // group gets a new cycle.
            if (gameGroup.started) {
                resetRoxStates();
                updateTimeout();
                for (CompetitionGameGroup competitionGameGroup : mGameGroups) {
                    next(competitionGameGroup);
                }
            }
        }


        /**
         * Marks every unit state of the target group, or of all groups when group is null, as
         * initial so that next will light it again.
         */
        public void resetRoxStates() {
            if (group != null) {
                Map<String, CompetitionRoxState> macRoxState = group.macRoxState;
                for (Map.Entry<String, CompetitionRoxState> stringCompetitionRoxStateEntry : macRoxState.entrySet()) {
                    CompetitionRoxState roxState = stringCompetitionRoxStateEntry.getValue();
                    roxState.setStateInitial();
                }
            } else {
                for (CompetitionGameGroup gameGroup : mGameGroups) {
                    Map<String, CompetitionRoxState> macRoxState = gameGroup.macRoxState;
                    for (Map.Entry<String, CompetitionRoxState> stringCompetitionRoxStateEntry : macRoxState.entrySet()) {
                        CompetitionRoxState roxState = stringCompetitionRoxStateEntry.getValue();
                        roxState.setStateInitial();
                    }
                }
            }
        }
    }

    /**
     * Binds each group's header and a nested list of its players with their last-round taps and
     * average reaction time.
     */
    public final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

        public final List<CompetitionGameGroup> groups;

        public GroupAdapter(ArrayList<CompetitionGameGroup> gameGroups) {
            this.groups = gameGroups;
        }

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Logger3.info("onCreateViewHolder() called with: parent = [" + parent + "], viewType = [" + viewType + "]");
            Context context = parent.getContext();
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_roxs_group, parent, false);
            GroupViewHolder viewHolder = new GroupViewHolder(inflate);
            return viewHolder;
        }

        /**
         * Caches the holder by position for doBindViewHolder and posts an OnItemChange with the
         * bound group on the default EventBus.
         */
        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            mViewHolderMap.put(Integer.valueOf(position), holder);
            CompetitionGameGroup gameGroup = groups.get(position);
            EventBus.getDefault().post(new OnItemChange<>(gameGroup));
            ConstraintLayout cLayout = holder.itemLayout;
            // A single group with id 0 means all units form one group, so the header row (icon,
            // unit count, name) is hidden.
            if (isAllGroup()) {
                cLayout.setVisibility(View.GONE);
            } else {
                cLayout.setVisibility(View.VISIBLE);
                int gid = ImageResolver.getGroupIcon(gameGroup.groupId);
                holder.icon.setImageResource(gid);
                String gSize = String.valueOf(gameGroup.getUseRoxCount());
                holder.countText.setText(gSize);
                int groupId = gameGroup.groupId;
                TextView nameText = holder.nameText;
                // Group id 0 shows the "all" label; any other id is formatted into the numbered
                // group label.
                if (groupId == 0) {
                    nameText.setText(getString(R.string.text_editgroup_all_upper));
                } else {
                    String formatGId = getString(R.string.text_group_number, groupId);
                    nameText.setText(formatGId);
                }
            }

            //Nested RecyclerView
            BaseQuickAdapter<CompetitionPlayer, BaseViewHolder> adapter = new BaseQuickAdapter<CompetitionPlayer, BaseViewHolder>(R.layout.item_settlement_competition, gameGroup.playerData) {
                // Fills one player row. Without any round yet the row shows 0 taps and a zero lap
                // time; otherwise element 0 of getTapsAndAvgReactionByAthlete is the tap count and
                // element 1 the average reaction text.
                @Override
                public void convert(@NonNull BaseViewHolder helper, CompetitionPlayer player) {
                    player.setImgView(4, helper.getView(R.id.imgColor), helper.getView(R.id.imgColor2), helper.getView(R.id.imgColor3), helper.getView(R.id.imgColor4));
                    CompetitionRound lastRound = gameGroup.getLastRound();
                    if (lastRound != null) {
                        String[] strings = lastRound.getTapsAndAvgReactionByAthlete(player);
                        helper.setText(R.id.tv_name, player.getShowName(outerActivity()))
                                .setText(R.id.tv_tap_info, SequenceViewHelper.buildLabelWithWideSpacing(outerActivity(), R.string.text_taps_count, strings[0]))
                                .setText(R.id.tv_avg_reaction_time, SequenceViewHelper.buildSpannedLabel(R.string.text_average_reaction, outerActivity(), strings[1]));
                    } else {
                        helper.setText(R.id.tv_name, player.getShowName(outerActivity()))
                                .setText(R.id.tv_tap_info, SequenceViewHelper.buildLabelWithWideSpacing(outerActivity(), R.string.text_taps_count, String.valueOf(0)))
                                .setText(R.id.tv_avg_reaction_time, SequenceViewHelper.buildSpannedLabel(R.string.text_average_reaction, outerActivity(), TimeFormats.formatLapTime(0L)));
                    }
                }
            };
            RecyclerView rv = holder.playerList;
            SequenceViewHelper.configureRecyclerView(rv, true);
            rv.setLayoutManager(new LinearLayoutManager(outerActivity()));
            rv.setAdapter(adapter);
        }

        @Override
        public int getItemCount() {
            return groups == null ? 0 : groups.size();
        }

        public final class GroupViewHolder extends RecyclerView.ViewHolder {

            public final ConstraintLayout itemLayout;
            public final ImageView icon;
            public final TextView countText;
            public final TextView nameText;
            public final RecyclerView playerList;

            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.cons_item_group);
                icon = itemView.findViewById(R.id.img_icon);
                countText = itemView.findViewById(R.id.tv_count_rox);
                nameText = itemView.findViewById(R.id.tv_name);
                playerList = itemView.findViewById(R.id.recycler_view_game_group_details);
            }
        }

        /**
         * Gives the anonymous nested adapter access to the activity for strings and layout
         * helpers.
         */
        final GameCompetitionActivity outerActivity() {
            return GameCompetitionActivity.this;
        }
    }

    /**
     * 延时处理
     */
    public final class DelayedTapRunnable implements Runnable {

        /**
         * Group and unit that were lit; the runnable acts on this unit's state only.
         */
        public final CompetitionGameGroup group;
        public final SubRoxs roxs;
        /**
         * Time the light command was sent. It must still equal the unit state's sendEventTS when
         * the runnable fires, otherwise the unit was tapped or lit again and the timeout is stale.
         */
        public final long sendTimestamp;

        public DelayedTapRunnable(CompetitionGameGroup gameGroup, SubRoxs subRoxs, long sendEventTS) {
            this.group = gameGroup;
            this.roxs = subRoxs;
            this.sendTimestamp = sendEventTS;
        }

        /**
         * Fires when a lit unit's timeout expires without a tap. Stale runs return early: a later
         * sendCmd changed the stored timestamp, or a tap already moved the state out of waiting.
         * Otherwise the miss is handled like a timeout, and a next cycle is scheduled if the rule
         * allows it.
         */
        @Override
        public void run() {
            String srMac = roxs.mac;
            CompetitionRoxState roxState = group.getRoxStateByMac(srMac);
            if (roxState == null) {
                return;
            }
            boolean isSameSendEventPoStamp = (sendTimestamp == roxState.sendEventTS);
            if (!isSameSendEventPoStamp || !roxState.isWaitTap()) {
                Logger3.info("RunnableTimeout#run(): 发生了新的延时事件");
                return;
            }
            // The lists are refreshed after handling so the miss and reaction time appear
            // immediately.
            TimeoutRunnable runnableTimeout = handleTapTimeoutAfter(group, roxState, HANDLE_TIMEOUT);
            mAdapter.notifyDataSetChanged();
            notifyDataChanged();
            //延时结束
            if (runnableTimeout != null) {
                //接管延时
                mHandler.postDelayed(runnableTimeout, (long) ((getDelay() - 0.1) * 1000.0));
            }
        }
    }

    /**
     * Closes the unit that was just tapped or timed out, then applies the active rule to decide
     * whether a new cycle should start. A tap closes the unit with rid 0, which saves no close
     * event, and other units are later closed with rid 200. A timeout uses rid 3 for this unit and
     * for any unit this call closes with it, which records timeout events and misses. A
     * TimeoutRunnable is returned for one group or, when its group is null, for all groups; null
     * means keep waiting for other lit units.
     */
    private TimeoutRunnable handleTapTimeoutAfter(CompetitionGameGroup group, CompetitionRoxState roxState, int type) {
        int rid = 0;
        //延时后
        if (type == HANDLE_TAP) {
            updateStateCloseRox(group, roxState, 0);
            rid = 200;
        } else if (type == HANDLE_TIMEOUT) {
            rid = 3;
            updateStateCloseRox(group, roxState, 3);
        }

        //轮换
        int rulerNum = judgeRule();
        switch (rulerNum) {
            // Rule 1 (one unit per player, no beats-all, no deactivate): the group restarts only
            // after all of its players tapped all their colors; still lit units stay on.
            case 1: {
                boolean isAllTapAllColor = group.allPlayerTapAllColor();
                if (isAllTapAllColor) {
                    return new GameCompetitionActivity.TimeoutRunnable(group);
                }
                break;
            }
            // Rule 2: any handled unit immediately closes the group's other waiting units and
            // restarts the group.
            case 2: {
                //只要巡检到打开的ROX是未拍的，立即所有其他ROX灭掉
                updateStateCloseRox(group, rid);
                return new GameCompetitionActivity.TimeoutRunnable(group);
            }
            // Rule 3 (beats all): one tap or timeout closes waiting units in every group and
            // restarts all groups together.
            case 3: {
                updateStateCloseRox(mGameGroups, rid);
                return new TimeoutRunnable(null);
            }
            // Rule 4 (multiple units, no deactivate): nothing happens until this player finished
            // all colors, and the group restarts only when every player has.
            case 4: {
                boolean playerTapAllColor = group.playerTapAllColor(roxState);
                if (!playerTapAllColor) {
                    break;
                }
                boolean isAllTapAllColor = group.allPlayerTapAllColor();
                if (isAllTapAllColor) {
                    updateStateCloseRox(group, rid);
                    return new GameCompetitionActivity.TimeoutRunnable(group);
                }
                break;
            }
            // Rule 5: once this player finished all colors, the group's remaining units are closed
            // and the group restarts.
            case 5: {
                boolean playerTapAllColor = group.playerTapAllColor(roxState);
                if (playerTapAllColor) {
                    updateStateCloseRox(group, rid);
                    return new GameCompetitionActivity.TimeoutRunnable(group);
                }
                break;
            }
            // Rule 6 (multiple units and beats all): the first player to finish all colors closes
            // every group and restarts all of them.
            case 6: {
                boolean playerTapAllColor = group.playerTapAllColor(roxState);
                if (playerTapAllColor) {
                    updateStateCloseRox(mGameGroups, rid);
                    return new TimeoutRunnable(null);
                }
                break;
            }
        }
        // Falls through here when the rule's condition is not met yet, so no next cycle is
        // scheduled by this event.
        return null;
    }

    /**
     * Rule number from the multiple rox, beats all and deactivate all options
     */
    private int judgeRule() {
        // The rule is computed once and cached in mRule; later changes to the three flags have no
        // effect after the first call. Example: multi false, beats-all true gives 3 whatever
        // deactivate-all is; multi true, beats-all false, deactivate true gives 5.
        if (mRule > 0) {
            return mRule;
        }
        if (!mMultiRox) {
            if (!mBeatsAll) {
                if (!mDeactivateAll) {
                    mRule = 1;
                } else {
                    mRule = 2;
                }
            } else {
                mRule = 3;
            }
        } else if (!mBeatsAll) {
            if (!mDeactivateAll) {
                mRule = 4;
            } else {
                mRule = 5;
            }
        } else {
            mRule = 6;
        }
        return mRule;
    }

    /**
     * The one round button toggles: during a round it ends all groups early, otherwise it starts a
     * round at once without the start condition or countdown.
     */
    private final ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        public final void onViewClick(View v) {
            int vid = v.getId();
            if (vid == R.id.btn_finish_round) {
                if (isRoundIng) {
                    allGroupEndRound(true, false);
                    mAdapter.notifyDataSetChanged();
                    notifyDataChanged();
                } else {
                    startAction();
                }
            }
        }
    };

    /**
     * Run the round end
     *
     * @param isRefresh    Whether the round was ended early
     * @param isForceClose Whether the round ran its full time
     */
    private void allGroupEndRound(boolean isRefresh, boolean isForceClose) {
        //Update indicator status
        isRoundIng = false;
        // Resets the button label to start, then settles every group. Groups still running are
        // marked as ended early when isRefresh is true, which keeps their time out of the best
        // results.
        mBtnEndRound.setText(R.string.text_start);
        //Stop timing
        stopTimer();
        //update rox status
        for (CompetitionGameGroup group : mGameGroups) {
            if (group.started) {
                group.isForcedEndRound = isRefresh;
            }
        }
        // Settlement runs for every group, including groups already ended by their tap goal,
        // before ranking so that each round's data is final.
        for (CompetitionGameGroup group : mGameGroups) {
            closeRoxAndSettlementData(group, isForceClose);
        }
        //Calculate the ranking of this round
        calculateRoundRank();
        //event records
        for (CompetitionGameGroup group : mGameGroups) {
            saveEventAndInit(group);
        }
    }

    /**
     * This round is completed by the group
     */
    private void groupEndRound(CompetitionGameGroup group) {
        // Called when one group reaches the tap goal without beats-all. The shared timer and
        // button reset only after every group has finished; meanwhile the others keep playing and
        // isRoundIng stays true.
        mGoalTapEndRoundCount++;
        boolean all = mGoalTapEndRoundCount == mGameGroups.size();
        if (all) {
            //Update indicator status
            isRoundIng = false;
            mBtnEndRound.setText(R.string.text_start);
            //Stop timing
            stopTimer();
        }
        //Close all Rox to settle data
        closeRoxAndSettlementData(group, false);
        //Calculate the ranking of this round
        calculateRoundRank(group);
        //event records
        saveEventAndInit(group);
    }

    /**
     * Calculate the ranking of this round
     */
    private void calculateRoundRank() {
        // Ranks players within each group first; beats-all mode then compares each group's top
        // result to pick one winner for all groups. Each group's playerResult must hold at least
        // one entry, as get(0) is read.
        for (CompetitionGameGroup group : mGameGroups) {
            groupComputingRankings(group);
        }
        if (mGameModel.beats_all) {
            ArrayList<CompetitionPlayerResult> list = new ArrayList<>();
            for (CompetitionGameGroup group : mGameGroups) {
                CompetitionPlayerResult playerResult = group.playerResult.get(0);
                list.add(playerResult);
            }
            //Element ranking
            Collections.sort(list, mComparator);
            CompetitionPlayerResult winPlayerResult = list.get(0);
            for (CompetitionGameGroup group : mGameGroups) {
                group.winPlayerResult = winPlayerResult;
            }
        } else {
            for (CompetitionGameGroup group : mGameGroups) {
                group.winPlayerResult = group.playerResult.get(0);
            }
        }
    }

    /**
     * Calculate the ranking of this round
     */
    private void calculateRoundRank(CompetitionGameGroup group) {
        // Ranks only this group and takes its best player as winner, used when a group ends alone
        // on its tap goal.
        groupComputingRankings(group);
        group.winPlayerResult = group.playerResult.get(0);
    }

    /**
     * Rebuilds the result list from scratch so repeated calls do not accumulate entries. Players
     * get round results from the last round, or empty results when no round exists, then the list
     * is sorted best first.
     */
    private void groupComputingRankings(CompetitionGameGroup group) {
        group.playerResult.clear();
        CompetitionRound round = group.getLastRound();
        for (CompetitionPlayer player : group.playerData) {
            if (round != null) {
                CompetitionPlayerResult playerResult = round.getPlayerResult(player);
                group.playerResult.add(playerResult);
            } else {
                CompetitionPlayerResult roundPlayerResult = CompetitionRound.getPlayerResultNoRound(player);
                group.playerResult.add(roundPlayerResult);
            }
        }
        //Element ranking
        Collections.sort(group.playerResult, mComparator);
    }

    /**
     * Close the rox and settle the data
     *
     * @param isForceClose Whether the round ran its full time
     */
    private void closeRoxAndSettlementData(CompetitionGameGroup group, boolean isForceClose) {
        //最后拍击时间
        group.endRoundTs = System.currentTimeMillis();
        //Close all Rox
        updateStateCloseRox(group, 200);
        // Stamps the end time, closes still waiting units with round-end events, then fills the
        // round's totals. Times are only set when the group actually started (startTime non-zero).
        CompetitionRound curRound = group.getLastRound();
        if (curRound != null) {
            if (group.startTime != 0) {
                long totalTime = System.currentTimeMillis() - group.startTime;
                // A round that ran its full duration records the configured time instead of wall
                // time. Example: getTime 60 gives 60000 ms even if the timer callback came late.
                if (isForceClose) {
                    int time = getTime();
                    totalTime = 1000L * time;
                }
                curRound.totalTime = totalTime;
                curRound.taps = group.tapsCount;
                //Only rounds that were not ended early count as best results
                if (!group.isForcedEndRound) {
                    curRound.bestTime = totalTime;
                    curRound.mostTaps = group.tapsCount;
                }
            }
            //Settlement Data
            curRound.settlementRoundData();
        }
    }

    /**
     * Save the round result and reset the group for the next round
     */
    private void saveEventAndInit(CompetitionGameGroup group) {
        // Saves the round result as event 112 and adds its time to the group's session total
        // before the group state is reset.
        CompetitionRound lastRound = group.getLastRound();
        if (lastRound != null) {
            new GameEvent(112, new GameEventCompetitionResult(group.groupId, lastRound.totalTime, group, lastRound))
                    .save();
            group.statisticsTotalTime += lastRound.totalTime;
        }
        // When the user quit, only the event is saved and the group state is kept. Otherwise tap
        // counts, sent timestamps and the shuffle history are cleared for the next round.
        if (!isInitiativeQuit) {
            group.started = false;
            group.resetSendEventTs();
            group.isForcedEndRound = false;
            group.tapsCount = 0;
            group.playerTapsCountInit();
            group.saveUseRoxOrder.clear();
            // In a session run each group is counted as it finishes, and the game stops when the
            // last one does, without rest or further rounds; the return also skips groupLedMp3.
            if (isSessionStart) {
                mStoppedGroupCount++;
                if (mStoppedGroupCount == mGameGroups.size()) {
                    stopGame("session");
                }
                return;
            }
            //Once every group has stopped, rest or end the game
            boolean anyStarted = false;
            for (CompetitionGameGroup gameGroup : mGameGroups) {
                if (gameGroup.started) {
                    anyStarted = true;
                    break;
                }
            }
            // Only the last group to stop decides what follows: another round starts the rest
            // countdown, otherwise the game stops and the return skips groupLedMp3.
            if (!anyStarted) {
                if (haveNextRound(mRoundsSet, false)) {
                    countdownRestIn = true;
                    refreshUIAndTimer();
                } else {
                    stopGame("normal");
                    return;
                }
            }
        }
        groupLedMp3(group);
    }

    /**
     * Close the rox
     */
    private void closeRoxLedMp3(SubRoxs subRoxs) {
        // Sends a fixed green packet in mode "00" with a VolumePacket(254) payload, the same
        // layout sendCmd uses, to the unit's host over the NRF24 writer.
        if (subRoxs == null) {
            return;
        }
        LedPacket ledPacket = new LedPacket();
        ledPacket.mode = "00";
        ledPacket.rgb = "00FF00";
        ledPacket.freq = 16;
        ledPacket.lightLevel = 100;
        ledPacket.lightStart = 20;
        ledPacket.lightEnd = 100;
        ledPacket.time = 30;
        ledPacket.ledBehavior = "FF";
        ledPacket.mp3Behavior = "FF";
        ledPacket.level = "00";
        ledPacket.subnetControl = new ChannelData(subRoxs.index, "80");
        VolumePacket mp3Packet = new VolumePacket(254);
        byte[] bytes = ledPacket.getPayload();
        //Append the MP3 command to the LED packet
        System.arraycopy(mp3Packet.getPayload(), 0, bytes, 13, 4);
        // Write result is ignored; the callback is empty.
        mNRF24Writer.bleWriter.write(subRoxs.hostMac, BleUuids.SERVICE_UUID, BleUuids.CHARACTERISTIC_UUID, bytes, i -> {
        });
    }

    /**
     * Handling after a tap
     */
    private static final int HANDLE_TAP = 1;

    /**
     * Handling after a timeout
     */
    private static final int HANDLE_TIMEOUT = 2;

    /**
     * Send lighting commands
     */
    private void sendCmd(CompetitionGameGroup group, SubRoxs roxs, String color, double timeout) {
        //LED on time gets an extra second unless it is already at the maximum
        double ledTimeout = (timeout >= 6553.5) ? timeout : timeout + 1;
        // Lights one unit in the player's color and plays the configured sound in a single write,
        // then switches the unit to tap or laser interaction with the same wait time. LED time is
        // in tenths of a second, so a timeout of 2.5 with the extra second becomes 3.5 and then
        // 35. The limit 6553.5 times 10 is 65535, so timeouts at or above it are sent unchanged.
        LedPacket ledPacket = new LedPacket();
        ledPacket.mode = mLedMode;
        ledPacket.rgb = color;
        ledPacket.freq = mLedFreq;
        ledPacket.lightLevel = mLedLight;
        ledPacket.lightStart = 20;
        ledPacket.lightEnd = 100;
        ledPacket.time = (int) (ledTimeout * 10.0);
        ledPacket.ledBehavior = "FF";
        ledPacket.mp3Behavior = "FF";
        ledPacket.level = "00";
        ledPacket.subnetControl = new ChannelData(roxs.index, "80");
        VolumePacket mp3Packet = new VolumePacket(mMp3Num);
        // The 4 MP3 bytes overwrite the LED payload at offsets 13 to 16, so the LED payload must
        // be at least 17 bytes long.
        byte[] bytes = ledPacket.getPayload();
        //Append the MP3 command to the LED packet
        System.arraycopy(mp3Packet.getPayload(), 0, bytes, 13, 4);
        mWriter.gattClient.write(roxs.hostMac, BleUuids.SERVICE_UUID, BleUuids.CHARACTERISTIC_UUID, bytes, i -> {
        });
        // Interaction 1 means laser/proximity detection; any other value sets tap detection. Both
        // get the timeout in tenths, e.g. 2.5 s becomes 25.
        if (group.getInteraction(roxs) != 1) {
            setInteractionTap(roxs, (int) (timeout * 10));
        } else {
            setInteractionLaser(roxs, (int) (timeout * 10));
        }
        //Send Clock
        long sendEventTS = System.currentTimeMillis();
        // The send timestamp links the saved event, the posted timeout and the unit state, letting
        // DelayedTapRunnable recognise that it is stale.
        CompetitionPlayer player = group.getPlayerByColor(color);
        //insert database
        new GameEvent(102, roxs.mac
                , String.valueOf(player.getEventPlayerId())
                , new GameEventLedMp3(mMp3Num, color, timeout)).updateTsAndSave(sendEventTS);
        //超时任务
        mHandler.postDelayed(new DelayedTapRunnable(group, roxs, sendEventTS), (long) (timeout * 1000));
        // Stores color, timeout and timestamp in the unit's state; onTapAfter and
        // DelayedTapRunnable both read them from there.
        group.updateRoxState(roxs, color, timeout, sendEventTS);
    }

    /**
     * Set Rox for Laser mode
     */
    private void setInteractionLaser(SubRoxs roxs, int wait_time) {
        // Builds a laser config with the window mode as mode, the laser distance as brightness and
        // the wait time in tenths as duration.
        RoxsCommander commandWriter = mNRF24Writer;

        LedConfig.LedConfigBuilder builder = new LedConfig.LedConfigBuilder();
        builder.mode = mWindowMode;
        builder.brightness = mLaserDistance;
        builder.setDuration(wait_time);
        LedConfig ledConfig = new LedConfig(builder);
        commandWriter.sendSubLaserConfig(roxs, ledConfig);
    }

    /**
     * Set Rox for tap mode
     */
    private void setInteractionTap(SubRoxs roxs, int wait_time) {
        // Tap interaction packet on channel "0a": the wait time in tenths goes into the lightLevel
        // field and lightStart carries level 1.
        int level = 1;
        LedFullPacket ledFullPacket = new LedFullPacket();
        ledFullPacket.prefix = "01";
        ledFullPacket.model = "0000";
        ledFullPacket.serial = "0000";
        ledFullPacket.code = "0000";
        ledFullPacket.lightLevel = wait_time;
        ledFullPacket.lightStart = level;
        ledFullPacket.ledBehavior = "FF";
        ledFullPacket.mp3Behavior = "FF";
        ledFullPacket.level = "FF";
        ledFullPacket.time = "FF";
        ledFullPacket.lightStartAlt = 0;
        ledFullPacket.lightEndAlt = 0;
        ledFullPacket.subnetControl = new ChannelData(roxs.index, "0a");
        mWriter.sendPacket(roxs.hostMac, ledFullPacket, i -> {
        });
    }


    /**
     * Set Rox for Duo mode
     */
    private void setInteractionDuo(SubRoxs roxs, int wait_time) {
        // Scene packet for duo interaction: window mode in serial, laser distance in speed, wait
        // time in brightness, sent on channel "0a".
        RoxsCommander commandWriter = mNRF24Writer;
        ScenePacket scenePacket = new ScenePacket();
        scenePacket.prefix = "0A";
        scenePacket.model = "01";
        scenePacket.serial = mWindowMode;
        scenePacket.speed = mLaserDistance;
        scenePacket.brightness = wait_time;

        scenePacket.flash = 1;
        scenePacket.ledBehavior = "FF";
        scenePacket.mp3Behavior = "FF";
        scenePacket.level = "FF";
        scenePacket.time = "FF";
        scenePacket.subnetControl = new ChannelData(roxs.index, "0a");
        commandWriter.writePacket(roxs.hostMac, scenePacket, i -> {
        });
    }

    /**
     * Show the ready countdown and light the ROXs in the matching color
     */
    void setReadyTime(int second) {
        // Tick listener of the start countdown. The ready label replaces the quit button until
        // hideReadyTime, so the game can't be quit mid-countdown.
        if (mTvReady.getVisibility() != View.VISIBLE) {
            mTvReady.setVisibility(View.VISIBLE);
            mBtnQuitGame.setVisibility(View.GONE);
        }
        // Above 3 the raw seconds are shown; the last three ticks show READY (red, with sound),
        // SET (yellow) and GO (green).
        if (second > 3) {
            setTvReady(R.color.ready_count, String.valueOf(second));
        } else if (second == 3) {
            setTvReady(R.color.ready_red, getString(R.string.text_ready));
            mAudioPlayer.play(this);
        } else if (second == 2) {
            setTvReady(R.color.ready_yellow, getString(R.string.text_set));
        } else if (second == 1) {
            setTvReady(R.color.ready_green, getString(R.string.text_go));
        }
        // Units flash the same color as the label for 3, 2 and 1; ticks above 3 send nothing.
        if (second == 1) {
            ledReady("00FF00");
        } else if (second == 2) {
            ledReady("FFFF00");
        } else if (second == 3) {
            ledReady("FF0000");
        }
    }

    /**
     * Colors the ready label's background and sets its text.
     */
    private void setTvReady(int resIdColor, String text) {
        int inlineColor = ColorResolver.getColor(this, resIdColor);
        mTvReady.setBackgroundColor(inlineColor);
        mTvReady.setText(text);
    }

    /**
     * Decides if another round remains after the current or finished one. A total of 0 means
     * unlimited and 1 means a single round. With correctTap while idle and not resting, the
     * upcoming round is counted too. Example: total 3 after 2 rounds gives 3 < 3, false in
     * refreshUIAndTimer, but 2 < 3, true from saveEventAndInit.
     */
    public boolean haveNextRound(int total, boolean correctTap) {
        if (total == 0) {
            return true;
        }
        if (total == 1) {
            return false;
        }
        CompetitionGameGroup gameGroup = mGameGroups.get(0);
        int currentSet = gameGroup.rounds.size();
        if (correctTap && !countdownRestIn && !isRoundIng) {
            currentSet++;
        }
        boolean have = currentSet < total;
        return have;
    }

    /**
     * Duration games use the model's mins value, which callers treat as seconds; any other type,
     * or a value of 0, gives 65535, which refreshUIAndTimer treats as an open-ended count-up.
     */
    private int getTime() {
        String type = mGameModel.type;
        boolean isDuration = "duration".equals(type);
        int mins = mGameModel.mins;
        int seconds = (isDuration && mins != 0) ? mins : 65535;
        return seconds;
    }

    /**
     * Hides the ready label and shows the quit button again.
     */
    private void hideReadyTime() {
        mTvReady.setVisibility(View.GONE);
        mBtnQuitGame.setVisibility(View.VISIBLE);
    }

    /**
     * LED点亮
     */
    private void ledReady(String color) {
        // Flashes every online, non-dozing unit of each group in the given color; groups with none
        // left are skipped.
        for (CompetitionGameGroup group : mGameGroups) {
            List<SubRoxs> groupSubRoxsList = group.subRoxsList;
            List<SubRoxs> disconnectedSubRoxsList = group.disconnectedSubRoxsList;
            // Copying keeps the group's own list intact while disconnected and dozing units are
            // removed.
            ArrayList<SubRoxs> onlineSubRoxsList = new ArrayList<>(groupSubRoxsList);
            onlineSubRoxsList.removeAll(disconnectedSubRoxsList);
            Iterator<SubRoxs> iterator = onlineSubRoxsList.iterator();
            while (iterator.hasNext()) {
                SubRoxs roxs = iterator.next();
                if (group.isDoze(roxs)) {
                    iterator.remove();
                }
            }
            if (CollectionUtils.isEmpty(onlineSubRoxsList)) {
                continue;
            }
            for (SubRoxs roxs : onlineSubRoxsList) {
                // Ready flash packet: mode "02", time 10 and channel "06", distinct from the game
                // light packets.
                LedPacket ledPacket = new LedPacket();
                ledPacket.mode = "02";
                ledPacket.rgb = color;
                ledPacket.freq = 16;
                ledPacket.lightLevel = 100;
                ledPacket.lightStart = 20;
                ledPacket.lightEnd = 100;
                ledPacket.time = 10;
                ledPacket.ledBehavior = "FF";
                ledPacket.mp3Behavior = "FF";
                ledPacket.level = "00";
                ledPacket.subnetControl = new ChannelData(roxs.index, "06");
                mWriter.sendPacket(roxs.hostMac, ledPacket, i -> {
                });
            }
        }
    }

    /**
     * Starts the READY/SET/GO countdown on the start title when a countdown start is pending and
     * the timer isn't already running.
     */
    void countdownHandle2() {
        if (countdownBeganRound) {
            mConsRest.setVisibility(View.INVISIBLE);
            mTvStartTitle.setVisibility(View.VISIBLE);
            if (!mTvStartTitle.running) {
                mTvStartTitle.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                mTvStartTitle.setPrefixText(getString(R.string.text_start_session) + "  ");
                mTvStartTitle.setFormat(false);
                //事件监听设置
                mTvStartTitle.setOnTimerTick(this::setReadyTime);
                mTvStartTitle.setOnTimerFinish(this::onStartTimerFinished);
                mTvStartTitle.start(-1, mCountdownValue);
            }
        }
    }

    void onStartTimerFinished() {
        mTvStartTitle.setPrefixText("");
        mTvStartTitle.setVisibility(View.GONE);
        countdownBeganRound = false;
        //Prevent competition quitting just before starting.
        if (!isRoundIng) {
            // The countdown can end after the button already started the round, so startAction is
            // skipped then to avoid opening a second round.
            startAction();
        }
        hideReadyTime();
    }

    /**
     * Receives remaining seconds and shows elapsed rest. Example: rest 30 with 20 left sets
     * progress and label to 10.
     */
    public void updateRestTimeProgress(int wait_time) {
        int restIndex = mRestTime - wait_time;
        mProgressRest.setProgress(restIndex);
        mTvRestValue.setText(SequenceViewHelper.formatInches(restIndex));
    }

    /**
     * At the end of rest, a round the button already started is left alone; otherwise the next
     * round starts through the configured start condition.
     */
    void onRestCountdownFinished() {
        countdownRestIn = false;
        if (isRoundIng) {
            return;
        }
        startRoundByStartCondition();
    }

    /**
     * The duration countdown ran out: every group ends as a full-time round (not early, forced
     * close), so totals use the configured time.
     */
    public void onCountdownEnd() {
        allGroupEndRound(false, true);
        mAdapter.notifyDataSetChanged();
        notifyDataChanged();
    }

    /**
     * Stops both the round timer and the start/rest title timer.
     */
    private void stopTimer() {
        mTvCountdown.stop();
        mTvStartTitle.stop();
    }

    /**
     * Closes waiting units in each given group with the same event type.
     */
    private void updateStateCloseRox(List<CompetitionGameGroup> groups, int eventType) {
        for (CompetitionGameGroup group : groups) {
            updateStateCloseRox(group, eventType);
        }
    }

    /**
     * Only units still waiting for a tap are closed; units already handled keep their state.
     */
    private void updateStateCloseRox(CompetitionGameGroup group, int rid) {
        Map<String, CompetitionRoxState> macRoxState = group.macRoxState;
        for (Map.Entry<String, CompetitionRoxState> stringCompetitionRoxStateEntry : macRoxState.entrySet()) {
            CompetitionRoxState roxState = stringCompetitionRoxStateEntry.getValue();
            if (roxState.isWaitTap()) {
                updateStateCloseRox(group, roxState, rid);
            }
        }
    }

    /**
     * Records the close by type and then marks the unit delaying and turns it off. Type 3 saves a
     * timeout event, a reaction of the full timeout (kind 2) and a miss. Type 200 saves a
     * round-end event. Any other type, such as 0 after a tap, saves nothing here.
     */
    private void updateStateCloseRox(CompetitionGameGroup group, CompetitionRoxState roxState, int rid) {
        SubRoxs shortSubRoxs = roxState.subRoxs;
        CompetitionPlayer player;
        switch (rid) {
            //Timeout
            case 3:
                player = group.getPlayerByColor(roxState.color);
                new GameEvent(rid
                        , shortSubRoxs.mac
                        , String.valueOf(player.getEventPlayerId())).save();
                // A timeout counts as a reaction equal to the whole wait; e.g. 2.5 s gives 2500
                // ms.
                long reactionTime = (long) (roxState.timeout * 1000);
                group.addReactionTime(new CompetitionReactionTime(2, reactionTime), roxState.color);
                //Record miss
                group.addMisses();
                break;
            //Round end
            case 200:
                player = group.getPlayerByColor(roxState.color);
                new GameEvent(rid
                        , shortSubRoxs.mac
                        , String.valueOf(player.getEventPlayerId())).save();
                break;
        }
        // Delaying state blocks further taps and timeouts on this unit until TimeoutRunnable
        // resets it to initial.
        roxState.setStateDelayIng();
        closeRoxLedMp3(roxState.subRoxs);
    }

    /**
     * Lights one new cycle for a group. It builds the list of online, non-dozing units, shuffles
     * it against earlier orders, and pairs units with colors one to one. The shorter of the two
     * lists sets how many units light: 4 units and 2 random colors light 2 units.
     */
    private void next(CompetitionGameGroup group) {
        List<SubRoxs> groupSubRoxsList = group.subRoxsList;
        List<SubRoxs> disconnectedSubRoxsList = group.disconnectedSubRoxsList;
        ArrayList<SubRoxs> onlineSubRoxsList = new ArrayList<>(groupSubRoxsList);
        boolean have = onlineSubRoxsList.removeAll(disconnectedSubRoxsList);
        if (have) {
            Logger3.info("有掉线的ROXs: gameGroup = [" + group + "]掉线列表 = [" + disconnectedSubRoxsList + "]");
        }
        Iterator<SubRoxs> iterator = onlineSubRoxsList.iterator();
        while (iterator.hasNext()) {
            SubRoxs roxs = iterator.next();
            if (group.isDoze(roxs)) {
                iterator.remove();
            }
        }
        // With no usable unit the cycle retries every 2 seconds until one is back online; the
        // retries stay on mHandler until it is cleared.
        if (CollectionUtils.isEmpty(onlineSubRoxsList)) {
            Logger3.warn("onlineSubRoxsList isEmpty!!! 2 秒后重试");
            mHandler.postDelayed(() -> next(group), 2_000);
            return;
        }
        //Disrupting Rox's Order
        shuffle(group, onlineSubRoxsList);
        //Obtain colors
        List<String> subColorList;
        // One unit per player picks random colors; multiple-unit mode uses all colors in use, so
        // each player may have several lit units.
        if (!mMultiRox) {
            //随机颜色
            subColorList = group.getRandomColors(mRandom);
        } else {
            //All Colors
            subColorList = group.getAllUseColors();
        }
        Iterator<SubRoxs> rIterator = onlineSubRoxsList.iterator();
        Iterator<String> cIterator = subColorList.iterator();
        double timeout = mLastTimeout;
        CompetitionRoxOrder order = new CompetitionRoxOrder();

        while (rIterator.hasNext() && cIterator.hasNext()) {
            SubRoxs subRoxs = rIterator.next();
            String color = cIterator.next();
            CompetitionRoxState roxState = group.getRoxStateByMac(subRoxs.mac);
            // Units still waiting or delaying are not lit again, and nothing is sent after the
            // game is over; the unit still enters this cycle's order.
            boolean notAction = roxState == null || roxState.isInitial();
            //No game over
            if (notAction && !isGameOver) {
                sendCmd(group, subRoxs, color, timeout);
            }
            order.add(subRoxs.mac);
        }
        // The stored order is what shuffle compares new orders against within the round;
        // saveEventAndInit clears it.
        group.saveUseRoxOrder.add(order);
    }

    /**
     * Disrupting Rox's Order
     */
    private void shuffle(CompetitionGameGroup group, List<SubRoxs> onlineSubRoxsList) {
        // Reshuffles until the new order of macs matches none of the orders used earlier in the
        // round, as judged by haveRepeat; the first cycle of a round skips the check.
        Collections.shuffle(onlineSubRoxsList, mRandom);
        List<CompetitionRoxOrder> saveUseRoxOrder = group.saveUseRoxOrder;
        if (saveUseRoxOrder.size() > 0) {
            CompetitionRoxOrder order = new CompetitionRoxOrder();
            for (SubRoxs subRoxs : onlineSubRoxsList) {
                order.add(subRoxs.mac);
            }
            if (order.haveRepeat(saveUseRoxOrder)) {
                shuffle(group, onlineSubRoxsList);
            }
            return;
        }
    }

    /**
     * Caches the timeout for the next lighting cycle; startAction and TimeoutRunnable call it
     * before next.
     */
    private void updateTimeout() {
        double timeout = getTimeout();
        mLastTimeout = timeout;
    }

    /**
     * Starts the next round after rest by the start condition: "From app" starts directly, a
     * countdown option runs the ready countdown with the last mCountdownValue, and any other value
     * arms the first unit of the first group as a tap-to-start sensor.
     */
    private void startRoundByStartCondition() {
        boolean ckClick = doCountdownStart();
        if (ckClick) {
            countdownBeganRound = true;
            refreshUIAndTimer();
            return;
        }
        if ("From app".equals(mStartCondition)) {
            startAction();
        } else if (RoxsUtils.isCountdownOption(mStartCondition)) {
            countdownBeganRound = true;
            refreshUIAndTimer();
        } else {
            //写入Sensor数据
            if (!CollectionUtils.isEmpty(mGameGroups)) {
                // Requires the first group to have at least one unit, as get(0) is read.
                CompetitionGameGroup group = mGameGroups.get(0);
                SubRoxs subRoxs = group.subRoxsList.get(0);
                writeEventByStartCondition(group, subRoxs);
            }
            refreshUIAndTimer();
        }
    }

    /**
     * Makes the unit the start sensor: it is registered with the group, set to interaction with
     * wait 65535 and kept awake, so its tap reaches onTapAfter while no group is started.
     */
    private void writeEventByStartCondition(CompetitionGameGroup group, SubRoxs subRoxs) {
        group.setBySensor(subRoxs);
        //设置ROX为交互模式
        if (group.getInteraction(subRoxs) != 1) {
            setInteractionTap(subRoxs, 65535);
        } else {
            setInteractionLaser(subRoxs, 65535);
        }
        //保持活动状态
        mNRF24Writer.sendKeepOnTime(subRoxs);
    }


    /**
     * 处理开始计时
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void readyToComplete() {
        // Called once the units are ready; tap sensitivity is sent only for non high-G presets,
        // then the start condition is applied.
        if (!mHighG) {
            mNRF24Writer.sendTapSensitivitySingle(mSensitivity);
        }
        start();
    }

    /**
     * First start of the game. It mirrors startRoundByStartCondition, except that the countdown
     * length is parsed here and session runs skip the countdown.
     */
    private void start() {
        //判断倒数启动
        boolean ckClick = doCountdownStart();
        if (ckClick) {
            mCountdownValue = 3;
            countdownBeganRound = true;
            refreshUIAndTimer();
        } else if ("From app".equals(mStartCondition)) {
            startAction();
        } else if (RoxsUtils.isCountdownOption(mStartCondition)) {
            // In a session the countdown option starts the round immediately instead of counting
            // down.
            if (isSessionStart) {
                startAction();
            } else {
                mCountdownValue = RoxsUtils.parseCountdownSeconds(mStartCondition);
                countdownBeganRound = true;
                refreshUIAndTimer();
            }
        } else {
            //写入Sensor数据
            if (!CollectionUtils.isEmpty(mGameGroups)) {
                CompetitionGameGroup group = mGameGroups.get(0);
                SubRoxs subRoxs = group.subRoxsList.get(0);
                writeEventByStartCondition(group, subRoxs);
            }
            refreshUIAndTimer();
        }
        // Set after any start path; the base activity reads it.
        safeQuit = true;
    }

    /**
     * Opens a round for every group: each group is started with its own start time, gets a new
     * CompetitionRound and its first cycle. Event 100 is saved once per game and event 111 once
     * per group per round.
     */
    private void startAction() {
        if (!isGameStarted) {
            new GameEvent(100).save();
            isGameStarted = true;
        }
        // The flags are set before next so the round state is consistent when the first units
        // light and the UI refreshes.
        isRoundIng = true;
        mBtnEndRound.setText(R.string.text_refresh);
        countdownRestIn = false;
        countdownBeganRound = false;
        //重置All Rox Tap count
        mGoalTapEndRoundCount = 0;
        updateTimeout();
        for (CompetitionGameGroup group : mGameGroups) {
            //开始
            group.started = true;
            //开始时间
            group.startTime = System.currentTimeMillis();
            //每次开始都是一个新的round
            CompetitionRound round = new CompetitionRound();
            group.addCompetitionRound(round);
            new GameEvent(111, new GameEventGroupId(group.groupId)).save();
            next(group);
        }
        //更新倒数显示
        refreshUIAndTimer();
        _RefreshViewHolder();
    }

    /**
     * Redraws the round label and the timers from the current state. The round number is the first
     * group's round count. The round timer runs only while isRoundIng, the start title shows "tap
     * to start" only for the "By tap" condition, and the rest panel appears only when another
     * round remains.
     */
    void refreshUIAndTimer() {
        CompetitionGameGroup gGroup = mGameGroups.get(0);
        List<CompetitionRound> lastRounds = gGroup.rounds;
        int curRound = lastRounds.size();
        String rText = getString(R.string.text_round).toUpperCase();
        mTvRound.setText(rText + " " + curRound);
        if (isRoundIng) {
            mTvStartTitle.setVisibility(View.GONE);
            //倒数计时器
            int sec = getTime();
            // Duration mode counts down and ends all groups via onCountdownEnd; a 65535 value
            // counts up instead. Other types always count up with no finish listener.
            boolean durationOption = mType.equals("duration");
            if (durationOption) {
                if (!mTvCountdown.running) {
                    CountdownView.TimerType timerType = (sec == 65535) ? CountdownView.TimerType.COUNT_TIMER : CountdownView.TimerType.COUNT_DOWN_TIMER;
                    mTvCountdown.setTimerType(timerType);
                    mTvCountdown.setOnTimerFinish(this::onCountdownEnd);
                    mTvCountdown.start(-1, sec);
                }
            } else {
                //正计时
                if (!mTvCountdown.running) {
                    mTvCountdown.setTimerType(CountdownView.TimerType.COUNT_TIMER);
                    mTvCountdown.start(-1, sec);
                }
            }
        } else if (countdownRestIn) {
            mTvStartTitle.setVisibility(View.GONE);
        } else {
            mTvStartTitle.setVisibility(View.VISIBLE);
            if ("By tap".equals(mStartCondition)) {
                mTvStartTitle.setText(R.string.text_tap_to_start);
            } else {
                mTvStartTitle.setText("");
            }
        }
        //大小REDY
        if (countdownBeganRound) {
            // The start title timer is shared between the ready countdown and the rest countdown;
            // the running check keeps a refresh from restarting it.
            mTvStartTitle.setVisibility(View.VISIBLE);
            if (!mTvStartTitle.running) {
                mTvStartTitle.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                mTvStartTitle.setPrefixText(getString(R.string.text_start_session) + "  ");
                mTvStartTitle.setFormat(false);
                //事件监听设置
                mTvStartTitle.setOnTimerTick(this::setReadyTime);
                mTvStartTitle.setOnTimerFinish(this::onStartTimerFinished);
                mTvStartTitle.start(-1, mCountdownValue);
            }
        }
        //倒计时控件显示设置
        boolean haveRound = haveNextRound(mRoundsSet, true);
        // The rest panel is faded at 50% between rounds and fully shown with live progress while
        // resting.
        if (haveRound) {
            mConsRest.setVisibility(View.VISIBLE);
            if (countdownRestIn) {
                mConsRest.setAlpha(1f);
                if (!mTvStartTitle.running) {
                    mProgressRest.setMax(mRestTime);
                    mTvStartTitle.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                    mTvStartTitle.setFormat(false);
                    //事件监听设置
                    mTvStartTitle.setOnTimerTick(this::updateRestTimeProgress);
                    mTvStartTitle.setOnTimerFinish(this::onRestCountdownFinished);
                    mTvStartTitle.start(-1, mRestTime);
                }
            } else {
                mConsRest.setAlpha(0.5f);
                mProgressRest.setProgress(0);
                mTvRestValue.setText(SequenceViewHelper.formatInches(0));
            }
        } else {
            mConsRest.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
        notifyDataChanged();
    }

    /**
     * Shows or hides the rest panel and starts the rest countdown on the start title when resting;
     * it matches the rest part of refreshUIAndTimer.
     */
    private void restTimeHandler2() {
        if (haveNextRound(mRoundsSet, true)) {
            mConsRest.setVisibility(View.VISIBLE);
            if (countdownRestIn) {
                mTvStartTitle.setVisibility(View.GONE);
                mConsRest.setAlpha(1f);
                if (!mTvStartTitle.running) {
                    mProgressRest.setMax(mRestTime);
                    mTvStartTitle.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                    mTvStartTitle.setFormat(false);
                    mTvStartTitle.setOnTimerTick(this::updateRestTimeProgress);
                    mTvStartTitle.setOnTimerFinish(this::onRestCountdownFinished);
                    mTvStartTitle.start(-1, mRestTime);
                }
            } else {
                mConsRest.setAlpha(0.5f);
                mProgressRest.setProgress(0);
                mTvRestValue.setText(SequenceViewHelper.formatInches(0));
            }
        } else {
            mTvStartTitle.setVisibility(View.GONE);
            mConsRest.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the first group's round count as the round label.
     */
    private void setRoundValue2() {
        int curRound = mGameGroups.get(0).rounds.size();
        mTvRound.setText(getString(R.string.text_round).toUpperCase() + " " + curRound);
    }

    /**
     * Starts the round timer as refreshUIAndTimer does, with the duration finish running the same
     * full-time end as onCountdownEnd.
     */
    private void startTimer2() {
        int sec = getTime();
        if (mType.equals("duration")) {
            if (!mTvCountdown.running) {
                mTvCountdown.setTimerType(sec == 65535 ? CountdownView.TimerType.COUNT_TIMER
                        : CountdownView.TimerType.COUNT_DOWN_TIMER);
                mTvCountdown.setOnTimerFinish(() -> {
                    allGroupEndRound(false, true);
                    mAdapter.notifyDataSetChanged();
                    notifyDataChanged();
                });
                mTvCountdown.start(-1, sec);
            }
        } else {
            if (!mTvCountdown.running) {
                mTvCountdown.setTimerType(CountdownView.TimerType.COUNT_TIMER);
                mTvCountdown.start(-1, sec);
            }
        }
    }

    /**
     * Turns off item animations, so frequent notifyDataSetChanged calls during play don't animate
     * rows.
     */
    private void initRecyclerView() {
        mRvGroups.setItemAnimator(null);
        RecyclerUtils.setup(mRvGroups);
        mRvGroups.addItemDecoration(new ListDividerDecoration(this, 2.0F, R.color.divider));
        mRvGroups.setAdapter(mAdapter);
    }

    /**
     * Always false, so the countdown-first branches in start and startRoundByStartCondition are
     * never taken.
     */
    private boolean doCountdownStart() {
        return false;
    }

    /**
     * One group with id 0 stands for all units playing as one group.
     */
    private boolean isAllGroup() {
        return mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0;
    }

    /**
     * 结算处理
     */
    @Override
    public void nextPage() {
        //结算
        Intent intent = new Intent(this, GameCompetitionSettlementActivity.class);
        // In a session the settlement screen opens without animation and this activity finishes on
        // a later post.
        if (App.instance.sessionFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            post(() -> {
                finish();
                overridePendingTransition(0, 0);
            });
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Parsed from the configured timeout string by the base class; updateTimeout caches the result
     * per cycle.
     */
    private double getTimeout() {
        double timeout = _getTimeout(mTimeout);
        return timeout;
    }

    /**
     * Delay between a handled unit and the next cycle; callers subtract 0.1 s, e.g. 1.0 gives a
     * 900 ms post.
     */
    private double getDelay() {
        double delay = _getDelay(mDelay);
        return delay;
    }

    /**
     * After ranking, units end the round in one of the winner's colors; groups without a winner
     * use the base color.
     */
    @Override
    public String getEndRoundLedColor(GameGroup gameGroup) {
        if (gameGroup instanceof CompetitionGameGroup) {
            CompetitionGameGroup competitionGameGroup = (CompetitionGameGroup) gameGroup;
            CompetitionPlayerResult winPlayerResult = competitionGameGroup.winPlayerResult;
            if (winPlayerResult != null) {
                return winPlayerResult.player.getRandomColor(mRandom);
            }
        }
        return super.getEndRoundLedColor(gameGroup);
    }

    /**
     * Relies on initGameGroup having filled mGameGroups; with null the adapter reports 0 items.
     */
    @Override
    public void initAdapter() {
        super.initAdapter();
        mAdapter = new GroupAdapter(mGameGroups);
    }

    /**
     * Parameters are read before groups are reset, and both are needed by initAdapter and
     * initView.
     */
    @Override
    public void initData() {
        super.initData();
        initGameParameters();
        initGameGroup();
    }

    /**
     * Reads mGameModel and mType, so initData must already have run.
     */
    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        mTvPresetsTitle = findViewById(R.id.tv_presets_title);
        mTvGoalValue = findViewById(R.id.tv_goal_value);
        mTvCountdown = findViewById(R.id.tv_countdown);
        mTvRound = findViewById(R.id.tv_round);
        mRvGroups = findViewById(R.id.rv_groups);
        mBtnEndRound = findViewById(R.id.btn_finish_round);
        mConsRest = findViewById(R.id.cons_rest);
        mProgressRest = findViewById(R.id.progress_rest);
        mTvRestValue = findViewById(R.id.tv_rest_value);
        mTvStartTitle = findViewById(R.id.tv_start_title);
        mTvReady = findViewById(R.id.tv_ready);
        // An empty preset title hides the title view instead of showing a blank one.
        String presetTitle = mGameModel.presetTitle;
        if (!TextUtils.isEmpty(presetTitle)) {
            mTvPresetsTitle.setText(presetTitle);
        } else {
            mTvPresetsTitle.setVisibility(View.GONE);
        }
        // The goal shows the tap target for cycles games, otherwise the formatted duration.
        if ("cycles".equals(mType)) {
            mTvGoalValue.setText(mTaps + " " + getString(R.string.text_taps_count).toUpperCase());
        } else {
            mTvGoalValue.setText(TimeFormats.formatDuration(mGameModel.mins) + " " + getString(R.string.text_time).toUpperCase());
        }
        initRecyclerView();
        changeTapSensitivity(mGameModel.sensitivity);
    }

    /**
     * Adds the round button listener after the base listeners.
     */
    @Override
    public void setListener() {
        super.setListener();
        mBtnEndRound.setOnClickListener(mClickListener);
    }

    /**
     * A running round is settled as ended early before quitting, then every pending timeout, cycle
     * and retry on the shared handler is dropped.
     */
    @Override
    public void stopGameBefore() {
        if (isRoundIng) {
            allGroupEndRound(true, false);
        }
        mHandler.removeCallbacksAndMessages(null);
        super.stopGameBefore();
    }

    /**
     * Runs the end LED and sound for every group and reports the game-over as handled.
     */
    @Override
    public boolean onGameOverAllRox() {
        for (CompetitionGameGroup group : mGameGroups) {
            _groupLedMp3(group, false);
        }
        return true;
    }

    /**
     * Copies the competition settings into fields and converts the LED, sound and sensitivity
     * options to device codes through the preset tables.
     */
    private void initGameParameters() {
        mGameModel = (Competition) mGame.getGameModel();
        mType = mGameModel.type;
        mTaps = mGameModel.taps;
        mStartCondition = mGameModel.startCondition;
        mTimeout = mGameModel.timeout;
        mDelay = mGameModel.delay;
        // A high-G preset takes priority and leaves mSensitivity unset; readyToComplete then skips
        // sending the single sensitivity.
        String sensitivity = mGameModel.sensitivity;
        //优先级最高强制判断
        mHighG = TapSensitivityPresets.getInstance().highGSettings.containsKey(sensitivity);
        if (mHighG) {
            mHighGSensitivity = TapSensitivityPresets.getInstance().getHighG(sensitivity);
        } else {
            mSensitivity = TapSensitivityPresets.getInstance().getSingle(sensitivity);
        }
        Competition cGame = mGameModel;
        String blinkingCondition = cGame.blinkingCondition;
        String soundCondition = cGame.soundCondition;
        String brightnessCondition = cGame.brightnessCondition;
        mLedLight = LevelTable.getInstance().getLevel(brightnessCondition);
        mLedMode = PatternCodes.getInstance().getCode(blinkingCondition);
        mLedFreq = PatternCodes.getInstance().getInterval(blinkingCondition);
        mMp3Num = ToneCodes.getInstance().getCode(soundCondition);
        //多功能
        mDeactivateAll = cGame.deactivate_all;
        mMultiRox = cGame.multi_rox;
        mBeatsAll = cGame.beats_all;
        mRoundsSet = cGame.rounds_set;
        mRestTime = cGame.rest_time;
        String proximity = cGame.proximity;
        // A normal proximity level selects window mode "10" with its parsed distance; otherwise
        // mode "20" is used.
        if (AppHelper.isNormalLevel(proximity)) {
            mWindowMode = "10";
            mLaserDistance = AppHelper.parseNormalLevel(proximity);
        } else {
            mWindowMode = "20";
        }
    }

    /**
     * 初始化游戏分组
     */
    private void initGameGroup() {
        // Resets every group to a clean, not-started state, and clears this group's units from its
        // disconnected list so all start as online.
        mGameGroups = (ArrayList<CompetitionGameGroup>) mGame.getGameGroups();
        for (CompetitionGameGroup group : mGameGroups) {
            List<SubRoxs> subRoxsList = group.subRoxsList;
            group.started = false;
            group.resetSendEventTs();
            group.tapsCount = 0;
            group.playerTapsCountInit();
            group.startTime = 0L;
            group.isForcedEndRound = false;
            group.oneTimeEndRound = false;
            //Clear the disconnected records of this group's ROXs
            group.disconnectedSubRoxsList.removeAll(subRoxsList);
            //清空临时数据
            group.resetTempData();
            group.saveUseRoxOrder.clear();
            group.resetBySensor();
        }
    }

    /**
     * Rebinds every cached holder at its recorded position to refresh its rows.
     */
    @Override
    public void doBindViewHolder() {
        super.doBindViewHolder();
        for (Map.Entry<Integer, GroupAdapter.GroupViewHolder> entry : mViewHolderMap.entrySet()) {
            mAdapter.onBindViewHolder(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Taps and window detections both go through onTapAfter.
     */
    @Override
    public void onTapNotify(String hostMac, int index) {
        super.onTapNotify(hostMac, index);
        onTapAfter(hostMac, index);
    }

    @Override
    public void onWindowRangeDetected(String hostMac, int index) {
        super.onWindowRangeDetected(hostMac, index);
        onTapAfter(hostMac, index);
    }

    /**
     * A reconnected unit is removed from the disconnected list of every group, so next can light
     * it again.
     */
    @Override
    public void onSubRoxsConnected(SubRoxs connectedSubRoxs) {
        Logger3.info("onSubRoxsConnected() called with: connectedSubRoxs = [" + connectedSubRoxs + "]");
        for (CompetitionGameGroup group : mGameGroups) {
            group.disconnectedSubRoxsList.remove(connectedSubRoxs);
        }
    }

    /**
     * A unit is marked disconnected only in groups that contain it; next and ledReady then skip
     * it.
     */
    @Override
    public void onSubRoxsDisconnected(SubRoxs disconnectedSubRoxs) {
        Logger3.info("onSubRoxsDisconnected() called with: disconnectedSubRoxs = [" + disconnectedSubRoxs + "]");
        for (CompetitionGameGroup group : mGameGroups) {
            if (group.subRoxsList.contains(disconnectedSubRoxs)) {
                group.disconnectedSubRoxsList.add(disconnectedSubRoxs);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_competition;
    }

    /**
     * Finds the first group owning the unit at this host and index and stops searching there. In a
     * started group the tap is scored. Otherwise, unless resting, the group's sensor logic decides
     * whether the tap starts the round (0) or the sensor must be re-armed (1).
     */
    private void onTapAfter(String hostMac, int index) {
        for (int i = 0; i < mGameGroups.size(); i++) {
            CompetitionGameGroup gameGroup = mGameGroups.get(i);
            SubRoxs subRoxs = null;
            List<SubRoxs> list = gameGroup.subRoxsList;
            for (SubRoxs item : list) {
                if (item.hostMac.equals(hostMac) && item.index == index) {
                    subRoxs = item;
                    break;
                }
            }
            // Taps from units in no group are ignored.
            if (subRoxs != null) {
                if (gameGroup.started) {
                    onTapAfter(gameGroup, subRoxs);
                } else if (!countdownRestIn) {
                    int eventType = gameGroup.handleBySensor(mStartCondition, subRoxs);
                    // A start tap turns off the sensor unit, clears the sensor state and starts
                    // the round for all groups.
                    if (eventType == 0) {
                        Logger3.info("拍开始");
                        gameGroup.resetBySensor();
                        //关ROX
                        closeRoxLedMp3(subRoxs);
                        //开始游戏/
                        startAction();
                    } else if (eventType == 1) {
                        Logger3.info("拍开始 - 补发拍击事件");
                        List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
                        if (!CollectionUtils.isEmpty(subRoxsList)) {
                            writeEventByStartCondition(gameGroup, subRoxsList.get(0));
                        } else {
                            Logger3.warn("gameGroup.subRoxsList is empty");
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Scores a tap on a lit unit. Units not waiting, such as delaying or already closed, are
     * ignored. The reaction time is measured from the send time and saved with event 2, the unit
     * is closed by the rule, and the group's tap count grows. The round may then end on the tap
     * goal; otherwise the next cycle is posted if the rule returned one.
     */
    private void onTapAfter(CompetitionGameGroup group, SubRoxs tappedSubRoxs) {
        String mac = tappedSubRoxs.mac;
        CompetitionRoxState roxState = group.getRoxStateByMac(mac);
        if (roxState == null) {
            return;
        }
        boolean isWaitTap = roxState.isWaitTap();
        if (!isWaitTap) {
            return;
        }
        long tapTime = System.currentTimeMillis();
        long sendEventTS = roxState.sendEventTS;
        long reactionTime = tapTime - sendEventTS;
        long timeout = (long) (roxState.timeout * 1000);
        //处理拍击晚了的情况
        if (reactionTime > timeout) {
            // A tap that arrives after the timeout is clamped to 1 ms before it. Example: timeout
            // 2000 ms and a tap at 2300 ms give a reaction of 1999 ms.
            tapTime = sendEventTS + timeout - 1;
            reactionTime = tapTime - sendEventTS;
        }
        CompetitionPlayer player = group.getPlayerByColor(roxState.color);
        //Record the tap
        new GameEvent(2, mac, String.valueOf(player.getEventPlayerId())).updateTsAndSave(tapTime);
        group.addReactionTime(new CompetitionReactionTime(1, reactionTime), roxState.color);
        // The rule runs before tapsCount is incremented, so rule checks see player state but not
        // this tap in the group total.
        TimeoutRunnable runnableTimeout = handleTapTimeoutAfter(group, roxState, HANDLE_TAP);
        group.tapsCount += 1;
        mAdapter.notifyDataSetChanged();
        notifyDataChanged();
        if ("cycles".equals(mType)) {
            // With beats-all, the first group whose players reach mTaps ends the round for every
            // group. Otherwise only the finishing group ends and the others keep playing.
            if (mBeatsAll) {
                for (CompetitionGameGroup subGroup : mGameGroups) {
                    if (subGroup.playerTapsComplete(mTaps)) {
                        //Not ended early
                        boolean isRefresh = false;
                        allGroupEndRound(isRefresh, false);
                        return;
                    }
                }
            } else {
                if (group.playerTapsComplete(mTaps)) {
                    groupEndRound(group);
                    return;
                }
            }
        }
        //延时结束
        if (runnableTimeout != null) {
            // The goal paths above return first, so no new cycle is posted after a round ended.
            mHandler.postDelayed(runnableTimeout, (long) ((getDelay() - 0.1) * 1000.0));
        }
    }

}
