// Stand-in for Google Play services, which these machines can't have.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives the fixes requested through LocationServices.FusedLocationApi.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
