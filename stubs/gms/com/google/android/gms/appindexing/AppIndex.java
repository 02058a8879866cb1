// Stand-in for Google Play services, which these machines can't have.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/**
 * App indexing; the device has no index, so AppIndexApi's calls do nothing.
 */
public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
