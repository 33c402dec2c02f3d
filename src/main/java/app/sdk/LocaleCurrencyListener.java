package app.sdk;

import java.util.List;

import model.ProductDetail;

public interface LocaleCurrencyListener {
    /**
     * Receives the store's product details with their local prices.
     */
    void onLocaleCurrency(List<ProductDetail> data);
}
