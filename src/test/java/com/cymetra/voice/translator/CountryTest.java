/*
 * Checks two lookup tables: FullCountry turns an upper-case country code into a search domain
 * suffix, and LangDefaultCountry turns a language code into a locale.
 */
package com.cymetra.voice.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CountryTest {

    @Test
    public void countryCodeGivesItsSearchDomainSuffix() {
        FullCountry fullCountry = new FullCountry();
        assertEquals("co.uk", fullCountry.Country("GB"));
        assertEquals("com", fullCountry.Country("US"));
        assertEquals("com.vn", fullCountry.Country("VN"));
        // Lookups are case-sensitive, and unknown keys give null rather than a default.
        assertNull(fullCountry.Country("us"));
        assertNull(fullCountry.Country("XX"));
    }

    @Test
    public void languageGivesItsDefaultLocale() {
        LangDefaultCountry langDefaultCountry = new LangDefaultCountry();
        assertEquals("en_US", langDefaultCountry.Country("en"));
        assertEquals("ko_KR", langDefaultCountry.Country("ko"));
        // Plain zh and codes that already name a locale map to themselves; vi has no entry.
        assertEquals("zh", langDefaultCountry.Country("zh"));
        assertEquals("zh_TW", langDefaultCountry.Country("zh_TW"));
        assertNull(langDefaultCountry.Country("vi"));
    }
}
