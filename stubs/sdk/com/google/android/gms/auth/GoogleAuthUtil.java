/* Stand-in for Google Play services (sign-in service; not rebuilt): the members this game calls. */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {
    /** A token for the account and scope; the same pair always gets the same token. */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account to get a token for.");
        }
        return UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes("utf-8")).toString();
    }
}
