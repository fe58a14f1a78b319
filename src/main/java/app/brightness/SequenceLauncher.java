/*
 * Decides whether a sequence-plus parameter set fits the game groups, and when it does, rebuilds
 * each game group's step list from the parameter steps; when it does not, it shows a prompt in the
 * top activity and returns false. applyParameters is the entry point. Some match modes, and
 * parameter sets with no MACs, go to applyRandomParameters. Otherwise groups are paired by id,
 * their faces are checked against the MACs the steps use, and a mismatch opens a dialog offering
 * matched or random order. Both apply methods mutate the passed list and its groups, and the roxs
 * count checks read the shared App instance.
 */
package app.brightness;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.collection.CollectionUtils;
import app.log.Logger3;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStep;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStepRox;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParametersGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParametersStep;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParametersStepRox;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Matches sequence-plus parameters to the available groups and prompts when they do not fit.
 */
public class SequenceLauncher {

    /**
     * Callback that applyParameters passes on to the random-order button's listener; nothing in
     * this class invokes it.
     */
    public interface ActionListener {
        void onAction();
    }

    /**
     * Returns true only after the step lists of the remaining game groups have been rebuilt. A
     * false result means an error prompt or the order dialog was shown, or could not be shown
     * because the top activity is not an AppCompatActivity. Entries may be removed from groups
     * even when the result is false.
     */
    public static boolean applyParameters(SequencePlusParameters sequencePlusParameters,
                                          ArrayList<SequencePlusGameGroup> groups,
                                          List<SequencePlusParametersGroup> parametersGroups,
                                          Context context, int matchSequence, ActionListener actionListener) {
        // Modes 4 and 8 skip MAC matching entirely and always place faces at random.
        boolean iskey = matchSequence == 4 || matchSequence == 8;
        if (iskey) {
            return applyRandomParameters(sequencePlusParameters, groups, parametersGroups, context, matchSequence);
        }
        boolean isKey2 = false;
        List<Map<String, SequencePlusRoxsFace>> groupLetterMapList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(parametersGroups)) {
            // Only modes up to 3 test the first parameters group: if its step MAC set is empty or
            // holds a single empty entry, the parameters carry no MAC assignment and are handled
            // as random placement.
            if (matchSequence <= 3) {
                // Parameters without assigned MACs are placed at random
                Set<String> stepsUseMacList = parametersGroups.get(0).getStepsUseMacList();
                int size = stepsUseMacList.size();
                if (size == 0 || (size == 1 && stepsUseMacList.contains(""))) {
                    Logger3.log("isLegacySequenceParam");
                    return applyRandomParameters(sequencePlusParameters, groups, parametersGroups, context, matchSequence);
                }
            }
            // Letter maps are kept in parameters order, so index i here pairs with
            // parametersGroups.get(i) in the loops below.
            for (SequencePlusParametersGroup parametersGroup : parametersGroups) {
                groupLetterMapList.add(parametersGroup.getLetterMap());
            }
            List<Integer> groupIdList = new ArrayList<>();
            for (SequencePlusGameGroup group : groups) {
                groupIdList.add(group.groupId);
            }
            List<Integer> parametersGroupIdList = new ArrayList<>();
            for (SequencePlusParametersGroup parametersGroup : parametersGroups) {
                parametersGroupIdList.add(parametersGroup.getGroupId());
            }
            // This check is by id, so order and extra game groups do not matter here. The size
            // check below also pairs each parameters group with its game group by id.
            boolean groupOrderMatch = new HashSet<>(groupIdList).containsAll(parametersGroupIdList);
            if (groupOrderMatch) {
                int i = 0;
                // isKey2 becomes true only when every parameters group has a game group with at
                // least as many faces as it has letters. Example: a group using letters A to D
                // needs four faces, so a game group with three faces stops the loop, and the
                // method falls through to the rock-count prompt.
                while (true) {
                    if (i < groupLetterMapList.size()) {
                        Map<String, SequencePlusRoxsFace> key = groupLetterMapList.get(i);
                        SequencePlusParametersGroup value = parametersGroups.get(i);
                        SequencePlusGameGroup group2 = findGameGroup(groups, value.getGroupId());
                        if (!(group2 == null || key.size() > group2.roxsFaces.size())) {
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        isKey2 = true;
                        break;
                    }
                }
                // Drop groups that the parameters do not use
                if (groupIdList.size() > parametersGroupIdList.size()) {
                    // Example: game group ids [1, 2, 3] and parameter ids [1, 2] give 3 > 2, so
                    // group 3 is removed from the caller's list. This runs even when the
                    // face-count loop failed.
                    Iterator<SequencePlusGameGroup> iter = groups.iterator();
                    while (iter.hasNext()) {
                        SequencePlusGameGroup next = iter.next();
                        boolean isFound = false;
                        Iterator<Integer> it = parametersGroupIdList.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                if (it.next().intValue() == next.groupId) {
                                    isFound = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (!isFound) {
                            iter.remove();
                        }
                    }
                }
            }
            // Every MAC the steps of a parameters group use must belong to a face of its game
            // group; matched faces are flagged so later ordering can see them.
            if (isKey2) {
                boolean isMatch = true;
                for (int i2 = 0; i2 < groupLetterMapList.size(); i2++) {
                    SequencePlusParametersGroup value2 = parametersGroups.get(i2);
                    SequencePlusGameGroup group3 = findGameGroup(groups, value2.getGroupId());
                    if (group3 != null) {
                        List<SequencePlusRoxsFace> list = group3.roxsFaces;
                        List<String> groupRoxList = new ArrayList<>();
                        for (SequencePlusRoxsFace face : list) {
                            groupRoxList.add(face.getSubRoxs().mac);
                        }
                        Set<String> stepsUseMacList2 = value2.getStepsUseMacList();
                        if (!new HashSet<>(groupRoxList).containsAll(stepsUseMacList2)) {
                            // The loop keeps going after a miss, so faces in the other groups are
                            // still flagged before the dialog is shown.
                            isMatch = false;
                        } else {
                            Iterator<SequencePlusRoxsFace> iterate = group3.roxsFaces.iterator();
                            while (iterate.hasNext()) {
                                SequencePlusRoxsFace itr = iterate.next();
                                if (stepsUseMacList2.contains(itr.getSubRoxs().mac)) {
                                    itr.setMatch(true);
                                }
                            }
                        }
                    }
                }
                // The dialog lets the user choose matched order (yes) or random placement; the
                // random listener receives every argument needed to apply the parameters again.
                // The method returns false either way and leaves the outcome to the button
                // listeners.
                if (!isMatch) {
                    Context foregroundActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                    if (foregroundActivity instanceof AppCompatActivity) {
                        FragmentActivity activity = (AppCompatActivity) foregroundActivity;
                        PromptDialog.Builder builder = new PromptDialog.Builder(activity);
                        builder.setTitle2(context.getString(R.string.seq_order));
                        builder.setMessage2(context.getString(R.string.seq_order_hint));
                        builder.setButtonColor(1);
                        PromptDialog promptDialog = (PromptDialog) builder.build();
                        promptDialog.setPositiveButton(foregroundActivity.getString(R.string.yes).toUpperCase(), new MatchOrderClickListener(matchSequence, context, promptDialog));
                        promptDialog.setNegativeButton(foregroundActivity.getString(R.string.random).toUpperCase(), new RandomOrderClickListener(promptDialog, matchSequence, sequencePlusParameters, groups, parametersGroups, context, actionListener));
                        promptDialog.show(activity.getSupportFragmentManager());
                    }
                    return false;
                }
            }
            if (isKey2) {
                // Groups are keyed by id so each remaining game group finds its parameters
                // regardless of list order; with duplicate ids the last parameters group wins.
                Map<Integer, SequencePlusParametersGroup> groupMap = new HashMap<>();
                for (SequencePlusParametersGroup group4 : parametersGroups) {
                    groupMap.put(group4.getGroupId(), group4);
                }
                for (SequencePlusGameGroup group5 : groups) {
                    SequencePlusParametersGroup parametersGroup2 = groupMap.get(group5.groupId);
                    // Faces come back labelled with letters, which the step letters are resolved
                    // against; a letter with no returned face resolves to null.
                    List<SequencePlusRoxsFace> roxsFaceList = group5.assignRoxsFaceOrder(parametersGroup2);
                    Map<String, SequencePlusRoxsFace> pgMap = new HashMap<>();
                    for (SequencePlusRoxsFace face2 : roxsFaceList) {
                        pgMap.put(face2.getLetter(), face2);
                    }
                    List<SequencePlusGameGroupStep> stepList2 = group5.stepList;
                    // The old steps are cleared so the group ends up holding exactly the parameter
                    // steps, in their order.
                    stepList2.clear();
                    for (SequencePlusParametersStep pgStep : parametersGroup2.getSteps()) {
                        ArrayList<SequencePlusGameGroupStepRox> stepRoxList = new ArrayList<>();
                        for (SequencePlusParametersStepRox pgStepRox : pgStep.getStepRoxList()) {
                            SequencePlusRoxsFace roxFace = pgMap.get(pgStepRox.getLetter());
                            List<String> sColors = pgStepRox.getColors();
                            stepRoxList.add(new SequencePlusGameGroupStepRox(roxFace, sColors));
                        }
                        // Each game step copies the timeout, delay, active count, deactivation
                        // flags and deactivation order from its parameter step unchanged.
                        stepList2.add(new SequencePlusGameGroupStep(stepRoxList, pgStep.getTimeout(), pgStep.getDelay(), pgStep.getActiveNumber(), pgStep.isDeactivateAll(), pgStep.isCountToResults(), pgStep.getDeactivateOrder()));
                    }
                }
                return true;
            }
        }
        // Reached when parametersGroups is empty, when a parameter group id is missing from the
        // game groups, or when a game group has too few faces. The message reports the total rocks
        // the parameters need.
        int rocks = 0;
        boolean isGrouping = sequencePlusParameters.isGroupParams();
        for (SequencePlusParametersGroup parametersGroup3 : parametersGroups) {
            rocks += parametersGroup3.getGroupRocksNum();
        }
        // Mode 7 uses the single-player strings. Mode 8 never gets here because it was routed to
        // random placement at the top.
        if (7 == matchSequence) {
            if (isGrouping) {
                showGroupRoxsError(R.string.seq_one_group_rocks, context, sequencePlusParameters.getGroupRoxNum());
            } else {
                showPrompt(context.getString(R.string.seq_one_rocks, new Object[]{Integer.valueOf(rocks)}));
            }
        } else if (isGrouping) {
            showGroupRoxsError(R.string.seq_group_rock, context, sequencePlusParameters.getGroupRoxNum());
        } else {
            showPrompt(context.getString(R.string.seq_rock, new Object[]{Integer.valueOf(rocks)}));
        }
        return false;
    }

    /**
     * Linear search that skips null entries and returns the first group with the id, or null if
     * none has it.
     */
    private static SequencePlusGameGroup findGameGroup(List<SequencePlusGameGroup> groups, int groupId) {
        for (SequencePlusGameGroup g : groups) {
            if (g != null && g.groupId == groupId) {
                return g;
            }
        }
        return null;
    }

    /**
     * Uses the same id pairing, face-count check and removal of unused groups as applyParameters,
     * without any MAC check, and assigns faces through assignRoxsFaceRandom. groups must support
     * removal through its iterator. Returns true after the rebuild; otherwise it shows a
     * rock-count prompt and returns false.
     */
    public static boolean applyRandomParameters(SequencePlusParameters sequencePlusParameters,
                                                 List<SequencePlusGameGroup> groups,
                                                 List<SequencePlusParametersGroup> parametersGroups, Context context,
                                                 int matchTypeGame) {
        boolean isKey = false;
        List<Map<String, SequencePlusRoxsFace>> groupLetterMapList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(parametersGroups)) {
            for (SequencePlusParametersGroup parametersGroup : parametersGroups) {
                groupLetterMapList.add(parametersGroup.getLetterMap());
            }
            List<Integer> groupIdList = new ArrayList<>();
            for (SequencePlusGameGroup group : groups) {
                groupIdList.add(group.groupId);
            }
            List<Integer> parametersGroupIdList = new ArrayList<>();
            for (SequencePlusParametersGroup parametersGroup : parametersGroups) {
                parametersGroupIdList.add(parametersGroup.getGroupId());
            }
            boolean groupOrderMatch = new HashSet<>(groupIdList).containsAll(parametersGroupIdList);
            if (groupOrderMatch) {
                int i = 0;
                while (true) {
                    // Index check first: with every group verified, isKey is set and the loop
                    // ends.
                    if (i >= groupLetterMapList.size()) {
                        isKey = true;
                        break;
                    }
                    Map<String, SequencePlusRoxsFace> key = groupLetterMapList.get(i);
                    SequencePlusParametersGroup value = parametersGroups.get(i);
                    SequencePlusGameGroup group2 = findGameGroup(groups, value.getGroupId());
                    if (group2 == null || key.size() > group2.roxsFaces.size()) {
                        break;
                    }
                    i++;
                }
                // Drop groups that the parameters do not use
                if (groupIdList.size() > parametersGroupIdList.size()) {
                    Iterator<SequencePlusGameGroup> iter = groups.iterator();
                    while (iter.hasNext()) {
                        SequencePlusGameGroup next = iter.next();
                        boolean isFound = false;
                        Iterator<Integer> it = parametersGroupIdList.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                if (it.next().intValue() == next.groupId) {
                                    isFound = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (!isFound) {
                            iter.remove();
                        }
                    }
                }
            }
            if (isKey) {
                Map<Integer, SequencePlusParametersGroup> groupMap = new HashMap<>();
                for (SequencePlusParametersGroup group3 : parametersGroups) {
                    groupMap.put(group3.getGroupId(), group3);
                }
                for (SequencePlusGameGroup group4 : groups) {
                    SequencePlusParametersGroup parametersGroup2 = groupMap.get(group4.groupId);
                    List<SequencePlusRoxsFace> roxsFaceList = group4.assignRoxsFaceRandom(parametersGroup2);
                    Map<String, SequencePlusRoxsFace> pgMap = new HashMap<>();
                    for (SequencePlusRoxsFace face : roxsFaceList) {
                        pgMap.put(face.getLetter(), face);
                    }
                    List<SequencePlusGameGroupStep> stepList2 = group4.stepList;
                    stepList2.clear();
                    for (SequencePlusParametersStep pgStep : parametersGroup2.getSteps()) {
                        ArrayList<SequencePlusGameGroupStepRox> stepRoxList = new ArrayList<>();
                        for (SequencePlusParametersStepRox pgStepRox : pgStep.getStepRoxList()) {
                            SequencePlusRoxsFace roxFace = pgMap.get(pgStepRox.getLetter());
                            List<String> sColors = pgStepRox.getColors();
                            stepRoxList.add(new SequencePlusGameGroupStepRox(roxFace, sColors));
                        }
                        stepList2.add(new SequencePlusGameGroupStep(stepRoxList, pgStep.getTimeout(), pgStep.getDelay(), pgStep.getActiveNumber(), pgStep.isDeactivateAll(), pgStep.isCountToResults(), pgStep.getDeactivateOrder()));
                    }
                }
                return true;
            }
        }
        int rocks = 0;
        boolean isGrouping = sequencePlusParameters.isGroupParams();
        for (SequencePlusParametersGroup parametersGroup3 : parametersGroups) {
            rocks += parametersGroup3.getGroupRocksNum();
        }
        // Both modes 7 and 8 use the single-player messages here, because mode 8 reaches only this
        // method.
        if (7 == matchTypeGame || 8 == matchTypeGame) {
            if (isGrouping) {
                showGroupRoxsError(R.string.seq_one_group_rocks, context, sequencePlusParameters.getGroupRoxNum());
            } else {
                showPrompt(context.getString(R.string.seq_one_rocks, new Object[]{Integer.valueOf(rocks)}));
            }
        } else if (isGrouping) {
            showGroupRoxsError(R.string.seq_group_rock, context, sequencePlusParameters.getGroupRoxNum());
        } else {
            showPrompt(context.getString(R.string.seq_rock, new Object[]{Integer.valueOf(rocks)}));
        }
        return false;
    }

    /**
     * Builds one formatted hint per group, passing the required count and the 1-based group
     * number, joined with commas. Example: [3, 4] gives hint(3, 1), hint(4, 2). An empty list
     * formats strId with an empty string.
     */
    public static void showGroupRoxsError(int strId, Context mContext, List<Integer> groupRoxNum) {
        String hint = mContext.getString(R.string.seq_group_hint);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < groupRoxNum.size(); i++) {
            Integer num = groupRoxNum.get(i);
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(String.format(hint, num, Integer.valueOf(i + 1)));
        }
        showPrompt(mContext.getString(strId, sb.toString()));
    }

