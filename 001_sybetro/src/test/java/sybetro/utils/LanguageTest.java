/*
 * Checks the fallback rules of Language: an unknown language name still returns the text "OK" for
 * a known key, and an unknown key returns an empty string.
 */
package sybetro.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void aMissingLanguageFileFallsBackToTheBundleAndAMissingKeyGivesEmptyText() {
        Language language = Language.getLanguage("no-such-language", false);
        assertEquals("OK", language.getString("button.text.ok"));
        assertEquals("", language.getString("no.such.key"));
    }
}
