/*
 * Shows the premium subscription screen and runs the in-app billing flow behind it. onCreate wires
 * the buttons, then starts the IabHelper setup. Once setup succeeds, it registers a
 * PURCHASES_UPDATED receiver and queries inventory. InventoryQueryListener records which
 * subscription is active, and onSubscribeLoader then hides that plan's button and assigns a
 * product ID to each remaining one. A plan tap goes through PurchaseTap; its result returns via
 * onActivityResult to PurchaseFinishedListener, which updates the same fields and shows a
 * thank-you dialog. The caller gets result code 5 when the user continues with ads, or 25 with a
 * "payment" extra of "OK".
 */
package com.cymetra.voice.translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cymetra.voice.translator.util.IabBroadcastReceiver;
import com.cymetra.voice.translator.util.IabHelper;
import com.cymetra.voice.translator.util.IabResult;
import com.cymetra.voice.translator.util.Inventory;
import com.cymetra.voice.translator.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Request code passed to launchPurchaseFlow; onActivityResult relies on the helper recognising
     * it.
     */
    static final int RC_REQUEST = 10001;
    static final String TAG = "MainActivity";
    /**
     * Static so other screens can read it; this class only ever sets it to true, when an
     * auto-renewing subscription is found.
     */
    static Boolean isBilling = false;
    private TextView btn3Month;
    private ImageView btnClose;
    private TextView btnConAds;
    private LinearLayout btnImgIcon;
    private TextView btnMonthly;
    private LinearLayout btnTrail;
    private TextView btnYear;
    IabBroadcastReceiver mBroadcastReceiver;
    IabHelper mHelper;
    private SharedPreferences prefsUsing;
    /**
     * Set by the inventory query and the purchase callback: whether any subscription purchase
     * exists, whether the recorded one auto-renews, and its product ID, which is empty when none
     * auto-renews.
     */
    boolean mSubscribedToDelaroy = false;
    boolean mAutoRenewEnabled = false;
    String mDelaroySku = "";
    /**
     * Product IDs bound to the trial, monthly, three-month and yearly buttons; they stay empty
     * until onSubscribeLoader fills them.
     */
    String mFirstChoiceSku = "";
    String mSecondChoiceSku = "";
    String mThirdChoiceSku = "";
    String mFourthChoiceSku = "";
    String mSelectedSubscriptionPeriod = "";

    class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
        InventoryQueryListener() {
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(BillingActivity.TAG, "Query inventory finished.");
            // mHelper is nulled in onDestroy, so a result arriving after the screen is gone is
            // dropped here.
            if (BillingActivity.this.mHelper == null) {
                return;
            }
            if (result.isFailure()) {
                BillingActivity.this.complain("Failed to query inventory: " + result);
                return;
            }
            Log.d(BillingActivity.TAG, "Query inventory was successful.");
            Purchase OneWeeklyPurchase = inventory.getPurchase(Constants.SKU_WEEKLY);
            Purchase monthlypPurchase = inventory.getPurchase(Constants.SKU_MONTHLY);
            Purchase threeMonthlyPurchase = inventory.getPurchase(Constants.SKU_THREEMONTH);
            Purchase annualPurchase = inventory.getPurchase(Constants.SKU_YEARLY);
            // When several subscriptions auto-renew, the first match in weekly, monthly,
            // three-month, yearly order wins; e.g. auto-renewing monthly and yearly purchases
            // record "voice_monthly".
            if (OneWeeklyPurchase != null && OneWeeklyPurchase.isAutoRenewing()) {
                BillingActivity.this.mDelaroySku = Constants.SKU_WEEKLY;
                BillingActivity.this.mAutoRenewEnabled = true;
            } else if (monthlypPurchase == null || !monthlypPurchase.isAutoRenewing()) {
                if (threeMonthlyPurchase == null || !threeMonthlyPurchase.isAutoRenewing()) {
                    if (annualPurchase == null || !annualPurchase.isAutoRenewing()) {
                        BillingActivity.this.mDelaroySku = "";
                        BillingActivity.this.mAutoRenewEnabled = false;
                    } else {
                        BillingActivity.this.mDelaroySku = Constants.SKU_YEARLY;
                        BillingActivity.this.mAutoRenewEnabled = true;
                    }
                } else {
                    BillingActivity.this.mDelaroySku = Constants.SKU_THREEMONTH;
                    BillingActivity.this.mAutoRenewEnabled = true;
                }
            } else {
                BillingActivity.this.mDelaroySku = Constants.SKU_MONTHLY;
                BillingActivity.this.mAutoRenewEnabled = true;
            }
            // verifyDeveloperPayload accepts every purchase, so any of the four purchases,
            // auto-renewing or not, marks the user subscribed. A non-renewing plan leaves
            // mDelaroySku empty, and onSubscribeLoader then offers all four plans.
            BillingActivity.this.mSubscribedToDelaroy = (OneWeeklyPurchase != null && BillingActivity.this.verifyDeveloperPayload(OneWeeklyPurchase)) || (monthlypPurchase != null && BillingActivity.this.verifyDeveloperPayload(monthlypPurchase) || (threeMonthlyPurchase != null && BillingActivity.this.verifyDeveloperPayload(threeMonthlyPurchase)) || (annualPurchase != null && BillingActivity.this.verifyDeveloperPayload(annualPurchase)));
            Log.d(BillingActivity.TAG, "User " + (BillingActivity.this.mSubscribedToDelaroy ? "HAS" : "DOES NOT HAVE") + " infinite gas subscription.");
            Log.d(BillingActivity.TAG, "Initial inventory query finished; enabling main UI.");
            // Re-derives button visibility and the SKU mapping now that the state is known.
            BillingActivity.this.onSubscribeLoader();
        }
    }

    class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
        PurchaseFinishedListener() {
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(BillingActivity.TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (BillingActivity.this.mHelper == null) {
                return;
            }
            // A failed or cancelled flow changes no state.
            if (result.isFailure()) {
                BillingActivity.this.complain("Purchase isFailure.");
            } else if (!BillingActivity.this.verifyDeveloperPayload(purchase)) {
                BillingActivity.this.complain("Error purchasing. Authenticity verification failed.");
            } else {
                Log.d(BillingActivity.TAG, "Purchase successful.");
                // Only the four subscription IDs update state; any other product ID passes
                // silently with no dialog.
                if (purchase.getSku().equals(Constants.SKU_WEEKLY) || purchase.getSku().equals(Constants.SKU_MONTHLY) || purchase.getSku().equals(Constants.SKU_YEARLY) || purchase.getSku().equals(Constants.SKU_THREEMONTH)) {
                    Log.d(BillingActivity.TAG, "Delaroy subscription purchased.");
                    BillingActivity.this.mSubscribedToDelaroy = true;
                    BillingActivity.this.mAutoRenewEnabled = purchase.isAutoRenewing();
                    BillingActivity.this.mDelaroySku = purchase.getSku();
                    BillingActivity billingActivity = BillingActivity.this;
                    // The dialog's OK button returns result 25 and closes the screen.
                    billingActivity.alertThank(billingActivity.getResources().getString(R.string.pay_title_ok));
                }
            }
        }
    }

    /**
     * Only logs the finished consumption; it changes no state.
     */
    class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
        ConsumeFinishedListener() {
        }

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(BillingActivity.TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            Log.d(BillingActivity.TAG, "End consumption flow.");
        }
    }

    /**
     * Called by IabBroadcastReceiver when the store reports changed purchases. Re-querying
     * refreshes the same fields and the button mapping. If another helper operation is still
     * running, the query is skipped.
     */
    @Override
    public void receivedBroadcast() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            this.mHelper.queryInventoryAsync(this.mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e2) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.premium_show);
        this.prefsUsing = PreferenceManager.getDefaultSharedPreferences(this);
        this.btnMonthly = findViewById(R.id.btnMonthly);
        this.btn3Month = findViewById(R.id.btn3Month);
        this.btnYear = findViewById(R.id.btnYear);
        this.btnTrail = findViewById(R.id.btnTrail);
        this.btnImgIcon = findViewById(R.id.imgIcon);
        this.btnConAds = findViewById(R.id.txtContinune);
        this.btnClose = findViewById(R.id.btnClose);
        // Continuing with ads stores 2 in both counters, in memory on MainActivity and in default
        // preferences so they persist, then returns result code 5.
        this.btnConAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.countUsing = 2;
                MainActivity.countAuto = 2;
                SharedPreferences.Editor editor = BillingActivity.this.prefsUsing.edit();
                editor.putInt("countUsing", 2);
                editor.putInt("COUNT_AUTO", 2);
                editor.apply();
                Intent returnIntent = new Intent();
                BillingActivity.this.setResult(5, returnIntent);
                BillingActivity.this.finish();
            }
        });
        // The icon does exactly what the continue link does.
        this.btnImgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.countUsing = 2;
                MainActivity.countAuto = 2;
                SharedPreferences.Editor editor = BillingActivity.this.prefsUsing.edit();
                editor.putInt("countUsing", 2);
                editor.putInt("COUNT_AUTO", 2);
                editor.apply();
                Intent returnIntent = new Intent();
                BillingActivity.this.setResult(5, returnIntent);
                BillingActivity.this.finish();
            }
        });
        this.btnMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingActivity.this.PurchaseTap(BillingActivity.this.mSecondChoiceSku);
            }
        });
        this.btn3Month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingActivity.this.PurchaseTap(BillingActivity.this.mThirdChoiceSku);
            }
        });
        this.btnYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingActivity.this.PurchaseTap(BillingActivity.this.mFourthChoiceSku);
            }
        });
        // Trial button: onSubscribeLoader runs first, so mFirstChoiceSku holds the weekly ID even
        // if the inventory query has not finished.
        this.btnTrail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingActivity.this.onSubscribeLoader();
                BillingActivity.this.PurchaseTap(BillingActivity.this.mFirstChoiceSku);
            }
        });
        this.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingActivity.this.finish();
            }
        });
        Log.d(TAG, "Creating IAB helper.");
        // Built with the key from Constants; every later billing call goes through mHelper.
        IabHelper iabHelper = new IabHelper(this, Constants.base64EncodedPublicKey);
        this.mHelper = iabHelper;
        iabHelper.enableDebugLogging(true);
        Log.d(TAG, "Starting setup.");
        this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(BillingActivity.TAG, "Setup finished.");
                // On failure, no receiver is registered and no inventory is queried, so the choice
                // SKUs stay empty until a tap runs onSubscribeLoader.
                if (!result.isSuccess()) {
                    BillingActivity.this.complain("Problem setting up in-app billing: " + result);
                } else if (BillingActivity.this.mHelper == null) {
                } else {
                    // The receiver is registered only here, which is why onDestroy checks it for
                    // null before unregistering.
                    BillingActivity.this.mBroadcastReceiver = new IabBroadcastReceiver(BillingActivity.this);
                    BillingActivity billingActivity = BillingActivity.this;
                    billingActivity.registerReceiver(billingActivity.mBroadcastReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
                    Log.d(BillingActivity.TAG, "Setup successful. Querying inventory.");
                    try {
                        BillingActivity.this.mHelper.queryInventoryAsync(BillingActivity.this.mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        BillingActivity.this.complain("Error querying inventory. Another async operation in progress.");
                    }
                }
            }
        });
    }

    /**
     * Maps each button to a product ID from the current subscription state. With an active
     * auto-renewing plan, it hides that plan's button (8 is View.GONE) and fills the other
     * choices, leaving the hidden one's field as it was. For example, a monthly plan hides
     * btnMonthly and sets weekly, three-month and yearly. Without such a plan, all four IDs are
     * assigned.
     */
    public void onSubscribeLoader() {
        if (this.mSubscribedToDelaroy && this.mAutoRenewEnabled) {
            Log.d(TAG, "onActivityResult handled by IABUtil. billing: voice_weekly");
            if (this.mDelaroySku.equals(Constants.SKU_WEEKLY)) {
                this.btnTrail.setVisibility(8);
                isBilling = true;
                this.mSecondChoiceSku = Constants.SKU_MONTHLY;
                this.mThirdChoiceSku = Constants.SKU_THREEMONTH;
                this.mFourthChoiceSku = Constants.SKU_YEARLY;
            } else if (this.mDelaroySku.equals(Constants.SKU_MONTHLY)) {
                this.btnMonthly.setVisibility(8);
                isBilling = true;
                this.mFirstChoiceSku = Constants.SKU_WEEKLY;
                this.mThirdChoiceSku = Constants.SKU_THREEMONTH;
                this.mFourthChoiceSku = Constants.SKU_YEARLY;
            } else if (this.mDelaroySku.equals(Constants.SKU_THREEMONTH)) {
                this.btn3Month.setVisibility(8);
                isBilling = true;
                this.mFirstChoiceSku = Constants.SKU_WEEKLY;
                this.mSecondChoiceSku = Constants.SKU_MONTHLY;
                this.mFourthChoiceSku = Constants.SKU_YEARLY;
            } else {
                this.btnYear.setVisibility(8);
                isBilling = true;
                this.mFirstChoiceSku = Constants.SKU_WEEKLY;
                this.mSecondChoiceSku = Constants.SKU_MONTHLY;
                this.mThirdChoiceSku = Constants.SKU_THREEMONTH;
                this.mFourthChoiceSku = "";
            }
            return;
        }
        this.mFirstChoiceSku = Constants.SKU_WEEKLY;
        this.mSecondChoiceSku = Constants.SKU_MONTHLY;
        this.mThirdChoiceSku = Constants.SKU_THREEMONTH;
        this.mFourthChoiceSku = Constants.SKU_YEARLY;
    }

    /**
     * Purchases launched with RC_REQUEST return here and must reach the helper, which then calls
     * mPurchaseFinishedListener; other results go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        IabHelper iabHelper = this.mHelper;
        if (iabHelper == null) {
            return;
        }
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil. billing...");
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Log.d(TAG, "onActivityResult handled by IABUtil.");
    }

    /**
     * Reads the payload but returns true for every purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    void complain(String message) {
    }

    /**
     * Starts a subscription purchase for sku. When a different plan is already recorded, its ID is
     * passed as the old-SKU list so the new purchase replaces it. For example, owning
     * "voice_weekly" and tapping yearly passes ["voice_weekly"]; tapping the owned plan, or owning
     * nothing, passes null.
     */
    public void PurchaseTap(String sku) {
        // Refreshed first so the button-to-ID mapping is current.
        onSubscribeLoader();
        if (!this.mHelper.subscriptionsSupported()) {
            complain("Subscriptions not supported on your device yet. Sorry!");
            return;
        }
        List<String> arrayList = null;
        if (!TextUtils.isEmpty(this.mDelaroySku) && !this.mDelaroySku.equals(sku)) {
            arrayList = new ArrayList<>();
            arrayList.add(this.mDelaroySku);
        }
        try {
            this.mHelper.launchPurchaseFlow(this, sku, "subs", arrayList, RC_REQUEST, this.mPurchaseFinishedListener, "");
        } catch (IabHelper.IabAsyncInProgressException e2) {
            complain("Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Field initializers run before onCreate, so these listeners exist by the time setup or a tap
     * uses them.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new InventoryQueryListener();
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new PurchaseFinishedListener();
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new ConsumeFinishedListener();

    /**
     * Unregistering and disposing here stops callbacks into a finished activity, and nulling
     * mHelper makes late listeners return early. Exceptions from disposal are ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBroadcastReceiver != null) {
            unregisterReceiver(this.mBroadcastReceiver);
        }
        try {
            if (this.mHelper != null) {
                this.mHelper.disposeWhenFinished();
                this.mHelper = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the same result as the thank-you dialog, code 25 with "payment" set to "OK", but
     * only when a subscription is recorded.
     */
    public void updateUi() {
        if (this.mSubscribedToDelaroy) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("payment", "OK");
            setResult(25, returnIntent);
            finish();
        }
    }

    /**
     * Plain message dialog; OK only dismisses it.
     */
    public void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setCancelable(true);
        bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        bld.create().show();
    }

    public void alertThank(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setCancelable(true);
        bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("payment", "OK");
                BillingActivity.this.setResult(25, returnIntent);
                BillingActivity.this.finish();
            }
        });
        bld.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
