/*
 * Stores one athlete's results for one round of a game as a LitePal table row. A row is built with
 * its round timing and either filled from a round-over GameEvent, whose JSON value is parsed into
 * a result class chosen by game_id, or filled later through setBeatMeResult. changeData and the
 * assign and expire flags track whether the row has been assigned to an athlete and uploaded.
 * toString renders the row for display, looking up the game name through the App instance.
 */
package com.obdadex.roxs2.model.db;

import app.brightness.GameRegistry;

import app.json.JsonParser;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.game.GameEventBodyControlResult;
import com.obdadex.roxs2.model.game.GameEventIndicatorResult;
import com.obdadex.roxs2.model.game.GameEventLedProgramResult;
import com.obdadex.roxs2.model.game.GameEventLightsOutResult;
import com.obdadex.roxs2.model.game.GameEventMemoryResult;
import com.obdadex.roxs2.model.game.GameEventOpenReact3Result;
import com.obdadex.roxs2.model.game.GameEventSequenceResult;
import com.obdadex.roxs2.model.game.GameEventTargetPracticeResult;

import org.litepal.crud.LitePalSupport;

import app.util3.TimeFormats;

/**
 * 运动员成绩统计
 */
public class AthletesResultsStats extends LitePalSupport {
    public int game_id;//游戏ID
    public long start_ts;//游戏开始时间
    public long ts;//所在轮的开始时间

    public int round;//第几轮
    public int athlete_id;//运动员ID

    public long game_duration;//轮时长
    public int score;//得分
    public int taps;//拍中
    public int misses;//错过
    public int drops;//平衡
    public long avg_reaction_time;//拍中的平均反应时间
    public int right_taps;//拍对
    public int wrong_taps;//拍错
    public String drill_name = "";
    public String note = "";

    private boolean assign;//是否被分配
    private boolean expire;//是否已上传
    /**
     * Among the constructors, only the one taking fictitious_athlete_id sets it; the others leave
     * it at 0.
     */
    public int fictitious_athlete_id;//虚拟运动员ID

    // LitePal builds rows read from the database through this constructor.
    public AthletesResultsStats() {
    }

    /**
     * Sets ts equal to start_ts, so the round is taken to start when the game starts. The result
     * counts stay 0 until a setter fills them.
     */
    public AthletesResultsStats(int game_id, long start_ts, int round, int athlete_id, long game_duration) {
        this.game_id = game_id;
        this.start_ts = start_ts;
        this.ts = start_ts;
        this.round = round;
        this.athlete_id = athlete_id;
        this.game_duration = game_duration;
    }

    /**
     * Sets only identity and timing; game_duration and every count stay 0 until setBeatMeResult or
     * direct assignment fills them.
     */
    public AthletesResultsStats(int game_id, long start_ts, long ts, int round, int athlete_id, int fictitious_athlete_id) {
        this.game_id = game_id;
        this.start_ts = start_ts;
        this.ts = ts;

        this.round = round;
        this.athlete_id = athlete_id;

        this.fictitious_athlete_id = fictitious_athlete_id;
    }

    /**
     * Fills the counts from a round-over event in one step. It throws a RuntimeException if the
     * event is of any other type.
     */
    public AthletesResultsStats(int game_id, long start_ts, long ts, int round, int athlete_id, GameEvent gameEvent) {
        this.game_id = game_id;
        this.start_ts = start_ts;
        this.ts = ts;

        this.round = round;
        this.athlete_id = athlete_id;
        // Must come after game_id is assigned, because setRoundOverEvent picks the result class by
        // switching on this.game_id.
        setRoundOverEvent(gameEvent);
    }

    private <T> T jsonToBean(String json, Class<T> clz) {
        return JsonParser.INSTANCE.fromJson(clz, json);
    }

