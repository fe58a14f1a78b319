/*
 * Handles a click on one step row of the order setup list by asking the activity to choose a color
 * for that step. It passes the step, the position captured at creation and the row's current
 * adapter position.
 */
package com.obdadex.roxs2.activity.game.order;

import android.view.View;

import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStepRox;
import com.chad.library.adapter.base.BaseViewHolder;

public final class OrderStepClickListener implements View.OnClickListener {
   public final OrderCustomSetupActivity activity;
   public final BaseViewHolder holder;
   public final int position;
   public final SequencePlusGameGroupStepRox step;

   public OrderStepClickListener(OrderCustomSetupActivity activity, SequencePlusGameGroupStepRox step, int position, BaseViewHolder holder) {
      this.activity = activity;
      this.step = step;
      this.position = position;
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      // The holder's adapter position is read at click time rather than stored, so it follows rows
      // that moved after binding; it is RecyclerView.NO_POSITION (-1) if the row was removed.
      this.activity.chooseColor(this.step, this.position, this.holder.getAdapterPosition());
   }
}
