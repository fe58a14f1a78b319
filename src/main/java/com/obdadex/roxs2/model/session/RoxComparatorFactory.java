/*
 * Orders items for sorting by one rule chosen through an int fixed at construction, so one class
 * serves as several comparators. Each call casts both arguments to the type its rule expects, so a
 * wrong type throws ClassCastException. The string rule reads two capture groups from
 * RoxsUtils.PATTERN. Group 1 is ranked by its position in RoxsUtils.modelNameList. Group 2 is
 * ranked by whether it is present, whether it is in RoxsUtils.modelNames, whether it carries an
 * "_LOWER" marker, and then by natural order.
 */
package com.obdadex.roxs2.model.session;

import android.text.TextUtils;

import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.fragment.product.AllRoxsManageFragment;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util3.RoxsUtils;

/**
 * 依 kind 選擇比較方式的 Comparator
 */
public final class RoxComparatorFactory implements Comparator {

    /**
     * Selects the rule: 0, 1 and 2 pick the typed comparisons, and any other value, negatives
     * included, picks the string rule. It is final, so an instance never changes rule.
     */
    public final int kind;

    public RoxComparatorFactory(int id) {
        kind = id;
    }

    @Override
    public final int compare(Object object, Object object2) {
        // Kinds 0 to 2 delegate to type-specific comparisons. Any other kind treats both items as
        // strings matched against RoxsUtils.PATTERN.
        switch (kind) {
            case 0: {
                CollectionSessionMultiColors a = (CollectionSessionMultiColors) object;
                CollectionSessionMultiColors b = (CollectionSessionMultiColors) object2;
                return CollectionSessionMulti.compareByTotalTaps(a, b);
            }
            case 1: {
                SubRoxs subRoxs = (SubRoxs) object;
                SubRoxs subRoxs2 = (SubRoxs) object2;
                return AllRoxsManageFragment.compareRoxs(subRoxs, subRoxs2);
            }
            case 2: {
                SequencePlusRoxsFace subRoxs = (SequencePlusRoxsFace) object;
                SequencePlusRoxsFace subRoxs2 = (SequencePlusRoxsFace) object2;
                return SequencePlusGameGroup.compareFacesByLetter(subRoxs, subRoxs2);
            }
            default: {
                String para1 = (String) object;
                String para2 = (String) object2;
                Pattern pattern = RoxsUtils.PATTERN;
                Matcher matcher = pattern.matcher(para1);
                Matcher matchertwo = pattern.matcher(para2);
                // If either string fails the pattern, the pair compares as equal (0), so under a
                // stable sort such as List.sort such strings keep their relative order.
                if (matcher.matches() && matchertwo.matches()) {

                    int modelOrder;

                    String first = matcher.group(1);
                    String second = matcher.group(2);
                    String third = matchertwo.group(1);
                    String fourth = matchertwo.group(2);

                    // TextUtils.isEmpty treats a null group and an empty one alike, so an optional
                    // group that did not take part counts as absent.
                    if (TextUtils.isEmpty(second) && TextUtils.isEmpty(fourth)) {
                        // 兩邊都沒有 Model Name，依 modelNameList 的順序比較
                        modelOrder = RoxsUtils.modelNameList.indexOf(first.toUpperCase()) - RoxsUtils.modelNameList.indexOf(third.toUpperCase());
                        // This is a difference of two indexOf results, and a name missing from
                        // modelNameList gives -1, so it sorts before every listed name: indices -1
                        // and 3 give -4.
                        return modelOrder;
                    }
                    // An item with a group 2 sorts after one without it, whatever their group 1
                    // order.
                    if (!TextUtils.isEmpty(second) && TextUtils.isEmpty(fourth)) {
                        return 1;
                    }
                    if (TextUtils.isEmpty(second) && !TextUtils.isEmpty(fourth)) {
                        return -1;
                    }

                    // From here both group 2 values are non-empty, so toLowerCase is never called
                    // on null.
                    String secondLower = second.toLowerCase();
                    List<String> modelNames = RoxsUtils.modelNames;
                    if (modelNames.contains(secondLower) || modelNames.contains(fourth.toLowerCase())) {
                        // 在 modelNames 內的排在後面
                        if (modelNames.contains(second.toLowerCase()) && !modelNames.contains(fourth.toLowerCase())) {
                            return 1;
                        }
                        if (!modelNames.contains(second.toLowerCase()) && modelNames.contains(fourth.toLowerCase())) {
                            return -1;
                        }
                        if (second.equals(fourth)) {
                            // 一樣比大小
                            modelOrder = RoxsUtils.modelNameList.indexOf(first.toUpperCase()) - RoxsUtils.modelNameList.indexOf(third.toUpperCase());
                            return modelOrder;
                        } else {
                            // Both values are listed but not equal, so they are ordered by
                            // position in modelNames: indices 1 and 4 give -3. The equality test
                            // above is case-sensitive while this lookup lowercases, so values
                            // differing only in case give 0.
                            modelOrder = modelNames.indexOf(second.toLowerCase()) - modelNames.indexOf(fourth.toLowerCase());
                            return modelOrder;
                        }
                    }

                    // 含 "_LOWER" 的排在後面
                    if (second.contains("_LOWER") && !fourth.contains("_LOWER")) {
                        return 1;
                    } else if (!second.contains("_LOWER") && fourth.contains("_LOWER")) {
                        return -1;
                    }
                    // Neither or both carry "_LOWER", so different values fall to
                    // String.compareTo, which compares UTF-16 code units case-sensitively; "B"
                    // sorts before "a".
                    if (!second.equals(fourth)) {
                        return second.compareTo(fourth);
                    }
                    // 一樣比大小
                    modelOrder = RoxsUtils.modelNameList.indexOf(first.toUpperCase()) - RoxsUtils.modelNameList.indexOf(third.toUpperCase());
                    // Equal group 2 values outside modelNames fall back to the group 1 order used
                    // above.
                    return modelOrder;
                }
                return 0;
            }
        }
    }
}
