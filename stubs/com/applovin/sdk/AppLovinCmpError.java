// Stand-in for the AppLovin MAX SDK (not served here): why the consent (CMP) flow did not complete.
package com.applovin.sdk;

public class AppLovinCmpError {
    /**
     * In this stub the int code can be read only through toString; the SDK's error has getters for
     * its code and message.
     */
    private final int code;
    private final String message;

    AppLovinCmpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AppLovinCmpError{code=" + code + ", message=" + message + "}";
    }
}
