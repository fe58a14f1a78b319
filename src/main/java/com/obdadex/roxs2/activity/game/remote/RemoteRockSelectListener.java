/*
 * Handles a position pick on a rock row in remote setup. It records the pick in the activity's
 * current group by row and position, then sends the rock's sub rox either a custom color or a
 * reset. Finally it rebinds the list.
 */
package com.obdadex.roxs2.activity.game.remote;

import app.icon.ImageResolver;

import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.remote.RemoteRockItem;
import com.obdadex.roxs2.view.RemoteRockView;
import com.chad.library.adapter.base.BaseViewHolder;

public final class RemoteRockSelectListener implements RemoteRockView.OnPositionSelectedListener {
   public final RemoteCustomSetupActivity.Adapter adapter;
   public final BaseViewHolder holder;
   public final RemoteRockItem item;

   public RemoteRockSelectListener(RemoteCustomSetupActivity.Adapter adapter, BaseViewHolder holder, RemoteRockItem item) {
      this.adapter = adapter;
      this.holder = holder;
      this.item = item;
   }

   @Override
   public final void onPositionSelected(int position) {
      RemoteCustomSetupActivity.Adapter adapter = this.adapter;
      RemoteCustomSetupActivity activity = adapter.outerActivity;
      // The row index is read when the pick happens, so it matches the row's current place in the
      // list.
      RemoteCustomSetupActivity.getCurrentGroup(activity).selectedRock(this.holder.getAdapterPosition(), position);
      SubRoxs roxs = this.item.getRoxs();
      // Positions without a key reset the rox instead
      String key = ImageResolver.colorNames[position % 6];
      if(key != null) {
         activity.mNRF24Writer.setSubCustomColor(key, roxs);
      } else {
         activity.mNRF24Writer.resetSubRoxs(roxs);
      }

      // Every row is rebound so that all rock views redraw from the group's updated selection.
      adapter.notifyDataSetChanged();
   }
}
