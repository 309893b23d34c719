/*
 * Holds a billing response code with a message that has the code appended, for example "Setup
 * successful. (response: 0)"; success means exactly code 0.
 */
package com.cymetra.voice.translator.util;

/** The store's answer to one billing operation: its response code and a readable message. */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
