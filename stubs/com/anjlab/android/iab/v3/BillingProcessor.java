// Stand-in for the in-app billing library's BillingProcessor. There is no store: it answers unpaid
// (isPurchased false, purchase() reports onBillingError). Only a test's own markPurchasedForTest
// call makes a product purchased; purchase() then reports it through onProductPurchased.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.purchase.Purchase;
import app.purchase.PurchaseDetails;
import app.purchase.PurchaseRecord;

public final class BillingProcessor {
    /** The error code purchase() reports: billing is unavailable. */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Map<String, Purchase> purchased = new HashMap<>();

    public interface IBillingHandler {
        void onProductPurchased(String productId, Purchase details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private IBillingHandler handler;

    private BillingProcessor(IBillingHandler handler) {
        this.handler = handler;
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        // Ignores the context and the license key; the library uses the key to verify purchase
        // signatures.
        return new BillingProcessor(handler);
    }

    /** For tests only: records the product as purchased. */
    public static void markPurchasedForTest(String productId) {
        PurchaseDetails details = new PurchaseDetails(productId, UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), new Date());
        purchased.put(productId, new Purchase(new PurchaseRecord(details, null)));
    }

    /** For tests only: forgets every product marked purchased. */
    public static void clearPurchasesForTest() {
        purchased.clear();
    }

    public void initialize() {
        // Reports ready at once, inside this call; the library does so only after its billing
        // service connects.
        if (handler != null) handler.onBillingInitialized();
    }

    public boolean isPurchased(String productId) {
        return purchased.containsKey(productId);
    }

    /** Reports the product's purchase if it is purchased, else a billing error. */
    public boolean purchase(Activity activity, String productId) {
        Purchase purchase = purchased.get(productId);
        if (handler != null) {
            if (purchase != null) {
                handler.onProductPurchased(productId, purchase);
            } else {
                handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            }
        }
        return purchase != null;
    }

    /** No purchase screen is ever started, so no result is this processor's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        handler = null;
    }
}
