/*
 * Hosts a web page listing the user's presets and turns URL actions intercepted from that page
 * into app navigation. A create request leaves the page and posts an event. Preset JSON, or
 * preset_edit JSON in program mode, goes to clickPlay. Anything else is parsed as a video item.
 * clickPlay looks up the game by id, checks device counts through rocksNotEnough, stores the
 * preset on the game and on App, and fills the game-specific parameters, then opens either the
 * group-choosing screen or the introduction screen. A PresetChange event received while registered
 * reloads the page, and so does selecting the tab.
 */
package com.obdadex.roxs2.fragment.tab.create;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.util.AppHelper;

import app.brightness.DialogActionListener;
import app.brightness.GameRegistry;
import app.brightness.SequenceLauncher;


import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.competition.CompetitionValidator;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.video.VideoDetailsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.base.BaseWebFragment;
import com.obdadex.roxs2.model.ballpassing.BallPassingParameters;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.event.PresetChange;
import com.obdadex.roxs2.model.event.PresetsGoCreate;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramParametersGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;
import com.obdadex.roxs2.model.memory.MemoryParameters;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.SuperPreset;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParametersGroup;
import com.obdadex.roxs2.model.shooter.ShooterParameters;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeParameters;
import com.obdadex.roxs2.model.video.VideoItem;
import com.blankj.utilcode.util.ReflectUtils;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.listeners.MultiEventRouter;
import app.json.JsonParser;
import app.api.ApiUrls;
import app.util3.RoxsUtils;

