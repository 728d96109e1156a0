/*
 * Builds an empty request: addTestDevice drops its id and build adds nothing, whereas the real
 * builder keeps its settings in the request.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request, which no registry here serves; an ad service is not
 * rebuilt, so a request carries nothing.
 */
public class AdRequest {

    public static class Builder {

        /** Test devices matter only to the real ad service; the id is not kept. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
