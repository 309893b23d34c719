// Stand-in for the ad network (Mobile Ads SDK), which is not served here: no ad network is reached,
// so every load ends in no fill.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return message + " (" + code + ")";
    }
}
