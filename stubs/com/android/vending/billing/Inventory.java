// Stand-in for Google Play billing's Inventory: the purchases owned and not consumed when it was queried.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    Map<String, Purchase> mPurchaseMap;

    Inventory(Map<String, Purchase> owned) {
        mPurchaseMap = new HashMap<String, Purchase>(owned);
    }

    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
}
