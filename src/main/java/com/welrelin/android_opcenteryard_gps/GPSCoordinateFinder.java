/*
 * Tracks the device's position for other code to read. It uses Google Play services' fused
 * location provider through a GoogleApiClient, with a second path that reads the platform GPS
 * provider directly. The constructor connects the client; when onConnected fires, it registers
 * this object for updates about every 5 seconds. Each onLocationChanged overwrites mLocation,
 * which getLocation returns. startLocationUpdatesFastestInverval re-registers at 2 seconds, and
 * stopLocationUpdates disconnects the client and drops the GPS listener. Each entry point first
 * checks location permission; when AppState.isMarshmallowOrGreater() is true and both fine and
 * coarse are denied, it opens PermissionsActivity instead of doing its work.
 */
package com.welrelin.android_opcenteryard_gps;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.welrelin.android_opcenteryard.PermissionsActivity;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GPSCoordinateFinder implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private GoogleApiClient mGoogleApiClient;
    /**
     * Context used for every permission check, system-service lookup and PermissionsActivity
     * launch in this class.
     */
    public Context GPSCoordinateFinderContext;
    private LocationManager mLocationMngr;
    private LocationRequest mLocationRequest;
    /**
     * Latest fused fix; null until onConnected finds a last location or the first update arrives.
     */
    private Location mLocation;
    /**
     * Created lazily by getLocationNonFusedLocationApi and then reused; stays null until that
     * method gets past its permission check.
     */
    private GPSLocationListener mlocListener;

    public GPSCoordinateFinder(Context context) {
        GPSCoordinateFinderContext = context;
        // The denial branch needs both permissions refused; holding either one lets the client be
        // built. When the branch is taken, mGoogleApiClient stays null, which
        // startLocationUpdatesFastestInverval and stopLocationUpdates check for.
        if (AppState.isMarshmallowOrGreater() &&
                ContextCompat.checkSelfPermission(GPSCoordinateFinderContext,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(GPSCoordinateFinderContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED){
            // Permission is not granted
                Intent permissionsIntent = new Intent(GPSCoordinateFinderContext, PermissionsActivity.class);
                GPSCoordinateFinderContext.startActivity(permissionsIntent);

        } else {
            mGoogleApiClient = new GoogleApiClient.Builder(GPSCoordinateFinderContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();

            // connect() returns at once and updates are only requested later from onConnected, so
            // getLocation reads null until then.
            mGoogleApiClient.connect();
            mLocationMngr = (LocationManager)GPSCoordinateFinderContext.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Permission is checked again because it can be revoked between construction and the
        // asynchronous connection.
        if (AppState.isMarshmallowOrGreater() &&
                ContextCompat.checkSelfPermission(GPSCoordinateFinderContext,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(GPSCoordinateFinderContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            Intent permissionsIntent = new Intent(GPSCoordinateFinderContext, PermissionsActivity.class);
            GPSCoordinateFinderContext.startActivity(permissionsIntent);
        } else {
            // Updates are requested before the last location is read. getLastLocation can return
            // null when no fix is available yet, which leaves mLocation null until
            // onLocationChanged runs.
            startLocationUpdates();
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects the same client, whose registered callbacks make onConnected run again and
        // re-register for updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces the previous fix; no history is kept.
        mLocation = location;
    }

    /**
     * Runs from onConnected, so the client is connected here. It asks for high-accuracy fixes
     * about every 5000 ms, roughly one every 5 seconds.
     */
    protected void startLocationUpdates() {
        if (AppState.isMarshmallowOrGreater() &&
                ContextCompat.checkSelfPermission(GPSCoordinateFinderContext,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(GPSCoordinateFinderContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            Intent permissionsIntent = new Intent(GPSCoordinateFinderContext, PermissionsActivity.class);
            GPSCoordinateFinderContext.startActivity(permissionsIntent);
        } else {
            // Each call builds a new request, so mLocationRequest holds only the most recent one.
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(5000);

            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Registering the same listener (this) again replaces the 5000 ms request with a 2000 ms one
     * rather than adding a second stream. The client must already be connected, so this belongs
     * after onConnected has run.
     */
    public void startLocationUpdatesFastestInverval() {
        if (AppState.isMarshmallowOrGreater() &&
                ContextCompat.checkSelfPermission(GPSCoordinateFinderContext,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(GPSCoordinateFinderContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            Intent permissionsIntent = new Intent(GPSCoordinateFinderContext, PermissionsActivity.class);
            GPSCoordinateFinderContext.startActivity(permissionsIntent);
        } else if (mGoogleApiClient != null) {
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(2000);

            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Disconnecting the client ends its updates, and the GPS listener of
     * getLocationNonFusedLocationApi is released. The last fix stays readable through getLocation.
     */
    public void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
        // mlocListener is non-null only once getLocationNonFusedLocationApi has registered it with
        // the GPS provider.
        if (mlocListener != null)
            ((LocationManager) GPSCoordinateFinderContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
    }

    public Location getLocation() {
        return mLocation;
    }

    /**
     * Returns the GPS provider's last known fix, or GPSLocationListener's static location when the
     * provider is enabled and GPSLocationListener.latitude is above 0. Returns null when the
     * permission branch runs or no fix is known. It leaves mlocListener registered for GPS updates
     * until stopLocationUpdates removes it.
     */
    public Location getLocationNonFusedLocationApi() {
        Location gpslocation = null;
        if (AppState.isMarshmallowOrGreater() &&
                ContextCompat.checkSelfPermission(GPSCoordinateFinderContext,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(GPSCoordinateFinderContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            Intent permissionsIntent = new Intent(GPSCoordinateFinderContext, PermissionsActivity.class);
            GPSCoordinateFinderContext.startActivity(permissionsIntent);
        } else {
            LocationManager mlocManager = (LocationManager) GPSCoordinateFinderContext.getSystemService(Context.LOCATION_SERVICE);
            // One listener per finder: requesting updates again with it replaces its earlier request.
            if (mlocListener == null)
                mlocListener = new GPSLocationListener(GPSCoordinateFinderContext);
            gpslocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A minTime of 0 and a minDistance of 0 ask for every GPS update, whatever the elapsed
            // time or movement.
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
            if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Only a latitude above 0 switches to the listener's location; for example, a
                // latitude of 0 or -33.9 keeps the getLastKnownLocation result.
                if (GPSLocationListener.latitude > 0) {
                    gpslocation = GPSLocationListener.location;
                }
            }
        }
        return gpslocation;
    }
}
