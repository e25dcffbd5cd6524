/*
 * Checks how Command splits a text: the first word in lower case is the ID, the second the domain,
 * the trimmed rest the value, and a missing part reads "null".
 */
package belmebex.core.sms.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommandTest {
	static void parsed(String text, String id, String domain, String value) {
		Command c = new Command(text);
		assertEquals(id, c.getCommandID());
		assertEquals(domain, c.getDomain());
		assertEquals(value, c.getValue());
	}

	@Test
	public void commandDomainAndValue() {
		parsed("TGP", "tgp", "null", "null");
		parsed("VCD XMT", "vcd", "XMT", "null");
		// The doubled space after "CLD" is skipped, while the value keeps its inner spaces.
		parsed("CLD  DAT TNG 12-12-2026 16:08 Hop", "cld", "DAT", "TNG 12-12-2026 16:08 Hop");
		parsed(" EML a@b.c  Hi#There ", "eml", "a@b.c", "Hi#There");
	}
}
