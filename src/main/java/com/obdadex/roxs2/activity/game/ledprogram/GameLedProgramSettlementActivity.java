/*
 * Fills in the base settlement screen for an LED program game. initData takes the LED program
 * model and its groups from mGame. initView adds the result detail fragment and the preset title,
 * and doAction relabels the play-again button for games with more than one round. doAction,
 * setPresetTitle and the two target-class getters all read mGameModel or mGameGroups, so initData
 * must run before them. The getters reset state as a side effect, so every call clears rounds
 * again.
 */
package com.obdadex.roxs2.activity.game.ledprogram;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseSettlementActivity;
import com.obdadex.roxs2.fragment.game.ledprogram.LedProgramResultDetailFragment;
import com.obdadex.roxs2.model.ledprogram.LedProgram;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;

import app.stats.StatisticsUtil;

import java.util.ArrayList;

/**
 * Settlement screen for an LED program game. Change player resets every group's rounds before
 * leaving; play again resets them only for a game set to more than one round.
 */
public class GameLedProgramSettlementActivity extends BaseSettlementActivity {

    private LedProgram mGameModel;
    private TextView mTvPresetsTitle;

    private boolean mPlayAgain;

    private ArrayList<LedProgramGameGroup> mGameGroups;

    /**
     * Each group gets a fresh empty list instead of having its old one cleared, so any code still
     * holding the old list keeps its contents.
     */
    private void clearRound() {
        for (LedProgramGameGroup mGameGroup : mGameGroups) {
            mGameGroup.rounds = new ArrayList<>();
        }
    }

    /**
     * When the preset title is null or empty the view keeps its layout visibility. It is only made
     * visible when there is text to show.
     */
    private void setPresetTitle() {
        String presetTitle = mGameModel.presetTitle;
        if (!TextUtils.isEmpty(presetTitle)) {
            mTvPresetsTitle.setVisibility(View.VISIBLE);
            mTvPresetsTitle.setText(presetTitle);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_settlement_ledprogram;
    }

    @Override
    public void initData() {
        super.initData();
        mGameModel = (LedProgram) mGame.getGameModel();
        mGameGroups = (ArrayList<LedProgramGameGroup>) mGame.getGameGroups();
    }

    @Override
    public void doAction() {
        super.doAction();
        // play again
        if ((mPlayAgain = mGameModel.rounds_set > 1)) {
            mBtnPlayAgain.setText(getString(R.string.gsm_again));
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The fragment is added only when no LedProgramResultDetailFragment is already found, so
        // running initView again does not stack a second copy.
        if (findFragment(LedProgramResultDetailFragment.class) == null) {
            loadRootFragment(R.id.lly_base, LedProgramResultDetailFragment.newInstance());
        }

        mTvPresetsTitle = findViewById(R.id.tv_presets_title);
        addBackListener(findViewById(R.id.ib_back));

        setPresetTitle();
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        // play_again is true in every bundle, whatever mPlayAgain holds.
        bundle.putBoolean("play_again", true);
        return bundle;
    }

    @Override
    public Class<? extends Activity> getPlayAgainTargetClass() {
        if (mPlayAgain) {
            // Statistics are reset only on this path. A single-round game returns to
            // GameLedProgramActivity with its rounds kept.
            StatisticsUtil.reset();
            clearRound();
        }
        return GameLedProgramActivity.class;
    }

    @Override
    public Class<? extends Activity> getChangePlayerTargetClass() {
        // Rounds are always cleared before returning to setup, whatever the round count.
        clearRound();
        return LedProgramCustomSetupActivity.class;
    }
}
