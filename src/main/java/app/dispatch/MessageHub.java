/*
 * Abstract base whose items field holds whatever its constructor was given: a new ArrayList, a
 * ValueSource or a ContextHolder. Subclasses supply getItems and onIntent. listForClass reads
 * items as a ContextHolder, so it needs an instance built with the ContextHolder constructor.
 */
package app.dispatch;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import service.ServiceHolder;
import service.ServiceHolder.ContextHolder;
import value.ValueSource;

public abstract class MessageHub {

    public final Object items;

    public MessageHub() {
        items = new ArrayList<>();
    }

    public MessageHub(ValueSource valueSource) {
        items = valueSource;
    }

    public abstract List getItems();

    // Looks up the list registered under the class's simple name; empty when none is registered.
    public List listForClass(Class className) {
        ContextHolder holder = (ContextHolder) this.items;
        ServiceHolder owner = holder.owner;
        List list = (List) owner.listsByClassName.get(className.getSimpleName());
        // When no list is registered, the result is the shared immutable Collections.EMPTY_LIST,
        // so callers must not add to it.
        return list != null ? list : Collections.EMPTY_LIST;
    }

    public MessageHub(final ContextHolder mStateHolder) {
        this.items = mStateHolder;
        final Handler mHander = new Handler(Looper.getMainLooper());
    }

    public abstract void onIntent(Intent intent);

}
