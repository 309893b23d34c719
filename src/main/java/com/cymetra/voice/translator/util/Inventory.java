/*
 * Maps sku to Purchase. Only code in the same package can add entries, and a later purchase with
 * the same sku replaces the earlier one.
 */
package com.cymetra.voice.translator.util;

import java.util.HashMap;
import java.util.Map;

/** What the user owns, by sku. */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** Null when the user does not own sku. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
