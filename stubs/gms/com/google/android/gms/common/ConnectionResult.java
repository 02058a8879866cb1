// Stand-in for Google Play services, which these machines can't have.
package com.google.android.gms.common;

/**
 * Why a GoogleApiClient could not connect.
 */
public class ConnectionResult {
}
