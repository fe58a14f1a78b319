/*
 * Serializable holder for a plan detail id, a user plan id and a session uid, with no behaviour.
 */
package com.obdadex.roxs2.model.session;

import java.io.Serializable;

public class TempCollection implements Serializable {

    private static final long serialVersionUID = 6679870431474396684L;

    public int plan_details_id;

    public int user_plan_id;

    public String session_uid;
}
