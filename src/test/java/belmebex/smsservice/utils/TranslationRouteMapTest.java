/*
 * Checks getTranslatedNumber: an x matches any digit, a pattern only applies to numbers of its own
 * length, and an unmatched number comes back unchanged.
 */
package belmebex.smsservice.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TranslationRouteMapTest {
	@Test
	public void longestPrefixOfEqualLength() {
		TranslationRouteMap t = new TranslationRouteMap();
		t.insertToList("1204xxxxxxx", "1204xxxxxxx");
		t.insertToList("190xxxxxxxx", "338190xxxxxxxx");
		t.insertToList("1xxxxxxxxxx", "3381xxxxxxxxxx");
		t.insertToList("8613xxxxxxxxx", "008613xxxxxxxxx");
		// Both 190xxxxxxxx and 1xxxxxxxxxx match; the longer prefix 190 wins.
		assertEquals("33819012345678", t.getTranslatedNumber("19012345678"));
		assertEquals("33815012345678", t.getTranslatedNumber("15012345678"));
		assertEquals("008613456789012", t.getTranslatedNumber("8613456789012"));
		// 12 digits against the 13 of the 8613 pattern, so no translation.
		assertEquals("861345678901", t.getTranslatedNumber("861345678901"));
		assertEquals("84900000001", t.getTranslatedNumber("84900000001"));
	}
}
