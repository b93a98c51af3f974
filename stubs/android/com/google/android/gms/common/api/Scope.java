// Stand-in for Google Play services' Scope (not served): an OAuth scope a GoogleApiClient asks for.
package com.google.android.gms.common.api;

public final class Scope {

    public Scope(String uri) {
    }
}
