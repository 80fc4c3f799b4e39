/*
 * Connects a Cocos2d-x game to Google Play services: Google+ sign-in with OAuth token retrieval,
 * Play Games achievements and leaderboards, and in-app billing with a server notify step. Sign-in
 * runs handleSignIn, then resolveSignInError, then onActivityResult reconnecting, then onConnected
 * reading the account name; RetrieveTokenTask then hands "email|token" to the Lua function
 * onGoogleConnected. Billing needs initIabHelper first, because querySkuDetail and
 * buyPurchaseViaGoogle dereference mHelper. batchQuerySkuPrice runs RetrievePriceTask, which
 * reports prices to Lua and then starts RechargeRemedyTask; that task resends every owned purchase
 * through sendPurchaseResult, which consumes the purchase, records revenue and calls Lua
 * onRechargeOk once the server replies. The GoogleApiClient is held by Cocos2dxActivity, and the
 * two static fields are shared by all instances.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.HttpRequest;
import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the client's connection callbacks and as an activity-result listener. The context
 * given to the constructor is cast to Activity and Cocos2dxActivity throughout, so it must be a
 * Cocos2dxActivity.
 */
public class Cocos2dxGoogle implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        PreferenceManager.OnActivityResultListener {
    private static final String TAG = "Cocos2dxGoogle";

    /* Request code used to invoke sign in user interactions. */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    /**
     * Request code for the achievements screen; onActivityResult does no special handling for it.
     */
    private static final int REQUEST_ACHIEVEMENTS = 1001;
    /**
     * Request code for the leaderboard screens, used by both display methods; onActivityResult
     * gives it no special branch.
     */
    private static final int REQUEST_LEADERBOARD = 1002;
    /**
     * Passed to the Play services error dialog in handleSignIn; it has the same value as
     * REQUEST_ACHIEVEMENTS, and neither code has a branch in onActivityResult.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
    /**
     * onActivityResult treats this code the same as REQUEST_CODE_SIGN_IN: it clears the
     * in-progress flag and reconnects on success.
     */
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

    //gplus scope
    private static final String GPLUS_SCOPE = "https://www.googleapis.com/auth/plus.login";
    /**
     * Scope string passed to GoogleAuthUtil.getToken; the "oauth2:" prefix asks for an OAuth2
     * access token for the listed scope.
     */
    private static final String mScopes = "oauth2:" + GPLUS_SCOPE;

    /**
     * Account name of the signed-in user. It is set in onConnected and cleared on connection
     * failure or sign-out, and RetrieveTokenTask copies it when the task is created.
     */
    private String mEmail;

    /**
     * Game-side account text saved by batchQuerySkuPrice and buyPurchaseViaGoogle and read by
     * sendPurchaseResult into the "extra" field; the last caller's value wins across all
     * instances.
     */
    private static String sGameAccountInfo = null;
    /**
     * SKUs still waiting to be priced by RetrievePriceTask; while it is non-empty,
     * batchQuerySkuPrice turns down new requests.
     */
    private static ArrayList<String> sSkuQueryList = new ArrayList<String>();

    /**
     * Cast to Activity for intents and tasks and to Cocos2dxActivity for runOnGLThread and
     * runOnUiThread.
     */
    private final Context mContext; // Application or Activity context

    private boolean mIsLogVerbose = true;

    /**
     * True after the user asks to sign in, so that onConnectionFailed launches the resolution UI
     * at once instead of only storing the failure.
     */
    private boolean mSignInClicked;
    /**
     * Latest connection failure, kept so that resolveSignInError can start its resolution later.
     */
    private ConnectionResult mConnectionResult;
    /*
     * True if we are in the process of resolving a user recoverable connection
     * failure and will need to call connect() again when onActivityResult
     * iscalled.
     */
    private boolean mIntentInProgress;

    /**
     * Recharge SKUs that the inventory listener looks for after setup; matches are only logged,
     * not consumed.
     */
    private final String[] mRechargeSkuArr = {
            "com.privirix.slimegogogo.100diamond",
            "com.privirix.slimegogogo.1000diamond",
            "com.privirix.slimegogogo.1800diamond",
            "com.privirix.slimegogogo.5500diamond"
    };

    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Request code of the purchase flow; the result comes back through onActivityResult to
     * mHelper.handleActivityResult.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Null until initIabHelper runs and set back to null by onDestroy; each billing listener
     * returns early on null so that callbacks arriving after disposal do nothing.
     */
    IabHelper mHelper;

