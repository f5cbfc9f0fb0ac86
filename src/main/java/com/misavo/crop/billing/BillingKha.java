package com.misavo.crop.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.misavo.crop.until.ShareSave;

import java.util.Collections;
import java.util.List;

/**
 * Remove-ads purchase through Google Play Billing. Only a purchased remove-ads product, reported by
 * Play either after the purchase flow or when owned purchases are restored, sets the paid flag.
 */
public class BillingKha implements PurchasesUpdatedListener {
    public static final String REMOVE_ADS = "remove_ads";

    private final Activity activity;
    private final BillingClient billingClient;

    public BillingKha(Activity activity) {
        this.activity = activity;
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Starts the purchase flow for the remove-ads product.
     */
    public void onStart() {
        // Each call queries the product and opens the Play purchase sheet once the client is
        // connected.
        connect(this::buy);
    }

    /**
     * Restores an already owned remove-ads purchase.
     */
    public void onResume() {
        connect(this::restore);
    }

    public void onDestroy() {
        billingClient.endConnection();
    }

    /**
     * Runs next once the client is connected; when Play is unavailable nothing runs, so the user
     * stays unpaid.
     */
    private void connect(Runnable next) {
        // When already connected, next runs at once on the calling thread.
        if (billingClient.isReady()) {
            next.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    next.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private void buy() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(REMOVE_ADS))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, (billingResult, list) -> {
            // An empty or null list means Play returned no such product, and no flow opens.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && list != null && !list.isEmpty()) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(list.get(0))
                        .build();
                // The outcome arrives in onPurchasesUpdated, not here.
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    private void restore() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                handlePurchases(list);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            handlePurchases(list);
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            connect(this::restore);
        }
    }

    /**
     * A pending purchase is left alone; a purchased remove-ads product sets the paid flag and is
     * acknowledged if it has not been yet.
     */
    private void handlePurchases(List<Purchase> list) {
        // Play may report OK with no list.
        if (list == null) return;
        for (Purchase purchase : list) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getSkus().contains(REMOVE_ADS)) {
                // The flag is set without waiting for the acknowledgement.
                new ShareSave(activity).putPay(true);
                // Acknowledged only once; Play refunds purchases that are left unacknowledged.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(params, billingResult -> {
                    });
                }
            }
        }
    }
}
