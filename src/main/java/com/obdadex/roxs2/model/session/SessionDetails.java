/*
 * Groups a session's uid and test link with the ordered SessionInfo entries that SessionModel.init
 * turns into sub-games.
 */
package com.obdadex.roxs2.model.session;

import java.io.Serializable;
import java.util.List;

public class SessionDetails implements Serializable {
    private static final long serialVersionUID = 1462117075413034139L;
    public String session_uid;
    public String test_link;
    public List<SessionInfo> session_details;
}
