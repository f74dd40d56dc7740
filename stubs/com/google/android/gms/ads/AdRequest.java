package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request. The stand-in serves no ads, so a request carries nothing.
 */
public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
