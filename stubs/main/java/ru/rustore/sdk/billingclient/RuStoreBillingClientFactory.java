// Stand-in for the RuStore billing SDK, which no registry serves: only what the app calls.
package ru.rustore.sdk.billingclient;

import android.content.Context;
import android.content.Intent;

import ru.rustore.sdk.billingclient.usecase.ProductsUseCase;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;

public final class RuStoreBillingClientFactory {
    public static final RuStoreBillingClientFactory INSTANCE = new RuStoreBillingClientFactory();
    /** Test hook: the last intent a client was given through onNewIntent (the launch intent at start, then deep links). */
    public static Intent lastIntent;

    private RuStoreBillingClientFactory() {
    }

    /** The theme provider and payment logger factory (always null in the app) are typed Object here. */
    public RuStoreBillingClient create(Context context, String consoleApplicationId, String deeplinkScheme,
                                       Object themeProvider, Object externalPaymentLoggerFactory, boolean debugLogs) {
        final PurchasesUseCase purchases = new PurchasesUseCase();
        final ProductsUseCase products = new ProductsUseCase();
        return new RuStoreBillingClient() {
            @Override
            public PurchasesUseCase getPurchases() {
                return purchases;
            }

            @Override
            public ProductsUseCase getProducts() {
                return products;
            }

            @Override
            public void onNewIntent(Intent intent) {
                // Only records the intent, while the SDK's client uses it to resume a payment
                // coming back from another app.
                lastIntent = intent;
            }
        };
    }
}
