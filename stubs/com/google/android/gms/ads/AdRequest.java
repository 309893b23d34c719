// Stand-in for the ad network (Mobile Ads SDK), which is not served here: no ad network is reached,
// so every load ends in no fill.
package com.google.android.gms.ads;

public class AdRequest {
    /** The ad network's answer when it has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
