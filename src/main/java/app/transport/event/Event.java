/*
 * Immutable event built from a Payload, a required priority and optional product data, and read
 * through the EventBase getters. The constructor checks only priority for null. productData may be
 * null, and both equals and hashCode treat a null productData as a value that matches only another
 * null. Equality compares all four getter values, so an Event can equal any other EventBase
 * implementation that holds the same values.
 */
package app.transport.event;

import com.google.android.datatransport.Priority;

import app.payload.Payload;

import java.util.Objects;

public final class Event<T> extends EventBase<T> {
    public final Integer code;
    public final T payload;
    public final Priority priority;
    public final ProductDataBase productData;

    public Event(Payload payload, Priority priority, ProductData productData) {
        // The only constructor never sets a code, so getCode is always null for an Event; equals
        // and hashCode still handle a non-null code from the other object.
        this.code = null;
        // Unchecked cast: the payload is stored as T with no runtime check, so a mismatched T
        // shows up only where getPayload's result is used.
        this.payload = (T) payload;
        Objects.requireNonNull(priority, "Null priority");
        this.priority = priority;
        this.productData = productData;
    }

    @Override
    public Integer getCode() {
        return this.code;
    }

    @Override
    public T getPayload() {
        return this.payload;
    }

    @Override
    public Priority getPriority() {
        return this.priority;
    }

    @Override
    public ProductDataBase getProductData() {
        return this.productData;
    }

    public String toString() {
        return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + ", productData=" + this.productData + "}";
    }

    public boolean equals(Object o) {
        ProductDataBase productDataBase;
        if (o == this) {
            return true;
        }
        // This accepts any EventBase, not only Event, and reads the other side through its
        // getters.
        if (!(o instanceof EventBase)) {
            return false;
        }
        EventBase<?> other = (EventBase) o;
        Integer num = this.code;
        if ((num == null ? other.getCode() == null : num.equals(other.getCode())) && this.payload.equals(other.getPayload()) && this.priority.equals(other.getPriority()) && ((productDataBase = this.productData) != null ? productDataBase.equals(other.getProductData()) : other.getProductData() == null)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        Integer num = this.code;
        int i = 0;
        // The fields are folded in order code, payload, priority, product data. With a null code
        // the first term is (0 ^ 1000003) * 1000003. The payload and priority hashes are each
        // XORed in and multiplied by 1000003, and the product data hash (0 when null) is XORed in
        // last without a multiply.
        int hashCode = ((((num != null ? num.hashCode() : 0) ^ 1000003) * 1000003) ^ this.payload.hashCode()) * 1000003;
        hashCode = (hashCode ^ this.priority.hashCode()) * 1000003;
        ProductDataBase productDataBase = this.productData;
        if (productDataBase != null) {
            i = productDataBase.hashCode();
        }
        return hashCode ^ i;
    }
}
