// Stand-in for the RuStore billing SDK, which no registry serves: only what the app calls.
package ru.rustore.sdk.billingclient.usecase;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.core.tasks.Task;

/**
 * Test hooks (static, kept until reset()): purchases listed by getPurchases, the result of the next
 * purchaseProduct (otherwise Cancelled, unpaid), and errors that make purchaseProduct,
 * confirmPurchase or deletePurchase fail.
 */
public final class PurchasesUseCase {
    private static final List<Purchase> purchases = new ArrayList<>();
    public static PaymentResult nextPaymentResult;
    public static Throwable purchaseError;
    public static Throwable confirmError;
    public static Throwable deleteError;
    private static int purchaseCount;

    public static void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public static void reset() {
        purchases.clear();
        nextPaymentResult = null;
        purchaseError = null;
        confirmError = null;
        deleteError = null;
        purchaseCount = 0;
    }

    /**
     * Lists only what tests added, not the store's own purchases.
     */
    public Task<List<Purchase>> getPurchases() {
        return Task.success(new ArrayList<>(purchases));
    }

    /**
     * Opens no payment screen and ignores orderId and quantity, while the SDK's purchase flow
     * shows one.
     */
    public Task<PaymentResult> purchaseProduct(String productId, String orderId, Integer quantity) {
        if (purchaseError != null) {
            return Task.failure(purchaseError);
        }
        PaymentResult result = nextPaymentResult;
        nextPaymentResult = null;
        if (result == null) {
            result = new PaymentResult.Cancelled("purchase-" + (++purchaseCount));
        }
        return Task.success(result);
    }

    public Task<Unit> confirmPurchase(String purchaseId) {
        return confirmError != null ? Task.failure(confirmError) : Task.success(Unit.INSTANCE);
    }

    public Task<Unit> deletePurchase(String purchaseId) {
        return deleteError != null ? Task.failure(deleteError) : Task.success(Unit.INSTANCE);
    }
}
