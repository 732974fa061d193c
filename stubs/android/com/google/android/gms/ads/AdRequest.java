// Stand-in for the ad service's ad request, which is not rebuilt here: it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Names a test device. */
        public Builder b(String testDeviceId) {
            return this;
        }

        /** Builds the request; the same call as build. */
        public AdRequest a() {
            return build();
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
