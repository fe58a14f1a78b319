// The branches of the merged ViewClickRouter2 router that run library internals (Material's end-icon delegates: an
// icon click and the password toggle of TextInputLayout). The served library's own classes are the ones built: this
// file stays in left-out.txt (see README, "Library copies left out").
package app.listeners;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import r5.l_2;
import r5.t_2;

final class ViewClickRouter2LibraryCopies implements View.OnClickListener {
    public final int kind;
    public final Object target;

    ViewClickRouter2LibraryCopies(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 7: ((l_2) target).u(); break;
            default: { // password-toggle
                t_2 dvh = (t_2) target;
                // With no field, the click does nothing and q() is not called.
                if (dvh.f != null) {
                    // The cursor position is read before the transformation method is swapped, so
                    // it can be put back afterwards.
                    int selection = dvh.f.getSelectionEnd();
                    // The display is toggled. A masked field gets the mask removed (null), and any
                    // other state gets masked.
                    if (dvh.f != null && dvh.f.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        dvh.f.setTransformationMethod(null);
                    } else {
                        dvh.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // getSelectionEnd returns -1 when there is no cursor, so the selection is
                    // restored only for a real position.
                    if (selection >= 0) dvh.f.setSelection(selection);
                    dvh.q();
                }
                break;
            }
        }
    }
}
