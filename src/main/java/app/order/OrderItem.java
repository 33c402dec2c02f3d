/*
 * Wraps a product id; toString returns it unchanged, so converting an item to a string yields the
 * id.
 */
package app.order;

/**
 * One item of an Order, written by OrderEncoder as its product id.
 */
public final class OrderItem {

    private final String productId;

    public OrderItem(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return productId;
    }
}
