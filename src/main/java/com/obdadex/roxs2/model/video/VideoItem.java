/*
 * Describes one entry in the video list and exposes its game settings. The preset field holds raw
 * JSON that getVideoPreset parses once into a VideoPreset tagged with game_id. Each typed getter
 * forwards to that object, which returns null unless the game id matches. getBaseParameters picks
 * the getter by game_id.
 */
package com.obdadex.roxs2.model.video;

import app.json.JsonParser;

import com.obdadex.roxs2.model.ballpassing.BallPassingParameters;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;
import com.obdadex.roxs2.model.memory.MemoryParameters;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.remote.RemoteParameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.shooter.ShooterParameters;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeParameters;

import java.io.Serializable;
import java.util.List;

/**
 * Model related to an item in the video list.
 * The preset parameters depend on the type of game; they are parsed
 * from the preset JSON and returned as the matching parameters class.
 */
public class VideoItem implements Serializable {
    private static final long serialVersionUID = 4534773205760419192L;

    public String title;

    /**
     * uid of this video
     */
    public String video_uid;

    public String img;

    public String aim;

    /**
     * URL of video
     */
    public String video_link;

    public int rocks_num;

    /**
     * Raw JSON for the game settings, read only by getVideoPreset.
     */
    public String preset;

    public int balance_rocks_num;

    /**
     * Cache for the parsed preset. As a non-transient field, it is serialized with the item once
     * it has been filled.
     */
    private VideoPreset videoPreset;
    public int game_id;
    public String intro_img;
    public String intro_title; //member introduction video title
    public String intro_video_description;//member introduction video description
    public String member_intro;
    public List<String> tags;

    /**
     * True only for game_id 0; any other id, including a negative one, counts as a game video.
     */
    public boolean isMemberIntroVideo(){
        return game_id == 0;
    }

    /**
     * Parses preset on the first call and caches the result. setGameId runs right after parsing,
     * so this item's game_id decides which VideoPreset getter builds a result. A later change to
     * game_id or preset does not reach the cached copy.
     */
    private VideoPreset getVideoPreset() {
        if (videoPreset == null) {
            videoPreset = JsonParser.INSTANCE.fromJson(VideoPreset.class, preset);
            videoPreset.setGameId(game_id);
        }
        return videoPreset;
    }

    public BallPassingParameters getBallPassingParameters() {
        return getVideoPreset().getBallPassingParameters();
    }

    public BodyControlParameters getBodyControlParameters() {
        return getVideoPreset().getBodyControlParameters();
    }

    /**
     * Passes rocks_num alone, without balance_rocks_num, as the size of the single competition
     * group.
     */
    public CompetitionParameters getCompetitionParameters() {
        return getVideoPreset().getCompetitionParameters(rocks_num);
    }

    /**
     * Maps each listed game_id to its typed getter and returns null for any other id; for example,
     * 43, 48 and 52 all yield SequencePlusParameters. For the OpenReact3, LightsOutPlus and
     * SequencePlus cases, the result also depends on the GameRegistry check inside VideoPreset, so
     * it can be null for a listed id.
     */
    public Object getBaseParameters() {
        switch (game_id) {
            case 34:
            case 44:
                return getOpenReact3Parameters();
            case 37:
            case 39:
                return getShooterParameters();
            case 35:
                return getBodyControlParameters();
            case 36:
                return getBallPassingParameters();
            case 38:
            case 46:
                return getLightsOutPlusParameters();
            case 40:
                return getRemoteParameters();
            case 43:
            case 48:
            case 52:
                return getSequencePlusParameters();
            case 42:
                return getTargetPracticeParameters();
            case 47:
                return getLedProgramParameters();
            case 45:
                return getCompetitionParameters();
            case 49:
                return getIndicatorParameters();
            case 50:
                return getMemoryParameters();
        }
        return null;
    }

    public IndicatorParameters getIndicatorParameters() {
        return getVideoPreset().getIndicatorParameters();
    }

    public LedProgramParameters getLedProgramParameters() {
        return getVideoPreset().getLedProgramParameters();
    }

    public LightsOutPlusParameters getLightsOutPlusParameters() {
        return getVideoPreset().getLightsOutPlusParameters();
    }

    public MemoryParameters getMemoryParameters() {
        return getVideoPreset().getMemoryParameters();
    }

    public OpenReact3Parameters getOpenReact3Parameters() {
        return getVideoPreset().getOpenReact3Parameters();
    }

    /**
     * Builds preset info from the video's title, aim and uid, not from the parsed JSON.
     */
    public Preset getParamPresetInfo() {
        return new Preset(title, aim, video_uid);
    }

    public RemoteParameters getRemoteParameters() {
        return getVideoPreset().getRemoteParameters();
    }

    /**
     * The total includes the balance units; for example, rocks_num 4 and balance_rocks_num 2 give
     * 6.
     */
    public int getRocksNum() {
        return rocks_num + balance_rocks_num;
    }

    public SequencePlusParameters getSequencePlusParameters() {
        return getVideoPreset().getSequencePlusParameters();
    }

    public ShooterParameters getShooterParameters() {
        return getVideoPreset().getShooterParameters();
    }

    public TargetPracticeParameters getTargetPracticeParameters() {
        return getVideoPreset().getTargetPracticeParameters();
    }

}
