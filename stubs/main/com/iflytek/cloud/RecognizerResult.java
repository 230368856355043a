// Stand-in for the iFlytek speech SDK's RecognizerResult: the recognised text as the service's
// JSON, {"ws":[{"cw":[{"w":"word"}]}, ...]}.
package com.iflytek.cloud;

public final class RecognizerResult {
    private final String json;

    RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
