/*
 * Stand-in for the Play billing sample helper (billing service; not rebuilt). It talks to the
 * PlayStore stand-in in this process and answers on the calling thread.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStore;

/**
 * The public key is ignored, so no purchase signature is checked as in the sample, and setup takes
 * the in-process store instead of binding to the Play Store service.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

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

    private final Context mContext;
    private boolean mDebugLog = false;
    private PlayStore mService = null;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mService = PlayStore.get();
        listener.onIabSetupFinished(new IabResult(PlayStore.RESULT_OK, "Setup successful."));
    }

    public IInAppBillingService getBillingService() {
        return mService;
    }

    /**
     * Only owned skus are read; unlike the sample's Inventory, no Purchase or SkuDetails is filled
     * in.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory(mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
        listener.onQueryInventoryFinished(new IabResult(PlayStore.RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /** The store answers at once; it sells nothing, so no buy screen is started. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        int response = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData)
                .getInt("RESPONSE_CODE");
        if (mDebugLog) {
            Log.d(TAG, "Buy " + sku + ": response " + response);
        }
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
    }

    /** No buy screen is ever started here, so no result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
        listener.onConsumeFinished(purchase, new IabResult(response, response == PlayStore.RESULT_OK
                ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku()));
    }

    public void dispose() {
        mService = null;
    }
}
