// The branch of the merged DeactivateToggleListener router that runs library internals (Material's Chip forwarding a
// check change to its internal listener). The served library's own class is the one built: this file stays in
// left-out.txt (see README, "Library copies left out").
package app.listeners;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

final class DeactivateToggleListenerLibraryCopies implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object captured0;

    DeactivateToggleListenerLibraryCopies(int kind, Object captured0) {
        this.kind = kind;
        this.captured0 = captured0;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (kind) {
            case 1:
                // Forwards to the listener stored in the chip, if any. With none set, the change
                // is ignored.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = ((Chip) captured0).y;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, z);
                    return;
                }
                return;
        }
    }
}
