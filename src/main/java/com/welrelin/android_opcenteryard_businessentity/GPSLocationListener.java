/*
 * Registers itself for GPS updates when constructed and copies every fix into public static
 * fields, so any code can read the last position without holding a listener. Because the fields
 * are static, fixes from any instance overwrite the same values, and the values persist after
 * updates stop.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Keeps the latest GPS fix in static fields, shared by every instance, so a screen can read
 * latitude and longitude right after creating a listener. Both stay 0 until the first fix, which
 * callers take as "no fix yet".
 */
public class GPSLocationListener implements LocationListener {

	private static String TAG = GPSLocationListener.class.getSimpleName();

	public static double latitude = 0;
	public static double longitude = 0;
	/**
	 * Set in the same callback as latitude and longitude, so all three describe one fix once the
	 * first arrives.
	 */
	public static Location location = null;

	/**
	 * Asks the GPS provider for updates when the context is given and fine location is granted.
	 * A null context, a missing permission or a missing provider leaves the listener unregistered;
	 * callers may still pass it to requestLocationUpdates themselves.
	 */
	public GPSLocationListener(Context context) {
		if (context == null)
			return;
		try {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) {
				LocationManager mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if (mlocManager != null && mlocManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
					// Zero minimum time and distance ask for every fix the provider produces, and
					// the main looper makes onLocationChanged run on the UI thread.
					mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this,
							Looper.getMainLooper());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "requestLocationUpdates: " + e.getMessage());
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		// A null fix is ignored, which keeps the previous position instead of resetting it to
		// zero.
		if (loc == null)
			return;
		location = loc;
		latitude = loc.getLatitude();
		longitude = loc.getLongitude();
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
}