    /**
     * Registration makes activity results from Cocos2dxActivity reach onActivityResult, which both
     * sign-in and the purchase flow rely on.
     */
    public Cocos2dxGoogle(Context pContext) {
        this.mContext = pContext;
        Cocos2dxHelper.addOnActivityResultListener(this);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Reaching onConnected means we consider the user signed in.
        try {
            // Sign-in finished, so the click flag is cleared; a later failure will then be stored
            // instead of relaunching resolution.
            mSignInClicked = false;
            Person currentUser = Plus.PeopleApi.getCurrentPerson(Cocos2dxActivity.getGoogleApiClient());
            // With no profile there is no account to ask for a token, so the method returns before
            // any token task starts.
            if (null == currentUser) {
                mEmail = null;
                return;
            }
            // Account name used as the account argument of GoogleAuthUtil.getToken in
            // RetrieveTokenTask.
            mEmail = Plus.AccountApi.getAccountName(Cocos2dxActivity.getGoogleApiClient());
        } catch (Exception e) {
            Log.e(TAG, "get email fail");
            e.printStackTrace();
        }

        // Reached after a successful lookup or after an exception; after an exception mEmail keeps
        // whatever value it had before, and the token task still starts with it.
        logVerbose("GoogleApiClient onConnected: email = " + mEmail);

        //retrieve token
        new RetrieveTokenTask((Activity) mContext, mEmail, mScopes).execute();
    }


    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason. We call connect()
        // to attempt to re-establish the connection or get a ConnectionResult that we can attempt
        // to resolve.
        logVerbose("GoogleApiClient onConnectionSuspended");
        // The client belongs to Cocos2dxActivity and may not exist yet; calling connect again
        // gives either onConnected or a fresh onConnectionFailed.
        if (null != Cocos2dxActivity.getGoogleApiClient()) {
            try {
                Cocos2dxActivity.getGoogleApiClient().connect();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /* Starts an appropriate intent or dialog for user interaction to resolve
     * the current error preventing the user from being signed in. This could
     * be a dialog allowing the user to select an account, an activity allowing
     * the user to consent to the permissions being requested by your app, a
     * setting to enable device networking, etc.
     */
    private void resolveSignInError() {
        Log.d(TAG, "resolveSignInError");
        // Does nothing unless a failure with a resolution has been stored, so a sign-in request
        // made before any failure only sets mSignInClicked and waits for onConnectionFailed.
        if (null != mConnectionResult && mConnectionResult.hasResolution()) {
            try {
                // Set before the UI launches so that onConnectionFailed ignores the extra failures
                // reported while the user is working through it.
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult((Activity) mContext, REQUEST_CODE_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                // Reconnecting produces a new ConnectionResult in onConnectionFailed, which
                // retries the resolution while mSignInClicked is still true.
                Cocos2dxActivity.getGoogleApiClient().connect();
                logVerbose("Error sending the resolution Intent, connect() again.");
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                Cocos2dxLuaJavaBridge.showToast("Google play connect fail.");
            }
        }
    }

    /* An earlier connection failure is being resolved.
     * Called when an activity launched using an intent started by
     * startResolutionForResult returns.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Becomes true whenever the client exists, whatever the request code and even if handling
        // threw, so this listener claims every result in that state.
        boolean result = false;
        logVerbose(String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));

        if (null != Cocos2dxActivity.getGoogleApiClient()) {
            try {
                if (requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
                    // Any result for these codes means the resolution UI has closed, so later
                    // connection failures are handled again.
                    mIntentInProgress = false;

                    if (resultCode != Activity.RESULT_OK) {
                        // A cancelled or failed resolution stops automatic retries until the user
                        // signs in again.
                        mSignInClicked = false;
                    }

                    if (resultCode == Activity.RESULT_OK) {
                        if (!Cocos2dxActivity.getGoogleApiClient().isConnected()) {
                            logVerbose("Previous resolution completed successfully, try connecting again");
                            // reconnect ends in onConnected on success or onConnectionFailed
                            // otherwise, and either one carries the flow on.
                            Cocos2dxActivity.getGoogleApiClient().reconnect();
                        }
                    }
                }
                // Billing purchase results (RC_REQUEST) are forwarded here, but only while the
                // Google API client exists, since this sits inside that null check.
                if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, intent)) {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            result = true;
        }

        return result;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        logVerbose(String.format("GoogleApiClient onConnectionFailed, error code: %d, with resolution: %b",
                result.getErrorCode(), result.hasResolution()));
        // While a resolution is showing, new failures are dropped so that a second resolution
        // intent is not stacked on the first.
        if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can use it later when the user clicks
            mConnectionResult = result;
            // A failed connection means there is no signed-in account.
            mEmail = null;

            // Only a user-started sign-in opens UI; passive failures are just remembered.
            if (mSignInClicked) {
                // resolveSignInError will handle the case that our
                // resolution intent fails
                resolveSignInError();
            }
        } else {
            Log.w(TAG, "Intent already in progress, ignore the new failure");
        }
    }

    private void logVerbose(String msg) {
        // Verbose logging is on because the flag starts as true and nothing in this class changes
        // it.
        if (true == mIsLogVerbose) {
            Log.v(TAG, msg);
        }
    }

    public void handleSignIn() {
        logVerbose("handle sign in");
        if (null == Cocos2dxActivity.getGoogleApiClient()) {
            Log.w(TAG, "Sign in error: GoogleApiClient is not created yet.");
            return;
        }
        // If a connection attempt is already running, the checks are skipped, but mSignInClicked
        // is still set so that the coming failure starts resolution.
        if (!Cocos2dxActivity.getGoogleApiClient().isConnecting()) {
            // Checks first whether Play services is present and up to date; a stored
            // ConnectionResult cannot fix a missing service.
            int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
            if (playServicesStatus != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(playServicesStatus)) {
                    // Recoverable problems such as an outdated service get the system error
                    // dialog; others only get a toast.
                    Dialog dlg = GooglePlayServicesUtil.getErrorDialog(
                            playServicesStatus, (Cocos2dxActivity) mContext, REQUEST_CODE_RECOVER_PLAY_SERVICES);
                    if (null != dlg) dlg.show();
                } else {
                    Toast.makeText(mContext, "Google play service is not available.", Toast.LENGTH_LONG).show();
                }
                // Returns before mSignInClicked is set, so an unusable Play services install never
                // leads to automatic resolution.
                return;
            }

            // Starts resolution at once if a failure was already stored; otherwise the flag below
            // makes onConnectionFailed do it.
            resolveSignInError();
        }
        // Stays true until onConnected or a non-OK resolution result clears it.
        mSignInClicked = true;
    }

    public void signOut() {
        if (null == Cocos2dxActivity.getGoogleApiClient()) {
            Log.w(TAG, "Sign out error: GoogleApiClient is not created yet.");
            return;
        }
        if (Cocos2dxActivity.getGoogleApiClient().isConnected()) {
            // Clears the remembered default account before disconnecting; when the client is not
            // connected nothing happens and mEmail is left as it is.
            Plus.AccountApi.clearDefaultAccount(Cocos2dxActivity.getGoogleApiClient());
            Cocos2dxActivity.getGoogleApiClient().disconnect();
            mEmail = null;
        }
    }

    /**
     * Opens the Play Games achievements screen, but only with a connected client; otherwise it
     * only logs a warning.
     */
    public void displayAchievements() {
        GoogleApiClient apiClient = Cocos2dxActivity.getGoogleApiClient();
        if (null != apiClient && apiClient.isConnected()) {
            ((Cocos2dxActivity) mContext).startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), REQUEST_ACHIEVEMENTS);
        } else {
            Log.w(TAG, "Failed to display achievements: GoogleApiClient is not connected.");
        }
    }

    public void incrementAchievement(String achievementId, int count, Boolean isIncrementalAchievement) {
        GoogleApiClient apiClient = Cocos2dxActivity.getGoogleApiClient();
        if (null != apiClient && apiClient.isConnected()) {
            // A count of zero or less is rejected. For a standard achievement the count only
            // allows the unlock, so count 1 or count 50 both just unlock.
            if (count > 0) {
                // isIncrementalAchievement is a Boolean unboxed by the comparison, so a null value
                // throws NullPointerException here.
                if (true == isIncrementalAchievement) {
                    Log.d(TAG, "Increment incremental type achievement：" + achievementId + ", count = " + count);
                    Games.Achievements.increment(apiClient, achievementId, count);
                } else {
                    Log.d(TAG, "Unlock standard type achievement：" + achievementId);
                    Games.Achievements.unlock(apiClient, achievementId);
                }
            } else {
                Log.w(TAG, String.format("Failed to increment achievement: count(%d) invaid! ", count));
            }
        } else {
            Log.w(TAG, "Failed to increment achievement: GoogleApiClient is not connected! ");
        }
    }

    public void resetAchievement(String achievementId) {
        // Puts the achievement id into the management reset URL and posts an empty body on the GL
        // thread; the result and any exception are only logged.
        String addr = String.format("https://www.googleapis.com/games/v1management/achievements/%s/reset", achievementId);
        ((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Try to resetAchievement, addr = " + addr);
                try {
                    String result = HttpRequest.post(addr, "");
                    if ("" == result) {
                        Log.w(TAG, "resetAllAchievements failed.");
                    } else {
                        Log.i(TAG, "resetAllAchievements done.");
                    }
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        });
    }

    /**
     * Posts an empty body to the endpoint that resets every achievement, on the GL thread; the
     * outcome is only logged.
     */
    public void resetAllAchievements() {
        ((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String addr = "https://www.googleapis.com/games/v1management/achievements/reset";
                    String result = HttpRequest.post(addr, "");
                    if ("" == result) {
                        Log.w(TAG, "Reset achievements failed.");
                    } else {
                        Log.i(TAG, "resetAllAchievements done.");
                    }
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        });
    }

    /**
     * Submits through the connected client; when there is no connection the score is dropped and
     * only a warning is logged.
     */
    public void submitLeaderboardScore(String leaderboardID, int score) {
        GoogleApiClient apiClient = Cocos2dxActivity.getGoogleApiClient();
        if (null != apiClient && apiClient.isConnected()) {
            Log.d(TAG, "Submit score: leaderboardId = " + leaderboardID + ", score =" + score);
            Games.Leaderboards.submitScore(apiClient, leaderboardID, score);
        } else {
            Log.w(TAG, "Failed to submit score: GoogleApiClient is not connected! ");
        }
    }

    /**
     * Opens one leaderboard's screen under REQUEST_LEADERBOARD when connected.
     */
    public void displayLeaderboard(String leaderboardID) {
        GoogleApiClient apiClient = Cocos2dxActivity.getGoogleApiClient();
        if (null != apiClient && apiClient.isConnected()) {
            Log.d(TAG, "Display leaderboard : leaderboardId = " + leaderboardID);
            ((Cocos2dxActivity) mContext).startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, leaderboardID), REQUEST_LEADERBOARD);
        } else {
            Log.w(TAG, "Failed to display leaderboard: GoogleApiClient is not connected.");
        }
    }

