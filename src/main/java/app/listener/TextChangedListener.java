/*
 * Lets a subclass override only the TextWatcher callbacks it needs, and any callback it does not
 * override ignores the change.
 */
package app.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher whose three callbacks do nothing unless overridden.
 */
public abstract class TextChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
