/*
 * Handles the random-order choice on a SequencePlus prompt: it dismisses the dialog, saves a
 * WarningEvent naming the page and the "random" action, then asks SequenceLauncher to apply random
 * parameters to the given groups. The optional ActionListener is called only when that apply step
 * succeeds, so a failed apply leaves the caller without any notification. All inputs are captured
 * at construction and kept in final fields.
 */
package app.brightness;

import app.task2.TextJoins;

import android.content.Context;
import android.view.View;

import com.obdadex.roxs2.model.db.WarningEvent;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import java.util.ArrayList;
import java.util.List;

public final class RandomOrderClickListener implements View.OnClickListener {
    public final PromptDialog dialog;
    public final int pageType;
    public final SequencePlusParameters parameters;
    public final List groups;
    public final List groupIds;
    public final Context context;
    public final SequenceLauncher.ActionListener callback;

    public RandomOrderClickListener(PromptDialog dialog, int pageType, SequencePlusParameters parameters, ArrayList groups, List groupIds, Context context, SequenceLauncher.ActionListener callback) {
        super();
        this.dialog = dialog;
        this.pageType = pageType;
        this.parameters = parameters;
        this.groups = groups;
        this.groupIds = groupIds;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        PromptDialog promptDialog = dialog;
        promptDialog.dismissAllowingStateLoss();
        int pageType = this.pageType;
        String pageName = "Unknown";
        // Page types map as in the match listener: 1 and 2 order preset, 3 create presets, 5 and 6
        // leaderboard, 7 drills, 8 setup; any other value logs "Unknown".
        if (pageType == 1 || pageType == 2) {
            pageName = "Order \u2013 Preset";
        } else if (pageType == 7){
            pageName = "Drills";
        } else if (pageType == 3) {
            pageName = "Create \u2013 Presets";
        } else if (pageType == 5 || pageType == 6) {
            pageName = "Leaderboard";
        } else if (pageType == 8) {
            pageName = "Setup";
        }
        StringBuilder builder = new StringBuilder("{\"page_name\":");
        String event = TextJoins.concat(builder, pageName, ",\"action\":random}");
        // The event is saved before the parameters are applied, so it is recorded even when
        // applying fails.
        new WarningEvent("order/sequence random or match event", event).save();
        SequencePlusParameters params = parameters;
        List groups = this.groups;
        List groupIds = this.groupIds;

        Context context = this.context;
        int type = pageType;
        boolean applied = SequenceLauncher.applyRandomParameters(params, groups, groupIds, context, type);
        // A null callback is allowed and simply skips the notification.
        if (applied) {
            SequenceLauncher.ActionListener callback = this.callback;
            if (callback != null) {
                callback.onAction();
            }
        }
    }
}
