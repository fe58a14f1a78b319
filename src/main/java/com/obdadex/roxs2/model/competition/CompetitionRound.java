/*
 * Collects the reactions of one competition round and turns them into per-player figures.
 * addReactionTime appends each reaction to the round-wide reactionTime list and to that player's
 * list in playerReactionMap. settlementRoundData later folds each player's list into a
 * CompetitionPlayerResult stored in playerResultMap. The count and average methods read
 * playerReactionMap directly, so they reflect every reaction added so far, while getPlayerResult
 * shows only settled figures.
 */
package com.obdadex.roxs2.model.competition;

import app.collection.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util3.TimeFormats;

public class CompetitionRound implements Serializable {

    private static final long serialVersionUID = -424082623460832620L;
    /**
     * settlementRoundData and getPlayerResult copy totalTime into results; bestTime, taps,
     * mostTaps and misses are only stored and printed here.
     */
    public long totalTime;
    public long bestTime;
    public int taps;
    public int mostTaps;
    public int misses;

    public ArrayList<CompetitionReactionTime> reactionTime = new ArrayList<>();
    private final HashMap<CompetitionPlayer,List<CompetitionReactionTime>>  playerReactionMap = new HashMap<>();
    private final HashMap<CompetitionPlayer, CompetitionPlayerResult>  playerResultMap = new HashMap<>();

    /**
     * The first reaction for a player creates that player's list, and later ones append to it in
     * arrival order.
     */
    public void addReactionTime(CompetitionReactionTime who, CompetitionPlayer player){

        reactionTime.add(who);
        List<CompetitionReactionTime> eventReactionTimes = playerReactionMap.get(player);
        if(eventReactionTimes == null){
            eventReactionTimes = new ArrayList<>();
            eventReactionTimes.add(who);
            playerReactionMap.put(player,eventReactionTimes);
        }else eventReactionTimes.add(who);

    }

    /**
     * Returns the highest tap count of any player, or 0 when no reactions were added; misses are
     * not counted.
     */
    public int getMaxTaps(){
        int max = 0;
        for(Map.Entry<CompetitionPlayer, List<CompetitionReactionTime>> entry : playerReactionMap.entrySet()){
            List<CompetitionReactionTime> times = entry.getValue();
            int taps = getTaps(times);
            if(taps > max) max = taps;
        }
        return max;
    }



    /**
     * Gives an all-zero result, total time included, for a player with no round to read from.
     */
    public static CompetitionPlayerResult getPlayerResultNoRound(CompetitionPlayer player){
        return new CompetitionPlayerResult(player,0);
    }
    /** 获取指定的 Player 的成绩 */
    public CompetitionPlayerResult getPlayerResult(CompetitionPlayer player){
        // 尚未结算时可能没有结果，此时返回只包含总时间的结果
        CompetitionPlayerResult result = playerResultMap.get(player);
        return result == null ? new CompetitionPlayerResult(player,totalTime) : result;
    }

    /** 结算这一轮的数据 */
    public void settlementRoundData() {

        // Reads this.totalTime at call time, so set it before settling. Calling again recomputes
        // every player and updates existing result objects in place, so results already returned
        // by getPlayerResult see the new values.
        for(Map.Entry<CompetitionPlayer, List<CompetitionReactionTime>> entry : playerReactionMap.entrySet()){

            CompetitionPlayer player = entry.getKey();
            List<CompetitionReactionTime> actions = entry.getValue();

            long avgReactionTime = 0;
            int tap = 0;
            int miss = 0;

            boolean isNotEmpty = !CollectionUtils.isEmpty(actions);
            if(isNotEmpty){

                int totalReactionTime = 0;

                for (CompetitionReactionTime ac : actions){

                    if(ac.tap()) tap++;
                    else miss++;

                    totalReactionTime += ac.time;
                }

                // Averages over taps and misses alike with integer division: tap 200, miss 400 and
                // tap 301 give tap 2, miss 1 and 901 / 3 = 300.
                avgReactionTime = totalReactionTime / actions.size();
            }


            CompetitionPlayerResult playerResult = playerResultMap.get(player);
            if(playerResult == null){
                playerResult = new CompetitionPlayerResult(player,this.totalTime, tap, miss, avgReactionTime);
                playerResultMap.put(player,playerResult);
                continue;
            }

            playerResult.setData(this.totalTime, tap, miss, avgReactionTime);
        }
    }


    /** 获取指定这个玩家的 Tap 个数和平均反应时间 */
    public String[] getTapsAndAvgReactionByAthlete(CompetitionPlayer player){

        String tap_and_avg_time[] = new String[2];

        // The average covers all the player's reactions, taps and misses alike. Times 200 and 400
        // pass 300 to formatLapTime.
        List<CompetitionReactionTime> actions = playerReactionMap.get(player);
        // 默认为 0 的值
        if(CollectionUtils.isEmpty(actions)){
            tap_and_avg_time[0] = "0";
            tap_and_avg_time[1] = "00'00\"00";
            return tap_and_avg_time;
        }

        int tapsNum = 0;
        long totalTime = 0;
        int reactionCount = 0;

        for (CompetitionReactionTime ac : actions){

            if(ac.tap()) tapsNum++;
            totalTime += ac.time;
            reactionCount++;
        }

        tap_and_avg_time[0] = String.valueOf(tapsNum);
        tap_and_avg_time[1] = TimeFormats.formatLapTime(totalTime / reactionCount);

        return tap_and_avg_time;
    }



    /**获取指定的运动者的 {@code tap, miss } 数据
     * @param player 需要获取数值的玩家
     * @return {@code tap, miss } 数值
     * */
    public int[] getTapsMissByAthlete(CompetitionPlayer player ){

        // A new int array starts as {0, 0}, and that is what comes back when the player has no
        // reactions.
        int result[] = new int[2];

        List<CompetitionReactionTime> actions = playerReactionMap.get(player);

        if(CollectionUtils.isEmpty(actions)) return result;

        int tapNum = 0;
        int missNum = 0;

        for (CompetitionReactionTime ac : actions){
            // Anything that is not a tap counts as a miss, as in settlementRoundData.
            if(ac.tap()) tapNum++;
            else missNum++;
        }

        result[0] = tapNum;
        result[1] = missNum;

        return result;
    }


    /** 获取列表中 Tap 的个数 */
    private int getTaps(List<CompetitionReactionTime> times){

        int taps = 0;

        for(CompetitionReactionTime time : times){
            if(time.tap()) taps++;
        }

        return taps;
    }

    /** 获取每个玩家的 Tap 次数总和 */
    public int getTotalTaps(){

        // Sums tap counts over all players. addReactionTime fills both structures together, so
        // this equals the taps in reactionTime when that list is filled only through it.
        int statistics = 0;

        for(Map.Entry<CompetitionPlayer, List<CompetitionReactionTime>> entry : playerReactionMap.entrySet() ){
            statistics += getTaps(entry.getValue());
        }

        return statistics;
    }

    @Override
    public String toString() {
        return "CompetitionRound{" +
                "totalTime=" + totalTime +
                ", bestTime=" + bestTime +
                ", taps=" + taps +
                ", mostTaps=" + mostTaps +
                ", misses=" + misses +
                ", reactionTime=" + reactionTime +
                ", playerReactionMap=" + playerReactionMap +
                ", playerResultMap=" + playerResultMap +
                '}';
    }
}
