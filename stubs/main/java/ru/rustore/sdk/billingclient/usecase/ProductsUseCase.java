// Stand-in for the RuStore billing SDK, which no registry serves: only what the app calls.
package ru.rustore.sdk.billingclient.usecase;

import java.util.ArrayList;
import java.util.List;

import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.core.tasks.Task;

public final class ProductsUseCase {

    /** Test hook: how long the store takes to send the products, in ms of the Android clock. */
    public static long delayMillis;

    /** One product per id asked for, each with a plain price label. */
    public Task<List<Product>> getProducts(List<String> productIds) {
        // Never asks the store: each id simply gets a fixed price label.
        List<Product> products = new ArrayList<>();
        for (String id : productIds) {
            products.add(new Product(id, "1 RUB"));
        }
        return Task.success(products, delayMillis);
    }
}