    /**
     * Shows a single-button dialog on the top activity; when that activity is not an
     * AppCompatActivity, nothing is shown and the message is dropped.
     */
    public static void showPrompt(String msg) {
        Context foregroundActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        if (foregroundActivity instanceof AppCompatActivity) {
            FragmentActivity activity = (AppCompatActivity) foregroundActivity;
            PromptDialog.Builder builder = new PromptDialog.Builder(activity);
            builder.setMessage2(msg);
            builder.setButtonColor(1);
            PromptDialog promptDialog = (PromptDialog) builder.build();
            promptDialog.setPositiveButton(foregroundActivity.getString(R.string.ok), new DialogActionListener(promptDialog, 0));
            promptDialog.show(activity.getSupportFragmentManager());
        }
    }

    /**
     * Delegates to hasEnoughRoxs unchanged, so true means the roxs are short and a prompt may have
     * been shown.
     */
    public static boolean lacksEnoughRoxs(SequencePlusParameters parameters, int n, SupportActivity activity) {
        return hasEnoughRoxs(parameters, n, activity);
    }

    /**
     * Same delegation and meaning as lacksEnoughRoxs.
     */
    public static boolean isRoxsNotEnough(SequencePlusParameters parameters, int n, SupportActivity activity) {
        return hasEnoughRoxs(parameters, n, activity);
    }

