/*
 * Wraps a BillingService for setup, subscription inventory and purchases. Each synchronous service
 * call becomes a listener callback posted to the main looper, so the answer never arrives inside
 * the call that asked for it. startSetup must run first because it creates the service that every
 * other call uses. queryInventoryAsync and launchPurchaseFlow share one flag: flagStartAsync
 * claims it and the posted callback releases it through flagEndAsync, so a second operation
 * started before the looper runs throws. A purchase's details wait in fields until
 * handleActivityResult reads them, and disposal can be put off until the running operation ends.
 */
package com.cymetra.voice.translator.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingService;

import java.util.List;
import java.util.Map;

/**
 * Talks to the store's billing service for the app's subscriptions. Each answer reaches its
 * listener on the main thread after the call that asked for it has returned, and only one
 * asynchronous operation runs at a time.
 */
public class IabHelper {
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Used when a purchase ends unpaid without a store code of its own: a missing answer intent,
     * or a RESULT_OK code paired with a non-OK activity result.
     */
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Bound to the main looper, so every listener runs on the main thread whatever thread called
     * the helper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BillingService mService;
    private boolean mDebugLog = false;
    private boolean mSubscriptionsSupported = false;
    private boolean mAsyncInProgress = false;
    /**
     * Set when disposeWhenFinished is called mid-operation; flagEndAsync then disposes.
     */
    private boolean mDisposeAfterAsync = false;
    private String mAsyncOperation = "";

    /* The pending purchase, until its result arrives in handleActivityResult */
    private int mRequestCode;
    private String mPurchasingSku;
    private String mPurchasingItemType;
    private String mPurchasingPayload;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Checks support for one-time items and subscriptions synchronously and stores the
     * subscription answer at once, so subscriptionsSupported is valid as soon as this returns;
     * only the in-app answer is posted. It takes no async flag and creates a fresh service on
     * every call.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mService = new BillingService();
        final int response = mService.isBillingSupported(ITEM_TYPE_INAPP);
        mSubscriptionsSupported = mService.isBillingSupported(ITEM_TYPE_SUBS) == BillingService.RESULT_OK;
        logDebug("Setup: billing response " + response + ", subscriptions " + mSubscriptionsSupported);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(response, response == BillingService.RESULT_OK
                        ? "Setup successful." : "Billing is not available."));
            }
        });
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        final Inventory inventory = new Inventory();
        // The inventory is built now from the service's subscription map: each key becomes the sku
        // and each value the auto-renewing flag, with an empty payload; only delivery is deferred.
        for (Map.Entry<String, Boolean> owned : mService.getPurchases(ITEM_TYPE_SUBS).entrySet()) {
            inventory.addPurchase(new Purchase(ITEM_TYPE_SUBS, owned.getKey(), owned.getValue(), ""));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is released before the listener runs, so the listener can start the
                // next operation without getting IabAsyncInProgressException.
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(BillingService.RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Asks the store to buy sku. The store's answer comes back as its purchase screen's would,
     * through handleActivityResult with this request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
                                   final int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // The flag is claimed first, so a rejected call leaves the pending purchase's fields
        // untouched.
        flagStartAsync("launchPurchaseFlow");
        logDebug("Buying " + sku + (oldSkus == null ? "" : " in place of " + oldSkus));
        // Must be set before the post below, because handleActivityResult matches the request code
        // and builds the Purchase from these fields.
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchasingItemType = itemType;
        mPurchasingPayload = extraData;
        mPurchaseListener = listener;
        // The service answers at once; its code is wrapped in an intent shaped like a purchase
        // screen's result, so one handleActivityResult path serves both.
        final Intent answer = new Intent().putExtra(RESPONSE_CODE, mService.buy(sku, itemType, extraData));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean paid = answer.getIntExtra(RESPONSE_CODE, 0) == BillingService.RESULT_OK;
                handleActivityResult(requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
            }
        });
    }

    /** Returns true only when this was the result of this helper's pending purchase. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no pending purchase, means the result is not this helper's,
        // and its state is left alone. For example, once a purchase has finished the listener is
        // null, so a repeat of the same code returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the callback so a result is delivered only once; kept in a local because
        // flagEndAsync may dispose and null the field.
        mPurchaseListener = null;
        flagEndAsync();
        int response = data == null ? IABHELPER_USER_CANCELLED : data.getIntExtra(RESPONSE_CODE, BillingService.RESULT_OK);
        // Success needs both codes. If the service said RESULT_OK but the activity result was not
        // RESULT_OK, the failure is reported with IABHELPER_USER_CANCELLED so it cannot read as
        // success.
        if (resultCode == Activity.RESULT_OK && response == BillingService.RESULT_OK) {
            // The purchase is marked auto-renewing exactly when the item type is subs.
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase successful."),
                    new Purchase(mPurchasingItemType, mPurchasingSku, ITEM_TYPE_SUBS.equals(mPurchasingItemType), mPurchasingPayload));
        } else {
            listener.onIabPurchaseFinished(new IabResult(response == BillingService.RESULT_OK ? IABHELPER_USER_CANCELLED : response,
                    "Purchase not completed."), null);
        }
        return true;
    }

    /** Lets the running operation finish, then lets go of the service. */
    public void disposeWhenFinished() {
        // While an operation holds the flag, disposal waits for flagEndAsync; otherwise it happens
        // now.
        if (mAsyncInProgress) {
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        mService = null;
        mPurchaseListener = null;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            // The message names both operations, for example refresh inventory refused while
            // launchPurchaseFlow is in progress.
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
        // Deferred disposal runs after the flag is released and before the operation's listener is
        // called.
        if (mDisposeAfterAsync) {
            dispose();
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d("IabHelper", msg);
        }
    }
}
