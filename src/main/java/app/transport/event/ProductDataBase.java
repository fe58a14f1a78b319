/*
 * Abstract value type whose sole accessor returns an Integer product id.
 */
package app.transport.event;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ProductDataBase {
    public abstract Integer getProductId();
}
