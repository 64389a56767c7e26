// Stand-in for the RuStore billing SDK, which no registry serves: only what the app calls.
package ru.rustore.sdk.billingclient.model.purchase;

public abstract class PaymentResult {

    private PaymentResult() {
    }

    /**
     * Unlike the RuStore SDK's own Success, which also reports order and invoice ids, this stub's
     * Success keeps only the product and purchase ids.
     */
    public static final class Success extends PaymentResult {
        private final String productId;
        private final String purchaseId;

        public Success(String productId, String purchaseId) {
            this.productId = productId;
            this.purchaseId = purchaseId;
        }

        public String getProductId() {
            return productId;
        }

        public String getPurchaseId() {
            return purchaseId;
        }
    }

    public static final class Failure extends PaymentResult {
        private final String purchaseId;

        public Failure(String purchaseId) {
            this.purchaseId = purchaseId;
        }

        public String getPurchaseId() {
            return purchaseId;
        }
    }

    public static final class Cancelled extends PaymentResult {
        private final String purchaseId;

        public Cancelled(String purchaseId) {
            this.purchaseId = purchaseId;
        }

        public String getPurchaseId() {
            return purchaseId;
        }
    }

    public static final class InvalidPaymentState extends PaymentResult {
        public static final InvalidPaymentState INSTANCE = new InvalidPaymentState();

        private InvalidPaymentState() {
        }
    }
}
