/* Stand-in for Google Play services (sign-in service; not rebuilt): the members this game calls. */
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;
    private final Runnable mOnResolutionStarted;

    /** onResolutionStarted tells the client that the player was sent to sign in. */
    public ConnectionResult(int errorCode, Runnable onResolutionStarted) {
        mErrorCode = errorCode;
        mOnResolutionStarted = onResolutionStarted;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mErrorCode == SIGN_IN_REQUIRED;
    }

    /** Starts the account picker; its result comes back to the activity's onActivityResult. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("No resolution for error " + mErrorCode);
        }
        mOnResolutionStarted.run();
        activity.startActivityForResult(AccountManager.newChooseAccountIntent(
                null, null, new String[] {"com.google"}, null, null, null, null), requestCode);
    }
}
