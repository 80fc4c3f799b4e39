/*
 * Stand-in for the Play Store's billing service (billing service; not rebuilt). Nothing is on sale
 * or owned until a test's own call adds products or purchases; buying always answers unpaid
 * (USER_CANCELED), or ITEM_UNAVAILABLE for an unknown sku.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call here ignores apiVersion and packageName and never throws RemoteException, unlike the
 * bound Play Store service, which rejects unsupported API versions.
 */
public class PlayStore implements IInAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final PlayStore sStore = new PlayStore();
    private final Map<String, String> mProducts = new LinkedHashMap<String, String>();
    /** purchase token -> {sku, purchase json, signature} */
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

    public static PlayStore get() {
        return sStore;
    }

    /** For tests only: puts a product on sale. */
    public synchronized void addProduct(String sku, String price, long priceMicros, String currency) throws JSONException {
        mProducts.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                .put("price_amount_micros", priceMicros).put("price_currency_code", currency).toString());
    }

    /** For tests only: gives the player a purchase (json with productId and purchaseToken). */
    public synchronized void addPurchase(String purchaseJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(purchaseJson);
        mOwned.put(json.getString("purchaseToken"), new String[] {json.getString("productId"), purchaseJson, signature});
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mProducts.containsKey(sku)) {
                details.add(mProducts.get(sku));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /**
     * No BUY_INTENT comes back, where the real service gives a PendingIntent with RESULT_OK for a
     * sku on sale.
     */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", mProducts.containsKey(sku) ? RESULT_USER_CANCELED : RESULT_ITEM_UNAVAILABLE);
        return answer;
    }

    /**
     * The whole owned list comes back in one answer with no INAPP_CONTINUATION_TOKEN, whatever
     * type is asked.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] owned : mOwned.values()) {
            skus.add(owned[0]);
            data.add(owned[1]);
            signatures.add(owned[2]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
