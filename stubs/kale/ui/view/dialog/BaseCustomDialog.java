/*
 * Stand-in for EasyDialog's BaseCustomDialog (library not served): a dialog whose content is the
 * subclass's layout. When the dialog's view is made, the layout is inflated, bindViews finds and
 * fills its views, then setViews attaches the listeners.
 */
package kale.ui.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

public abstract class BaseCustomDialog extends EasyDialog {

    @LayoutRes
    public abstract int getLayoutResId();

    public abstract void bindViews(View root);

    public abstract void setViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResId(), container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews();
    }
}
