/*
 * A click listener with two behaviours, chosen by the constructor that built it. Mode 0 opens
 * OrderMatchROXActivity with the match type as the "order_match_type" extra, dismisses the prompt
 * dialog and saves a WarningEvent naming the page that the type maps to. Mode 1 calls roxsDoze on
 * an AllRoxsManageFragment with a SubRoxs and a count. The context and dialog fields are typed
 * Object because their contents differ by mode: in mode 1 they hold the fragment and the SubRoxs.
 */
package app.brightness;

import app.task2.TextJoins;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obdadex.roxs2.activity.game.order.OrderMatchROXActivity;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.fragment.product.AllRoxsManageFragment;
import com.obdadex.roxs2.model.db.WarningEvent;
import com.obdadex.roxs2.view.dialog.PromptDialog;

public final class MatchOrderClickListener implements View.OnClickListener {
    public final int mode;
    public final Object context;
    public final int matchType;
    public final Object dialog;

    public MatchOrderClickListener(AllRoxsManageFragment callback, SubRoxs roxsInfo, int count) {
        mode = 1;
        context = callback;
        dialog = roxsInfo;
        matchType = count;
    }

    public MatchOrderClickListener(int matchType, Context context, PromptDialog dialog) {
        mode = 0;
        this.context = context;
        this.matchType = matchType;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                Context context = (Context)this.context;
                Intent intent = new Intent(context, OrderMatchROXActivity.class);
                int type = this.matchType;
                intent.putExtra("order_match_type", type);
                context.startActivity(intent);
                PromptDialog promptDialog = (PromptDialog)dialog;
                promptDialog.dismissAllowingStateLoss();

                // Types 1 to 8 map to page names, while 4 and any other value log "Unknown"; type
                // 6, for example, logs "Leaderboard".
                String sName = "Unknown";
                if (type == 3) {
                    sName = "Create \u2013 Presets";
                } else if (type == 1 || type == 2) {
                    sName = "Order \u2013 Preset";
                } else if (type == 7){
                    sName = "Drills";
                } else if (type == 5 || type == 6) {
                    sName = "Leaderboard";
                } else if (type == 8) {
                    sName = "Setup";
                }

                // The random-order listener uses the same event name, and this listener writes
                // "match" as the action.
                StringBuilder builder = new StringBuilder("{\"page_name\":");
                String event = TextJoins.concat(builder, sName, ",\"action\":match}");
                new WarningEvent("order/sequence random or match event", event).save();
                return;
            // Any mode other than 0 takes the fragment path, so these casts assume the first
            // constructor was used.
            default:
                ((AllRoxsManageFragment) this.context).roxsDoze((SubRoxs)dialog, this.matchType);
        }
    }
}
