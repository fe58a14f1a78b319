// The branches of the merged MainViewClickRouter router that run library internals (Material's date picker header
// toggle and the clear-text end icon of TextInputLayout). The served library's own classes are the ones built: this
// file stays in left-out.txt (see README, "Library copies left out").
package app.listeners;

import android.view.View;

import com.google.android.material.datepicker.MaterialDatePicker;

import r5.e_2;

final class MainViewClickRouterLibraryCopies implements View.OnClickListener {
    public final int kind;
    public final Object target;

    MainViewClickRouterLibraryCopies(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 9: MaterialDatePicker.b((MaterialDatePicker) target, v); break;
            default: { // clears the text
                e_2 dvh = (e_2) target;
                // Without a field nothing is cleared and q() is not called.
                if (dvh.i != null) {
                    android.text.Editable e = dvh.i.getText();
                    // getText can return null, so only an existing Editable is cleared in place.
                    // The field object itself is kept.
                    if (e != null) e.clear();
                    dvh.q();
                }
                break;
            }
        }
    }
}
