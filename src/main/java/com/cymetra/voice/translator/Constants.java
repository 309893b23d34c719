/*
 * Holds the four subscription product IDs that BillingActivity queries and buys, the public key
 * passed to IabHelper, and the base address for translation requests.
 */
package com.cymetra.voice.translator;

public class Constants {
    public static final String SKU_MONTHLY = "voice_monthly";
    public static final String SKU_THREEMONTH = "voice_3month";
    public static final String SKU_WEEKLY = "voice_weekly";
    public static final String SKU_YEARLY = "voice_yearly";
    public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /** The translation service's address, up to its query; the TRANSLATE_URL setting overrides it. */
    public static final String TRANSLATE_URL = "https://translate.googleapis.com/translate_a/single?";
}
