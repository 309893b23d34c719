/*
 * Maps a two-letter uppercase country code to a Google search domain suffix. The table is rebuilt
 * from scratch on every call to Country and then queried once. Codes not listed give null.
 */
package com.cymetra.voice.translator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FullCountry {
    /**
     * Holds the table built by the most recent call to Country. It is null until the first call
     * and is replaced on every later call.
     */
    Map<String, String> GOOGLE_SEARCH_TLD;

    /**
     * Looks up a country code such as "JP" and returns its suffix, "co.jp". Keys are matched
     * case-sensitively, so "jp" returns null. The Locale constants resolve to their two-letter
     * country codes, for example Locale.UK to "GB", which gives "co.uk".
     */
    public String Country(String key) {
        // A new map is built on each call, so no entries carry over from an earlier lookup.
        GOOGLE_SEARCH_TLD = new HashMap<>();

        // Argentina
        GOOGLE_SEARCH_TLD.put("AR", "com.ar");

        // Australia
        GOOGLE_SEARCH_TLD.put("AU", "com.au");

        // Brazil
        GOOGLE_SEARCH_TLD.put("BR", "com.br");

        // Bulgaria
        GOOGLE_SEARCH_TLD.put("BG", "bg");

        // Canada
        GOOGLE_SEARCH_TLD.put(Locale.CANADA.getCountry(), "ca");

        // China
        GOOGLE_SEARCH_TLD.put(Locale.CHINA.getCountry(), "com.hk");

        // Czech Republic
        GOOGLE_SEARCH_TLD.put("CZ", "cz");

        // Denmark
        GOOGLE_SEARCH_TLD.put("DK", "dk");

        // Finland
        GOOGLE_SEARCH_TLD.put("FI", "fi");

        // France
        GOOGLE_SEARCH_TLD.put(Locale.FRANCE.getCountry(), "fr");

        // Germany
        GOOGLE_SEARCH_TLD.put(Locale.GERMANY.getCountry(), "de");

        // Greece
        GOOGLE_SEARCH_TLD.put("GR", "gr");

        // Hungary
        GOOGLE_SEARCH_TLD.put("HU", "hu");

        // Indonesia
        GOOGLE_SEARCH_TLD.put("ID", "co.id");

        // Israel
        GOOGLE_SEARCH_TLD.put("IL", "co.il");

        // Italy
        GOOGLE_SEARCH_TLD.put(Locale.ITALY.getCountry(), "it");

        // Japan
        GOOGLE_SEARCH_TLD.put(Locale.JAPAN.getCountry(), "co.jp");

        // Korea
        GOOGLE_SEARCH_TLD.put(Locale.KOREA.getCountry(), "co.kr");

        // Netherlands
        GOOGLE_SEARCH_TLD.put("NL", "nl");

        // Poland
        GOOGLE_SEARCH_TLD.put("PL", "pl");

        // Portugal
        GOOGLE_SEARCH_TLD.put("PT", "pt");

        // Romania
        GOOGLE_SEARCH_TLD.put("RO", "ro");

        // Russia
        GOOGLE_SEARCH_TLD.put("RU", "ru");

        // Slovakia (Slovak Republic)
        GOOGLE_SEARCH_TLD.put("SK", "sk");

        // Slovenia
        GOOGLE_SEARCH_TLD.put("SI", "si");

        // Spain
        GOOGLE_SEARCH_TLD.put("ES", "es");

        // Sweden
        GOOGLE_SEARCH_TLD.put("SE", "se");

        // Switzerland
        GOOGLE_SEARCH_TLD.put("CH", "ch");

        // Taiwan
        GOOGLE_SEARCH_TLD.put(Locale.TAIWAN.getCountry(), "tw");

        // Turkey
        GOOGLE_SEARCH_TLD.put("TR", "com.tr");

        // Vietnam
        GOOGLE_SEARCH_TLD.put("VN", "com.vn");

        // Thailand
        GOOGLE_SEARCH_TLD.put("TH", "co.th");

        // Myanmar
        GOOGLE_SEARCH_TLD.put("MM", "com.mm");

        // Malaysia
        GOOGLE_SEARCH_TLD.put("MY", "com.my");

        // Cambodia
        GOOGLE_SEARCH_TLD.put("KH", "com.kh");

        // Laos
        GOOGLE_SEARCH_TLD.put("LA", "la");

        // Brunei
        GOOGLE_SEARCH_TLD.put("BN", "com.bn");

        // UK
        GOOGLE_SEARCH_TLD.put(Locale.UK.getCountry(), "co.uk");

        // US
        GOOGLE_SEARCH_TLD.put(Locale.US.getCountry(), "com");
        return GOOGLE_SEARCH_TLD.get(key);
    }
}
