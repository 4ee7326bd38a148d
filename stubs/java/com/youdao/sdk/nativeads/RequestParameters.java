// Stand-in for com.youdao.sdk.nativeads.RequestParameters (Youdao ad SDK).
package com.youdao.sdk.nativeads;

import android.location.Location;

public class RequestParameters {
    public static class RequestParametersBuilder {
        public RequestParametersBuilder location(Location location) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
