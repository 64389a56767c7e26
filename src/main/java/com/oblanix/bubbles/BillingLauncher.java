/*
 * Wraps the RuStore billing client so the game can sell four crystal packs and hand out crystals
 * once each purchase is confirmed. The constructor creates the client, passes it any start intent
 * and checks whether purchases are available. When they are, the product list for
 * CrystalPacks.getPackNames() is loaded, and after it arrives the stored purchases are queried.
 * Paid purchases go through confirmPurchase before the listener is told to add crystals, and
 * unpaid or cancelled ones are deleted. The ProductView methods start purchases and read prices
 * for fixed pack ids, using the shared serviceConnected, productList and pendingConsumes state.
 */
package com.oblanix.bubbles;

import android.annotation.SuppressLint;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory;
import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.billingclient.utils.pub.RuStoreBillingClientExtKt;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ui.CrystalPacks;
import ui.ResourceIdSet;

public class BillingLauncher implements GameScreen.ProductView {

    private AndroidLauncher activity;
    private GameScreen.ShopListener listener;
    final String appId = "CONSOLE_APPLICATION_ID";
    final String billingScheme = "bubblesbillingscheme"; // схема диплинка
    final boolean isTest = false;

    /**
     * Created once in the constructor and never replaced, so the null checks on it elsewhere
     * cannot fail after construction.
     */
    private final RuStoreBillingClient billingClient;

    /**
     * Starts false and follows the last availability result seen. isLoaded needs it to be true.
     */
    private boolean serviceConnected;
    /**
     * Stays null until the first successful product load, and a later load replaces the whole
     * list. findProduct walks it without a null check, so callers must check isLoaded first.
     */
    private List<Product> productList;
    /**
     * Guards the swap of productList against the isLoaded read.
     */
    private final Object lock = new Object();
    /**
     * Holds the product ids whose confirmPurchase call is still running, keyed by product id
     * rather than purchase id. A second purchase of the same pack is skipped until the first one's
     * entry is removed, on success through handleConsumed or on failure.
     */
    private final Set<String> pendingConsumes = new HashSet<>();

    private void grantCrystalPack1()
    {
        Fonts.log(this + ".giveCrystalPack1()");
        // After onDestroy2 the listener is null, so a grant that arrives later adds no crystals.
        if (listener != null) listener.buy50Crystals();
    }

    private void grantCrystalPack2()
    {
        Fonts.log(this + ".giveCrystalPack2()");
        if (listener != null) listener.buy165Crystals();
    }

    private void grantCrystalPack3()
    {
        Fonts.log(this + ".giveCrystalPack3()");
        if (listener != null) listener.buy460Crystals();
    }

    private void grantCrystalPack4()
    {
        Fonts.log(this + ".giveCrystalPack4()");
        if (listener != null) listener.buy900Crystals();
    }

    private void onConsumeSuccess(String productId, String purchaseId, Unit consumeResult)
    {
        // Hides the banner that consumePurchase showed, then grants the crystals and clears the
        // pending entry.
        activity.setBannerVisible(false);
        handleConsumed(productId, purchaseId);
    }

    private void onConsumeFailure(String productId, Throwable exception)
    {
        Fonts.log(this + ".onFailure(" + exception.getMessage() + ")");
        activity.setBannerVisible(false);
        // Removing the id lets a later queryPurchases retry the confirmation of a purchase that is
        // still PAID.
        pendingConsumes.remove(productId);
        activity.showMessageDialog(ResourceIdSet.consumeError, exception.getMessage());
    }

    private void onDeletePurchaseSuccess(Unit consumeResult)
    {
        Fonts.log(this + ".deletePurchase() onSuccess");
    }

    private void onDeletePurchaseFailure(Throwable exception)
    {
        Fonts.log(this + ".deletePurchase() onFailure " + exception.getMessage());
    }

    /**
     * Runs after each successful product load. The first getPurchases() returns the purchase use
     * case of the client, and the second one fetches the list.
     */
    void queryPurchases()
    {
        Fonts.log(this + ".getPurchaseList()");
        billingClient
                .getPurchases()
                .getPurchases()
                // Обработка успешного получения списка покупок
                .addOnSuccessListener(result ->
                {
                    processPurchases(result);
                })
                .addOnFailureListener(exception ->
                {
                    onPurchaseListFailure(exception);
                });
    }

