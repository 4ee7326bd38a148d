// Stand-in for com.tormevex.sdk.common.childDictView (the house ad SDK): holds the folder the SDK
// downloads into, which the app sets.
package com.tormevex.sdk.common;

public class childDictView {
    public static String FILE_PATH;
}
