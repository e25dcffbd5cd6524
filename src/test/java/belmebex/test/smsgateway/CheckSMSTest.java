package belmebex.test.smsgateway;

import static belmebex.TestSupport.start;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

/** The monitor sends its test message to the host and port of its config */
public class CheckSMSTest {
	static String string(DataInputStream in) throws Exception {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, "ISO8859_1");
	}

	@Test
	public void monitorSendsItsTestMessage() throws Exception {
		File work = Files.createTempDirectory("monitor").toFile();
		Files.write(new File(work, "config.xml").toPath(), ("<config><daily><service name=\"daily\" sender=\"84900000501\" receiver=\"994\""
				+ " message=\"TGP\" viewMessage=\"sent\" alarmMessage=\"lost\" timeout=\"60000\" host=\"localhost\" port=\"10013\"/></daily></config>").getBytes());
		try (ServerSocket gateway = new ServerSocket(10013)) {
			Process monitor = start(null, work, "belmebex.test.smsgateway.CheckSMS");
			gateway.setSoTimeout(20000);
			try (Socket s = gateway.accept()) {
				// the monitor keeps the connection open: read the fields of the message
				s.setSoTimeout(20000);
				DataInputStream in = new DataInputStream(s.getInputStream());
				assertEquals(2, in.readByte());
				assertEquals("84900000501", string(in));
				assertEquals("994", string(in));
				assertEquals(0, in.readInt());
				assertEquals(0, in.readInt());
				assertEquals("TGP", string(in));
			} finally {
				monitor.destroy();
			}
		}
	}
}
