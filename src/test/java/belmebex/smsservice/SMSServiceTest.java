package belmebex.smsservice;

import static belmebex.TestSupport.*;
import static org.junit.Assert.*;

import belmebex.TestSupport;
import belmebex.common.ResultMessage;
import belmebex.gateway.sms.utils.SMSMessage;
import belmebex.smsservice.client.SMSServiceConnection;
import belmebex.smsservice.utils.SMSServiceMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SMSService bean, looked up over JNP as its clients do: what its services hand to the gateway */
public class SMSServiceTest {
	static TestSupport.Gateway gw;
	static SMSServiceConnection service = new SMSServiceConnection("localhost:1099", "mobileportal/smsservice");

	@BeforeClass
	public static void setUp() throws Exception {
		startAS();
		gw = new TestSupport.Gateway(10003);
		sql(ums(), "merge into VMS2_ITEM key(access_number, media_id) values (1,'1','TONE-N'),(1,'2','LOGO-N'),(1,'3','PICT-N')",
				"merge into VMS2_ITEM1 key(access_number, media_id) values (1,'2','LOGO-E')");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		gw.close();
	}

	static SMSMessage sent(int code, String receiver, int dataId, String content) throws Exception {
		ResultMessage r = service.send(new SMSServiceMessage(code, "995", receiver, dataId, content, -1, "995"));
		assertEquals(r.getResultString(), 0, r.getResultCode());
		return gw.expect(receiver, "");
	}

	@Test
	public void textServices() throws Exception {
		SMSMessage plain = sent(1, "84900000201", 0, "Plain text");
		assertEquals("Plain text", plain.getContent());
		assertEquals(3, plain.getEsmClass());
		assertEquals(0, plain.getDataEncoding());
		SMSMessage unicode = sent(11, "84900000202", 0, "Chào");
		assertEquals(8, unicode.getDataEncoding());
		assertEquals("Chào", new String(unicode.getContent().getBytes("ISO8859_1"), "UTF-16BE"));
		assertEquals("Translated", sent(-1, "84900000203", 0, "Translated").getContent());
	}

	@Test
	public void binaryServices() throws Exception {
		SMSMessage ota = sent(6, "84900000204", 0, "OTA-BYTES");
		assertEquals("OTA-BYTES", ota.getContent());
		assertEquals(0x40, ota.getEsmClass());
		assertEquals((byte) 0xF5, ota.getDataEncoding());
		assertEquals("VCARD", sent(5, "84900000205", 0, "VCARD").getContent());
		assertEquals("\u0006\u0005\u0004\u0015\u0082\u0000\u00000T\u00f2\u0010\nLOGO-N", sent(3, "84900000206", 100001, "").getContent());
		assertEquals("\u0006\u0005\u0004\u0015\u0083\u0000\u00000LOGO-N", sent(15, "84900000207", 100001, "").getContent());
		assertEquals("\u0006\u0005\u0004\u0015\u008a\u0000\u00000\u0000\u0000\u0002Hi\u0002\u0000\u0006PICT-N", sent(4, "84900000208", 100001, "Hi").getContent());
		assertEquals("\u0006\u0005\u0004\u0015\u0081\u0000\u0000TONE-N", sent(2, "84900000209", 100001, "").getContent());
		assertEquals("\t\u0011\u0007\u0000LOGO-E", sent(3, "84900000209", 200001, "").getContent());
	}

	@Test
	public void longContentIsSegmented() throws Exception {
		StringBuilder logo = new StringBuilder();
		for (int i = 0; i < 300; i++) logo.append((char) ('a' + i % 26));
		sql(ums(), "insert into VMS2_ITEM values (2,'2','" + logo + "')");
		service.send(new SMSServiceMessage(3, "995", "84900000220", 100002, "", -1, "995"));
		Set<Integer> parts = new HashSet<Integer>();
		StringBuilder data = new StringBuilder();
		int ref = -1;
		for (int i = 0; i < 3; i++) {
			String s = gw.expect("84900000220", "").getContent();
			assertEquals("\u000b\u0005\u0004\u0015\u0082\u0000\u0000\u0000\u0003", s.substring(0, 9));
			assertTrue(ref == -1 || ref == s.charAt(9));
			ref = s.charAt(9);
			assertEquals(3, s.charAt(10));
			parts.add((int) s.charAt(11));
			data.append(s.substring(12));
		}
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(1, 2, 3)), parts);
		assertEquals(305, data.length());
		assertNull(gw.poll(1000));
		// a ringtone of 256 bytes: 257 with its leading 0x30, so three segments
		StringBuilder tone = new StringBuilder();
		for (int i = 0; i < 256; i++) tone.append((char) ('a' + i % 26));
		sql(ums(), "insert into VMS2_ITEM values (3,'1','" + tone + "')");
		service.send(new SMSServiceMessage(2, "995", "84900000221", 100003, "", -1, "995"));
		String[] segments = new String[3];
		for (int i = 0; i < 3; i++) {
			String s = gw.expect("84900000221", "").getContent();
			assertEquals(3, s.charAt(10));
			segments[s.charAt(11) - 1] = s.substring(12);
		}
		assertEquals("0" + tone, String.join("", segments));
	}

	@Test
	public void receiversChargesAndSpamRules() throws Exception {
		sql(ums(), "insert into MB_BlackList values ('84900000230')", "insert into MB_RedList values ('84900000240')");
		// the first receiver is free, the next ones charged and scanned: a black listed sender is refused
		ResultMessage r = service.send(new SMSServiceMessage(1, "84900000230", "84900000231, 84900000232", 0, "Hello", 1, "84900000230"));
		assertEquals(-1, r.getResultCode());
		gw.expect("84900000231", "Hello");
		assertNull(gw.poll(1500));
		// a charged message to a receiver of a wrong length
		assertEquals(5, service.send(new SMSServiceMessage("84900000250", "12345", "Hi", 0, "84900000250")).getResultCode());
		// a red listed sender is passed on with -2
		assertEquals(-2, service.send(new SMSServiceMessage("84900000240", "84900000241", "Red", 0, "84900000240")).getResultCode());
		gw.expect("84900000241", "Red");
		// a charged message is counted; the same message a fourth time in 5 minutes is refused
		for (int i = 0; i < 3; i++) {
			assertEquals(0, service.send(new SMSServiceMessage("84900000250", "84900000251", "Again", 0, "84900000250")).getResultCode());
			gw.expect("84900000251", "Again");
		}
		assertEquals(3, count(ums(), "select count(*) from MB_MESSAGELIST where sender='84900000250'"));
		assertEquals(3, service.send(new SMSServiceMessage("84900000250", "84900000251", "Again", 0, "84900000250")).getResultCode());
		String cdr = "";
		for (File f : new File(dir, "data/cdr/tmp").listFiles()) cdr += new String(Files.readAllBytes(f.toPath()));
		assertTrue(cdr, cdr.contains("84900000230:04995:FF:FreeMessage:84900000231:"));
		assertTrue(cdr, cdr.contains("84900000250:04995:1:Sms:84900000251:"));
		assertFalse(cdr, cdr.contains("84900000232"));
	}
}
