package app.callback2;

import android.view.View;

import com.obdadex.roxs2.activity.game.base.BaseVolumeValueActivity;
import com.obdadex.roxs2.view.dialog.ChooseSequencePlusRockDialog;
import com.obdadex.roxs2.view.dialog.TurnOffAllDialog;

/**
 * Click router: the kind picks the screen method the click goes to (3 volume button of a setup
 * screen, 5 cancel of the Sequence+ face dialog, 7 cancel of the turn-off-all dialog).
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public IndexedClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 3:
                BaseVolumeValueActivity.onVolumeClick((BaseVolumeValueActivity) target, v);
                break;
            case 5:
                ChooseSequencePlusRockDialog.onCancelClicked((ChooseSequencePlusRockDialog) target, v);
                break;
            case 7:
                TurnOffAllDialog.invokeDismissDialog((TurnOffAllDialog) target, v);
                break;
            default:
                break;
        }
    }
}