public class MyPresetsFragmentWeb extends BaseWebFragment implements MainFragment.TabSelectCallback {
    /**
     * Set by clickPlay before rocksNotEnough and launchChooseGroup read it, so it is null until
     * the first preset is played.
     */
    private Game mGame;
    public static MyPresetsFragmentWeb newInstance() {
        return new MyPresetsFragmentWeb();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_my_presets_web;
    }
    @Override
    public String getWebUrl() {
        return ApiUrls.MY_PRESETS_URL;
    }
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view,savedInstanceState);
    }
    @Override
    public void onInterceptUrl() {
        // The parameters are checked in a fixed order and the first match wins:
        // action=create_preset, then preset, then preset_edit, with the video branch as the
        // fallback.
        String action=getQueryString("action");
        String preset=getQueryString("preset");
        String preset_edit=getQueryString("preset_edit");
        String video=getQueryString("video");
        if("create_preset".equals(action)){
            // The fragment is popped first, and PresetsGoCreate is then posted on the default
            // EventBus.
            super.pop();
            EventBus.getDefault().post(new PresetsGoCreate());
        }else if(!TextUtils.isEmpty(preset)){
            SuperPreset superPreset=(SuperPreset) JsonParser.instance.fromJson(SuperPreset.class,preset);
            clickPlay(superPreset,false);
        }
        else if(!TextUtils.isEmpty(preset_edit)){
            SuperPreset superPreset=(SuperPreset) JsonParser.instance.fromJson(SuperPreset.class,preset_edit);
            clickPlay(superPreset,true);
        }
        else{
            VideoItem videoItem = (VideoItem) JsonParser.instance.fromJson(VideoItem.class, video);
            VideoDetailsActivity.start(_mActivity,videoItem);
        }
    }
    /**
     * Delivered only between register() and unRegister(), which add and remove this fragment on
     * the default EventBus.
     */
    @Subscribe
    public void onPresetChange(PresetChange act) {
        resetPage();
    }
    /**
     * 使用预设方案开始游戏
     */
    private void clickPlay(SuperPreset data, boolean isEdit) {
        // An unknown game id is reported and nothing else happens, so the game stored in App stays
        // unchanged.
        mGame = GameRegistry.findGame(data.game_id);
        if (mGame == null) {
            GameRegistry.reportMissingGame(_mActivity, data.game_id);
            return;
        }
        // The device check runs before any preset data is written to the game. On a shortage,
        // rocksNotEnough has already shown its dialog.
        if (rocksNotEnough(mGame, data)) return;
        mGame.setPresetId(data.id, data.preset_title);
        if(isEdit){
            // Edit mode differs from play only by switching the game's use type to "program"
            // before the parameters are applied.
            mGame.changeUseType("program");
        }
        mGame.setDataCollectionVideoUid(data.getVideo_uid());
        App.instance.setGame(mGame,false);
        Preset preset = new Preset(data.id, data.preset_title, data.preset_description, data.img, data.img_url, data.getVideo_uid());
        // Ids that share a parameter type share a case. Cases that break, and ids not listed, fall
        // through to the introduction screen at the end. The group-based games (43/48/52, 45 and
        // 47) return after opening the group-choosing screen, or return early if their setup is
        // rejected.
        switch (data.game_id) {
            case 34:
            case 44:
                OpenReact3Parameters openReact3Parameters = data.getOpenReact3Parameters();
                mGame.setOpenReact3Parameters(openReact3Parameters, preset);
                break;
            case 35:
                BodyControlParameters bodyControlParameters = data.getBodyControlParameters();
                mGame.setBodyControlParameters(bodyControlParameters, preset);
                break;
            case 36:
                BallPassingParameters ballPassingParameters = data.getBallPassingParameters();
                mGame.setBallPassingParameters(ballPassingParameters, preset);
                break;
            case 37:
            case 39:
                ShooterParameters shooterParameters = data.getShooterParameters();
                mGame.setShooterParameters(shooterParameters, preset);
                break;
            case 38:
            case 46:
                LightsOutPlusParameters lightsOutPlusParameters = data.getLightsOutPlusParameters();
                mGame.setLightsOutPlusParameters(lightsOutPlusParameters, preset);
                break;
            case 42:
                TargetPracticeParameters targetPracticeParameters = data.getTargetPracticeParameters();
                mGame.setTargetPracticeParameters(targetPracticeParameters, preset);
                break;

            case 43:
            case 48:
            case 52:
                SequencePlusParameters sequencePlusParameters = data.getSequencePlusParameters();
                mGame.setSequencePlusParameters(sequencePlusParameters, preset);
                ArrayList<SequencePlusGameGroup> sequencePlusGameGroups = new ArrayList<>();
                List<SequencePlusParametersGroup> groupStep = sequencePlusParameters.getGroupStep();
                // A single step group with id 0 becomes one game group, with id 0, holding every
                // collected sub rox. Otherwise there is one game group per entry of
                // App.instance.roxsGroups, in that order.
                if (groupStep.size() == 1 && groupStep.get(0).getGroupId() == 0) {
                    ArrayList<SubRoxs> subRoxs = App.instance.collectSubRoxs();
                    SequencePlusGameGroup sequencePlusGameGroup = (SequencePlusGameGroup) ReflectUtils.reflect(SequencePlusGameGroup.class).newInstance(new RoxsGroup(0, subRoxs)).get();
                    sequencePlusGameGroups.add(sequencePlusGameGroup);
                } else {
                    for (RoxsGroup item : App.instance.roxsGroups) {
                        SequencePlusGameGroup sequencePlusGameGroup = (SequencePlusGameGroup) ReflectUtils.reflect(SequencePlusGameGroup.class).newInstance(item).get();
                        sequencePlusGameGroups.add(sequencePlusGameGroup);
                    }
                }
                mGame.setGameGroups(sequencePlusGameGroups);
                // When applyParameters returns false the method stops, so no screen is opened,
                // although the game groups have already been set.
                if (!SequenceLauncher.applyParameters(sequencePlusParameters, sequencePlusGameGroups, groupStep, _mActivity, 3, new MultiEventRouter(22, this))) {
                    return;
                }
                startActivity(new Intent(_mActivity, mGame.getChooseGroupTargetActivity()));
                return;
            case 45:
                CompetitionParameters competitionParameters = data.getCompetitionParameters();
                mGame.setCompetitionParameters(competitionParameters, preset);
                ArrayList<CompetitionGameGroup> competitionGameGroups = new ArrayList<>();
                // One group_player entry means a single group 0 with all sub roxs. Otherwise each
                // App group is copied with its id and only its available roxs.
                boolean useSuperGrouping2 = (competitionParameters.group_player.size() == 1);
                if (useSuperGrouping2) {
                    ArrayList<SubRoxs> subRoxs = App.instance.collectSubRoxs();
                    CompetitionGameGroup competitionGameGroup = (CompetitionGameGroup) ReflectUtils.reflect(CompetitionGameGroup.class).newInstance(new RoxsGroup(0, subRoxs)).get();
                    competitionGameGroups.add(competitionGameGroup);
                } else {
                    for (RoxsGroup group : App.instance.roxsGroups) {
                        CompetitionGameGroup item = (CompetitionGameGroup) ReflectUtils.reflect(CompetitionGameGroup.class).newInstance(new RoxsGroup(group.groupId, group.getAvailableRoxsList())).get();
                        competitionGameGroups.add(item);
                    }
                }
                // The validator runs before setGameGroups, so on failure the game keeps its
                // previous groups and no screen opens.
                if (!CompetitionValidator.validateGroupPlayers(competitionGameGroups, competitionParameters.group_player, false)) {
                    return;
                }
                mGame.setGameGroups(competitionGameGroups);
                startActivity(new Intent(_mActivity, mGame.getChooseGroupTargetActivity()));
                return;
            case 47:
                LedProgramParameters ledProgramParameters = data.getLedProgramParameters();
                mGame.setLedProgramParameters(ledProgramParameters, preset);
                ArrayList<LedProgramGameGroup> programGameGroups = new ArrayList<>();
                List<LedProgramParametersGroup> devices = ledProgramParameters.group_setup;
                // A single iterator is shared across all device groups, so each sub rox is handed
                // out at most once and in order. Example: active_rox values 2 and 3 with four sub
                // roxs give group 1 two roxs and group 2 the remaining two, because the inner loop
                // stops taking once the iterator is empty.
                Iterator<SubRoxs> iterSubRoxs = App.instance.collectSubRoxs().iterator();
                int i = 0;
                boolean isSuperGrouping = (devices.size() == 1);
                // Group ids start at 1 when there are several groups. A single group gets id 0,
                // matching the other single-group branches.
                if (!isSuperGrouping) i += 1;
                for (LedProgramParametersGroup device : devices) {
                    ArrayList<SubRoxs> subRoxs = new ArrayList<>();
                    for (int j = 0; j < device.active_rox; j++) {
                        if (iterSubRoxs.hasNext()) {
                            subRoxs.add(iterSubRoxs.next());
                        }
                    }
                    // i is increased after each group, so several groups are numbered 1, 2, 3 and
                    // so on.
                    LedProgramGameGroup programGameGroup = (LedProgramGameGroup) ReflectUtils.reflect(LedProgramGameGroup.class).newInstance(new RoxsGroup(i, subRoxs)).get();
                    programGameGroups.add(programGameGroup);
                    i += 1;
                }
                if (!AppHelper.applyProgramParameters(programGameGroups, ledProgramParameters.group_setup, false)) {
                    return;
                }
                mGame.setGameGroups(programGameGroups);
                // Only the LED program branch marks the game as a video sequence before opening
                // the group screen.
                mGame.setVideoSequence(true);
                startActivity(new Intent(_mActivity, mGame.getChooseGroupTargetActivity()));
                return;
            case 49:
                IndicatorParameters indicatorParameters = data.getIndicatorParameters();
                mGame.setIndicatorParameters(indicatorParameters, preset);
                break;
            case 50:
                MemoryParameters memoryParameters = data.getMemoryParameters();
                mGame.setMemoryParameters(memoryParameters, preset);
                break;

        }
        // Reached by every case that breaks and by any game id the switch does not list.
        startActivity(new Intent(_mActivity,mGame.getIntroduceTargetActivity()));
    }

    /**
     * dismissAllowingStateLoss lets the dialog close even after the host's state has been saved,
     * where a plain dismiss would throw.
     */
    public static void dismissPromptDialog(PromptDialog promptDialog, View view) {
        promptDialog.dismissAllowingStateLoss();
    }

    public static void launchChooseGroup(MyPresetsFragmentWeb myPresetsFragment) {
        // Reads mGame as left by the last clickPlay, so it must follow a successful lookup.
        myPresetsFragment.startActivity(new Intent(myPresetsFragment._mActivity, myPresetsFragment.mGame.getChooseGroupTargetActivity()));
    }



    private boolean rocksNotEnough(Game game, SuperPreset data) {
        // The count of available host roxs is compared against a minimum that starts as the game's
        // own requirement.
        int hostRoxsCount = RoxsUtils.getAvailableRoxsCount2(App.instance.hostRoxsList);
        int mintotal = mGame.getGameRequirements().getMinDeviceCount();
        // The sequence games 43, 48 and 52 hand the whole decision to
        // SequenceLauncher.hasEnoughRoxs and return its result without the host-count comparison
        // below.
        if (game.getId() == 43 || game.getId() == 48 || game.getId() == 52) {
            SequencePlusParameters sequencePlusParameters = data.getSequencePlusParameters();
            return SequenceLauncher.hasEnoughRoxs(sequencePlusParameters, mintotal, _mActivity);
        } else if (game.getId() == 45) {
            // Competition and LED program presets replace the game minimum with the preset's own
            // rox count. Example: 5 host roxs with getRoxNum() returning 6 gives 5 < 6, so the
            // dialog is shown and true is returned.
            mintotal = data.getCompetitionParameters().getRoxNum();
        } else if (game.getId() == 47) {
            mintotal = data.getLedProgramParameters().getRoxNum();
        }
        // An equal count passes. Only a strictly smaller host count blocks the game.
        if (hostRoxsCount < mintotal) {
            popupNeedMoreRoxsDialog();
            return true;
        }
        return false;
    }

    /**
     * Builds a prompt that cannot be cancelled, so only its OK button, handled by
     * DialogActionListener, closes it. It is shown in the child fragment manager.
     */
    public void popupNeedMoreRoxsDialog() {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setMessage2(getString(R.string.m_need_more_roxs));
        builder.setButtonColor(1);
        PromptDialog promptDialog = (PromptDialog) builder.build();
        promptDialog.setCancelable(false);
        promptDialog.setPositiveButton(getString(R.string.ok_button), new DialogActionListener(promptDialog, 5));
        promptDialog.show(getChildFragmentManager());
    }
    @Override
    public void register() {
        super.register();
        // The base registration runs first, then EventBus, and unRegister undoes both in the same
        // order so onPresetChange stops firing.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTabSelected() {
        // Reloading on each tab selection keeps the list current after presets change elsewhere.
        resetPage();
    }
}
