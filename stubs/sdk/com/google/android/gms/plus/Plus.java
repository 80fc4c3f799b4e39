/* Stand-in for Google Play services (sign-in service; not rebuilt): the members this game calls. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final class PeopleApi {
        /** The signed-in player, or null when the client is not connected. */
        public static Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? new Person() {} : null;
        }
    }

    public static final class AccountApi {
        public static String getAccountName(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected.");
            }
            return client.getAccountName();
        }

        public static void clearDefaultAccount(GoogleApiClient client) {
            client.clearDefaultAccount();
        }
    }
}
