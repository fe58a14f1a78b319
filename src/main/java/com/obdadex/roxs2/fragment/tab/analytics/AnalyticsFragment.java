/*
 * Turns links clicked in the analytics web page into game launches. onInterceptUrl reads the query
 * parameters. A non-empty video_id builds a VideoItem and goes through startDrill; otherwise a
 * non-zero preset_id builds a RouterPreset and goes through playAgain. Both paths look the game up
 * by id and store it in App.instance. They then check the available roxs against the game's needs,
 * attach parameters and sub roxs groups to the shared Game, and start the matching activity. For
 * sequence drills, mOrderData keeps the video and parameters so onOrderMatched can finish the
 * launch later, either from the SequenceLauncher callback or from an OnOrderMatchRoxSaved event.
 */
package com.obdadex.roxs2.fragment.tab.analytics;

import app.brightness.GameRegistry;
import app.brightness.SequenceLauncher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.competition.CompetitionValidator;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.bodycontrol.BodyControlPlaceRoxsActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.activity.game.competition.CompetitionIdentifyPlayersActivity;
import com.obdadex.roxs2.activity.game.targetpractice.TargetPracticePlaceRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.base.BaseWebFragment;
import com.obdadex.roxs2.model.Gates;
import com.obdadex.roxs2.model.analytics.RouterPreset;
import com.obdadex.roxs2.model.ballpassing.BallPassingGameGroup;
import com.obdadex.roxs2.model.ballpassing.BallPassingParameters;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.event.OnOrderMatchRoxSaved;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.game.GameModel;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramParametersGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;
import com.obdadex.roxs2.model.memory.MemoryParameters;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.remote.RemoteParameters;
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

import app.api.ApiUrls;
import app.util.AppHelper;
import app.util3.RoxsUtils;

public class AnalyticsFragment extends BaseWebFragment implements MainFragment.TabSelectCallback {
    /**
     * Game being launched. playAgain and startDrill set it; runStartDrill, onOrderMatched and
     * rocksNotEnough read it, so those need one of the launch paths to have run first.
     */
    private Game mGame;
    /**
     * Only the sequence branch of startDrill sets this. onOrderMatched dereferences it, so that
     * branch must run before the callback or the event arrives.
     */
    private OrderData mOrderData;

    public static AnalyticsFragment newInstance() {
        return new AnalyticsFragment();
    }

    /** Opens the game's group screen once its parameters are applied. */
    public static void runStartDrill(AnalyticsFragment fragment) {
        // Static so it can be handed to SequenceLauncher as a lambda. It reads mGame when it runs,
        // so it opens the group chooser of whichever game was launched last.
        fragment.startActivity(new Intent(fragment._mActivity, fragment.mGame.getChooseGroupTargetActivity()));
    }

    // Collects available sub roxs across all hosts, stopping once the limit is reached.
    private ArrayList<SubRoxs> getSubRoxs(int i) {
        // Hosts are walked in App.instance order, and each host's list from its start. For
        // example, with i = 3 and hosts holding 2 and 4 roxs, the result is both roxs of the first
        // host and the first rox of the second. The size is only compared after an add, so i = 0
        // or Integer.MAX_VALUE returns every available rox.
        ArrayList<SubRoxs> arrayList = new ArrayList<>();
        for (HostRoxs hostRoxs : App.instance.hostRoxsList) {
            Iterator<SubRoxs> it = hostRoxs.getAvailableRoxsList().iterator();
            while (true) {
                if (it.hasNext()) {
                    arrayList.add(it.next());
                    if (arrayList.size() == i) {
                        return arrayList;
                    }
                } else {
                    break;
                }
            }
        }
        return arrayList;
    }

    /**
     * Finishes a sequence drill that was waiting for its order match. It re-applies the saved
     * parameters and preset, flags a video start, records the video uid, then opens the placement
     * screen.
     */
    public void onOrderMatched() {
        mGame.setVideoStart(true);
        mGame.setSequencePlusParameters(mOrderData.sequencePlusParameters, mOrderData.preset);
        mGame.setVideoUid(mOrderData.videoItem.video_uid);
        startActivity(new Intent(_mActivity, PlaceRoxsActivity.class));
    }

