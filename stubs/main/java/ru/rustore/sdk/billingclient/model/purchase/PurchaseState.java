// Stand-in for the RuStore billing SDK, which no registry serves: only what the app calls.
package ru.rustore.sdk.billingclient.model.purchase;

public enum PurchaseState {
    CREATED, CONFIRMED, PAID, CANCELLED, CONSUMED
}
