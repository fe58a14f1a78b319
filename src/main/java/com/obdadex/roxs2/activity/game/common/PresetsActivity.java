/*
 * Shows the preset editor for the current game: the game is read from App.instance.game in
 * initData and its id chooses which preset fragment fills the content container. Several ids share
 * one fragment type, and an id with no case leaves the container empty. initData must run before
 * getPageName and initView, since both dereference mGame.
 */
package com.obdadex.roxs2.activity.game.common;

import android.os.Bundle;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.fragment.game.ballpassing.BallPassingPresetOwnFragment;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.fragment.game.bodycontrol.BodyControlPresetOwnFragment;
import com.obdadex.roxs2.fragment.game.competition.CompetitionPresetOwnFragment;
import com.obdadex.roxs2.fragment.game.indicator.IndicatorPresetOwnFragment;
import com.obdadex.roxs2.fragment.game.ledprogram.LedProgramPresetOwnFragment;
import com.obdadex.roxs2.fragment.game.lightsoutplus.LightsOutPlusPresetOwnFragment;
import com.obdadex.roxs2.fragment.game.memory.MemoryPresetOwnFragment;
import com.obdadex.roxs2.fragment.game.openreact3.OpenReact3PresetOwnFragment;
import com.obdadex.roxs2.fragment.game.sequenceplus.SequencePlusPresetOwnFragment;
import com.obdadex.roxs2.fragment.game.shooter.ShooterPresetOwnFragment;
import com.obdadex.roxs2.fragment.game.targetpractice.TargetPracticePresetOwnFragment;
import com.obdadex.roxs2.model.game.Game;

/**
 * 预设页面
 */
public class PresetsActivity extends BaseContentActivity {
    /**
     * Null until initData runs.
     */
    private Game mGame;

    @Override
    public String getPageName() {
        return getString(mGame.getName()) + " – Preset";
    }

    @Override
    public String getPageSimpleName() {
        return "Preset";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_presets;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        addBackListener(findViewById(R.id.ivClose));

        // The instance and its class are chosen together; the class is only used to look for a
        // fragment already present.
        BasePresetOwnFragment mFragment = null;
        Class<? extends BasePresetOwnFragment> clazz = null;
        // Ids 34 and 44, 37 and 39, 38 and 46, and 43, 48 and 52 each open the same fragment type.
        // Ids not listed, such as 40, 41 or 51, match nothing and leave both variables null.
        switch (mGame.getId()) {
            case 34:
            case 44:
                mFragment = OpenReact3PresetOwnFragment.newInstance();
                clazz = OpenReact3PresetOwnFragment.class;
                break;
            case 35:
                mFragment = BodyControlPresetOwnFragment.newInstance();
                clazz = BodyControlPresetOwnFragment.class;
                break;
            case 36:
                mFragment = BallPassingPresetOwnFragment.newInstance();
                clazz = BallPassingPresetOwnFragment.class;
                break;
            case 37:
            case 39:
                mFragment = ShooterPresetOwnFragment.newInstance();
                clazz = ShooterPresetOwnFragment.class;
                break;
            case 38:
            case 46:
                mFragment = LightsOutPlusPresetOwnFragment.newInstance();
                clazz = LightsOutPlusPresetOwnFragment.class;
                break;
            case 43:
            case 48:
            case 52:
                mFragment = SequencePlusPresetOwnFragment.newInstance();
                clazz = SequencePlusPresetOwnFragment.class;
                break;
            case 45:
                mFragment = CompetitionPresetOwnFragment.newInstance();
                clazz = CompetitionPresetOwnFragment.class;
                break;
            case 42:
                mFragment = TargetPracticePresetOwnFragment.newInstance();
                clazz = TargetPracticePresetOwnFragment.class;
                break;
            case 47:
                mFragment = LedProgramPresetOwnFragment.newInstance();
                clazz = LedProgramPresetOwnFragment.class;
                break;
            case 49:
                mFragment = IndicatorPresetOwnFragment.newInstance();
                clazz = IndicatorPresetOwnFragment.class;
                break;
            case 50:
                mFragment = MemoryPresetOwnFragment.newInstance();
                clazz = MemoryPresetOwnFragment.class;
                break;
        }
        // Loads only when a fragment was chosen and none of that class is already present, so
        // running initView again does not stack a second copy; in that case the newly built
        // instance is simply discarded.
        if (mFragment != null && findFragment(clazz) == null) {
            // 初始化打开首页
            loadRootFragment(R.id.content_container, mFragment);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Read here rather than in a field initializer, so the game current when initData runs is
        // the one used.
        mGame = App.instance.game;
    }
}
