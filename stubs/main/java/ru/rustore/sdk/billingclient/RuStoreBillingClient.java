// Stand-in for the RuStore billing SDK, which no registry serves: only what the app calls.
package ru.rustore.sdk.billingclient;

import android.content.Intent;

import ru.rustore.sdk.billingclient.usecase.ProductsUseCase;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;

public interface RuStoreBillingClient {

    Companion Companion = new Companion();

    PurchasesUseCase getPurchases();

    ProductsUseCase getProducts();

    void onNewIntent(Intent intent);

    final class Companion {
        private Companion() {
        }
    }
}
