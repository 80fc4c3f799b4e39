/* Stand-in for the Facebook Android SDK (sign-in service; not rebuilt): the signed-in player's token. */
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrentAccessToken = null;

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }
}
