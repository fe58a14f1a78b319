/*
 * Forwards two callbacks to the order setup activity. A changed value string is passed to
 * applyDelayToAll, and each NestedScrollView scroll change is passed to recordScrollY with the
 * view and both old and new coordinates.
 */
package com.obdadex.roxs2.activity.game.order;

import androidx.core.widget.NestedScrollView;

import app.callbacks.ValueChangeCallback;

public final class OrderCustomSetupScrollListener implements NestedScrollView.OnScrollChangeListener, ValueChangeCallback {
   public final OrderCustomSetupActivity activity;

   public OrderCustomSetupScrollListener(OrderCustomSetupActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onValueChanged(String value) {
      this.activity.applyDelayToAll(value);
   }

   @Override
   public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
      this.activity.recordScrollY(view, scrollX, scrollY, oldScrollX, oldScrollY);
   }
}