    /**
     * Example: a crystal_pack2 purchase in PAID goes to onPurchasePaid2, then confirmPurchase,
     * then onConsumeSuccess, and finally grantCrystalPack2. A purchase already CONSUMED is granted
     * here at once. States not listed are ignored.
     */
    private void processPurchases(List purchases)
    {
        Fonts.log("purchases.size = " + purchases.size());
        for (Purchase purchase : (List<Purchase>)purchases)
        {
            Fonts.log("purchase = " + purchase);
            if (purchase.getPurchaseState() == PurchaseState.PAID || purchase.getPurchaseState() == PurchaseState.CONFIRMED)
                onPurchasePaid2(purchase.getProductId(), purchase.getPurchaseId());
            else if (purchase.getPurchaseState() == PurchaseState.CONSUMED)
                handleConsumed(purchase.getProductId(), purchase.getPurchaseId());
            // Unpaid and cancelled purchases are deleted
            else if (purchase.getPurchaseState() == PurchaseState.CREATED || purchase.getPurchaseState() == PurchaseState.CANCELLED)
                deletePurchase2(purchase.getPurchaseId());
        }
    }

    private void onPurchaseListFailure(Throwable exception)
    {
        Fonts.log(this + ".onFailure(" + exception + ")");
    }

    public void loadSkuDetails2() {
        Fonts.log(this + ".loadSkuDetails() m_context = " + activity + ", m_context.isFinishing() = " + (activity != null ? activity.isFinishing() : null) + ", m_billingClient = " + billingClient);

        // Does nothing after onDestroy2 or while the activity is finishing, so no availability
        // callback can start a load then.
        if (activity != null && !activity.isFinishing() && billingClient != null)
            billingClient.getProducts()
                    .getProducts(CrystalPacks.getPackNames())
                    .addOnSuccessListener(result ->
                    {
                        onSkuDetailsLoaded(result);
                    })
                    .addOnFailureListener(exception ->
                    {
                        onSkuDetailsFailure(exception);
                    });
    }

    private void onSkuDetailsLoaded(List products)
    {
        Fonts.log(this + ".onSuccess(" + products + ")");

        synchronized (lock) {
            // An empty result is stored as given, but isLoaded still reports false for it.
            productList = products;
        }

        if (listener != null)
            listener.onShopClosed();

        // Purchases are checked only after products load, so a failed product load also skips
        // restoring paid purchases.
        queryPurchases();
    }

    private void onSkuDetailsFailure(Throwable exception)
    {
        Fonts.log(this + ".onFailure(" + exception.getMessage() + ")");
    }

    private void onConnectionStateChanged(FeatureAvailabilityResult state)
    {
        Fonts.log(this + ".onSuccess(" + state + ")");

        // The Available branch calls loadSkuDetails2 before setting the flag. Because the product
        // list arrives later, isLoaded stays false until both are in place.
        if (state instanceof FeatureAvailabilityResult.Available)
        {
            // The flag makes each state act once: repeated Available states do nothing until an Unavailable state
            // clears it, and the reverse.
            if (serviceConnected) return;

            loadSkuDetails2();

            if (listener != null)
                listener.onShopRefresh();

            serviceConnected = true;
        }
        else if (state instanceof FeatureAvailabilityResult.Unavailable)
        {
            if (!serviceConnected) return;

            if (listener != null)
                listener.onShopOpened();

            serviceConnected = false;
        }
    }

    private void onServiceConnectFailure(Throwable exception)
    {
        // Unlike an Unavailable state, a failed check always clears the flag and notifies the
        // listener, even if the flag was already false.
        Fonts.log(this + ".OnFailure(" + exception + ")");
        if (listener != null)
            listener.onShopOpened();

        serviceConnected = false;
    }

    private void launchPurchaseFlow(String productId)
    {
        // The banner stays up until onPaymentResult or onLaunchFailure hides it.
        activity.setBannerVisible(true);
        billingClient.getPurchases().purchaseProduct(productId, null, 1)
                .addOnSuccessListener(result ->
                {
                    onPaymentResult(result);
                })
                .addOnFailureListener(e ->
                {
                    onLaunchFailure(e);
                });
    }

