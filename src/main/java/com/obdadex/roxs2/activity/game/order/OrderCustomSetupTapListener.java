/*
 * Routes two callbacks to the order setup activity. The list chosen in a selection dialog goes to
 * applyChosenColors, and a new tap sensitivity value string goes to changeTapSensitivity
 * unchanged.
 */
package com.obdadex.roxs2.activity.game.order;

import app.picker.SelectionDialog;

import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;

import java.util.ArrayList;

public final class OrderCustomSetupTapListener implements SetupTapSensitivityView.ChangeListener, SelectionDialog.SelectionCallback {
   public final OrderCustomSetupActivity activity;

   public OrderCustomSetupTapListener(OrderCustomSetupActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onSelectionChanged(ArrayList list) {
      this.activity.applyChosenColors(list);
   }

   @Override
   public void onValueChanged(String value) {
      this.activity.changeTapSensitivity(value);
   }
}
