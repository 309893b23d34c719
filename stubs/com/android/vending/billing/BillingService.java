// Stand-in for the Play Store's billing service, which is not rebuilt here: billing and
// subscriptions are supported, nothing is owned unless a test adds it, and every purchase ends
// unpaid with the store's user-cancelled answer.
package com.android.vending.billing;

import java.util.LinkedHashMap;
import java.util.Map;

public class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    /** Owned subscriptions: sku to auto-renewing. */
    private static final Map<String, Boolean> ownedSubscriptions = new LinkedHashMap<>();

    /** For a test's own call only: the user now owns this subscription. */
    public static synchronized void addOwnedSubscription(String sku, boolean autoRenewing) {
        ownedSubscriptions.put(sku, autoRenewing);
    }

    /** For a test's own call only. */
    public static synchronized void clearOwnedSubscriptions() {
        ownedSubscriptions.clear();
    }

    public int isBillingSupported(String itemType) {
        return RESULT_OK;
    }

    /** The items of this type that the user owns: sku to auto-renewing. */
    public Map<String, Boolean> getPurchases(String itemType) {
        synchronized (BillingService.class) {
            // Only subs can list owned items; other types always come back empty here, whereas the
            // real store lists whatever the user owns.
            return "subs".equals(itemType) ? new LinkedHashMap<>(ownedSubscriptions) : new LinkedHashMap<String, Boolean>();
        }
    }

    /** The store's answer to a purchase: here never paid. */
    public int buy(String sku, String itemType, String developerPayload) {
        return RESULT_USER_CANCELED;
    }
}
