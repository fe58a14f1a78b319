/*
 * Stores one group's usable roxs count with its players' color lists. CompetitionParameters builds
 * these objects, and duplicateGroupInfo copies them through Gson.
 */
package com.obdadex.roxs2.model.competition;

import java.io.Serializable;
import java.util.List;

public class CompetitionParametersGroup implements Serializable {
    private static final long serialVersionUID = 3112887492498691963L;

    public int rox_num;
    public List<CompetitionParametersGroupPlayer> players;

    public CompetitionParametersGroup(int rox_num, List<CompetitionParametersGroupPlayer> players) {
        this.rox_num = rox_num;
        this.players = players;
    }
}
