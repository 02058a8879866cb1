// Stand-in for Google Play services, which these machines can't have.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Location from the device's LocationManager: the GPS provider when the request asks for high
 * accuracy and the device has it, otherwise the network provider (or whichever provider exists).
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, Registration> registrations = new HashMap<LocationListener, Registration>();

    FusedLocationProviderApi() {
    }

    /**
     * The newest last known fix over the device's providers, or null when there is none or the
     * location permission is missing.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        if (lm == null) {
            return null;
        }
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                return null;
            } catch (IllegalArgumentException e) {
                // provider went away
            }
        }
        return best;
    }

    /**
     * Delivers fixes to listener on the main thread until removeLocationUpdates or the client's
     * disconnect. A new request for the same listener replaces the earlier one.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        // This stub returns nothing and never checks that the client is connected, unlike Play
        // services, which returns a PendingResult and throws IllegalStateException for a client
        // that is not yet connected.
        removeLocationUpdates(client, listener);
        LocationManager lm = manager(client);
        if (lm == null) {
            return;
        }
        String provider = pickProvider(lm, request);
        if (provider == null) {
            return;
        }
        final Registration reg = new Registration(lm, listener);
        try {
            lm.requestLocationUpdates(provider, request.getInterval(), 0f, reg, Looper.getMainLooper());
        } catch (SecurityException e) {
            return;
        } catch (IllegalArgumentException e) {
            return;
        }
        registrations.put(listener, reg);
        reg.client = client;
        client.addDisconnectAction(reg);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        // This stub returns nothing, unlike Play services, which returns a PendingResult for the
        // removal.
        Registration reg = registrations.remove(listener);
        if (reg != null) {
            reg.client.removeDisconnectAction(reg);
            reg.run();
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static String pickProvider(LocationManager lm, LocationRequest request) {
        List<String> providers = lm.getAllProviders();
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                && providers.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        for (String p : providers) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(p)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Forwards platform fixes to the Play-services-style listener; run() unregisters it.
     */
    private final class Registration implements android.location.LocationListener, Runnable {
        private final LocationManager lm;
        private final LocationListener listener;
        private GoogleApiClient client;

        Registration(LocationManager lm, LocationListener listener) {
            this.lm = lm;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void run() {
            lm.removeUpdates(this);
            registrations.remove(listener);
        }
    }
}
