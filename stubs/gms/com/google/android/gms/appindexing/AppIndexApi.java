// Stand-in for Google Play services, which these machines can't have.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Marks the start and end of a user action. The device has no app index to report to, so both
 * calls do nothing.
 */
public class AppIndexApi {

    AppIndexApi() {
    }

    /**
     * Void here; Play services returns a PendingResult.
     */
    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
