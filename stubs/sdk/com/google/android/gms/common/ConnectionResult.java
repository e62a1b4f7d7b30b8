// Stand-in for Google Play services base (not the real SDK): status codes; the stand-in only ever reports SUCCESS.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
