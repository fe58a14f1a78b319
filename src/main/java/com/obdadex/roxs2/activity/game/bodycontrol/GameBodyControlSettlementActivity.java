/*
 * Body control result screen. initData takes the game model and its groups, initView adds the
 * result detail fragment and the preset title, and doAction relabels the play-again button for
 * multi-round games. The target getters clear the groups' rounds as a side effect, so each call
 * changes state.
 */
package com.obdadex.roxs2.activity.game.bodycontrol;

import app.stats.StatisticsUtil;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseSettlementActivity;
import com.obdadex.roxs2.fragment.game.bodycontrol.BodyControlResultDetailFragment;
import com.obdadex.roxs2.model.bodycontrol.BodyControl;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Result screen for body control. Group rounds are cleared before a player change, and before a
 * replay of a game set to more than one round.
 */
public class GameBodyControlSettlementActivity extends BaseSettlementActivity {
    private List<BodyControlGameGroup> mGameGroups;
    private BodyControl mGameModel;
    private boolean mPlayAgain;
    private TextView mTvPresetsTitle;

    @Override
    public void doAction() {
        super.doAction();
        // Computed after super.doAction, and initData must already have set mGameModel. For
        // example, rounds_set 3 sets the play-again label, while 1 leaves the base text.
        mPlayAgain = mGameModel.rounds_set > 1;
        if (mPlayAgain) mBtnPlayAgain.setText(getString(R.string.play_again));
    }

    @Override
    public Bundle getBundle() {
        // play_again is always true here, whatever mPlayAgain holds.
        Bundle bundle = new Bundle();
        bundle.putBoolean("play_again", true);
        return bundle;
    }

    @Override
    public Class<? extends Activity> getChangePlayerTargetClass() {
        clearRound();
        return BodyControlCustomSetupActivity.class;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settlement_body_control_game_preset;
    }

    @Override
    public Class<? extends Activity> getPlayAgainTargetClass() {
        // Statistics are reset as well. With a single round, rounds and statistics are kept, and
        // the same game activity is returned.
        if (mPlayAgain) {
            StatisticsUtil.reset();
            clearRound();
        }
        return GameBodyControlActivity.class;
    }

    @Override
    public void initData() {
        super.initData();
        mGameModel = (BodyControl) mGame.getGameModel();
        // Unchecked cast: every group of the current game must be a BodyControlGameGroup.
        mGameGroups = (List<BodyControlGameGroup>) mGame.getGameGroups();
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        BodyControlResultDetailFragment detailFragment = findFragment(BodyControlResultDetailFragment.class);
        // Reuses a fragment already attached to this activity, so recreating the screen does not
        // add a second detail fragment.
        if (detailFragment == null) {
            detailFragment = BodyControlResultDetailFragment.newInstance();
            loadRootFragment(R.id.fl_body_control_result_detail, detailFragment);
        }
        mTvPresetsTitle = findViewById(R.id.tv_presets_title);
        addBackListener(findViewById(R.id.v_game_settlement));
        setPresetTitle();
    }

    private void clearRound() {
        for (BodyControlGameGroup group : mGameGroups) {
            // Each group gets a new empty list rather than having its old list emptied.
            group.rounds = new ArrayList<>();
        }
    }

    private void setPresetTitle() {
        String presetsTitle = mGameModel.presetTitle;
        if (!TextUtils.isEmpty(presetsTitle)) {
            mTvPresetsTitle.setVisibility(View.VISIBLE);
            mTvPresetsTitle.setText(presetsTitle);
        }
    }
}
