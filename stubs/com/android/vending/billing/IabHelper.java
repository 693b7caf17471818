// Stand-in for Google Play's in-app billing helper and the store behind it, with only the members
// that MainActivity calls. No key is made or checked. Setup succeeds; the inventory holds what the
// store has as owned and not consumed; launchPurchaseFlow opens the store's purchase screen for a
// result, and handleActivityResult answers that request: unpaid, unless a test's own call set
// sStorePays. A paid purchase is owned until consumeAsync consumes it.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    // The store: what it has as owned and not consumed, and whether it takes payment.
    public static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();
    public static boolean sStorePays = false;

    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";
    int mRequestCode;
    String mPurchasingSku;
    String mPurchasingPayload;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Answers before returning. The real helper answers only after the billing service connects.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Billing service connected.");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        logDebug("Owned items: " + sOwned.keySet());
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(sOwned));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchasingPayload = extraData;
        mPurchaseListener = listener;
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // Here null data with a cancel counts as user-cancelled. The real helper answers null data
        // with a bad-response error.
        if (!sStorePays || resultCode != Activity.RESULT_OK) {
            logDebug("Purchase of " + mPurchasingSku + " not paid.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        Purchase purchase = new Purchase(mPurchasingSku, mPurchasingPayload);
        sOwned.put(mPurchasingSku, purchase);
        logDebug("Purchase of " + mPurchasingSku + " paid.");
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean owned = sOwned.remove(purchase.getSku()) != null;
        logDebug("Consuming " + purchase.getSku() + (owned ? "." : ": not owned."));
        listener.onConsumeFinished(purchase, owned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed.")
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
    }

    public void dispose() {
        mPurchaseListener = null;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
