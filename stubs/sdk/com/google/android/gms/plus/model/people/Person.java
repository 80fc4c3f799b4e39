/* Stand-in for Google Play services (sign-in service; not rebuilt): the members this game calls. */
package com.google.android.gms.plus.model.people;

public interface Person {
}
