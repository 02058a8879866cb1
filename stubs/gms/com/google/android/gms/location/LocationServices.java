// Stand-in for Google Play services, which these machines can't have.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Entry point for location: API is added to a GoogleApiClient, FusedLocationApi serves the fixes
 * from the device's LocationManager.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