    /**
     * Replays a saved preset. Ids that break out of the switch open the game's intro screen at the
     * end. The sequence, competition and LED program ids build their own groups and go straight to
     * the group chooser instead.
     */
    private void playAgain(RouterPreset options) {
        mGame = GameRegistry.findGame(options.game_id);
        // An unknown game id is reported and nothing else happens.
        if (mGame == null) {
            GameRegistry.reportMissingGame(_mActivity, options.game_id);
            return;
        }
        // The dialog is already shown inside the check, so this only stops.
        if (rocksNotEnough(mGame, options)) {
            return;
        }
        mGame.setPresetId(options.preset_id, options.title);
        App.instance.setGame(mGame, false);
        // The Preset carries the router fields, including the source video uid, and is passed with
        // every parameter set below.
        Preset preset = new Preset(options.preset_id, options.title, options.desc, options.img, options.img_url, options.getVideo_uid());
        // Any id not listed here, 40 included, gets no parameters and falls through to the intro
        // screen.
        switch (options.game_id) {
            case 34:
            case 44:
                mGame.setOpenReact3Parameters(options.getOpenReact3Parameters(), preset);
                break;
            case 35:
                mGame.setBodyControlParameters(options.getBodyControlParameters(), preset);
                break;
            case 36:
                mGame.setBallPassingParameters(options.getBallPassingParameters(), preset);
                break;
            case 37:
            case 39:
                mGame.setShooterParameters(options.getShooterParameters(), preset);
                break;
            case 38:
            case 46:
                mGame.setLightsOutPlusParameters(options.getLightsOutPlusParameters(), preset);
                break;
            case 42:
                mGame.setTargetPracticeParameters(options.getTargetPracticeParameters(), preset);
                break;
            case 43:
            case 48:
            case 52:
                SequencePlusParameters pp = options.getSequencePlusParameters();
                mGame.setSequencePlusParameters(pp, preset);
                ArrayList<SequencePlusGameGroup> gameGroups = new ArrayList<>();
                List<SequencePlusParametersGroup> requiredGroups = pp.getGroupStep();
                // A single required group with id 0 means one group 0 holding every collected sub
                // rox. Otherwise one group is made per App roxs group, each holding that group's
                // available roxs.
                if (requiredGroups.size() == 1 && requiredGroups.get(0).getGroupId() == 0) {
                    ArrayList<SubRoxs> subRoxs = App.instance.collectSubRoxs();
                    // ReflectUtils calls the group class constructor that takes a RoxsGroup.
                    gameGroups.add((SequencePlusGameGroup) ReflectUtils.reflect(SequencePlusGameGroup.class).newInstance(new RoxsGroup(0, subRoxs)).get());
                } else {
                    for (RoxsGroup roxsGroup : App.instance.roxsGroups) {
                        gameGroups.add((SequencePlusGameGroup) ReflectUtils.reflect(SequencePlusGameGroup.class).newInstance(new RoxsGroup(roxsGroup.groupId, roxsGroup.getAvailableRoxsList())).get());
                    }
                }
                mGame.setGameGroups(gameGroups);
                // On false the launch stops here; SequenceLauncher may still open the chooser
                // later through runStartDrill. It passes 6 where startDrill passes 5.
                if (!SequenceLauncher.applyParameters(pp, gameGroups, requiredGroups, _mActivity, 6, () -> runStartDrill(this))) {
                    return;
                }
                startActivity(new Intent(_mActivity, mGame.getChooseGroupTargetActivity()));
                return;
            case 45:
                CompetitionParameters competitionParameters = options.getCompetitionParameters();
                mGame.setCompetitionParameters(competitionParameters, preset);
                ArrayList<CompetitionGameGroup> allGroups = new ArrayList<>();
                // One player group means all roxs go into a single group 0; more player groups map
                // one to one onto the App roxs groups.
                if (competitionParameters.group_player.size() == 1) {
                    ArrayList<SubRoxs> subRoxs2 = App.instance.collectSubRoxs();
                    allGroups.add((CompetitionGameGroup) ReflectUtils.reflect(CompetitionGameGroup.class).newInstance(new RoxsGroup(0, subRoxs2)).get());
                } else {
                    for (RoxsGroup roxsGroup2 : App.instance.roxsGroups) {
                        allGroups.add((CompetitionGameGroup) ReflectUtils.reflect(CompetitionGameGroup.class).newInstance(new RoxsGroup(roxsGroup2.groupId, roxsGroup2.getAvailableRoxsList())).get());
                    }
                }
                // If validation fails, the game groups are left unset and no screen opens.
                if (!CompetitionValidator.validateGroupPlayers(allGroups, competitionParameters.group_player, false)) {
                    return;
                }
                mGame.setGameGroups(allGroups);
                startActivity(new Intent(_mActivity, mGame.getChooseGroupTargetActivity()));
                return;
            case 47:
                LedProgramParameters tp = options.getLedProgramParameters();
                mGame.setLedProgramParameters(tp, preset);
                ArrayList<LedProgramGameGroup> gameGroups1 = new ArrayList<>();
                List<LedProgramParametersGroup> reqGroups = tp.group_setup;
                int k = 0;
                Iterator<SubRoxs> it = App.instance.collectSubRoxs().iterator();
                // Group ids start at 1 when there is more than one group
                if (reqGroups.size() != 1) {
                    k = 1;
                }
                // All groups draw from one shared iterator, active_rox at a time. With 5 roxs and
                // two groups needing 3 each, group 1 gets 3 and group 2 gets the remaining 2. A
                // group can end up short or empty without any error here.
                for (LedProgramParametersGroup group : reqGroups) {
                    ArrayList<SubRoxs> roxs = new ArrayList<>();
                    for (int j = 0; j < group.active_rox; j++) {
                        if (it.hasNext()) {
                            roxs.add(it.next());
                        }
                    }
                    gameGroups1.add((LedProgramGameGroup) ReflectUtils.reflect(LedProgramGameGroup.class).newInstance(new RoxsGroup(k, roxs)).get());
                    k++;
                }
                // Validation against group_setup decides whether the launch goes on; on false
                // nothing is stored on the game.
                if (!AppHelper.applyProgramParameters(gameGroups1, tp.group_setup, false)) {
                    return;
                }
                mGame.setGameGroups(gameGroups1);
                mGame.setVideoSequence(true);
                startActivity(new Intent(_mActivity, mGame.getChooseGroupTargetActivity()));
                return;
            case 49:
                mGame.setIndicatorParameters(options.getIndicatorParameters(), preset);
                break;
            case 50:
                mGame.setMemoryParameters(options.getMemoryParameters(), preset);
                break;
        }
        startActivity(new Intent(_mActivity, mGame.getIntroduceTargetActivity()));
    }

