/*
 * Stand-in for Play services' GooglePlayServicesUtil: a(Context) is
 * isGooglePlayServicesAvailable, which reports them available; a(int, Activity, int) is
 * getErrorDialog, which has no dialog to offer.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    public static int a(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog a(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
