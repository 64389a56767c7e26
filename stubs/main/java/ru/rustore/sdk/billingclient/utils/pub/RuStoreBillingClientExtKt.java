// Stand-in for the RuStore billing SDK, which no registry serves: only what the app calls.
package ru.rustore.sdk.billingclient.utils.pub;

import android.content.Context;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.core.tasks.Task;

public final class RuStoreBillingClientExtKt {
    /** Test hook: the answer of checkPurchasesAvailability. */
    public static FeatureAvailabilityResult availability = FeatureAvailabilityResult.Available.INSTANCE;

    private RuStoreBillingClientExtKt() {
    }

    /**
     * The SDK checks the device; this returns the field as set.
     */
    public static Task<FeatureAvailabilityResult> checkPurchasesAvailability(RuStoreBillingClient.Companion companion, Context context) {
        return Task.success(availability);
    }
}
