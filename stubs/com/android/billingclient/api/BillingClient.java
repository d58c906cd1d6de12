// Stand-in for Google Play Billing's client (3.x API): a tiny in-memory store, no real payment.
// Purchases are kept per application, so an owned item survives an activity restart within one run.
// The store answers unpaid unless a test calls setTestPayments(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int USER_CANCELED = 1;
        public static final int OK = 0;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult result, String purchaseToken);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult result);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() { return this; }

        /**
         * Checks nothing, while the real build throws unless a listener was set and
         * enablePendingPurchases was called.
         */
        public BillingClient build() { return new BillingClient(context, listener); }
    }

    private static boolean testPayments = false;
    private static Context storeApp;
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<String, String[]> catalogue = new LinkedHashMap<>();
    static {
        catalogue.put("100_awards", new String[] {"100 awards", "$0.99"});
        catalogue.put("250_awards", new String[] {"250 awards", "$1.99"});
        catalogue.put("1000_awards", new String[] {"1000 awards", "$4.99"});
        catalogue.put("remove_ads", new String[] {"Remove ads", "$2.99"});
    }

    /** For tests alone: true makes the next billing flows pay, false (the default) leaves them unpaid. */
    public static void setTestPayments(boolean pays) { testPayments = pays; }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
        if (storeApp != context.getApplicationContext()) {
            storeApp = context.getApplicationContext();
            owned.clear();
        }
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    /**
     * Always succeeds with OK on the next main-loop turn, unlike the real client, which binds to
     * the Play Store service and can fail.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() { return ready; }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        String app = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            String[] item = catalogue.get(sku);
            if (item != null) found.add(new SkuDetails(sku, item[0] + " (" + app + ")", item[1]));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * No purchase screen appears, unlike the real client: the posted callback gives ERROR with
     * null purchases unless setTestPayments(true) was called.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> {
            if (!testPayments) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR), null);
                return;
            }
            String token = UUID.randomUUID().toString();
            Purchase purchase = new Purchase(params.skuDetails.sku, token);
            owned.put(token, purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), new ArrayList<>(Arrays.asList(purchase)));
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = owned.get(params.purchaseToken);
        if (purchase != null) purchase.acknowledged = true;
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = owned.remove(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    /**
     * skuType is ignored and every owned purchase is returned, unlike the real client, which
     * returns only purchases of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned.values()));
    }
}
