/*
 * Shows the results of a Sequence Plus game and decides where the player goes next. initData casts
 * the shared game's model and group list. initView loads the result detail fragment and the preset
 * title, and doAction relabels the play-again button when more than one round set was configured.
 * Changing player always clears every group's rounds before opening the order setup screen.
 * Playing again returns to the game screen, but rounds are cleared and statistics reset only in
 * the multi-round case.
 */
package com.obdadex.roxs2.activity.game.sequenceplus;

import app.stats.StatisticsUtil;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseSettlementActivity;
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.fragment.game.sequenceplus.SequencePlusResultDetailFragment;
import com.obdadex.roxs2.model.sequenceplus.SequencePlus;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;

import java.util.ArrayList;

public class GameSequencePlusSettlementActivity extends BaseSettlementActivity {

    private TextView mTvPresetsTitle;

    private SequencePlus mGameModel;
    private boolean mPlayAgain;
    private ArrayList<SequencePlusGameGroup> mGameGroups;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_sequence_plus_settlement;
    }

    @Override
    public void initData() {
        super.initData();
        // The casts assume the game holds a SequencePlus model and an ArrayList of groups;
        // anything else throws ClassCastException here.
        mGameModel = (SequencePlus) mGame.getGameModel();
        mGameGroups = (ArrayList<SequencePlusGameGroup>) mGame.getGameGroups();
    }

    private void clearRound() {
        for (SequencePlusGameGroup gameGroup : mGameGroups) {
            // Each group gets a fresh list rather than having its old one emptied, so any other
            // holder of the old list keeps its entries.
            gameGroup.rounds = new ArrayList<>();
        }
    }

    @Override
    public void doAction() {
        super.doAction();
        // For example, rounds_set 3 gives true; 1 or 0 gives false and leaves the button's
        // existing text.
        mPlayAgain = mGameModel.rounds_set > 1;
        if (mPlayAgain) {
            mBtnPlayAgain.setText(getString(R.string.play_again_full));
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("play_again", true);
        return bundle;
    }

    @Override
    public Class<? extends Activity> getChangePlayerTargetClass() {
        clearRound();
        return OrderCustomSetupActivity.class;
    }

    @Override
    public Class<? extends Activity> getPlayAgainTargetClass() {
        // When rounds_set is 1 or less, the groups keep their rounds and statistics are not reset
        // before returning to the game.
        if (mPlayAgain) {
            StatisticsUtil.reset();
            clearRound();
        }
        return GameSequencePlusActivity.class;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The fragment is loaded only when none is found, so a recreated activity that already
        // holds one does not get a second copy.
        if (findFragment(SequencePlusResultDetailFragment.class) == null) {
            loadRootFragment(R.id.fl_container, SequencePlusResultDetailFragment.newInstance());
        }

        mTvPresetsTitle = (TextView) findViewById(R.id.tv_preset_title);
        addBackListener(findViewById(R.id.iv_title_1));

        setPresetTitle();
    }

    private void setPresetTitle() {
        String title = mGameModel.presetTitle;
        // A null or empty title leaves the view's visibility as the layout set it.
        if (!TextUtils.isEmpty(title)) {
            mTvPresetsTitle.setVisibility(View.VISIBLE);
            mTvPresetsTitle.setText(title);
        }
    }
}
