/*
 * Shows the results screen after a lights-out-plus game: it loads the result detail fragment,
 * shows the preset title if one exists, and wires the back button. Data comes from the base
 * class's game object in initData, which must run before doAction, because both the play-again
 * check and the round clearing read the fields set there. Play again returns to the game screen
 * and change player returns to the custom setup screen; both clear the recorded rounds before
 * leaving, except that play again with a single round set keeps them.
 */
package com.obdadex.roxs2.activity.game.lightsoutplus;

import app.stats.StatisticsUtil;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseSettlementActivity;
import com.obdadex.roxs2.fragment.game.lightsoutplus.LightsOutPlusResultDetailFragment;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlus;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusGameGroup;

import java.util.ArrayList;

public class GameLightsOutPlusSettlementActivity extends BaseSettlementActivity {
    private LightsOutPlus mGameModel;
    private ArrayList<LightsOutPlusGameGroup> mGameGroups;
    private boolean mPlayAgain;

    private TextView mTvPresetsTitle;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_lights_out_plus_settlement;
    }

    @Override
    public void initData() {
        super.initData();
        // Casts the base game's model and group list to their lights-out-plus types; any other
        // game type would throw ClassCastException here.
        mGameModel = (LightsOutPlus) mGame.getGameModel();
        mGameGroups = (ArrayList<LightsOutPlusGameGroup>) mGame.getGameGroups();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Reuses an existing result fragment instead of adding a second one when the view is built
        // again.
        if (findFragment(LightsOutPlusResultDetailFragment.class) == null) {
         loadRootFragment(R.id.fl_container, LightsOutPlusResultDetailFragment.newInstance());
     }
        mTvPresetsTitle = findViewById(R.id.tv_title);

        addBackListener(findViewById(R.id.btn_back));
        setPresetTitle();
    }

    @Override
    public void doAction() {
        super.doAction();
        // Play again only counts when more than one round set is configured, e.g. rounds_set 3
        // gives true and the button reads the shot-again string, while rounds_set 1 keeps the base
        // button text.
        mPlayAgain = mGameModel.rounds_set > 1;
        if (mPlayAgain) {
            mBtnPlayAgain.setText(getString(R.string.shot_again));
        }
    }

    @Override
    public Class<? extends Activity> getPlayAgainTargetClass() {
        if (mPlayAgain) {
            // Statistics and recorded rounds are reset only in play-again mode, so the game screen
            // starts without earlier round data.
            StatisticsUtil.reset();
            clearRound();
        }
        return GameLightsOutPlusActivity.class;
    }

    @Override
    public Class<? extends Activity> getChangePlayerTargetClass() {
        // Changing players always discards the recorded rounds before returning to setup.
        clearRound();
        return LightsOutPlusCustomSetupActivity.class;
    }
    /**
     * Empties each group's round list while keeping the groups themselves, so players and settings
     * carry over.
     */
    private void clearRound() {

        for (LightsOutPlusGameGroup group : mGameGroups) {

            group.rounds.clear();
        }

    }
    private void setPresetTitle() {
        String title = mGameModel.presetTitle;

        // The title view is made visible only for a non-empty title; with a null or empty title it
        // keeps its layout visibility.
        if (!TextUtils.isEmpty(title)) {
            mTvPresetsTitle.setVisibility(View.VISIBLE);
            mTvPresetsTitle.setText(title);
        }
    }

}
