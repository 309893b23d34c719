/*
 * Drives BillingActivity under Robolectric, with the owned subscriptions set per test through
 * BillingService's static methods. Each screen test opens the activity and idles the main looper,
 * so IabHelper's posted setup and inventory callbacks have run before any assertion. The tests
 * cover unpaid purchases, the continue button, hiding an owned subscription, and the helper's
 * one-operation-at-a-time rule traced through setup, inventory and purchase results.
 */
package com.cymetra.voice.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.vending.billing.BillingService;
import com.cymetra.voice.translator.util.IabHelper;
import com.cymetra.voice.translator.util.IabResult;
import com.cymetra.voice.translator.util.Inventory;
import com.cymetra.voice.translator.util.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @After
    public void tearDown() {
        // Owned subscriptions and isBilling are static, so they are reset after each test to keep
        // one test's store from leaking into the next.
        BillingService.clearOwnedSubscriptions();
        BillingActivity.isBilling = false;
    }

    private static BillingActivity open() {
        // setup() runs create, start and resume; the idle after it delivers the callbacks the
        // helper posted during those steps.
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void everySubscriptionTapEndsUnpaidWithTheScreenOpen() {
        BillingActivity activity = open();
        assertFalse(activity.mSubscribedToDelaroy);
        final List<IabResult> results = new ArrayList<>();
        final IabHelper.OnIabPurchaseFinishedListener screen = activity.mPurchaseFinishedListener;
        // The wrapper records each result and then forwards it to the screen's own listener, so
        // the screen's reaction is still exercised.
        activity.mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                results.add(result);
                assertNull(purchase);
                screen.onIabPurchaseFinished(result, purchase);
            }
        };
        int[] buttons = {R.id.btnTrail, R.id.btnMonthly, R.id.btn3Month, R.id.btnYear};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Before idling, the count still equals the click index because the helper posts its
            // answer; idling delivers exactly one more. Example: on the third button i is 2,
            // giving two results before the idle and three after.
            assertEquals(i, results.size());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i + 1, results.size());
            assertTrue(results.get(i).isFailure());
        }
        // After four failed purchases nothing counts as subscribed, no dialog was shown and the
        // screen stays open.
        assertFalse(activity.mSubscribedToDelaroy);
        assertFalse(BillingActivity.isBilling);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void continueStoresTheCountsAndReturns5() {
        BillingActivity activity = open();
        activity.findViewById(R.id.txtContinune).performClick();
        assertEquals(2, MainActivity.countUsing);
        assertEquals(2, MainActivity.countAuto);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("COUNT_AUTO", 0));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("countUsing", 0));
        assertEquals(5, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownedSubscriptionHidesItsButtonAndLeavesTheOthersOnSale() {
        // Owned before the screen opens, so the inventory query at startup already sees it.
        BillingService.addOwnedSubscription(Constants.SKU_MONTHLY, true);
        BillingActivity activity = open();
        assertTrue(BillingActivity.isBilling);
        assertEquals(View.GONE, activity.findViewById(R.id.btnMonthly).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnYear).getVisibility());
        assertEquals(Constants.SKU_YEARLY, activity.mFourthChoiceSku);
        assertEquals(Constants.SKU_WEEKLY, activity.mFirstChoiceSku);
    }

    @Test
    public void oneAsyncOperationAtATime() throws Exception {
        // Owned but not renewing, so the inventory entry should carry false.
        BillingService.addOwnedSubscription(Constants.SKU_WEEKLY, false);
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), Constants.base64EncodedPublicKey);
        final IabResult[] setup = new IabResult[1];
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                setup[0] = result;
            }
        });
        // Still null because the setup answer is posted rather than delivered inside startSetup.
        assertNull(setup[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup[0].isSuccess());
        assertTrue(helper.subscriptionsSupported());

        final Inventory[] owned = new Inventory[1];
        IabHelper.QueryInventoryFinishedListener listener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                owned[0] = inventory;
            }
        };
        helper.queryInventoryAsync(listener);
        try {
            // The first query holds the flag until the looper runs its callback, so this second
            // call must throw.
            helper.queryInventoryAsync(listener);
            throw new AssertionError("a second operation started");
        } catch (IabHelper.IabAsyncInProgressException expected) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        Purchase weekly = owned[0].getPurchase(Constants.SKU_WEEKLY);
        assertFalse(weekly.isAutoRenewing());
        assertNull(owned[0].getPurchase(Constants.SKU_YEARLY));
        // The delivered callback released the flag, so a new query starts; with no purchase
        // pending, handleActivityResult reports the result as not its own.
        helper.queryInventoryAsync(listener);
        assertFalse(helper.handleActivityResult(BillingActivity.RC_REQUEST, 0, null));
    }
}