    /**
     * Reads the event's JSON value into the result class for this game_id and copies the fields
     * that class carries. Fields a game does not report stay at their defaults, so which counts
     * are meaningful depends on game_id.
     */
    private void setRoundOverEvent(GameEvent gameEvent) {
        // The thrown message states that only round-end events with type 112 are accepted.
        if (gameEvent.event_type != 112) {
            throw new RuntimeException("gameEvent 必须是轮结束事件(112)");
        }
        int groupId = this.game_id;
        String json = gameEvent.value;
        // A game_id with no case falls through silently, so no fields are copied and no error is
        // raised.
        switch (groupId) {
            case 34:
            case 44: {
                GameEventOpenReact3Result bean = jsonToBean(json, GameEventOpenReact3Result.class);
                this.taps = bean.taps;
                this.misses = bean.misses;
                this.game_duration = bean.time;
                this.avg_reaction_time = bean.avg_reaction_time;
                break;
            }
            case 43:
            case 48:
            case 52: {
                GameEventSequenceResult bean = jsonToBean(json, GameEventSequenceResult.class);
                this.taps = bean.taps;
                this.misses = bean.misses;
                this.game_duration = bean.time;
                this.avg_reaction_time = bean.avg_reaction_time;
                break;
            }
            case 35: {
                GameEventBodyControlResult bean = jsonToBean(json, GameEventBodyControlResult.class);
                this.taps = bean.taps;
                this.drops = bean.drops;
                this.misses = bean.misses;
                this.game_duration = bean.time;
                this.avg_reaction_time = bean.avg_reaction_time;
                break;
            }
            // Only this case fills score; it leaves avg_reaction_time at 0.
            case 42: {
                GameEventTargetPracticeResult bean = jsonToBean(json, GameEventTargetPracticeResult.class);
                this.score = bean.score;
                this.taps = bean.taps;
                this.misses = bean.misses;
                this.game_duration = bean.time;
                break;
            }
            // This game reports right and wrong taps instead of plain taps, so taps stays 0.
            case 47: {
                GameEventLedProgramResult bean = jsonToBean(json, GameEventLedProgramResult.class);
                this.right_taps = bean.right_taps;
                this.wrong_taps = bean.wrong_taps;
                this.misses = bean.misses;
                this.game_duration = bean.time;
                this.avg_reaction_time = bean.avg_reaction_time;
                break;
            }
            // These games report no misses, so misses keeps its current value.
            case 38:
            case 46: {
                GameEventLightsOutResult bean = jsonToBean(json, GameEventLightsOutResult.class);
                this.taps = bean.taps;
                this.game_duration = bean.time;
                this.avg_reaction_time = bean.avg_reaction_time;
                break;
            }
            case 49: {
                GameEventIndicatorResult bean = jsonToBean(json, GameEventIndicatorResult.class);
                this.taps = bean.taps;
                this.misses = bean.misses;
                this.game_duration = bean.time;
                this.avg_reaction_time = bean.avg_reaction_time;
                break;
            }
            // The memory result uses other names: total_hits goes to right_taps, total_wrongs to
            // wrong_taps, and total_time to game_duration.
            case 50: {
                GameEventMemoryResult bean = jsonToBean(json, GameEventMemoryResult.class);
                this.right_taps = bean.total_hits;
                this.wrong_taps = bean.total_wrongs;
                this.game_duration = bean.total_time;
                this.avg_reaction_time = bean.avg_reaction_time;
                break;
            }
        }
    }

    /**
     * Overwrites duration, taps, misses and average reaction time directly, bypassing any event
     * parsing; the other counts are left as they are.
     */
    public void setBeatMeResult(long game_duration, int taps, int misses, long avg_reaction_time) {
        this.game_duration = game_duration;
        this.taps = taps;
        this.misses = misses;
        this.avg_reaction_time = avg_reaction_time;
    }

    /**
     * Reassigns the row to another athlete and sets its title, note and assign flag together. A
     * null drill_name or note replaces the empty-string defaults.
     */
    public void changeData(int athlete_id, String drill_name, String note, boolean assign) {
        this.athlete_id = athlete_id;
        this.drill_name = drill_name;
        this.note = note;
        this.assign = assign;
    }

    public void setAssign(boolean assign) {
        this.assign = assign;
    }

    public boolean isAssign() {
        return assign;
    }

    public boolean isExpire() {
        return expire;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    /**
     * Needs App.instance to be set and game_id to resolve through GameRegistry, since the game
     * name is read from app resources. Timestamps are printed with month-day time and
     * milliseconds, and the last line shows the expire flag as uploaded or not uploaded.
     */
    @Override
    public String toString() {
        return "游戏 = " + App.instance.getString(GameRegistry.getNameResId(this.game_id)) +
                "\n游始 = " + TimeFormats.formatTimestamp("MM-dd HH:mm:ss SSS", this.start_ts) +
                "\n轮始 = " + TimeFormats.formatTimestamp("MM-dd HH:mm:ss SSS", this.ts) +

                "\n轮时 = " + this.game_duration + " ms" +
                "\n轮号 = 第" + this.round + "轮" +

                "\n拍中 = " + this.taps +
                ", 错过 = " + this.misses +
                ", 平衡 = " + this.drops +
                "\n分数 = " + this.score +
                ", 拍对 = " + this.right_taps +
                ", 拍错 = " + this.wrong_taps +

                "\n平反时 = " + this.avg_reaction_time + " ms" +

                "\n虚拟ID = " + this.fictitious_athlete_id +
                "\n运动员 = " + this.athlete_id +

                "\n标题 = '" + this.drill_name + '\'' +
                "\n备注 = '" + this.note + '\'' +
                "\n" + (this.expire ? "已上传" : "未上传");
    }
}
