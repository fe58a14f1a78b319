/*
 * Abstract value type giving read access to an event's code, payload, priority and product data.
 */
package app.transport.event;

import com.google.android.datatransport.Priority;
import com.google.auto.value.AutoValue;

@AutoValue
public abstract class EventBase<T> {
    public abstract Integer getCode();

    public abstract T getPayload();

    public abstract Priority getPriority();

    public abstract ProductDataBase getProductData();
}
