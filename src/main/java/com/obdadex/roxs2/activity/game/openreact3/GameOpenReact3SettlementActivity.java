/*
 * Builds the result screen for an open-react game the same way as the memory version: it attaches
 * the result fragment, shows the preset title, and resets rounds before leaving. The preset title
 * comes from mGameModel, so initData has to run before initView. Change-player always clears
 * rounds. Play-again clears rounds and statistics only when more than one round was set.
 */
package com.obdadex.roxs2.activity.game.openreact3;

import app.stats.StatisticsUtil;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseSettlementActivity;
import com.obdadex.roxs2.fragment.game.openreact3.OpenReact3ResultDetailFragment;
import com.obdadex.roxs2.model.openreact3.OpenReact3;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;

import java.util.ArrayList;
import java.util.List;

public class GameOpenReact3SettlementActivity extends BaseSettlementActivity {
    private TextView mTvPresetsTitle;

    private OpenReact3 mGameModel;
    private List<OpenReact3GameGroup> mGameGroups;

    private boolean mPlayAgain;

    /**
     * Replaces each group's round list with a new empty one, leaving the groups in place.
     */
    private void clearRound() {
        for (OpenReact3GameGroup g : mGameGroups)
            g.rounds = new ArrayList<>();
    }

    @Override
    public int getLayoutResId() {
        // Shares the memory settlement layout, so that layout must provide ll_root_content,
        // tv_game_title and iv_back for this screen.
        return R.layout.activity_game_memory_settlement;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Skips loading when the fragment is already attached, for example after the activity is
        // recreated.
        if (findFragment(OpenReact3ResultDetailFragment.class) == null) {
            loadRootFragment(R.id.ll_root_content, OpenReact3ResultDetailFragment.newInstance());
        }
        mTvPresetsTitle = findViewById(R.id.tv_game_title);
        View backBtn = findViewById(R.id.iv_back);
        addBackListener(backBtn);
        setPresetTitle();
    }

    @Override
    public void initData() {
        super.initData();
        mGameModel = (OpenReact3) mGame.getGameModel();
        mGameGroups = (List<OpenReact3GameGroup>) mGame.getGameGroups();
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
        // A rounds_set value of 2 or more enables play-again and its label. A value of 1 keeps the
        // base behaviour.
        mPlayAgain = mGameModel.rounds_set > 1;
        if (mPlayAgain) {
            mBtnPlayAgain.setText(getString(R.string.play_again));
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bd = new Bundle();
        // Always true, independent of mPlayAgain.
        bd.putBoolean("play_again", true);
        return bd;
    }

    @Override
    public Class<? extends Activity> getChangePlayerTargetClass() {
        clearRound();
        return OpenReact3CustomSetupActivity.class;
    }

    @Override
    public Class<? extends Activity> getPlayAgainTargetClass() {
        // Single-round games reopen the game screen without resetting statistics or clearing
        // rounds.
        if (mPlayAgain) {
            StatisticsUtil.reset();
            clearRound();
        }
        return GameOpenReact3Activity.class;
    }
}