    private void onPaymentResult(PaymentResult result)
    {
        Fonts.log(this + ".onSuccess(" + result + ")");
        activity.setBannerVisible(false);

        // A Success result starts the confirmation, while Failure and Cancelled delete the
        // purchase. InvalidPaymentState is only logged, and any other result type is ignored.
        if (result instanceof PaymentResult.Success)
        {
            PaymentResult.Success success = (PaymentResult.Success) result;
            onPurchasePaid2(success.getProductId(), success.getPurchaseId());
        }
        else if (result instanceof PaymentResult.Failure)
        {
            PaymentResult.Failure failure = (PaymentResult.Failure) result;
            deletePurchase2(failure.getPurchaseId());
        }
        else if (result instanceof PaymentResult.Cancelled)
        {
            PaymentResult.Cancelled failure = (PaymentResult.Cancelled) result;
            deletePurchase2(failure.getPurchaseId());
        }
        else if (result instanceof PaymentResult.InvalidPaymentState)
        {
            Fonts.log(this + ".onSuccess() PaymentResult.InvalidPaymentState");
        }
    }

    private void onLaunchFailure(Throwable exception)
    {
        Fonts.log(this + ".onFailure(" + exception + ")");
        activity.setBannerVisible(false);
        activity.showMessageDialog(ResourceIdSet.purchaseError, exception.getMessage());
    }

    @SuppressLint("HandlerLeak")
    private void startPurchase(String sku)
    {
        Fonts.log(this + ".startBuy(" + sku + ")");
        // Returns silently when products are not loaded or the sku is not in the list, so a tap in
        // that state starts nothing.
        if (billingClient == null || !isLoaded()) return;
        Product product = findProduct(sku);
        if (product == null)
            return;

        // The purchase flow is started on the UI thread whatever thread called startPurchase.
        activity.runOnUiThread(() -> launchPurchaseFlow(sku));
    }

    private String getItemPrice2(String sku)
    {
        Fonts.log(this + ".getItemPrice(" + sku + ")");
        // Gives null while not loaded or for an unknown sku, so callers must handle a missing
        // price.
        if (!isLoaded()) return null;

        Product product = findProduct(sku);
        return (product != null) ? product.getPriceLabel() : null;
    }

    private Product findProduct(String sku)
    {
        Fonts.log(this + ".getProductDetails(" + sku + ")");

        for (Product product : productList)
            if (product.getProductId().equals(sku))
                return product;

        return null;
    }

    /**
     * Reached both from a successful confirmation and from a purchase already CONSUMED. An unknown
     * product id only clears its pending entry and grants nothing.
     */
    void handleConsumed(String productId, String purchaseId)
    {
        Fonts.log(this + ".onConsumed(" + productId + ", " + purchaseId + ")");
        pendingConsumes.remove(productId);

        switch (productId) {
            case "crystal_pack1" :
                grantCrystalPack1();
                break;

            case "crystal_pack2" :
                grantCrystalPack2();
                break;

            case "crystal_pack3" :
                grantCrystalPack3();
                break;

            case "crystal_pack4" :
                grantCrystalPack4();
                break;
        }
    }

    void onDestroy2()
    {
        Fonts.log(this + ".onDestroy()");

        // Dropping both references stops later grants and product loads. Only the billing client
        // keeps running.
        listener = null;
        activity = null;
    }

    void onNewIntent2(Intent intent) {
        Fonts.log(this + ".onNewIntent() m_billingClient = " + billingClient);
        // Each new intent is forwarded so the client can handle the return to the app through
        // billingScheme.
        if (billingClient != null)
            billingClient.onNewIntent(intent);
    }

    // Known crystal packs are consumed; the crystals are granted once the consume succeeds
    void onPurchasePaid2(String productId, String purchaseId)
    {
        // Product ids outside the four packs are neither confirmed nor deleted.
        Fonts.log(this + ".onPurchasePaid(" + productId + ", " + purchaseId + ")");

        switch (productId)
        {
            case "crystal_pack1" :
            case "crystal_pack2" :
            case "crystal_pack3" :
            case "crystal_pack4" :
                consumePurchase(productId, purchaseId);
                break;
        }
    }

