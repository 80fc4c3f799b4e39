/* Stand-in for the Play Store's billing service interface (billing service; not rebuilt). */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Four methods only; the real AIDL interface also has isBillingSupported and extends IInterface.
 */
public interface IInAppBillingService {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
