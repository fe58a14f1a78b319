/*
 * Uploads the events of a game's latest round and builds local per-round result rows from them,
 * keeping shared state across calls until reset. uploadAthleteData finds the last start event
 * (type 100) of the current game, loads every later event and posts them. Its callback marks the
 * events expired. It then collects group start events (111) into groupEvents, which
 * getGroupEventTs reads. It pairs each 111 with a matching group end event (112) to create
 * AthletesResultsStats rows, numbering rounds per group through groupCounts. assignAthlete later
 * rewrites the athlete fields of stored rows. reset clears all of this shared state.
 */
package app.stats;

import android.text.TextUtils;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.UploadGameEvent;
import com.obdadex.roxs2.model.challenge.Exercise;
import com.obdadex.roxs2.model.db.AthletesResultsStats;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.event.AthleteIdToTableEvent;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameEventCompetitionResult;
import com.obdadex.roxs2.model.game.GameEventGroupId;
import com.obdadex.roxs2.utils.NetworkUtils;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.FluentQuery;
import org.litepal.LitePal;

import app.collection.CollectionUtils;
import app.api.ApiUrls;
import org.greenrobot.eventbus.EventBus;
import app.helpers.CommonHelpers;
import app.json.JsonParser;
import app.lists.ListUtils;
import app.log.Logger3;
import app.prefs.PrefsHolder;
import app.util3.RoxsUtils;

public final class StatisticsUtil {
    /**
     * Set from the first uploaded event of an athlete game and kept until reset. It becomes the
     * upload's "ts" and the session timestamp of every later round.
     */
    public static long firstSessionTs;
    /**
     * Games whose id is in this list share one session timestamp across rounds and upload through
     * ExpireGameEventsSecondCallback.
     */
    public static final ArrayList athleteGameIds;
    /**
     * Maps a group id to its type 111 events in the order they were uploaded, accumulated over
     * calls until reset.
     */
    public static final HashMap groupEvents = new HashMap();
    /**
     * Maps a group id to the number of completed rounds counted so far, used as the round number
     * of the next row.
     */
    public static final HashMap groupCounts = new HashMap();

    static {
        ArrayList list = new ArrayList();
        athleteGameIds = list;
        list.add(Integer.valueOf(34));
        list.add(Integer.valueOf(44));
        list.add(Integer.valueOf(38));
        list.add(Integer.valueOf(42));
        list.add(Integer.valueOf(35));
        list.add(Integer.valueOf(43));
        list.add(Integer.valueOf(45));
        list.add(Integer.valueOf(46));
        list.add(Integer.valueOf(47));
        list.add(Integer.valueOf(48));
        list.add(Integer.valueOf(52));
        list.add(Integer.valueOf(49));
        list.add(Integer.valueOf(50));
    }

    /**
     * Missing keys read as 0 or as an empty string. A ts of 0 or less therefore changes nothing.
     * Any exception is logged and swallowed, so a failure leaves the stored rows unchanged.
     */
    public static void assignAthlete(JSONObject obj) {
        try {
            long ts = obj.optLong("ts");
            String drillName = obj.optString("drill_name");
            String notes = obj.optString("notes");
            int athleteId = obj.optInt("athlete_id");
            long clubTs = obj.optLong("round_ts");
            String athleteType = obj.optString("athlete_type");
            if (ts > 0) {
                // A round_ts above 0 narrows the rows to that one round. Otherwise every row from
                // ts onward is affected.
                List<AthletesResultsStats> results2 = findAthleteStats(ts, clubTs);
                if (!CollectionUtils.isEmpty(results2)) {
                    for (AthletesResultsStats result : results2) {
                        // A "club_athlete" type overrides the athlete fields of every matched row
                        // with -2, empty strings and false, whatever its assigned state.
                        if ("club_athlete".equals(athleteType)) {
                            result.changeData(-2, "", "", false);
                            continue;
                        }
                        // When no round_ts is given, rows that are already assigned keep their
                        // athlete. With a specific round_ts, they are overwritten.
                        if (clubTs <= 0 && result.isAssign()) {
                            continue;
                        }
                        result.changeData(athleteId, drillName, notes, true);
                    }
                    LitePal.saveAll(results2);
                }
            }
        } catch (Exception exception) {
            Logger3.error("StatisticsUtil#dataAssignAthlete", exception);
        }
    }

