package belmebex.gateway.sms.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.smpp.util.ByteBuffer;

public class SMSMessageTest {
	@Test
	public void byteFormatBothWays() throws Exception {
		SMSMessage m = new SMSMessage("995", "84900000001", "\u0006\u0005\u0004\u0015\u0082\u00ff", (byte) 0x40, (byte) 0xF5);
		ByteBuffer bb = m.getByteBuffer();
		assertEquals("00000003393935" + "0000000b3834393030303030303031" + "00000006060504158 2ff".replace(" ", "") + "40f5",
				toHex(bb.getBuffer()));
		SMSMessage read = new SMSMessage();
		assertTrue(read.setSMSMessage(bb));
		assertEquals(m.getString(), read.getString());
		ByteBuffer cut = new ByteBuffer(new byte[] {0, 0, 0, 9, '9'});
		assertFalse(new SMSMessage().setSMSMessage(cut));
	}

	static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
