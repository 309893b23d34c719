// Stand-in for the ad network (Mobile Ads SDK), which is not served here: no ad network is reached,
// so every load ends in no fill.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
