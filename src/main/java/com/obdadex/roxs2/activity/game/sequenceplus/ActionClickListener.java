/*
 * Runs one of two click actions chosen by the integer action type given at construction. The
 * owner, payload and target fields are untyped and are cast only when clicked, so whoever builds
 * the listener must pass objects that match the type. Type 0 sends the step Rox to the setup
 * activity's colour chooser together with the view holder's position. Any other type sends the
 * preset to the owning fragment's delete confirmation together with the dialog and the clicked
 * view.
 */
package com.obdadex.roxs2.activity.game.sequenceplus;

import android.view.View;

import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStepRox;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.Serializable;

public final class ActionClickListener implements View.OnClickListener {

    public final int actionType;
    public final Object owner;
    public final Serializable payload;
    public final int position;
    public final Object target;

    public ActionClickListener(Object owner, Serializable payload, int position, Object target, int actionType) {
        this.actionType = actionType;
        this.owner = owner;
        this.payload = payload;
        this.position = position;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionType) {
            // For type 0, owner is the setup activity, payload is the step Rox and target is its
            // view holder.
            case 0:
                SequencePlusCustomSetupActivity activity = (SequencePlusCustomSetupActivity) this.owner;
                // The adapter position is read at click time, so it reflects rows that moved since
                // binding. The position field keeps whatever was passed to the constructor.
                int adapterPosition = ((BaseViewHolder) this.target).getAdapterPosition();
                activity.chooseColor((SequencePlusGameGroupStepRox) this.payload, this.position, adapterPosition);
                return;
            // Every type other than 0 lands here. Owner must therefore be a BasePresetOwnFragment,
            // payload a Preset and target a PromptDialog, or the casts throw ClassCastException.
            default:
                int presetPosition = this.position;
                PromptDialog dialog = (PromptDialog) this.target;
                BasePresetOwnFragment.confirmDeletePreset((BasePresetOwnFragment) this.owner, (Preset) this.payload, presetPosition, dialog, view);
                return;
        }
    }
}
