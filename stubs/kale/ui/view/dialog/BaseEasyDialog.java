/*
 * Stand-in for EasyDialog's BaseEasyDialog (library not served): a DialogFragment with its
 * Builder. A Builder subclass makes the dialog in createDialog(); build() (also create()) then
 * adds what was set on the builder (setTitle, setMessage, and anything put into bundle) to the
 * dialog's arguments, under the keys the dialogs read ("title", "message").
 */
package kale.ui.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseEasyDialog extends DialogFragment {

    /** Set through Builder.setOnDismissListener; told when the dialog goes away. */
    public DialogInterface.OnDismissListener onDismissListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /** Shows the dialog under its class name as tag. */
    public void show(FragmentManager manager) {
        show(manager, getClass().getName());
    }

    /** Like show, but also after the host has saved its state (the state of this dialog may be lost). */
    public void showAllowingStateLoss(FragmentManager manager) {
        manager.beginTransaction().add(this, getClass().getName()).commitAllowingStateLoss();
    }

    public abstract static class Builder<T extends Builder<T>> {
        public final Bundle bundle = new Bundle();
        protected final Context context;
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Makes the dialog, with the arguments of its own subclass. */
        protected abstract EasyDialog createDialog();

        @SuppressWarnings("unchecked")
        public T setTitle(CharSequence title) {
            bundle.putString("title", title == null ? null : title.toString());
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setMessage(CharSequence message) {
            bundle.putString("message", message == null ? null : message.toString());
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return (T) this;
        }

        public EasyDialog build() {
            EasyDialog dialog = createDialog();
            dialog.onDismissListener = onDismissListener;
            Bundle arguments = dialog.getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }
            // Values set on this builder win over those the subclass put in first.
            arguments.putAll(bundle);
            dialog.setArguments(arguments);
            return dialog;
        }

        public EasyDialog create() {
            return build();
        }
    }
}
