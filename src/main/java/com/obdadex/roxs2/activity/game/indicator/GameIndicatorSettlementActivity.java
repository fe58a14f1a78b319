/*
 * Settlement screen for an indicator game: initData pulls the model and groups from the base
 * class's game, and the screen shows the optional preset title and picks where the play-again and
 * change-player buttons lead. When rounds_set is above 1, the play-again button is relabelled, and
 * replaying resets statistics and wipes every group's rounds. Changing player always wipes the
 * rounds.
 */
package com.obdadex.roxs2.activity.game.indicator;

import app.stats.StatisticsUtil;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseSettlementActivity;
import com.obdadex.roxs2.fragment.game.indicator.IndicatorResultDetailFragment;
import com.obdadex.roxs2.model.indicator.Indicator;
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;

import java.util.ArrayList;
import java.util.List;

public class GameIndicatorSettlementActivity extends BaseSettlementActivity {
    private Indicator mGameModel;
    private List<IndicatorGameGroup> mGameGroups;
    private TextView mTvPresetsTitle;
    private boolean mPlayAgain;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_settlement;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The fragment is added only when findFragment returns none, so a repeated initView does
        // not stack a second copy.
        IndicatorResultDetailFragment f = (IndicatorResultDetailFragment) findFragment(IndicatorResultDetailFragment.class);
        if (f == null) {
            loadRootFragment(R.id.rl_game_result_details, IndicatorResultDetailFragment.newInstance());
        }
        mTvPresetsTitle = findViewById(R.id.tv_presets_title);
        View back = findViewById(R.id.ll_back);
        addBackListener(back);
        // setPresetTitle reads mGameModel, so initData must have assigned it before this runs or
        // the call fails on null.
        setPresetTitle();
    }

    @Override
    public void initData() {
        super.initData();
        mGameModel = (Indicator) mGame.getGameModel();
        mGameGroups = (List<IndicatorGameGroup>) mGame.getGameGroups();
    }

    private void setPresetTitle() {
        String title = mGameModel.presetTitle;
        if (!TextUtils.isEmpty(title)) {
            mTvPresetsTitle.setVisibility(View.VISIBLE);
            mTvPresetsTitle.setText(title);
        }
    }

    @Override
    public void doAction() {
        super.doAction();
        // For example, rounds_set 3 sets mPlayAgain, while rounds_set 1 leaves the button label as
        // the base class set it.
        mPlayAgain = mGameModel.rounds_set > 1;
        if (mPlayAgain) {
            mBtnPlayAgain.setText(getString(R.string.lab_play_again));
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        // The flag is always true, whatever mPlayAgain holds.
        bundle.putBoolean("play_again", true);
        return bundle;
    }

    @Override
    public Class<? extends Activity> getPlayAgainTargetClass() {
        if (mPlayAgain) {
            StatisticsUtil.reset();
            clearRound();
        }
        return GameIndicatorActivity.class;
    }

    @Override
    public Class<? extends Activity> getChangePlayerTargetClass() {
        clearRound();
        return IndicatorCustomSetupActivity.class;
    }

    private void clearRound() {
        for (IndicatorGameGroup group : mGameGroups) {
            group.rounds = new ArrayList<>();
        }
    }
}
