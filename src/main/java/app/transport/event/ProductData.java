/*
 * Immutable ProductDataBase holding an Integer product id that may be null. equals accepts any
 * ProductDataBase and compares ids through getProductId, and two null ids count as equal.
 */
package app.transport.event;

public final class ProductData extends ProductDataBase {
    public final Integer productId;

    public ProductData(Integer num) {
        this.productId = num;
    }

    @Override
    public Integer getProductId() {
        return this.productId;
    }

    public String toString() {
        return "ProductData{productId=" + this.productId + "}";
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ProductDataBase) {
            ProductDataBase other = (ProductDataBase) o;
            Integer num = this.productId;
            Integer productId = other.getProductId();
            return num == null ? productId == null : num.equals(productId);
        }
        return false;
    }

    public int hashCode() {
        Integer num = this.productId;
        // A null id hashes to 1000003, and id 5 gives 5 ^ 1000003 = 1000006.
        return (num == null ? 0 : num.hashCode()) ^ 1000003;
    }
}
