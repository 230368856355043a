// Stand-in for the iFlytek speech SDK's SpeechError: why a listening session gave no result.
package com.iflytek.cloud;

public final class SpeechError {
    private final int code;
    private final String description;

    SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + " (error " + code + ")" : description;
    }
}