    /**
     * Opens the list of all leaderboards under the same request code as displayLeaderboard.
     */
    public void displayAllLeaderboards() {
        GoogleApiClient apiClient = Cocos2dxActivity.getGoogleApiClient();
        if (null != apiClient && apiClient.isConnected()) {
            ((Cocos2dxActivity) mContext).startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(apiClient), REQUEST_LEADERBOARD);
        } else {
            Log.w(TAG, "Failed to display all leaderboards: GoogleApiClient is not connected.");
        }
    }

    /**
     * Disposes the billing helper and sets it to null, so that pending inventory, purchase and
     * consume callbacks return early.
     */
    public void onDestroy() {
        if (null != this.mHelper) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    public String getGameAccountInfo() {
        return sGameAccountInfo;
    }

    public void initIabHelper() {
        // Stays null if reading meta-data fails, and the helper is still created with the null
        // key.
        String base64EncodedPublicKey = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // The billing public key comes from the application meta-data entry
            // "com.google.pay.Base64EncodedPublicKey".
            base64EncodedPublicKey = appInfo.metaData.getString("com.google.pay.Base64EncodedPublicKey");
        } catch (Exception e) {
            Log.e(TAG, "getApplicationInfo fail");
            e.printStackTrace();
        }

        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        Log.d(TAG, "Starting setup.");
        // Setup runs asynchronously; only a successful setup with the helper still present goes on
        // to the inventory query.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh no, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    // When setup fails the helper is kept, but no inventory query is made.
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // The result arrives in mGotInventoryListener.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * Makes a synchronous binder call to the billing service (API version 3) for a single SKU and
     * returns the first entry that parses. It returns null when the service is missing, nothing
     * comes back or an exception occurs. mHelper is used outside the try block, so initIabHelper
     * must have run. It is called from background tasks and from statRechargeRevenue.
     */
    public SkuDetails querySkuDetail(String sku) {
        IInAppBillingService billingService = mHelper.getBillingService();
        if (null == billingService) {
            Log.w(TAG, "Failed to query sku detail: billingService is null.");
            return null;
        }

        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(sku);
        Bundle querySkus = new Bundle();
        // "ITEM_ID_LIST" is the bundle key that getSkuDetails reads the SKU list from.
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            Bundle skuDetails = billingService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

            if (responseList != null) {
                // Returns on the first entry that parses; entries with bad JSON are logged and
                // skipped.
                for (String thisResponse : responseList) {
                    try {
                        SkuDetails details = new SkuDetails(thisResponse);
                        Log.i(TAG, "sku detail = " + details + "\n");
                        return details;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        } catch (Exception e) {
            Log.i(TAG, "querySkuDetail failed!");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * skuArrStr is a pipe-separated SKU list such as "a|b|c". A new query is refused while
     * sSkuQueryList still holds SKUs from an earlier one.
     */
    public void batchQuerySkuPrice(String skuArrStr, String accountInfo) {
        if (!sSkuQueryList.isEmpty()) {
            Log.w(TAG, "***当前正在查询商品价格，忽略本次请求。");
            return;
        }
        // Saved for sendPurchaseResult, which RechargeRemedyTask triggers after this price query.
        sGameAccountInfo = accountInfo;
        new RetrievePriceTask((Activity) mContext, skuArrStr).execute();
    }

    /**
     * Posts the purchase result off the UI thread because sendPurchaseResult makes a network
     * request.
     */
    public void sendPurchaseResultAsync(String info, String signature) {
        Log.d(TAG, "sendPurchaseResultAsync");
        new PurchaseResultTask((Activity) mContext, info, signature).execute();
    }

    /**
     * Uses an empty developer payload. The outcome comes back through onActivityResult to
     * mPurchaseFinishedListener, and the method returns true even when launching threw.
     */
    public Boolean buyPurchaseViaGoogle(String sku, String accountInfo) {
        String payload = "";
        sGameAccountInfo = accountInfo;

        try {
            mHelper.launchPurchaseFlow((Activity) mContext, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
        } catch (Exception e) {
            Log.w(TAG, "buyPurchaseViaGoogle fail");
            e.printStackTrace();
        }

        return true;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Only logs which recharge SKUs are owned; the consume and notify work for them happens in
        // RechargeRemedyTask.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }
            Log.d(TAG, "Query inventory was successful.");

            // Checks each hard-coded recharge SKU against the owned purchases.
            for (String sku : mRechargeSkuArr) {
                if (inventory.hasPurchase(sku)) {
                    Log.i(TAG, "inventory find sku :" + sku);
                }
            }
        }
    };

    public void whenUserLogin() {
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Only logs the outcome; the server notify and consumption run separately through
        // sendPurchaseResultAsync or RechargeRemedyTask.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                return;
            } else {
                Log.d(TAG, "Purchase successful.");
            }
        }
    };

    /**
     * Makes a synchronous SKU query, converts micros to units and reports an "af_purchase" event
     * to the analytics library; when the SKU lookup fails nothing is reported.
     */
    public void statRechargeRevenue(String sku) {
        Log.d(TAG, "statRechargeRevenue(): sku = " + sku);
        SkuDetails details = Cocos2dxHelper.getCocos2dxGoogle().querySkuDetail(sku);
        if (null != details) {
            // Prices come in micros, so for example 1990000 divided by 1000000 gives 1.99.
            double realPrice = (double) details.getPriceAmountMicros() / (1000 * 1000);
            String priceCurrency = details.getPriceCurrencyCode();
            Log.i(TAG, "realPrice = " + realPrice + ", priceCurrency = " + priceCurrency);
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", realPrice);
            eventValue.put("af_content_type", "charge");
            eventValue.put("af_content_id", sku);
            eventValue.put("af_currency", priceCurrency);
            AppsFlyerLib.trackEvent(Cocos2dxHelper.getActivity(), "af_purchase", eventValue);
        }
    }

    /**
     * Runs on a background thread, called from PurchaseResultTask and RechargeRemedyTask. It
     * builds a URL-encoded form body from the raw purchase JSON, its signature and an extra field,
     * then posts it to the notify address.
     */
    private void sendPurchaseResult(String purchaseData, String dataSignature) {
        Log.d(TAG, String.format("sendPurchaseResult:purchaseData = %s, dataSignature = %s", purchaseData, dataSignature));

        String param = null;
        String sku = null;
        try {
            JSONObject jsonObj = new JSONObject(purchaseData);
            String orderId = jsonObj.getString("orderId");
            sku = jsonObj.getString("productId");
            // Joins account info and order id with a pipe; account "u1" and order "X" give "u1|X".
            String extra = String.format("%s|%s", getGameAccountInfo(), orderId);
            param = "json=" + URLEncoder.encode(purchaseData, "utf-8") +
                    "&sign=" + URLEncoder.encode(dataSignature, "utf-8") +
                    "&extra=" + URLEncoder.encode(extra, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If parsing or encoding failed above, param and sku are still null, and the post below
        // goes ahead with a null body.
        Log.i(TAG, "http post param = " + param);

        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // The notify address comes from the application meta-data entry
            // "com.google.pay.NotifyAddr".
            final String addr = appInfo.metaData.getString("com.google.pay.NotifyAddr");
            String ret = HttpRequest.post(addr, param);
            Log.i(TAG, "php post result:" + ret);

            // Copied into a final local so that the nested runnables can use it.
            final String skuFinal = sku;
            if ("" != ret) {
                ((Cocos2dxActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, "Try to consume async");
                            // Rebuilds the Purchase from the raw data and signature for
                            // consumption. Consumption only follows a server reply, so a purchase
                            // the server never acknowledged stays owned and RechargeRemedyTask
                            // resends it.
                            Purchase consumePurchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                            mHelper.consumeAsync(consumePurchase, mConsumeFinishedListener);
                            // Makes a synchronous SKU detail query here, on the UI thread.
                            statRechargeRevenue(skuFinal);
                            ((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, String.format("Notify lua %s recharge ok.", skuFinal));
                                    // Lua callbacks run on the GL thread; this one tells the game
                                    // which SKU was credited.
                                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onRechargeOk", skuFinal);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.i(TAG, "Send purchase result exception");
            e.printStackTrace();
        }
    }

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs the outcome; granting the item happens through the Lua onRechargeOk call.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            } else {
                Log.e(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * GoogleAuthUtil.getToken blocks, so it runs in doInBackground; the email and scopes are
     * copied when the task is created.
     */
    private class RetrieveTokenTask extends AsyncTask<Activity, String, String> {
        private Activity mActivity;
        private String mEmail;
        private String mScopes;

        public RetrieveTokenTask(Activity activity, String email, String scopes) {
            this.mActivity = activity;
            mEmail = email;
            mScopes = scopes;
        }

        @Override
        protected void onPostExecute(String token) {
            // The token itself is never logged.
            Log.d(TAG, "token = " + (null == token ? "null" : "<hidden>"));
            if (null == token) {
                Log.e(TAG, "get token failed");
            } else {
                // Sent to Lua as "email|token"; when mEmail is null the text "null" ends up before
                // the pipe.
                final String content = String.format("%s|%s", mEmail, token);
                ((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onGoogleConnected", content);
                    }
                });
            }
        }

        @Override
        protected String doInBackground(Activity... params) {
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(mActivity, mEmail, mScopes);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {
                Log.e(TAG, e.getMessage());
            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            return token;
        }

    }

    /**
     * Walks every owned in-app purchase page by page and resends each one to the server. The outer
     * do-while(false) lets each missing prerequisite break out to the shared return.
     */
    private class RechargeRemedyTask extends AsyncTask<Activity, String, String> {
        private Activity mActivity;

        public RechargeRemedyTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected String doInBackground(Activity... params) {
            do {
                if (null == mHelper) break;
                IInAppBillingService billingService = mHelper.getBillingService();
                if (null == billingService) break;
                String continueToken = null;
                do {
                    try {
                        Bundle ownedItems = billingService.getPurchases(3, mActivity.getPackageName(),
                                ITEM_TYPE_INAPP, continueToken);
                        // Any non-zero billing response ends the task without resending anything
                        // more.
                        int response = ownedItems.getInt("RESPONSE_CODE");
                        Log.d(TAG, "RechargeRemedyTask response = " + response);
                        if (response != 0) {
                            return null;
                        }

                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                        Log.d(TAG, "Size of purchaseDataList = " + purchaseDataList.size());
                        // The data and signature lists match up by index, so entry i of each
                        // belongs to the same purchase.
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            String purchaseData = purchaseDataList.get(i);
                            String signature = signatureList.get(i);
                            Log.d(TAG, "Try to send purchase result: purchaseData = " + purchaseData);
                            sendPurchaseResult(purchaseData, signature);
                        }
                        // After a RemoteException the token keeps its old value, so the loop ends
                        // if it was null and otherwise requests the same page again.
                        continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } while (!TextUtils.isEmpty(continueToken));
            } while (false);

            return null;
        }
    }

    /**
     * The activity argument is ignored; only the SKU string is kept.
     */
    private class RetrievePriceTask extends AsyncTask<Activity, String, String> {
        private String mSkuStr;

        public RetrievePriceTask(Activity activity, String skuArrStr) {
            mSkuStr = skuArrStr;
        }

        @Override
        protected void onPostExecute(final String result) {
            Log.d(TAG, "sku batch query result = " + result);
            ((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onBatchQuerySkuPrice", result);
                }
            });
            Log.d(TAG, "Create recharge remedy task.");
            new RechargeRemedyTask((Cocos2dxActivity) mContext).execute();
        }

        @Override
        protected String doInBackground(Activity... params) {
            // Splits on a literal pipe, so "a|b|c" gives three SKUs.
            String[] skuArr = mSkuStr.split("\\|");
            ArrayList<String> skuList = new ArrayList<String>(Arrays.asList(skuArr));
            // The shared queue stays non-empty until the last SKU is taken out, and for that time
            // batchQuerySkuPrice rejects new requests.
            sSkuQueryList.clear();
            sSkuQueryList.addAll(skuList);
            ArrayList<String> paraList = new ArrayList<String>();
            while (!sSkuQueryList.isEmpty()) {
                String sku = sSkuQueryList.get(0);
                sSkuQueryList.remove(0);
                SkuDetails details = Cocos2dxHelper.getCocos2dxGoogle().querySkuDetail(sku);
                // SKUs without details are left out of the result instead of failing the whole
                // batch.
                if (null == details) {
                    Log.w(TAG, String.format("query sku(%s) detail failed!", sku));
                    continue;
                }

                String price = details.getPrice();
                Log.w(TAG, "price = " + price);
                // Each entry is "sku&price", with the formatted store price.
                String para = String.format("%s&%s", sku, price);
                paraList.add(para);
            }

            // Joins the entries with pipes, for example "a&$0.99|b&$1.99"; when no SKU resolves
            // the result is an empty string.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < paraList.size(); ++i) {
                sb.append(paraList.get(i));
                if (i != paraList.size() - 1) {
                    sb.append("|");
                }
            }
            return sb.toString();
        }
    }

    /**
     * Runs sendPurchaseResult off the UI thread for sendPurchaseResultAsync; the activity argument
     * is ignored.
     */
    private class PurchaseResultTask extends AsyncTask<Activity, String, String> {
        private String mPurchaseData;
        private String mSignature;

        public PurchaseResultTask(Activity activity, String info, String signature) {
            this.mPurchaseData = info;
            this.mSignature = signature;
        }

        @Override
        protected String doInBackground(Activity... params) {
            Log.d(TAG, "sendPurchaseResult in backgound.");
            sendPurchaseResult(mPurchaseData, mSignature);
            return null;
        }
    }
}
