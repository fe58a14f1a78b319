/*
 * Results screen for a target practice game. It reads the game model and groups from the base
 * class's game, shows the result detail fragment and an optional preset title, and chooses where
 * the play-again and change-player buttons lead. Before a target is returned, each group's rounds
 * may be replaced with an empty list so the next game starts without the old rounds.
 */
package com.obdadex.roxs2.activity.game.targetpractice;

import app.stats.StatisticsUtil;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseSettlementActivity;
import com.obdadex.roxs2.fragment.game.targetpractice.TargetPracticeResultDetailFragment;
import com.obdadex.roxs2.model.targetpractice.TargetPractice;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeGameGroup;

import java.util.ArrayList;
import java.util.List;

public class GameTargetPracticeSettlementActivity extends BaseSettlementActivity {
    private List<TargetPracticeGameGroup> mGameGroups;
    private TargetPractice mGameModel;
    private TextView mTvPresetsTitle;
    private boolean mPlayAgain;

    private void clearRound() {
        for (TargetPracticeGameGroup groups : mGameGroups) {
            groups.rounds = new ArrayList<>();
        }
    }

    private void setPresetTitle() {
        String presetTitle = mGameModel.presetTitle;
        if (!TextUtils.isEmpty(presetTitle)) {
            mTvPresetsTitle.setVisibility(View.VISIBLE);
            mTvPresetsTitle.setText(presetTitle);
        }
    }

    @Override
    public void doAction() {
        super.doAction();
        // More than one round set turns the play-again button into the firing cycle action; with
        // rounds_set of 1 or less the button text is left as it is.
        mPlayAgain = mGameModel.rounds_set > 1;
        if (mPlayAgain) {
            mBtnPlayAgain.setText(getString(R.string.game_play_firing_cycle));
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        // play_again is always true here, whatever mPlayAgain holds.
        bundle.putBoolean("play_again", true);
        return bundle;
    }

    @Override
    public Class<? extends Activity> getChangePlayerTargetClass() {
        clearRound();
        return TargetPracticeCustomSetupActivity.class;
    }

    @Override
    public Class<? extends Activity> getPlayAgainTargetClass() {
        // Statistics and rounds are reset only in firing cycle mode; with a single round set the
        // game activity gets the groups with their rounds intact.
        if (mPlayAgain) {
            StatisticsUtil.reset();
            clearRound();
        }
        return GameTargetPracticeActivity.class;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settlement;
    }

    @Override
    public void initData() {
        super.initData();
        mGameModel = (TargetPractice) mGame.getGameModel();
        mGameGroups = (List<TargetPracticeGameGroup>) mGame.getGameGroups();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The check stops a second detail fragment being added when the activity is re-created and
        // the fragment manager has already restored one.
        if (findFragment(TargetPracticeResultDetailFragment.class) == null) {
            loadRootFragment(R.id.fl_game, TargetPracticeResultDetailFragment.newInstance());
        }
        mTvPresetsTitle = (TextView) findViewById(R.id.tv_presets_title);
        addBackListener(findViewById(R.id.btn_close));
        setPresetTitle();
    }
}
