/* Stand-in for Google Play services (sign-in service; not rebuilt): the members this game calls. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
