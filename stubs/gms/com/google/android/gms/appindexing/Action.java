// Stand-in for Google Play services, which these machines can't have.
package com.google.android.gms.appindexing;

/**
 * A user action (type, object and status) reported to AppIndexApi, which keeps none of it.
 */
public final class Action {

    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    private Action() {
    }

    public static final class Builder {

        public Builder(String actionType) {
        }

        /**
         * Ignored here; Play services stores it in the built Action.
         */
        public Builder setObject(Thing thing) {
            return this;
        }

        public Builder setActionStatus(String status) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
