/*
 * A full-screen dialog that edits the deactivation settings of one SequencePlusGameGroupStep.
 * These settings are the used faces, the timeout and delay, the number of active ROX, the
 * deactivate-all and count-to-results flags, and an optional deactivation order. The constructor
 * copies the step's values into the views. btn_confirm writes them back in a single step.setData
 * call, then dismisses the dialog and calls listener.onConfirm. The order option is unchecked and
 * its buttons hidden whenever updateDeactivateOrderStatus finds the setup does not qualify.
 * refresh() prunes usedRox to allFaces and reruns that check.
 */
package app.picker;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.athletes.SelectionAdapter;
import app.listener.ViewClickListener;
import app.listeners.CallbackRouter;
import app.listeners.DeactivateToggleListener;
import app.listeners.MultiEventRouter;
import app.listeners.ToggleStateListener;
import app.log.Logger3;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStep;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStepRox;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace;
import com.obdadex.roxs2.view.add.AddSubtractViewDialog;
import com.obdadex.roxs2.view.dialog.BaseDialog;
import com.obdadex.roxs2.view.setup.SetupButton;
import com.obdadex.roxs2.view.setup.SetupDelayView;
import com.obdadex.roxs2.view.setup.SetupTimeoutView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeactivateOrderDialog extends BaseDialog {
    /**
     * Matches a color entry such as '#00FF00-7'. The parts are an optional '#', then six hex
     * digits in either case captured as group 1, then an optional '-', then a run of word
     * characters captured as group 2 ('7' here). Group 2 may be empty.
     */
    public static final Pattern HEX_COLOR_PATTERN = Pattern.compile("^#?([0-9A-F]{6})-?(\\w*)$", Pattern.CASE_INSENSITIVE);

    /**
     * The faces the step uses, taken from step.getUsedRox(). refresh() removes entries from this
     * same list in place.
     */
    public final List<SequencePlusRoxsFace> usedRox;
    public final SelectionAdapter faceAdapter;
    public final RecyclerView ruleList;
    public final AddSubtractViewDialog numberDialog;
    public final ImageView infoButtonA;
    public final CheckBox deactivateAllCheck;
    public final SetupTimeoutView timeoutView;
    public final SetupDelayView delayView;
    public final ImageView infoButtonB;
    public final CheckBox countResultsCheck;
    public final TextView confirmText;
    public final ImageView closeButton;
    public final CheckBox orderCheck;
    public final ImageView infoButtonC;
    public final SetupButton firstOrderButton;
    public final SetupButton secondOrderButton;

    public final SequencePlusGameGroupStep step;
    /**
     * The faces offered in the grid. Their order sets the order of the rox list built on confirm
     * and in the order check.
     */
    public final List<SequencePlusRoxsFace> allFaces;
    /**
     * The order code: 1 means the first button, -1 the second, 0 none. It is loaded from the step
     * and changed by the two order buttons. updateDeactivateOrderStatus uses it to restore a
     * cleared choice, while confirm reads the buttons instead.
     */
    public int deactivateOrder;
    /**
     * Becomes true once a nonzero order has existed, either loaded from the step or cleared by
     * updateDeactivateOrderStatus. It lets a later passing check re-select the saved order.
     */
    public boolean restoreDeactivateOrder = false;
    public DeactivateOrderListener listener;

    @Override
    public final int getLayoutResId() {
        return R.layout.dialog_step_deactivate_order;
    }

    /**
     * Callbacks to the owner. onConfirm runs after the step is written and the dialog dismissed.
     * onOptionSelected receives the string resource of the info button that was pressed.
     */
    public interface DeactivateOrderListener {
        void onConfirm();

        void onOptionSelected(int titleResId);
    }

    public DeactivateOrderDialog(AppCompatActivity activity, SequencePlusGameGroupStep step, List<SequencePlusRoxsFace> allFaces) {
        super(activity, R.style.FullScreenDialogStyle);

        // The views are assigned further down, but this handler only reads them when a click
        // arrives. It is attached to the views only at the end of the constructor.
        final ViewClickListener onViewClick = new ViewClickListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public final void onViewClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_confirm: {
                        // Builds the rox list in allFaces order, keeping only faces found in
                        // usedRox. An existing step rox is reused so whatever it holds, such as
                        // its colors, carries over; otherwise a new one is made from the face.
                        ArrayList<SequencePlusGameGroupStepRox> selectedRoxList = new ArrayList<>();
                        for (SequencePlusRoxsFace roxsFace : allFaces) {
                            if (usedRox.contains(roxsFace)) {
                                SequencePlusGameGroupStepRox stepRox = findRox(roxsFace);
                                if (stepRox == null) {
                                    stepRox = new SequencePlusGameGroupStepRox(roxsFace);
                                }
                                selectedRoxList.add(stepRox);
                            }
                        }

                        String timeout = timeoutView.getCurrent();
                        String delay = delayView.getCurrent();
                        int activeNumber = numberDialog.getNumber();
                        boolean manual = deactivateAllCheck.isChecked();
                        boolean countToResults = countResultsCheck.isChecked();
                        // This local shadows the field, and the saved value comes from the
                        // checkbox and buttons. It is 0 when orderCheck is unchecked, otherwise 1
                        // if the first button is selected and -1 if not.
                        int deactivateOrder = 0;
                        if (orderCheck.isChecked()) {
                            deactivateOrder = firstOrderButton.selected ? 1 : -1;
                        }
                        step.setData(
                                selectedRoxList,
                                timeout, delay,
                                activeNumber,
                                manual,
                                countToResults,
                                deactivateOrder
                        );
                        // dismiss runs before onConfirm, so the listener is called only after the
                        // step has been updated.
                        dismiss();

                        DeactivateOrderListener loadJumpDialogListener = listener;
                        if (loadJumpDialogListener != null) {
                            loadJumpDialogListener.onConfirm();
                        }
                        break;
                    }
                    case R.id.btn_setting_close:
                        dismiss();
                        break;
                    // The two order buttons act as a pair: selecting one deselects the other. The
                    // choice is also stored in the field so a later restore can use it.
                    case R.id.rb_first_order:
                        firstOrderButton.applySelected(true);
                        secondOrderButton.applySelected(false);
                        deactivateOrder = 1;
                        break;
                    case R.id.rb_second_order:
                        firstOrderButton.applySelected(false);
                        secondOrderButton.applySelected(true);
                        deactivateOrder = -1;
                        break;
                    // The info buttons only pass the resource of the text that explains their
                    // option; without a listener they do nothing.
                    case R.id.info_button_a:
                        DeactivateOrderListener listener1 = listener;
                        if (listener1 != null) {
                            listener1.onOptionSelected(R.string.string_button_deactivate_rule_checkbox);
                        }
                        break;
                    case R.id.info_button_b:
                        DeactivateOrderListener listener2 = listener;
                        if (listener2 != null) {
                            listener2.onOptionSelected(R.string.string_button_deactivate_option_checkbox);
                        }
                        break;
                    case R.id.info_button_c:
                        DeactivateOrderListener listener3 = listener;
                        if (listener3 != null) {
                            listener3.onOptionSelected(R.string.deactivate_order);
                        }
                        break;
                }
            }
        };

        // Stretches the dialog to the whole screen. If either the window or its layout params is
        // null, this step is skipped.
        Window window = this.window;
        if (window != null) {
            WindowManager.LayoutParams layoutParams = this.layoutParams;
            if (layoutParams != null) {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
            }
        }

        this.step = step;
        this.usedRox = step.getUsedRox();
        this.allFaces = allFaces;
        this.deactivateOrder = step.getDeactivateOrder();
        this.faceAdapter = new SelectionAdapter(this, allFaces);

        ruleList = findViewById(R.id.rv_setting_rule_list);
        numberDialog = findViewById(R.id.number_dialog);
        infoButtonA = findViewById(R.id.info_button_a);
        deactivateAllCheck = findViewById(R.id.checkbox_deactivate_all);
        timeoutView = findViewById(R.id.input_timeout);
        delayView = findViewById(R.id.input_delay);
        infoButtonB = findViewById(R.id.info_button_b);
        countResultsCheck = findViewById(R.id.checkbox_count_to_results);
        confirmText = findViewById(R.id.btn_confirm);
        closeButton = findViewById(R.id.btn_setting_close);
        orderCheck = findViewById(R.id.checkbox_set_deactivate_order);
        infoButtonC = findViewById(R.id.info_button_c);
        firstOrderButton = findViewById(R.id.rb_first_order);
        secondOrderButton = findViewById(R.id.rb_second_order);

        // Restores the saved order. A value of 1 or -1 selects its button, checks orderCheck and
        // marks the order for restoring. Any other value unchecks the box and hides both buttons.
        // No checked-change listener is attached yet, so these setChecked calls notify nothing.
        if (deactivateOrder == 1) {
            firstOrderButton.applySelected(true);
            orderCheck.setChecked(true);
            restoreDeactivateOrder = true;
        } else if (deactivateOrder == -1) {
            secondOrderButton.applySelected(true);
            orderCheck.setChecked(true);
            restoreDeactivateOrder = true;
        } else {
            orderCheck.setChecked(false);
            firstOrderButton.setVisibility(View.GONE);
            secondOrderButton.setVisibility(View.GONE);
        }

        timeoutView.cardView.setForeground(null);
        delayView.cardView.setForeground(null);
        // Lays out four faces per row.
        ruleList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        ruleList.setAdapter(faceAdapter);

        // The active count is bounded by 1 and buyMax, which is the number of used faces; for
        // example, 3 used faces give an upper bound of 3. The step's saved count is applied only
        // after the bounds are set.
        numberDialog.minValue = 1;
        numberDialog.buyMax = usedRox.size();
        numberDialog.step = 1;
        numberDialog.baseStep = 1;
        numberDialog.setNumber(step.getActiveNumber());

        deactivateAllCheck.setChecked(step.isDeactivateAll());
        timeoutView.setTitleText(R.string.settings_timeout);
        delayView.setTitleText(R.string.settings_delay);
        timeoutView.setCurrent(step.getTimeout());
        delayView.setCurrent(step.getDelay());
        timeoutView.setDialogText(R.string.playItem_playDialog_time);
        timeoutView.activity = activity;
        delayView.setDialogText(R.string.playItem_playDialog_delay);
        delayView.activity = activity;
        countResultsCheck.setChecked(step.isCountToResults());
        // Runs the order check once all initial values are in place. If the loaded setup no longer
        // qualifies, an order loaded from the step is cleared here.
        updateDeactivateOrderStatus();

        // Listeners go on last, after every initial setChecked call, so loading the step's state
        // does not fire the checkbox listeners.
        infoButtonA.setOnClickListener(onViewClick);
        infoButtonC.setOnClickListener(onViewClick);
        firstOrderButton.setOnClickListener(onViewClick);
        secondOrderButton.setOnClickListener(onViewClick);
        infoButtonB.setOnClickListener(onViewClick);
        confirmText.setOnClickListener(onViewClick);
        closeButton.setOnClickListener(onViewClick);

        faceAdapter.setOnItemClickListener(new CallbackRouter(4, this));
        numberDialog.listener = new MultiEventRouter(2, this);
        deactivateAllCheck.setOnCheckedChangeListener(new ToggleStateListener(this, 2));
        orderCheck.setOnCheckedChangeListener(new DeactivateToggleListener(3, this));
    }

    /**
     * Searches the step's rox list in order and returns the first entry whose face equals
     * roxsFace. It returns null when there is none, and both callers then create a new entry.
     */
    public SequencePlusGameGroupStepRox findRox(SequencePlusRoxsFace roxsFace) {
        for (SequencePlusGameGroupStepRox stepRox : step.getStepRoxList()) {
            if (stepRox.getRoxsFace().equals(roxsFace)) {
                return stepRox;
            }
        }
        return null;
    }

    /**
     * Brings the dialog in line with allFaces. It redraws the face grid, drops used faces that are
     * no longer offered, lowers the count's bound to match, and re-checks the order option.
     */
    public void refresh() {
        faceAdapter.notifyDataSetChanged();

        // Removing through the iterator avoids the ConcurrentModificationException a list removal
        // would raise during iteration.
        Iterator<SequencePlusRoxsFace> iterator = usedRox.iterator();
        while (iterator.hasNext()) {
            SequencePlusRoxsFace roxsFace = iterator.next();
            if (!allFaces.contains(roxsFace)) {
                iterator.remove();
            }
        }

        numberDialog.buyMax = usedRox.size();
        // Re-submits the current count now that buyMax may have dropped. For example, when used
        // faces fall from 3 to 2, buyMax becomes 2.
        numberDialog.setNumber(numberDialog.getNumber());
        // Deactivate-all is switched off once fewer than two ROX are active.
        if (numberDialog.getNumber() < 2) {
            deactivateAllCheck.setChecked(false);
        }
        updateDeactivateOrderStatus();
    }

    /**
     * Decides whether the deactivation order may stay on. The setup qualifies only when all of
     * these hold: at least two faces are used, the active count equals the used count, and
     * deactivate-all is off. Every selected rox must also report hasMatrixLED and have ten colors
     * that share one hex value and carry the symbols 0 to 9 once each. Finally, all rox must share
     * that same hex value. When the setup qualifies, a previously cleared order is re-selected;
     * otherwise the order is unchecked and its buttons hidden.
     */
    public void updateDeactivateOrderStatus() {
        // Builds the same list confirm would save, so the check judges the rox as they would be
        // stored.
        ArrayList<SequencePlusGameGroupStepRox> selectedRoxList = new ArrayList<>();
        for (SequencePlusRoxsFace roxsFace : allFaces) {
            if (usedRox.contains(roxsFace)) {
                SequencePlusGameGroupStepRox stepRox = findRox(roxsFace);
                if (stepRox == null) {
                    stepRox = new SequencePlusGameGroupStepRox(roxsFace);
                }
                selectedRoxList.add(stepRox);
            }
        }

        boolean allActiveRox = usedRox.size() >= 2;
        boolean activeRoxSameNumber = usedRox.size() == numberDialog.getNumber();
        boolean notDeactivateAll = !deactivateAllCheck.isChecked();
        // Both flags start true and are cleared by the first failing check below.
        boolean allRoxProX = true, allBlocksSameColor = true;
        HashSet<String> stepColorAll = new HashSet<>();
        for (SequencePlusGameGroupStepRox stepRox : selectedRoxList) {
            // Stops at the first rox whose sub-rox has no matrix LED, and the remaining rox are
            // not examined.
            if (!stepRox.getRoxsFace().getSubRoxs().hasMatrixLED()) {
                allRoxProX = false;
                Logger3.log("setDeactivateOrderStatus: ROX is not ROXProX");
                break;
            }
            List<String> colors = stepRox.getColors();
            String[] colorArray = colors.toArray(new String[0]);
            // Each rox needs exactly ten colors, one for each symbol from 0 to 9.
            if (colorArray.length != 10) {
                allBlocksSameColor = false;
                Logger3.log("setDeactivateOrderStatus: colors.size() != 10");
                break;
            }

            HashSet<String> colorList = new HashSet<>();
            ArrayList<String> symbolList = new ArrayList<>();
            for (String color : colorArray) {
                Matcher matcher = HEX_COLOR_PATTERN.matcher(color);
                // A non-matching entry ends only this color loop. The flag is already false, so
                // the later checks for this rox can only break again.
                if (!matcher.matches()) {
                    allBlocksSameColor = false;
                    Logger3.log("setDeactivateOrderStatus: color is not RGB");
                    break;
                }

                String colorHex = matcher.group(1);
                String symbolName = matcher.group(2);
                colorList.add(colorHex);
                symbolList.add(symbolName);
            }
            // Colors from every rox are pooled so the check below can confirm they agree across
            // rox, not just within one rox.
            stepColorAll.addAll(colorList);

            if (colorList.size() != 1) {
                allBlocksSameColor = false;
                Logger3.log("setDeactivateOrderStatus: colorList.size() != 1");
                break;
            }

            // This catches a color loop that stopped early while the colors read so far still
            // agreed; after a full loop the count is 10.
            if (symbolList.size() != 10) {
                allBlocksSameColor = false;
                Logger3.log("setDeactivateOrderStatus: symbolList.size() != 10");
                break;
            }

            // String sorting works here because valid symbols are single digits. A shuffled
            // '3','0',…,'9' sorts to '0'…'9', and each index j must then hold String.valueOf(j). A
            // repeated '5', or a '10' (which sorts right after '1'), leaves some index unmatched.
            Collections.sort(symbolList);
            for (int j = 0; j < 10; j++) {
                if (!String.valueOf(j).equals(symbolList.get(j))) {
                    allBlocksSameColor = false;
                    Logger3.log("setDeactivateOrderStatus: symbolList is not 0~9");
                    break;
                }
            }
        }

        // With no selected rox this set is empty, and with rox of different colors it holds more
        // than one entry; either way the check fails.
        if (stepColorAll.size() != 1) {
            allBlocksSameColor = false;
            Logger3.log("setDeactivateOrderStatus: stepColorAll.size() != 1");
        }

        // Reads the order the UI currently shows: 0 if orderCheck is unchecked, otherwise 1 or -1
        // depending on which button is selected.
        if (allActiveRox && activeRoxSameNumber && notDeactivateAll && allRoxProX && allBlocksSameColor) {
            int deactivateOrderTemp = 0;
            if (orderCheck.isChecked()) {
                deactivateOrderTemp = firstOrderButton.selected ? 1 : -1;
            }
            Logger3.log("setDeactivateOrderStatus: enabled, deactivateOrder = " + deactivateOrderTemp + " isRestoreDeactivateOrder = " + restoreDeactivateOrder);

            // Restores only when the UI shows no order but one was saved earlier. An order
            // currently set in the UI is left as it is.
            if (restoreDeactivateOrder && deactivateOrderTemp == 0) {
                if (deactivateOrder == 1) {
                    firstOrderButton.applySelected(true);
                    orderCheck.setChecked(true);
                } else if (deactivateOrder == -1) {
                    secondOrderButton.applySelected(true);
                    orderCheck.setChecked(true);
                }
            }
        } else {
            // This local shadows the field, so the field's saved order is kept for a later
            // restore. The starting -1 is overwritten on both branches.
            int deactivateOrder = -1;
            if (orderCheck.isChecked()) {
                deactivateOrder = firstOrderButton.selected ? 1 : -1;
            } else {
                deactivateOrder = 0;
            }
            Logger3.log("setDeactivateOrderStatus: enabled, deactivateOrder = " + deactivateOrder);
            // Records that an order was in force before the lines below clear it.
            if (deactivateOrder != 0) {
                restoreDeactivateOrder = true;
            }

            orderCheck.setChecked(false);
            firstOrderButton.setVisibility(View.GONE);
            secondOrderButton.setVisibility(View.GONE);
            Logger3.log("setDeactivateOrderStatus:" +
                            " isAtLeastTwoActiveRox = " + allActiveRox +
                            " isSameCount = " + activeRoxSameNumber +
                            " isNotDeactivateAll = " + notDeactivateAll +
                            " isAllRoxProX = " + allRoxProX +
                            " isSameColor = " + allBlocksSameColor
            );
        }
    }
}
