package belmebex.test.smsgateway;

import static belmebex.TestSupport.start;
import static org.junit.Assert.*;

import belmebex.gateway.sms.utils.SMSMessage;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.smpp.util.ByteBuffer;

/** The monitor sends its test message to the gateway at the host and port of its config */
public class CheckSMSTest {
	@Test
	public void monitorSendsItsTestMessage() throws Exception {
		File work = Files.createTempDirectory("monitor").toFile();
		// Both services point at port 10013, where this test listens. The "bad" service has a
		// timeout that is not a number.
		Files.write(new File(work, "config.xml").toPath(), ("<config><daily><service name=\"daily\" sender=\"84900000501\" receiver=\"994\""
				+ " message=\"TGP\" viewMessage=\"sent\" alarmMessage=\"lost\" timeout=\"60000\" host=\"localhost\" port=\"10013\"/>"
				+ "<service name=\"bad\" sender=\"84900000502\" receiver=\"994\" message=\"TGP\" viewMessage=\"sent\" alarmMessage=\"lost\""
				+ " timeout=\"x\" host=\"localhost\" port=\"10013\"/></daily></config>").getBytes());
		try (ServerSocket gateway = new ServerSocket(10013)) {
			Process monitor = start(null, work, "belmebex.test.smsgateway.CheckSMS");
			// The 20 s allows for the monitor's JVM to start before it connects.
			gateway.setSoTimeout(20000);
			try (Socket s = gateway.accept()) {
				// read to the end as the gateway does: the monitor must close its connection
				s.setSoTimeout(20000);
				SMSMessage m = new SMSMessage();
				assertTrue(m.setSMSMessage(new ByteBuffer(s.getInputStream().readAllBytes())));
				// Only the "daily" service's message arrives here. Its trailing 3 and 0 are the
				// same values a plain text message carries in SMSServiceTest.
				assertEquals("84900000501,994,TGP,3,0", m.getString());
				// a line that cannot be read does not make the monitor send again at once
				gateway.setSoTimeout(3000);
				try (Socket again = gateway.accept()) {
					fail("sent again at once");
				} catch (java.net.SocketTimeoutException e) {
				}
			} finally {
				// The monitor is destroyed in finally, so a failed assertion does not leave it
				// running and holding the next test's sockets.
				monitor.destroy();
			}
		}
	}
}