    /**
     * Returns true when the connected roxs cannot cover the parameters, and shows a prompt for
     * most of those cases; false means enough. n is the minimum count each check needs.
     */
    public static boolean hasEnoughRoxs(SequencePlusParameters parameters, int n, SupportActivity activity) {
        Map<Integer, SequencePlusParametersGroup> groupStepMap = parameters.getGroupStepMap();
        ArrayList<RoxsGroup> items = App.instance.roxsGroups;
        if (!parameters.isGroupParams()) {
            // Without grouping, only the total sub roxs count is compared with n. The prompt uses
            // the rock count of parameters group 0 and is skipped when that group is absent,
            // though the shortage is still returned.
            boolean lack = App.instance.collectSubRoxs().size() < n;
            if (lack && groupStepMap != null && !groupStepMap.isEmpty()) {
                SequencePlusParametersGroup pGroup = groupStepMap.get(0);
                if (pGroup != null) {
                    showPrompt(activity.getString(R.string.seq_rock, new Object[]{Integer.valueOf(pGroup.getGroupRocksNum())}));
                }
            }
            return lack;
        }
        // With grouping, each connected group is checked in turn, counting only available roxs
        // that are not RFID, and the first short group triggers the prompt.
        for (RoxsGroup roxsGroup : items) {
            int groupId = roxsGroup.groupId;
            int groupRoxSize = roxsGroup.getAvailableRoxsCountExcludeRfid();
            if (groupRoxSize < n) {
                showGroupRoxsError(R.string.seq_group_rock, activity, parameters.getGroupRoxNum());
                return true;
            }
            SequencePlusParametersGroup g = groupStepMap.get(groupId);
            // A group must cover the larger of n and its parameters group's rock count. Example: n
            // = 2, 3 available, 4 required, so max is 4 > 3 and the group is short. A group with
            // no parameters entry is checked against n only.
            if (g != null && groupRoxSize < Math.max(g.getGroupRocksNum(), n)) {
                showGroupRoxsError(R.string.seq_group_rock, activity, parameters.getGroupRoxNum());
                return true;
            }
        }
        return false;
    }
}
