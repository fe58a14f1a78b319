/*
 * A click listener whose action is chosen by the type code given at construction; owner, data and
 * target are stored untyped and cast to what that action needs when the click arrives.
 */
package clicks;

import android.view.View;
import android.widget.Button;

import com.obdadex.roxs2.activity.dev.BleDebugLogActivity;
import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;
import com.obdadex.roxs2.model.debug.ROXFilter;
import com.obdadex.roxs2.view.dialog.PromptDialog;

public final class ClickHandler implements View.OnClickListener {
    public final int type;

    public final Object owner;
    public final Object data;
    public final Object target;

    public ClickHandler(Object owner, Object data, Object target, int type) {
        this.type = type;
        this.owner = owner;
        this.data = data;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch(type) {
            case 0:
                // For type 0, owner must be a BleDebugLogActivity, data a ROXFilter and target a
                // Button.
                BleDebugLogActivity activity = ((BleDebugLogActivity) owner);
                // This local shadows the type field, which the switch has already read.
                ROXFilter type = ((ROXFilter) data);
                type.selected = !type.selected;

                // Selected filters show at full opacity, unselected ones at half.
                float alpha = type.selected ? 1.0f : 0.5f;
                ((Button) target).setAlpha(alpha);
                BleDebugLogActivity.refreshAll(activity);
                return;
            // Any type other than 0 opens the power-off prompt, passing owner, data, target and
            // the clicked view.
            default:
                OtaFragment.promptPowerOffBridge(
                        (OtaFragment)owner,
                        (String)data,
                        (PromptDialog)target,
                        v
                );
        }
    }
}
