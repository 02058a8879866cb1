// Stand-in for Google Play services, which these machines can't have.
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * The object of an Action: a name and a URL, which AppIndexApi keeps none of.
 */
public final class Thing {

    private Thing() {
    }

    public static final class Builder {

        /**
         * Ignored here; Play services keeps the name.
         */
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
