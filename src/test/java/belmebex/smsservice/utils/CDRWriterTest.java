/*
 * Writes four billing records through CDRWriter into a temporary directory and compares the one
 * file produced with the expected colon separated lines, each ending in CRLF.
 */
package belmebex.smsservice.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CDRWriterTest {
	@Test
	public void billingRecords() throws Exception {
		File tmp = Files.createTempDirectory("cdr").toFile();
		CDRWriter writer = new CDRWriter(tmp.getPath() + "/", tmp.getPath(), "log", 3600000, 9999);
		// Service 10 is written as code 1, Sms, and the leading 0 of 0901234567 becomes 84, giving
		// 84901234567.
		writer.write(10, "84900000001", "0901234567", "t1", "t2", 0, "OK", 0);
		// A charge of -1 gives FF and FreeMessage.
		writer.write(1, "84900000001", "0401234567", "t1", "t2", 0, "Free", -1);
		// A charge of -2 gives F, and the 7 digit receiver is kept as given.
		writer.write(1, "84900000001", "1234567", "t1", "t2", 5, "Bad", -2);
		writer.write(2, "84900000001", "84900000002", "t1", "t2", 0, "Tone", 0);
		writer.close();
		assertEquals("84900000001:04995:1:Sms:84901234567:t1:t2:1:0:0:OK\r\n"
				+ "84900000001:04995:FF:FreeMessage:84401234567:t1:t2:1:0:0:Free\r\n"
				+ "84900000001:04995:F:FreeMessage:1234567:t1:t2:1:0:5:Bad\r\n"
				+ "84900000001:04995:2:Ringtone:84900000002:t1:t2:1:0:0:Tone\r\n",
				new String(Files.readAllBytes(tmp.listFiles()[0].toPath())));
	}
}
