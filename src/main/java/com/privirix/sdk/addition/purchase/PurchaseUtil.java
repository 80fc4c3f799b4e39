package com.privirix.sdk.addition.purchase;

import android.util.Log;

import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.Toolkit.KeyValuePair;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * The items on sale, read from assets/purchase_items.txt ("sku|price" lines), and the
 * pre-purchase that registers an order at the game server before a channel charges it.
 */
public class PurchaseUtil {
    private static final String TAG = "PurchaseUtil";
    private static final String ITEMS_FILE = "purchase_items.txt";
    private static final Map<String, PurchaseItem> sItems = new LinkedHashMap<String, PurchaseItem>();

    /** Loads the items once; later calls keep what was loaded. */
    public static synchronized void init() {
        if (!sItems.isEmpty()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    ToolUtil.currentActivity.getAssets().open(ITEMS_FILE), "utf-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.trim().split("\\|");
                if (fields.length == 2 && !line.startsWith("#")) {
                    sItems.put(fields[0], new PurchaseItem(fields[0], fields[1]));
                }
            }
            reader.close();
        } catch (Exception e) {
            Log.w(TAG, "Failed to load " + ITEMS_FILE + ": " + e);
        }
        Log.d(TAG, sItems.size() + " purchase items loaded.");
    }

    public static synchronized PurchaseItem findPurchase(String sku) {
        return sItems.get(sku);
    }

    /** Returns "sku&price|sku&price" for the known skus of skuList, in its order. */
    public static String batchQueryPrice(List<String> skuList) {
        StringBuilder sb = new StringBuilder();
        for (String sku : skuList) {
            PurchaseItem item = findPurchase(sku);
            if (item != null) {
                sb.append(sb.length() == 0 ? "" : "|").append(item.sku).append('&').append(item.price);
            }
        }
        return sb.toString();
    }

    /**
     * Sends the order to the game server's pre-purchase address on a worker thread. The answer's
     * preOrder goes into trans, and handler receives SUCCESS; a refusal or an unreadable answer
     * gives SYSTEM_ERROR, no answer NETWORK_ERROR.
     */
    public static void PrePurchase(final String platform, final String payChannel, final PurchaseTransaction trans,
                                   final PrePurchaseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new KeyValuePair("account", trans.account));
                params.add(new KeyValuePair("role", trans.role));
                params.add(new KeyValuePair("server", trans.server));
                params.add(new KeyValuePair("order", trans.order));
                params.add(new KeyValuePair("sku", trans.item.sku));
                params.add(new KeyValuePair("price", trans.item.price));
                params.add(new KeyValuePair("platform", platform));
                params.add(new KeyValuePair("payChannel", payChannel));
                String ret = ToolUtil.ToWebService(ToolUtil.FindManifestData("com.privirix.sdk.PrePurchaseUrl"), "POST", params);
                Log.d(TAG, "PrePurchase ret: " + ret);
                QCErrorCode result = QCErrorCode.NETWORK_ERROR;
                if (ret != null) {
                    result = QCErrorCode.SYSTEM_ERROR;
                    try {
                        JSONObject json = new JSONObject(ret);
                        if (json.get("code").toString().equals("1")) {
                            trans.preOrder = json.getString("preOrder");
                            result = QCErrorCode.SUCCESS;
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "Unreadable pre-purchase answer: " + e);
                    }
                }
                handler.handle(result.ordinal(), trans);
            }
        }).start();
    }
}
