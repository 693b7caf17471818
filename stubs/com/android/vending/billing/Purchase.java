// Stand-in for Google Play billing's Purchase: the item bought and the payload the app sent with it.
package com.android.vending.billing;

public class Purchase {
    String mSku;
    String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String toString() { return "Purchase: " + mSku; }
}
