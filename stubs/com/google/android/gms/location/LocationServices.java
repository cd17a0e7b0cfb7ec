/*
 * Stand-in for Play services' LocationServices: a is the API, b the fused location provider.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api a = new Api();

    public static final FusedLocationProviderApi b = new FusedLocationProviderApi();
}
