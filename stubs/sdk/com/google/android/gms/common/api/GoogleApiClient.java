/*
 * Stand-in for Google Play services' API client (sign-in service; not rebuilt). A client whose
 * player has not signed in fails to connect with a sign-in resolution. Once that resolution was
 * started, the player's return (reconnect) signs in with the device's first Google account, and
 * the client connects and calls onConnected. Connection results arrive on the main thread.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context mContext;
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAccountName = null;
    private boolean mResolutionStarted = false;
    private boolean mConnecting = false;
    private boolean mConnected = false;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
        mFailedListener = builder.mFailedListener;
    }

    public synchronized void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean signedIn;
                synchronized (GoogleApiClient.this) {
                    mConnecting = false;
                    signedIn = mConnected = mAccountName != null;
                }
                if (signedIn) {
                    mCallbacks.onConnected(null);
                } else {
                    mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Runnable() {
                        @Override
                        public void run() {
                            mResolutionStarted = true;
                        }
                    }));
                }
            }
        });
    }

    /** After a started sign-in resolution, signs in with the device's first Google account. */
    public synchronized void reconnect() {
        if (mResolutionStarted) {
            mResolutionStarted = false;
            Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
            mAccountName = accounts.length > 0 ? accounts[0].name : null;
        }
        disconnect();
        connect();
    }

    public synchronized void disconnect() {
        mConnected = false;
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    public synchronized boolean isConnecting() {
        return mConnecting;
    }

    public synchronized String getAccountName() {
        return mAccountName;
    }

    /** Signs the player out: the next connect needs a sign-in again. */
    public synchronized void clearDefaultAccount() {
        mAccountName = null;
    }
}
