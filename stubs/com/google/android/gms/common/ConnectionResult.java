/*
 * Stand-in for Play services' ConnectionResult, under the member names the app calls: a() is
 * hasResolution, a(Activity, int) startResolutionForResult, c() getErrorCode.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean a() {
        return false;
    }

    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution for " + errorCode);
    }

    public int c() {
        return errorCode;
    }
}
