/*
 * Wraps a VrPlayer with the upper-cased colors a player uses in a competition and an optional
 * linked Athlete. Identity comes only from the VrPlayer id, so equals and hashCode let instances
 * act as map keys. In CompetitionRound, for example, two instances with the same team and number
 * fall into one entry. setImgView and getRandomColor read the stored color list.
 */
package com.obdadex.roxs2.model.competition;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obdadex.roxs2.model.Athlete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import app.util3.RoxsUtils;

public class CompetitionPlayer implements Serializable {

    private static final long serialVersionUID = -6045342389520775867L;

    private final VrPlayer player;
    /** 当前玩家使用的颜色列表（大写） */
    private List<String> colors;

    private Athlete athlete;
    public int tapsCount;

    public CompetitionPlayer(int teamId, int number, List<String> colors){

        player = new VrPlayer(teamId,number);
        setColors(colors);
    }

    public CompetitionPlayer(int teamId, int number, String color){
        player = new VrPlayer(teamId,number);
        setColors(color);
    }

    /** 以事件中的玩家 Id 判断是否为同一个玩家 */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CompetitionPlayer that = (CompetitionPlayer) o;
        Integer eventThisePlayerId = player.getId();
        Integer eventThatPlayerId = that.player.getId();
        // The ids are compared as Integer values, so two instances for team 1, number 2 are equal
        // whatever their colors or athlete.
        return  eventThisePlayerId.equals(eventThatPlayerId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(player.getId());
    }

    public Athlete getAthlete() { return athlete; }
    public List<String> getColors() { return colors; }

    /**
     * 事件中代表本玩家的Id。 <br/>
     * 不论是否关联了运动者，这个 Id 都始终存在
     * @return 在发送事件中代表本玩家的Id
     * */
    public int getEventPlayerId() { return player.getId(); }
    /** 获取显示用的名字。当关联了运动者的时候，使用运动者名字。否则使用默认名字
     * @param context 上下文环境
     */
    public String getShowName(Context context){
        if(athlete != null) return athlete.athlete;
        else return player.getName(context);
    }

    public void setAthlete(Athlete athlete) { this.athlete = athlete; }

    public VrPlayer getPlayer() {
        return player;
    }

    /** 从当前玩家的颜色列表中随机取出一个颜色
     * @param random 随机数生成器
     */
    public String getRandomColor(Random random){
        // nextInt(size) picks an index from 0 to size-1. With an empty list, such as after
        // setColors with an empty list, nextInt throws IllegalArgumentException.
        return colors.get(random.nextInt(colors.size()));
    }

    /**
     * contains is case-sensitive and the list is upper-cased, so callers must pass an upper-case
     * name: "red" does not match a stored "RED".
     */
    public boolean useColor(String colorName){
        return colors.contains(colorName);
    }

    /** 设置单一颜色（转为大写）
     * @param color 颜色名
     */
    public void setColors(String color){
        colors = new ArrayList<>();
        colors.add(color.toUpperCase());
    }
    public void setColors(List<String> colors){
        this.colors = new ArrayList<String>();
        for(String c : colors){
            this.colors.add(c.toUpperCase());
        }
    }

    public boolean isNoAthlete() {
        return athlete == null;
    }

    public boolean isHasAthlete(){
        return athlete != null;
    }

    /**
     * Fills the given views in order, one color each. With colors [RED, BLUE] and three views,
     * views 0 and 1 become VISIBLE with the images that RoxsUtils.findCodeByName returns, and view
     * 2 gets the visibility passed in.
     */
    public void setImgView(int visibility, ImageView... v_imgs){

        for (int i = 0; i < v_imgs.length; i++) {

            ImageView v_img = v_imgs[i];

            if(colors.size() <=0 || colors.size() <= i){
                v_img.setVisibility(visibility);
                continue;
            }

            v_img.setVisibility(View.VISIBLE);

            String color = colors.get(i);
            int rid = RoxsUtils.findCodeByName(color);
            v_img.setImageResource(rid);


        }

    }
}
