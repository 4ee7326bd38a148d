/*
 * Callback that receives a word together with an array of strings.
 */
package com.pelterio.radishdict;

public interface OnResultListener2 {
    void onResult2(String word, String[] data);
}
