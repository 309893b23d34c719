/*
 * Immutable record of one owned item, built only inside its package from the service's answers;
 * the item type is read only by toString.
 */
package com.cymetra.voice.translator.util;

/** One owned item. */
public class Purchase {
    private final String mItemType;
    private final String mSku;
    private final boolean mIsAutoRenewing;
    private final String mDeveloperPayload;

    Purchase(String itemType, String sku, boolean isAutoRenewing, String developerPayload) {
        mItemType = itemType;
        mSku = sku;
        mIsAutoRenewing = isAutoRenewing;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public boolean isAutoRenewing() {
        return mIsAutoRenewing;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        // Example: a renewing subs item with sku s1 gives "Purchase(subs): s1, auto-renewing".
        return "Purchase(" + mItemType + "): " + mSku + (mIsAutoRenewing ? ", auto-renewing" : "");
    }
}