    /**
     * Returns true, after showing the dialog, when the launch must stop. The minimum is read from
     * mGame, which callers set to the same game first.
     */
    private boolean rocksNotEnough(Game game, RouterPreset options) {
        int availableRoxsCount2 = RoxsUtils.getAvailableRoxsCount2(App.instance.hostRoxsList);
        int deviceCount = mGame.getGameRequirements().getMinDeviceCount();
        // Sequence games leave the whole check, dialog included, to SequenceLauncher, based on the
        // preset's group steps.
        if (game.getId() == 43 || game.getId() == 48 || game.getId() == 52) {
            return SequenceLauncher.isRoxsNotEnough(options.getSequencePlusParameters(), deviceCount, _mActivity);
        }
        // Competition and LED program presets replace the game minimum with the preset's own rox
        // number. For example, 4 available against an LED preset needing 6 shows the dialog and
        // returns true.
        if (game.getId() == 45) {
            deviceCount = options.getCompetitionParameters().getRoxNum();
        } else if (game.getId() == 47) {
            deviceCount = options.getLedProgramParameters().getRoxNum();
        }
        if (availableRoxsCount2 >= deviceCount) {
            return false;
        }
        popupNeedMoreRoxsDialog();
        return true;
    }

    /**
     * Starts a drill from a video link. It checks roxs, builds the game model and groups, applies
     * every parameter set, then opens a placement or player screen chosen by game id.
     */
    private void startDrill(VideoItem videoItem) {
        mGame = GameRegistry.findGame(videoItem.game_id);
        if (mGame == null) {
            GameRegistry.reportMissingGame(_mActivity, videoItem.game_id);
            return;
        }
        App.instance.setGame(mGame, false);
        String presetName = videoItem.title;
        int availableRoxsCount2 = RoxsUtils.getAvailableRoxsCount2(App.instance.hostRoxsList);
        // Both limits must be met. With a minimum of 2, a video needing 4 and 3 roxs available,
        // the dialog is shown and the drill stops.
        if (availableRoxsCount2 < mGame.getGameRequirements().getMinDeviceCount() || availableRoxsCount2 < videoItem.getRocksNum()) {
            popupNeedMoreRoxsDialog();
            return;
        }
        // Every parameter set is fetched up front. Only the one matching the game id builds the
        // model, but all of them are set on the game later.
        OpenReact3Parameters openReact3Parameters = videoItem.getOpenReact3Parameters();
        BodyControlParameters bodyControlParameters = videoItem.getBodyControlParameters();
        LightsOutPlusParameters lightsOutPlusParameters = videoItem.getLightsOutPlusParameters();
        TargetPracticeParameters targetPracticeParameters = videoItem.getTargetPracticeParameters();
        RemoteParameters remoteParameters = videoItem.getRemoteParameters();
        ShooterParameters shooterParameters = videoItem.getShooterParameters();
        BallPassingParameters ballPassingParameters = videoItem.getBallPassingParameters();
        SequencePlusParameters sequencePlusParameters = videoItem.getSequencePlusParameters();
        CompetitionParameters competitionParameters = videoItem.getCompetitionParameters();
        LedProgramParameters ledProgramParameters = videoItem.getLedProgramParameters();
        IndicatorParameters indicatorParameters = videoItem.getIndicatorParameters();
        MemoryParameters memoryParameters = videoItem.getMemoryParameters();
        Preset preset = videoItem.getParamPresetInfo();

        // Ids not in the switch leave the model null, and null is then set on the game.
        GameModel gameModel = null;
        switch (mGame.getId()) {
            case 34:
            case 44:
                gameModel = openReact3Parameters.getGameModel(presetName);
                break;
            case 35:
                gameModel = bodyControlParameters.getGameModel(presetName);
                break;
            case 36:
                gameModel = ballPassingParameters.getGameModel(presetName);
                break;
            case 37:
            case 39:
                gameModel = shooterParameters.getGameModel(presetName);
                break;
            case 38:
            case 46:
                gameModel = lightsOutPlusParameters.getGameModel(presetName);
                break;
            case 40:
                gameModel = remoteParameters.getGameModel(presetName);
                break;
            case 42:
                gameModel = targetPracticeParameters.getGameModel(presetName);
                break;
            case 43:
            case 48:
            case 52:
                gameModel = sequencePlusParameters.getGameModel(presetName);
                break;
            case 45:
                gameModel = competitionParameters.getGameModel(presetName);
                break;
            case 47:
                gameModel = ledProgramParameters.getGameModel(presetName);
                break;
            case 49:
                gameModel = indicatorParameters.getGameModel(presetName);
                break;
            case 50:
                gameModel = memoryParameters.getGameModel(presetName);
                break;
        }
        mGame.setGameModel(gameModel);
        mGame.setUseType("drill");
        mGame.setDataCollectionVideoUid(videoItem.video_uid);
        if (mGame.getId() == 43 || mGame.getId() == 48 || mGame.getId() == 52) {
            ArrayList<SequencePlusGameGroup> gameGroups = new ArrayList<>();
            Class<?> gameGroupClass = mGame.getGameGroupClass();
            List<SequencePlusParametersGroup> requiredSubRoxsList = sequencePlusParameters.getGroupStep();
            // Integer.MAX_VALUE gathers every available rox. Roxs are handed out in step order,
            // getGroupRocksNum at a time, and the group ids come from the parameters rather than
            // from App's groups.
            Iterator<SubRoxs> it = getSubRoxs(Integer.MAX_VALUE).iterator();
            for (SequencePlusParametersGroup group : requiredSubRoxsList) {
                ArrayList<SubRoxs> roxs = new ArrayList<>();
                for (int j = 0; j < group.getGroupRocksNum(); j++) {
                    if (it.hasNext()) {
                        roxs.add(it.next());
                    }
                }
                gameGroups.add((SequencePlusGameGroup) ReflectUtils.reflect(gameGroupClass).newInstance(new RoxsGroup(group.getGroupId(), roxs)).get());
            }
            mGame.setGameGroups(gameGroups);
            mGame.setVideoSequence(true);
            mGame.setSequencePlusParameters(sequencePlusParameters, preset);
            // Saved before applyParameters, because the onOrderMatched callback reads it.
            OrderData part = new OrderData();
            part.videoItem = videoItem;
            part.sequencePlusParameters = sequencePlusParameters;
            part.preset = preset;
            mOrderData = part;
            // On false the flow waits for onOrderMatched, either from this callback or from the
            // OnOrderMatchRoxSaved event. On true it goes on to the common setup below.
            if (!SequenceLauncher.applyParameters(sequencePlusParameters, gameGroups, requiredSubRoxsList, _mActivity, 5, () -> onOrderMatched())) {
                return;
            }
        } else if (mGame.getId() == 47) {
            ArrayList<LedProgramGameGroup> roxsGroups = new ArrayList<>();
            Class<?> gameGroupClass2 = mGame.getGameGroupClass();
            List<LedProgramParametersGroup> reqGroups2 = ledProgramParameters.group_setup;
            Iterator<SubRoxs> it2 = getSubRoxs(Integer.MAX_VALUE).iterator();
            // Group ids start at 1 when there is more than one group
            int k2 = reqGroups2.size() != 1 ? 1 : 0;
            // Same shared-iterator split as the LED branch of playAgain, but it uses the game's
            // own group class and every available rox.
            for (LedProgramParametersGroup group2 : reqGroups2) {
                ArrayList<SubRoxs> roxs2 = new ArrayList<>();
                for (int k = 0; k < group2.active_rox; k++) {
                    if (it2.hasNext()) {
                        roxs2.add(it2.next());
                    }
                }
                roxsGroups.add((LedProgramGameGroup) ReflectUtils.reflect(gameGroupClass2).newInstance(new RoxsGroup(k2, roxs2)).get());
                k2++;
            }
            // If validation fails, nothing is launched and the groups are not stored.
            if (!AppHelper.applyProgramParameters(roxsGroups, ledProgramParameters.group_setup, false)) {
                return;
            }
            mGame.setGameGroups(roxsGroups);
            mGame.setVideoSequence(true);
        } else {
            ArrayList<GameGroup> groups = new ArrayList<>();
            Class<?> groupClass = mGame.getGameGroupClass();
            // All other games use one group 0 holding up to rocks_num roxs. The requested count is
            // also recorded with setRocksNum.
            GameGroup group3 = (GameGroup) ReflectUtils.reflect(groupClass).newInstance(new RoxsGroup(0, getSubRoxs(videoItem.getRocksNum()))).get();
            group3.setRocksNum(videoItem.getRocksNum());
            groups.add(group3);
            // Body control splits the group again, using the balance roxs count and the total roxs
            // count from the link.
            if (mGame.getId() == 35 && (group3 instanceof BodyControlGameGroup)) {
                BodyControlGameGroup bcGroup = (BodyControlGameGroup) group3;
                bcGroup.againAssignRoxs(videoItem.balance_rocks_num, videoItem.rocks_num);
            }
            if (mGame.getId() == 36 && (group3 instanceof BallPassingGameGroup)) {
                BallPassingGameGroup bpGroup = (BallPassingGameGroup) group3;
                // Ball passing makes each remaining sub rox a gate of its own.
                for (SubRoxs subRoxs : bpGroup.remainingSubRoxsList) {
                    Gates gate = new Gates();
                    gate.roxs.add(subRoxs);
                    bpGroup.addGates(gate);
                }
            }
            if (mGame.getId() == 45 && (group3 instanceof CompetitionGameGroup)) {
                ArrayList<CompetitionGameGroup> temp = new ArrayList<>();
                temp.add((CompetitionGameGroup) group3);
                // Competition drills stop if the single group fails the player group check.
                if (!CompetitionValidator.validateGroupPlayers(temp, competitionParameters.group_player, false)) {
                    return;
                }
            }
            mGame.setGameGroups(groups);
        }
        // These run for every game, so sets that do not apply to the game are stored alongside the
        // one that does, all with the same preset.
        mGame.setVideoStart(true);
        mGame.setOpenReact3Parameters(openReact3Parameters, preset);
        mGame.setBodyControlParameters(bodyControlParameters, preset);
        mGame.setLightsOutPlusParameters(lightsOutPlusParameters, preset);
        mGame.setTargetPracticeParameters(targetPracticeParameters, preset);
        mGame.setRemoteParameters(remoteParameters, preset);
        mGame.setShooterParameters(shooterParameters, preset);
        mGame.setBallPassingParameters(ballPassingParameters, preset);
        mGame.setSequencePlusParameters(sequencePlusParameters, preset);
        mGame.setCompetitionParameters(competitionParameters, preset);
        mGame.setLedProgramParameters(ledProgramParameters, preset);
        mGame.setIndicatorParameters(indicatorParameters, preset);
        mGame.setMemoryParameters(memoryParameters, preset);
        mGame.setVideoUid(videoItem.video_uid);
        // Body control, target practice and competition have their own next screen; every other id
        // uses the common placement screen.
        switch (mGame.getId()) {
            case 35:
                startActivity(new Intent(_mActivity, BodyControlPlaceRoxsActivity.class));
                return;
            case 42:
                startActivity(new Intent(_mActivity, TargetPracticePlaceRoxsActivity.class));
                return;
            case 45:
                CompetitionIdentifyPlayersActivity.start(_mActivity, "start_drill");
                return;
            default:
                startActivity(new Intent(_mActivity, PlaceRoxsActivity.class));
                return;
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
    }

    /**
     * Only delivered while register() has subscribed this fragment, and it resumes the saved
     * sequence drill.
     */
    @Subscribe
    public void onOrderMatchRoxSaved(OnOrderMatchRoxSaved event) {
        onOrderMatched();
    }

    /**
     * Selecting the tab sends the web page back to its start.
     */
    @Override
    public void onTabSelected() {
        resetPage();
    }

    @Override
    public void onInterceptUrl() {
        // Missing integers are read as 0 here, which the preset_id check depends on.
        String videoUid = getQueryString("video_id");
        int presetId = getQueryInteger("preset_id");
        int gameId = getQueryInteger("game_id");
        String title = getQueryString("title");
        String desc = getQueryString("desc");
        String img = getQueryString("img");
        String imgUrl = getQueryString("img_url");
        String preset = getQueryString("preset");
        String videoUid1 = getQueryString("source_video_uid");
        int roxsNum = getQueryInteger("roxs_num");
        int balanceRocksNum = getQueryInteger("balance_rocks_num");
        // A video id takes priority over a preset id. The img, img_url and source_video_uid values
        // are only used on the preset path.
        if (!TextUtils.isEmpty(videoUid)) {
            VideoItem item = new VideoItem();
            item.video_uid = videoUid;
            item.game_id = gameId;
            item.title = title;
            item.aim = desc;
            item.preset = preset;
            item.rocks_num = roxsNum;
            item.balance_rocks_num = balanceRocksNum;
            startDrill(item);
        } else if (presetId != 0) {
            RouterPreset options = new RouterPreset(presetId, gameId, title, desc, img, imgUrl, preset, videoUid1);
            playAgain(options);
        }
    }

    @Override
    public String getWebUrl() {
        return ApiUrls.ANALYTICS_URL;
    }

    @Override
    public void register() {
        super.register();
        // Subscribes after the base registration. It must stay paired with unRegister, because
        // EventBus holds a reference to this fragment until then.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_analytics;
    }

    /**
     * The dialog cannot be cancelled; only its OK button closes it, and dismissing is allowed even
     * after state is saved. It is shown through the child fragment manager, so it belongs to this
     * fragment.
     */
    public void popupNeedMoreRoxsDialog() {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setMessage2(getString(R.string.m_need_more_roxs));
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok_button), view -> dialog.dismissAllowingStateLoss());
        dialog.show(getChildFragmentManager());
    }

    /**
     * Holds what onOrderMatched needs to resume a sequence drill: the video for its uid, and the
     * parameters with their preset.
     */
    public static final class OrderData {
        public VideoItem videoItem;
        public SequencePlusParameters sequencePlusParameters;
        public Preset preset;
    }
}