    public static List<AthletesResultsStats> findAthleteStats(long startTs, long ts) {
        // For example, findAthleteStats(1000, 5000) returns rows with start_ts at least 1000 and
        // ts equal to 5000, while findAthleteStats(1000, 0) returns every row from start_ts 1000
        // on.
        return ts > 0 ? LitePal.where("start_ts >= ? and ts = ?", String.valueOf(startTs), String.valueOf(ts)).find(AthletesResultsStats.class) : LitePal.where("start_ts >= ?", String.valueOf(startTs)).find(AthletesResultsStats.class);
    }

    /**
     * Returns the ts of the group's event at index senseConnectTimes. An unknown group gives 0,
     * and an index past the end gives -1. For example, a group holding 2 events gives -1 for index
     * 2.
     */
    public static long getGroupEventTs(int groupId, int senseConnectTimes) {
        List<GameEvent> events = (List) groupEvents.get(Integer.valueOf(groupId));
        if (events != null) {
            return senseConnectTimes >= events.size() ? -1L : events.get(senseConnectTimes).ts;
        }
        return 0L;
    }

    public static void reset() {
        firstSessionTs = 0L;
        groupEvents.clear();
        groupCounts.clear();
    }

    /**
     * Uploads the events of the latest round of the current game and stores
     * per-athlete round results locally.
     */
    public static void uploadAthleteData(NetworkUtils.NetworkStateListener listener) {
        String[] conditions = new String[3];
        conditions[0] = "game_id = ? and event_type=?";
        Game game = App.instance.game;
        // Only event_type and ts are selected, so the returned start event carries just those two
        // columns.
        FluentQuery query = LitePal.select("event_type", "ts");
        conditions[1] = String.valueOf(game.getId());
        conditions[2] = String.valueOf(100);
        GameEvent startEvent = query.where(conditions).findLast(GameEvent.class);
        // A start event older than the current game activity is not used, so events from before
        // that screen was created are never sent.
        if (startEvent != null && App.instance.game.getGameActivityOnCreateTime() <= startEvent.ts) {
            // The query includes the start event itself, since its ts satisfies ts >= start.ts.
            List events = LitePal.where("game_id = ? and ts >= ?", String.valueOf(game.getId()), String.valueOf(startEvent.ts))
                    .find(GameEvent.class);
            if (!CollectionUtils.isEmpty(events)) {
                GameEvent firstEvent = (GameEvent) events.get(0);
                long duration = ((GameEvent) CommonHelpers.elementFromEnd(1, events)).ts - firstEvent.ts;
                boolean isAthleteGame = athleteGameIds.contains(game.getId());
                if (isAthleteGame) {
                    // Only the first athlete-game upload after reset sets the session timestamp.
                    // Later rounds reuse it.
                    if (firstSessionTs == 0L) {
                        firstSessionTs = ((GameEvent) events.get(0)).ts;
                    }
                    UploadGameEvent uploadEvent = new UploadGameEvent(duration, events);
                    try {
                        JSONObject object = new JSONObject(JsonParser.uploadParser.getJson(uploadEvent));
                        object.put("ts", firstSessionTs);
                        if (game.isVideoStart()) {
                            object.put("video_uid", game.getVideoUid());
                        }
                        App app = App.instance;
                        if (app.remoteStart) {
                            object.put("remote_start_id", app.remoteStartId);
                        }
                        App app1 = App.instance;
                        if (app1.newSession) {
                            Exercise exercise = app1.exercise;
                            // With no exercise, put receives null, and org.json then leaves
                            // exercise_uid out of the object.
                            object.put("exercise_uid", exercise != null ? exercise.uid : null);
                        }
                        String url = ApiUrls.gameEventUrl;
                        ((PostRequest) new PostRequest<>(url).upJson(object)).execute(new ExpireGameEventsSecondCallback(events, listener));
                    } catch (JSONException e) {
                        Logger3.error("StatisticsUtil#uploadAthleteData", e);
                    }
                } else {
                    // Other games send the payload's own ts and no exercise_uid, and upload
                    // through ExpireGameEventsCallback.
                    UploadGameEvent uploadEvent = new UploadGameEvent(duration, events);
                    try {
                        JSONObject object = new JSONObject(JsonParser.uploadParser.getJson(uploadEvent));
                        if (game.isVideoStart()) {
                            object.put("video_uid", game.getVideoUid());
                        }
                        App app = App.instance;
                        if (app.remoteStart) {
                            object.put("remote_start_id", app.remoteStartId);
                        }
                        String url = ApiUrls.gameEventUrl;
                        ((PostRequest) new PostRequest<>(url).upJson(object)).execute(new ExpireGameEventsCallback(events, listener));
                    } catch (JSONException e) {
                        Logger3.error("StatisticsUtil#uploadGameEventPost", e);
                    }
                }
                // Group the round start events (111) by their group id
                for (GameEvent groupEvent : (List<GameEvent>) events) {
                    if (groupEvent.event_type == 111) {
                        String value = groupEvent.value;
                        // The value of every 111 event must parse into a GameEventGroupId, or the
                        // method throws here.
                        int groupId = ((GameEventGroupId) JsonParser.defaultParser.fromJson(GameEventGroupId.class, value)).group_id;
                        // Lists are kept across uploads, so the same group keeps growing until
                        // reset.
                        if (groupEvents.containsKey(groupId)) {
                            ((List) groupEvents.get(groupId)).add(groupEvent);
                            continue;
                        }
                        ArrayList grouped = new ArrayList();
                        grouped.add(groupEvent);
                        groupEvents.put(groupId, grouped);
                    }
                }
                boolean clubData = RoxsUtils.getUserConfig().isClubData();
                ArrayList roundEvents = new ArrayList();
                for (GameEvent roundEvent : (List<GameEvent>) events) {
                    int eventType = roundEvent.event_type;
                    // Keeps only the types 100, 101, 111 and 112.
                    if (eventType != 100 && eventType != 101 && eventType != 111 && eventType != 112) {
                        continue;
                    }
                    roundEvents.add(roundEvent);
                }
                // roundEvents is never empty here, because the loaded events include the type 100
                // start event.
                GameEvent firstRoundEvent = (GameEvent) roundEvents.get(0);
                GameEvent lastRoundEvent = (GameEvent) ListUtils.getFromEnd(roundEvents, 1);
                int gameId = firstRoundEvent.getGameId();
                long startTs = firstRoundEvent.ts;
                long endTs = lastRoundEvent.ts;
                long sessionTs;
                // For example, an athlete game with firstSessionTs 5000 and startTs 9000 uses
                // 5000, while any other game uses 9000.
                if (!isAthleteGame || (sessionTs = firstSessionTs) == 0L) {
                    sessionTs = startTs;
                }
                ArrayList results = new ArrayList();
                int athleteId;
                // Club data stores -2, a stored default athlete stores its id, and no default
                // athlete stores -1.
                if (clubData) {
                    athleteId = -2;
                } else {
                    String athleteJson = PrefsHolder.getInstance("").prefs.getString("athlete_def", "");
                    Athlete athlete = (Athlete) (!TextUtils.isEmpty(athleteJson) ? JsonParser.defaultParser.fromJson(Athlete.class, athleteJson) : null);
                    if (athlete != null) {
                        athleteId = athlete.id;
                    } else {
                        athleteId = -1;
                    }
                }
                // Games 40, 36 and 39 get a single row covering the whole span. All other games
                // get one row per matched group round.
                if (gameId != 40 && gameId != 36 && gameId != 39) {
                    for (int start = 0; start < roundEvents.size(); start++) {
                        GameEvent roundStart = (GameEvent) roundEvents.get(start);
                        int eventType = roundStart.event_type;
                        if (eventType == 111) {
                            int groupId;
                            if (eventType != 111 && eventType != 112) {
                                groupId = 0;
                            } else {
                                String value = roundStart.value;
                                groupId = ((GameEventGroupId) JsonParser.defaultParser.fromJson(GameEventGroupId.class, value)).group_id;
                            }
                            // Look for the round end event (112) with the same group id
                            int end = start;
                            // Scans forward for the first 112 event with the same group id. For
                            // example, in [100, 111 g1, 111 g2, 112 g2, 112 g1], g1 starting at
                            // index 1 is matched at index 4. With no match, roundEnd is null and
                            // no row is added.
                            while (true) {
                                GameEvent roundEnd;
                                if (end < roundEvents.size()) {
                                    roundEnd = (GameEvent) roundEvents.get(end);
                                    int endType = roundEnd.event_type;
                                    if (endType != 112) {
                                        end++;
                                        continue;
                                    }
                                    int endGroupId;
                                    if (endType != 111 && endType != 112) {
                                        endGroupId = 0;
                                    } else {
                                        String value = roundEnd.value;
                                        endGroupId = ((GameEventGroupId) JsonParser.defaultParser.fromJson(GameEventGroupId.class, value)).group_id;
                                    }
                                    if (endGroupId != groupId) {
                                        end++;
                                        continue;
                                    }
                                } else {
                                    roundEnd = null;
                                }
                                if (roundEnd != null) {
                                    int roundCount;
                                    // Round numbers carry over between uploads. Group 3's first
                                    // completed round is 1, and its next one, even in a later
                                    // call, is 2.
                                    if (groupCounts.containsKey(groupId)) {
                                        Integer count = (Integer) groupCounts.get(groupId);
                                        roundCount = (count != null ? count.intValue() : 0) + 1;
                                    } else {
                                        roundCount = 1;
                                    }
                                    groupCounts.put(groupId, roundCount);
                                    // Game 45 adds one row per player taken from the end event's
                                    // competition result, instead of a single row.
                                    if (gameId == 45) {
                                        String value = roundEnd.value;
                                        for (GameEventCompetitionResult.InnerPlayer player : ((GameEventCompetitionResult) JsonParser.defaultParser.fromJson(GameEventCompetitionResult.class,
                                                value)).players) {
                                            AthletesResultsStats stats = new AthletesResultsStats(gameId, sessionTs,
                                                    roundStart.ts, roundCount, athleteId, player.player_id);
                                            stats.setBeatMeResult(player.time, player.taps, player.misses,
                                                    player.avg_reaction_time);
                                            results.add(stats);
                                        }
                                        // This break only ends the scan for this start event. The
                                        // outer loop moves on to the next 111.
                                        break;
                                    }
                                    results.add(new AthletesResultsStats(gameId, sessionTs, roundStart.ts, roundCount, athleteId, roundEnd));
                                }
                                break;
                            }
                        }
                    }
                } else {
                    // The single row uses round 1 and the duration endTs - startTs, for example
                    // 60000 - 10000 = 50000.
                    results.add(new AthletesResultsStats(gameId, sessionTs, 1, athleteId, endTs - startTs));
                }
                if (!CollectionUtils.isEmpty(results)) {
                    Logger3.debug(JsonParser.defaultParser.getJson(results));
                    LitePal.saveAll(results);
                    // The event is posted only when no athlete could be resolved, that is when the
                    // rows were saved with -1.
                    if (athleteId == -1) {
                        EventBus.getDefault().post(new AthleteIdToTableEvent());
                    }
                }
            }
        }
    }
}
