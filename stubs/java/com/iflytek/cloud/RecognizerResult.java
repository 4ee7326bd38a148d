// Stand-in for com.iflytek.cloud.RecognizerResult (iFlytek speech SDK): one result, the SDK's JSON
// text.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
