/*
 * Carries a SuperPreset together with remote start details: a start id, athlete ids, emails, and
 * flags for grouping and interruption.
 */
package com.obdadex.roxs2.model.preset;

import java.io.Serializable;
import java.util.List;

public class RemotePreset implements Serializable {
    private static final long serialVersionUID = 7985223468077451029L;

    public long remote_start_id;
    public List<Integer> club_athlete_ids;
    public List<String> start_emails;
    public boolean grouping;
    public boolean is_interruptible;
    public SuperPreset preset;
}
