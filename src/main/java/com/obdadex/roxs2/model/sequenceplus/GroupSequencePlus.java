/*
 * Serializable group of sequence steps, each a letter with colors, identified by group_id; its
 * helpers count and collect the distinct letters.
 */
package com.obdadex.roxs2.model.sequenceplus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GroupSequencePlus implements Serializable {

    private static final long serialVersionUID = 2454903832647832183L;

    public int group_id;
    /**
     * Not set in this class; getGroupRocksNum computes the count from sequence instead of reading
     * this field.
     */
    public int group_rocks_num;
    public List<GroupSequencePlusDetail> sequence;

    public GroupSequencePlus(int group_id, List<GroupSequencePlusDetail> sequence) {
        this.group_id = group_id;
        this.sequence = sequence;
    }

    /**
     * 获取 Group 中 Roxs 块的个数，即 sequence 中不同字母的个数
     */
    public int getGroupRocksNum() {
        // Counts distinct letters through a set. For example, letters A, B, A give 2; a null
        // letter also counts once.
        HashSet<String> set = new HashSet<>();
        for (GroupSequencePlusDetail item : sequence) {
            set.add(item.letter);
        }
        return set.size();
    }

    /**
     * 返回已有字母的 HashMap，其中，key 为字母，value 为 null
     */
    public Map<String, SequencePlusRoxsFace> getLetterMap() {
        Map<String, SequencePlusRoxsFace> result = new HashMap<>();
        // The keys follow HashMap order, not the order of the sequence.
        for (GroupSequencePlusDetail item : sequence) {
            if (!result.containsKey(item.letter)) {
                result.put(item.letter, null);
            }
        }
        return result;
    }
}
