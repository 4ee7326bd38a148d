// Stand-in for com.tormevex.sdk.common.SdkConfig (the house ad SDK): holds the folder the SDK
// downloads into, which the app sets.
package com.tormevex.sdk.common;

public class SdkConfig {
    public static String FILE_PATH;
}