    void onResume2()
    {
        Fonts.log(this + ".onResume()");
    }

    public void consumePurchase(String productId, String purchaseId)
    {
        Fonts.log(this + ".consumeAsync(" + productId + ", " + purchaseId + ")");
        // For example, if the same crystal_pack1 purchase is passed in twice, once from
        // onPaymentResult and once from processPurchases, the second call is logged and skipped.
        if (!pendingConsumes.contains(productId))
        {
            pendingConsumes.add(productId);

            // The banner is hidden again by onConsumeSuccess or onConsumeFailure.
            activity.setBannerVisible(true);

            billingClient.getPurchases()
                    .confirmPurchase(purchaseId)
                    .addOnSuccessListener(consumeResult ->
                    {
                        onConsumeSuccess(productId, purchaseId, consumeResult);
                    })
                    .addOnFailureListener(exception ->
                    {
                        onConsumeFailure(productId, exception);
                    });
        }
        else Fonts.log(this + ".consumeAsync() Token was already scheduled to be consumed - skipping...");
    }

    void deletePurchase2(String purchaseId)
    {
        Fonts.log(this + ".deletePurchase(" + purchaseId + ")");
        // Both outcomes are only logged, and no listener or UI state changes.
        billingClient.getPurchases()
                .deletePurchase(purchaseId)
                .addOnSuccessListener(result ->
                {
                    onDeletePurchaseSuccess(result);
                })
                .addOnFailureListener(exception ->
                {
                    onDeletePurchaseFailure(exception);
                });
    }

    //region Implementation GameScreen.BillingListener

    @Override
    public void hide() {
        // The interface methods map to fixed packs: hide buys crystal_pack3, show buys
        // crystal_pack2, reset buys crystal_pack4 and activate buys crystal_pack1.
        startPurchase("crystal_pack3");
    }

    @Override
    public void show() {
        startPurchase("crystal_pack2");
    }

    @Override
    public void reset() {
        startPurchase("crystal_pack4");
    }

    @Override
    public void activate() {
        startPurchase("crystal_pack1");
    }

    @Override
    public String getIconName() {
        // The price getters read crystal_pack3, crystal_pack2 and crystal_pack1. No getter here
        // reads the price of crystal_pack4.
        return getItemPrice2("crystal_pack3");
    }

    @Override
    public String getSubtitle() {
        return getItemPrice2("crystal_pack2");
    }

    @Override
    public String getText() {
        return getItemPrice2("crystal_pack1");
    }

    @Override
    public boolean isLoaded() {
        Fonts.log(this + ".gotInventory() m_billingClient = " + billingClient + ", m_serviceConnected = " + serviceConnected + ", m_productList = " + productList);
        synchronized (lock)
        {
            // An empty product list counts as not loaded, the same as a missing one.
            return billingClient != null && serviceConnected && productList != null && !productList.isEmpty();
        }
    }

    @Override
    public boolean isReady() {
        Fonts.log(this + ".supportInAppBilling()");
        // Always true, whatever the availability result.
        return true;
    }

    //endregion Implementation GameScreen.BillingListener

    BillingLauncher(AndroidLauncher activity, GameScreen.ShopListener listener, Intent intent)
    {
        // Runs before any field is assigned, so it always shows serviceConnected as false.
        Fonts.log(this + ".BillingLauncher() m_serviceConnected = " + serviceConnected);

        this.activity = activity;
        this.listener = listener;
        billingClient =
                RuStoreBillingClientFactory.INSTANCE.create(
                        activity,
                        appId,
                        billingScheme,
                        null,
                        null,
                        isTest);

        // An intent that started the activity is passed on here, just like the later ones in
        // onNewIntent2.
        if (intent != null)
            billingClient.onNewIntent(intent);

        Fonts.log(this + ".BillingLauncher() RuStoreBillingClientExtKt.checkPurchasesAvailability");
        // The check is asynchronous, so the constructor returns before any product or purchase
        // work begins.
        RuStoreBillingClientExtKt.checkPurchasesAvailability(RuStoreBillingClient.Companion, activity)
                .addOnSuccessListener(availabilityResult -> onConnectionStateChanged(availabilityResult))
                .addOnFailureListener(exception -> onServiceConnectFailure(exception));
    }
}
