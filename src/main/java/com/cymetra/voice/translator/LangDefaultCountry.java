/*
 * Maps a language key to a locale-style tag such as "fr_FR" by building a small table on each call
 * and returning the one entry asked for, or null when the key is missing.
 */
package com.cymetra.voice.translator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LangDefaultCountry {
    Map<String, String> LANG_DEFAULT_COUNTRY;

    public String Country(String lang) {
        LANG_DEFAULT_COUNTRY = new HashMap<>();

        // Locale.CANADA, UK and US all share the language "en", so the key "en" is written three
        // times and ends up as "en_US". Likewise "zh" is written twice, both times as "zh".
        LANG_DEFAULT_COUNTRY.put(Locale.CANADA.getLanguage(), "en_CA");
        LANG_DEFAULT_COUNTRY.put(Locale.CHINESE.getLanguage(), "zh");
        // These keys are full locale strings, "zh_CN" and "zh_TW", not bare language codes.
        LANG_DEFAULT_COUNTRY.put(Locale.SIMPLIFIED_CHINESE.toString(), "zh_CN");
        LANG_DEFAULT_COUNTRY.put(Locale.TRADITIONAL_CHINESE.toString(), "zh_TW");
        LANG_DEFAULT_COUNTRY.put(Locale.FRANCE.getLanguage(), "fr_FR");
        LANG_DEFAULT_COUNTRY.put(Locale.GERMANY.getLanguage(), "de_DE");
        LANG_DEFAULT_COUNTRY.put(Locale.ITALY.getLanguage(), "it_IT");
        LANG_DEFAULT_COUNTRY.put(Locale.JAPAN.getLanguage(), "ja_JP");
        LANG_DEFAULT_COUNTRY.put(Locale.KOREA.getLanguage(), "ko_KR");
        LANG_DEFAULT_COUNTRY.put(Locale.TAIWAN.getLanguage(), "zh");
        LANG_DEFAULT_COUNTRY.put(Locale.UK.getLanguage(), "en_GB");
        LANG_DEFAULT_COUNTRY.put(Locale.US.getLanguage(), "en_US");

        return LANG_DEFAULT_COUNTRY.get(lang);
    }
}
