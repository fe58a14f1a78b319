/*
 * Top-level data for a collection session, grouping its rules, the ordered drill sequence, summary
 * info, the intro drills and a test link.
 */
package com.obdadex.roxs2.model.session;

import java.io.Serializable;
import java.util.List;

public class CollectionSession implements Serializable {
    private static final long serialVersionUID = -6827300146116589544L;
    public List<CollectionSessionInfoRules> rules;
    public List<CollectionSessionDetails> session_sequence;
    public CollectionSessionInfo session_info;
    public List<CollectionSessionIntro> session_drill_test;
    public String test_link;

}
