// Stand-in for Google Play services, which these machines can't have.
package com.google.android.gms.common.api;

/**
 * Names a service that a GoogleApiClient is built with.
 */
public final class Api {

    public Api(String name) {
    }
}
