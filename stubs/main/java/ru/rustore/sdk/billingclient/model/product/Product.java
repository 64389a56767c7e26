// Stand-in for the RuStore billing SDK, which no registry serves: only what the app calls.
package ru.rustore.sdk.billingclient.model.product;

public final class Product {
    private final String productId;
    private final String priceLabel;

    public Product(String productId, String priceLabel) {
        this.productId = productId;
        this.priceLabel = priceLabel;
    }

    public String getProductId() {
        return productId;
    }

    public String getPriceLabel() {
        return priceLabel;
    }
}
