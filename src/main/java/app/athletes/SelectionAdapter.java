/*
 * Serves two dialogs from one adapter class, with the behaviour chosen by which constructor runs.
 * The SelectAthletesDialog constructor sets mode 0 and the item_selection layout. The
 * DeactivateOrderDialog constructor sets mode 1 and the item_step_rox layout. convert casts the
 * item and the owner according to mode, then reads that owner's selection list to set each cell's
 * alpha. Cells therefore reflect that list only as it stood at their last bind.
 */
package app.athletes;

import app.picker.DeactivateOrderDialog;
import app.util3.RoxsUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace;
import com.obdadex.roxs2.view.dialog.BaseDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public final class SelectionAdapter extends BaseQuickAdapter {
    public final BaseDialog owner;
    /**
     * Set once per instance: 0 expects String items, and any other value expects
     * SequencePlusRoxsFace items.
     */
    public final int mode;

    public SelectionAdapter(DeactivateOrderDialog dialog, List items) {
        super(R.layout.item_step_rox, items);
        this.mode = 1;
        this.owner = dialog;
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        switch (this.mode) {
            case 0:
                String name = (String) item;
                SelectAthletesDialog dialog = (SelectAthletesDialog) this.owner;
                // The icon comes from RoxsUtils.findCodeByName on the name. Names in the dialog's
                // selectedAthletes draw at full opacity, and all others at 0.4.
                holder.setImageResource(R.id.iv_btn, RoxsUtils.findCodeByName(name))
                        .setAlpha(R.id.iv_btn, dialog.selectedAthletes.contains(name) ? 1.0F : 0.4F);
                break;
            default:
                SequencePlusRoxsFace sequenceFace = (SequencePlusRoxsFace) item;
                DeactivateOrderDialog orderDialog = (DeactivateOrderDialog) this.owner;
                // The mask is fully opaque for faces found in usedRox (matched by contains) and
                // 0.5 otherwise, and tv_order1 is hidden in every cell.
                holder.setImageResource(R.id.iv_face, sequenceFace.getImage())
                        .setText(R.id.tv_num, sequenceFace.getLetter())
                        .setVisible(R.id.tv_order1, false)
                        .setAlpha(R.id.iv_mask, orderDialog.usedRox.contains(sequenceFace) ? 1.0F : 0.5F);
        }
    }

    public SelectionAdapter(SelectAthletesDialog dialog, List items) {
        super(R.layout.item_selection, items);
        this.mode = 0;
        this.owner = dialog;
    }
}
