// Stand-in for com.tormevex.sdk.nativeads.RequestParameters (the house ad SDK).
package com.tormevex.sdk.nativeads;

import android.location.Location;

public class RequestParameters {
    public static class Builder {
        public Builder location(Location location) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
