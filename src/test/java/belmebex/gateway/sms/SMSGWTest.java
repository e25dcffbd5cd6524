package belmebex.gateway.sms;

import static belmebex.TestSupport.*;
import static org.junit.Assert.*;

import belmebex.smsservice.client.SMSServiceConnection;
import belmebex.smsservice.utils.SMSServiceMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.smpp.pdu.DeliverSM;
import org.smpp.pdu.Request;
import org.smpp.pdu.SubmitSM;
import org.smpp.smscsim.DeliveryInfoSender;
import org.smpp.smscsim.SMSCListenerImpl;
import org.smpp.smscsim.ShortMessageStore;
import org.smpp.smscsim.SimulatorPDUProcessor;
import org.smpp.smscsim.util.Table;

/** The gateway program between the SMSC simulator and the AS */
public class SMSGWTest {
	static SMSCListenerImpl smsc;
	static SimulatorPDUProcessor session;
	static final LinkedBlockingQueue<SubmitSM> submitted = new LinkedBlockingQueue<SubmitSM>();
	static Process gateway;
	static File gwDir;

	@BeforeClass
	public static void setUp() throws Exception {
		startAS();
		final ShortMessageStore store = new ShortMessageStore();
		final Table users = new Table("etc/users.txt");
		smsc = new SMSCListenerImpl(2775, true);
		smsc.setPDUProcessorFactory(s -> {
			session = new SimulatorPDUProcessor(s, store, users) {
				public void clientRequest(Request r) {
					if (r instanceof SubmitSM) submitted.add((SubmitSM) r);
					super.clientRequest(r);
				}
			};
			session.setDeliveryInfoSender(new DeliveryInfoSender());
			return session;
		});
		smsc.start();
		gwDir = Files.createTempDirectory("smsgw").toFile();
		new File(gwDir, "log").mkdirs();
		gateway = start("Bind response", gwDir, "belmebex.gateway.sms.SMSGW", new File("etc/smsgw.xml").getAbsolutePath());
	}

	@AfterClass
	public static void tearDown() throws Exception {
		gateway.destroy();
		gateway.waitFor();
		smsc.stop();
	}

	static void deliver(String from, String to, String text, int esmClass) throws Exception {
		DeliverSM d = new DeliverSM();
		d.setSourceAddr(from);
		d.setDestAddr(to);
		d.setEsmClass((byte) esmClass);
		d.setShortMessage(text);
		session.serverRequest(d);
	}

	static SubmitSM submitTo(String receiver, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			SubmitSM s = submitted.poll(500, TimeUnit.MILLISECONDS);
			if (s != null && s.getDestAddr().getAddress().equals(receiver)) return s;
		}
		fail("nothing submitted to " + receiver);
		return null;
	}

	static String log(String name) throws Exception {
		File[] files = new File(gwDir, "log/" + name).listFiles();
		return files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()));
	}

	@Test
	public void messageFromSubscriberIsAnsweredThroughTheSMSC() throws Exception {
		deliver("84900000301", "994", "TGP", 0);
		SubmitSM answer = submitTo("84900000301", 20);
		assertEquals("994", answer.getSourceAddr().getAddress());
		assertTrue(answer.getShortMessage().startsWith("Hay gui lenh TGP loaidv"));
		assertTrue(log("delivered").contains("sender=84900000301, receiver=994, content=TGP"));
	}

	@Test
	public void binaryContentIsSubmittedAsBinary() throws Exception {
		new SMSServiceConnection("localhost:1099", "mobileportal/smsservice")
				.send(new SMSServiceMessage(6, "994", "84900000302", "\u0006\u0005\u0004\u000b\u0084\u23f0", -1, "994"));
		SubmitSM s = submitTo("84900000302", 20);
		assertEquals(0x40, s.getEsmClass());
		assertEquals((byte) 0xF5, s.getDataCoding());
	}

	@Test
	public void deliveryReceiptIsLoggedAndNotPassedOn() throws Exception {
		deliver("84900000303", "994", "id:123 stat:DELIVRD", 4);
		Thread.sleep(4000);
		assertTrue(log("report").contains("id:123 stat:DELIVRD"));
		assertFalse(log("delivered").contains("84900000303"));
	}

	@Test
	public void messagesWaitWhileTheASIsDown() throws Exception {
		stopAS();
		try {
			deliver("84900000304", "994", "TGP", 0);
			Thread.sleep(3000);
		} finally {
			startAS();
		}
		assertTrue(submitTo("84900000304", 40).getShortMessage().startsWith("Hay gui lenh TGP loaidv"));
		assertTrue(log("error").contains("Cannot send message to AS"));
	}
}
