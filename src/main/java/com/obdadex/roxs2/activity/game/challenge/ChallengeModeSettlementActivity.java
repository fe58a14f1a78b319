/*
 * Shows the results of a finished challenge exercise: one list row per game group in
 * App.instance.taskQueue, with athlete, benchmark level, level, round and the last round's time,
 * taps/misses and average reaction time. initData first raises each group's
 * exercise_benchmark_level to the highest found for the same athlete. initAdapter then builds the
 * adapter over those groups, and initView hands that adapter to the RecyclerView. Play again posts
 * an event and closes the screen; back also opens MainActivity.
 */
package com.obdadex.roxs2.activity.game.challenge;


import org.greenrobot.eventbus.EventBus;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ViewClickListener;
import app.collection.CollectionUtils;
import app.layout2.SequenceViewHelper;
import app.util.AppHelper;
import app.util3.TimeFormats;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.model.challenge.Exercise;
import com.obdadex.roxs2.model.event.ExercisePlayAgain;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3Round;
import com.obdadex.roxs2.model.sequenceplus.SequencePlus;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusReactionTime;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRound;
import com.allen.library.shape.ShapeButton;
import com.allen.library.shape.ShapeTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengeModeSettlementActivity extends BaseContentActivity {
    private RecyclerView mRvResults;
    private ShapeButton mBtnPlayAgain;
    private BaseQuickAdapter<GameGroup, BaseViewHolder> mAdapter;
    /**
     * This is the same list object as App.instance.taskQueue, so the benchmark levels initData
     * rewrites land on the shared groups.
     */
    private List<GameGroup> challengeGameGroups;
    final ViewClickListener onClickListener = new ViewClickListener() {

        @Override
        public void onViewClick(View view) {

            if (view.getId() == R.id.btn_play_again) {
                onPlayAgainClick(ChallengeModeSettlementActivity.this);
            }
        }
    };

    /**
     * mAdapter is read here as initAdapter left it, so the list only shows rows if initAdapter has
     * already run.
     */
    private void initRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRvResults.setAdapter(mAdapter);
        mRvResults.setLayoutManager(layoutManager);
    }

    public static void onPlayAgainClick(ChallengeModeSettlementActivity activity) {
        activity.playAgain();
    }

    /**
     * ExercisePlayAgain is handed to EventBus.getDefault().f and the screen closes. Unlike back(), this opens no
     * MainActivity.
     */
    private void playAgain() {
        EventBus
                .getDefault()
                .post(new ExercisePlayAgain());
        finish();
    }

    @Override
    public void back() {
        // The base back() runs first, then MainActivity is started, so system back and the close
        // icon both lead to the main screen.
        super.back();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public String getPageName() {
        return "Exercise – Result Screen";
    }

    @Override
    public String getPageSimpleName() {
        return "Exercise Results";
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // The adapter is built over challengeGameGroups, so initData has to fill that field before
        // this runs.
        mAdapter = new BaseQuickAdapter<GameGroup, BaseViewHolder>(R.layout.item_result, challengeGameGroups) {
            @Override
            protected void convert(BaseViewHolder helper, final GameGroup groupModel) {
                // Groups that are neither OpenReact3 nor SequencePlus skip the stats fields and
                // only get the four text fields set below.
                if (groupModel instanceof OpenReact3GameGroup) {
                    final OpenReact3 gameModel = (OpenReact3) groupModel.gameModel;
                    AppHelper.formatReactGoal(gameModel, ChallengeModeSettlementActivity.this);
                    final OpenReact3Round round = (OpenReact3Round) ((OpenReact3GameGroup) groupModel).getLastRound();
                    // A group without a last round still gets a row, with every stat shown as
                    // zero.
                    if (null != round) {
                        setRoundStats(helper, round.totalTime, round.taps, round.misses, round.getAvgReactionTime());
                    } else {
                        setRoundStats(helper, 0, 0, 0, 0);
                    }
                } else if (groupModel instanceof SequencePlusGameGroup) {
                    final SequencePlus gameModel = (SequencePlus) groupModel.gameModel;
                    SequenceViewHelper.describeSequenceGoal(gameModel, ChallengeModeSettlementActivity.this);

                    final SequencePlusRound round = ((SequencePlusGameGroup) groupModel).getLastRound();
                    if (null != round) {
                        final ArrayList<SequencePlusReactionTime> reactionTimes = round.reactionTime;
                        long avgReactionTime = 0;
                        // The average is integer division of the summed times: times 300, 250 and
                        // 251 sum to 801 and give 267. An empty or null list leaves 0 and avoids
                        // dividing by zero.
                        if (!CollectionUtils.isEmpty(reactionTimes)) {
                            long totalReactionTime = 0;
                            for (final SequencePlusReactionTime reactionTime : reactionTimes) {
                                totalReactionTime += reactionTime.time;
                            }
                            avgReactionTime = totalReactionTime / reactionTimes.size();
                        }
                        setRoundStats(helper, round.totalTime, round.taps, round.misses, avgReactionTime);
                    } else {
                        setRoundStats(helper, 0, 0, 0, 0);
                    }
                }
                // tv_goal receives exercise_benchmark_level, already raised per athlete in
                // initData, and tv_benchmark receives level.
                helper.setText(R.id.tv_athlete, groupModel.exerciseAthlete.getAthleteName())
                        .setText(R.id.tv_goal, String.valueOf(groupModel.exercise_benchmark_level))
                        .setText(R.id.tv_benchmark, String.valueOf(groupModel.level))
                        .setText(R.id.tv_round, String.valueOf(groupModel.exercise_round));
            }

            public static void setRoundStats(
                    final BaseViewHolder helper,
                    final long totalTime,
                    final int taps,
                    final int misses,
                    final long avgReactionTime) {
                // Taps and misses share one field as taps/misses, for example 12/3. Total time and
                // the average both go through formatLapTime.
                helper.setText(R.id.tv_time, TimeFormats.formatLapTime(totalTime))
                        .setText(R.id.tv_taps, taps + "/" + misses)
                        .setText(R.id.tv_ave_rt, TimeFormats.formatLapTime(avgReactionTime));
            }
        };
    }

    @Override
    public void initData() {
        super.initData();
        challengeGameGroups = App.instance.taskQueue;
        // First pass: keeps, per athlete id, the highest exercise_benchmark_level over all of that
        // athlete's groups.
        final Map<Integer, Integer> athleteIdToExerciseBenchmarkLevel = new HashMap<>();
        for (final GameGroup groupModel : challengeGameGroups) {
            final Exercise.Athlete athlete = groupModel.exerciseAthlete;
            final int exerciseBenchmarkLevel = groupModel.exercise_benchmark_level;

            // athlete.id becomes the map key, so a group with no exerciseAthlete throws
            // NullPointerException here.
            int athleteId = athlete.id;
            Integer toExerciseBenchmarkLevel = athleteIdToExerciseBenchmarkLevel.get(athleteId);
            // For example, an athlete with groups at levels 2, 5 and 3 ends with 5 in the map. A
            // later equal level leaves the stored value as it is.
            if (null != toExerciseBenchmarkLevel) {
                if (exerciseBenchmarkLevel > toExerciseBenchmarkLevel) {
                    athleteIdToExerciseBenchmarkLevel.put(athleteId, exerciseBenchmarkLevel);
                }
            } else {
                athleteIdToExerciseBenchmarkLevel.put(athleteId, exerciseBenchmarkLevel);
            }
        }

        // Second pass writes each athlete's maximum back to all of their groups. In the example,
        // all three rows then show 5.
        for (final GameGroup groupModel : challengeGameGroups) {
            final Exercise.Athlete athlete = groupModel.exerciseAthlete;
            final int athleteId = athlete.id;
            final Integer toExerciseBenchmarkLevel = athleteIdToExerciseBenchmarkLevel.get(athleteId);
            if (null != toExerciseBenchmarkLevel) {
                groupModel.exercise_benchmark_level = toExerciseBenchmarkLevel;
            }
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ShapeTextView mTvCurrent = findViewById(R.id.tv_current);
        TextView mTvTitle = findViewById(R.id.tv_challenge_name);
        mRvResults = findViewById(R.id.rv_results);
        mBtnPlayAgain = findViewById(R.id.btn_play_again);
        final Exercise exercise = App.instance.exercise;
        // A missing exercise gives an empty title instead of an error.
        mTvTitle.setText(null != exercise ? exercise.challenge_name : "");

        addBackListener(findViewById(R.id.iv_close));
        initRecyclerView();
    }

    @Override
    public void onBackPressedSupport() {
        // System back goes through back(), so it also opens MainActivity.
        back();
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnPlayAgain.setOnClickListener(onClickListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_challenge_mode_settlement;
    }
}
