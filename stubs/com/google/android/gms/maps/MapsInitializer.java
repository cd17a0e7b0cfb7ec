/*
 * Stand-in for Google Maps' MapsInitializer; a(Context) is initialize, which here has nothing to
 * set up and reports success.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static int a(Context context) {
        return 0;
    }
}
