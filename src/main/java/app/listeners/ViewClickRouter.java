/*
 * Routes a view click by type to a handler that receives target, the extra object cast to the
 * class that branch expects, and the clicked view.
 */
package app.listeners;

/** Routes a click to the handler selected by type, passing the target and the extra argument. */
public final class ViewClickRouter implements android.view.View.OnClickListener {
    public final int type;
    public final Object target;
    /**
     * Its class depends on type: a PromptDialog for types 0, 2, 3 and 4, a LedProgramGameGroup for
     * type 1, and a long array for any other type.
     */
    public final Object extra;

    /**
     * Takes its arguments as target, type, extra, unlike the other routers, which take type first.
     */
    public ViewClickRouter(Object target, int type, Object extra) {
        this.type = type;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (type) {
            case 0: com.obdadex.roxs2.activity.MainActivity.openLocationSettings((com.obdadex.roxs2.activity.MainActivity) target, (com.obdadex.roxs2.view.dialog.PromptDialog) extra, view); return;
            case 1: {
                final com.obdadex.roxs2.activity.game.ledprogram.GameLedProgramActivity.GroupAdapter groupAdapter = (com.obdadex.roxs2.activity.game.ledprogram.GameLedProgramActivity.GroupAdapter) target;
                final com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup game = (com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup) extra;
                // Flips the group's chart flag in place, so a second click restores it;
                // notifyDataSetChanged then rebinds every row so the change is drawn.
                game.isShowChart= !game.isShowChart;
                groupAdapter.notifyDataSetChanged();
            } return;
            case 2: ((com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity) target).onDeleteConfirm((com.obdadex.roxs2.view.dialog.PromptDialog) extra, view); return;
            case 3: ((com.obdadex.roxs2.activity.game.session.GameSessionActivity) target).disconnectAndGoHomeInternal((com.obdadex.roxs2.view.dialog.PromptDialog) extra, view); return;
            case 4: ((com.obdadex.roxs2.fragment.product.AllRoxsManageFragment) target).onPromptConfirm((com.obdadex.roxs2.view.dialog.PromptDialog) extra, view); return;
            default: com.obdadex.roxs2.fragment.tab.create.CreateFragment.dispatchDebugClick((com.obdadex.roxs2.fragment.tab.create.CreateFragment) target, (long[]) extra, view); return;
        }
    }

}
