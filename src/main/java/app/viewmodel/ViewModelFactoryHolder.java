/*
 * Pairs a view model class with its factory; the constructor casts the given y_2$d to
 * RoxColorPanel, so passing any other type throws ClassCastException.
 */
package app.viewmodel;

import ui.RoxColorPanel;

import androidx.lifecycle.E_2;
import androidx.lifecycle.y_2$d;

public final class ViewModelFactoryHolder<T extends E_2> {
    public final RoxColorPanel<TotalTapsComparator, T> factory;
    public final Class<T> viewModelClass;

    public ViewModelFactoryHolder(Class cls, y_2$d h) {
        this.viewModelClass = cls;
        this.factory = (RoxColorPanel<TotalTapsComparator, T>) (RoxColorPanel) h;
    }
}
