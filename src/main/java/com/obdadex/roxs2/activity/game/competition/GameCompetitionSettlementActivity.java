/*
 * Results screen for a finished competition: it loads the detail fragment, shows the preset title
 * when there is one, and decides what the base screen's play-again and change-player actions reset
 * before they open their target. initData takes the model and groups from mGame, and the reset
 * methods change those same group objects in place.
 */
package com.obdadex.roxs2.activity.game.competition;

import app.stats.StatisticsUtil;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseSettlementActivity;
import com.obdadex.roxs2.fragment.game.competition.CompetitionResultDetailFragment;
import com.obdadex.roxs2.model.competition.Competition;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionPlayer;

import java.util.ArrayList;
import java.util.List;

public class GameCompetitionSettlementActivity extends BaseSettlementActivity {

    private Competition mGameModel;
    private ArrayList<CompetitionGameGroup> mGameGroups;
    private TextView mTvPresetsTitle;
    private boolean mPlayAgain;

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        // The play_again flag is always true here, whatever the number of rounds.
        bundle.putBoolean("play_again", true);
        return bundle;
    }

    @Override
    public Class<? extends Activity> getChangePlayerTargetClass() {

        //清除上一次新手的成绩
        clearRound();

        //清除组内选手
        for (CompetitionGameGroup model : mGameGroups) {
            // Calling this method has side effects: it drops every group's rounds and detaches
            // every athlete before returning the setup screen.
            List<CompetitionPlayer> playerData = model.playerData;
            for (CompetitionPlayer player : playerData) {
                player.setAthlete(null);
            }
        }
        return CompetitionCustomSetupActivity.class;
    }

    @Override
    public Class<? extends Activity> getPlayAgainTargetClass() {
        // mPlayAgain is only set in doAction; before that it is false and nothing is reset.
        if (mPlayAgain) {
            StatisticsUtil.reset();
            clearRound();
        }
        return GameCompetitionActivity.class;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_competition_settlement;
    }

    @Override
    public void initData() {
        super.initData();
        mGameModel = (Competition) mGame.getGameModel();
        mGameGroups = (ArrayList<CompetitionGameGroup>) mGame.getGameGroups();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        CompetitionResultDetailFragment fragment = findFragment(CompetitionResultDetailFragment.class);
        // The fragment is loaded only when none is found, so it is not added a second time when
        // the screen is rebuilt.
        if (null == fragment) {
            loadRootFragment(R.id.container_detail_statistic, CompetitionResultDetailFragment.newInstance());
        }

        mTvPresetsTitle = findViewById(R.id.tv_presets_title);

        final View clContent = findViewById(R.id.cl_competition_settlement);
        addBackListener(clContent);

        // 显示标题
        setPresetTitle();
    }

    @Override
    public void doAction() {
        super.doAction();
        // Example: rounds_set 3 enables play-again and relabels the button, while rounds_set 1
        // leaves the label as the base screen set it.
        mPlayAgain = mGameModel.rounds_set > 1;

        if (mPlayAgain) {
            mBtnPlayAgain.setText(getString(R.string.play_again));
        }
    }

    /**
     * 清除竞赛数据
     */
    private void clearRound() {
        for (CompetitionGameGroup model : mGameGroups) {
            // A new list is assigned instead of clearing the old one, so any code still holding
            // the old list keeps the old rounds.
            model.rounds = new ArrayList<>();
        }
    }

    private void setPresetTitle() {
        // 显示标题
        String presetTitle = mGameModel.presetTitle;
        // A null or empty title leaves the view with the visibility the layout gives it.
        if (!TextUtils.isEmpty(presetTitle)) {
            mTvPresetsTitle.setVisibility(View.VISIBLE);
            mTvPresetsTitle.setText(presetTitle);
        }
    }
}
