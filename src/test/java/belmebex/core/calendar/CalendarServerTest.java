/*
 * Starts the AS, fills the calendars table and runs CalendarServer as its own process, pointed at
 * the ums database and the AS naming, then checks what reaches a listener on port 10003.
 */
package belmebex.core.calendar;

import static belmebex.TestSupport.*;
import static org.junit.Assert.*;

import belmebex.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The calendar server: due calendar rows go out through the SMSService bean */
public class CalendarServerTest {
	@Test
	public void dueCalendarsAreSent() throws Exception {
		startAS();
		// Rows dated now and the seven-day-old type 3 row are expected to go out; the row dated
		// tomorrow is not.
		sql(ums(), "insert into calendars values ('84900000401','84900000402','Hop luc 10h',1,sysdate)",
				"insert into calendars values ('84900000401','0401234567','Goi ra ngoai',1,sysdate)",
				"insert into calendars values ('84900000401','84900000403','Ngay mai',1,sysdate+1)",
				"insert into calendars values ('84900000401','84900000404','Hang tuan',3,sysdate-7)");
		File work = Files.createTempDirectory("calendar").toFile();
		Files.write(new File(work, "config.ini").toPath(), ("dbconnectionstring=" + ums() + "\nusername=sa\npassword=\ntime2sleep=60000\n"
				+ "lookup=localhost:1099\nbeanname=mobileportal/smsservice\nbecharged=-1\n"
				+ "externallookup=localhost:1099\nexternalbeanname=mobileportal/smsservice\n").getBytes());
		TestSupport.Gateway gw = new TestSupport.Gateway(10003);
		Process server = start(null, work, "belmebex.core.calendar.CalendarServer");
		try {
			assertEquals("84900000401", gw.expect("84900000402", "Hop luc 10h").getSender());
			// The receiver that lacks the 849 prefix is expected to get ctp091 as its sender.
			assertEquals("ctp091", gw.expect("0401234567", "Goi ra ngoai").getSender());
			gw.expect("84900000404", "Hang tuan");
			// No fourth message within 1.5 s, so the row dated tomorrow stayed unsent.
			assertNull(gw.poll(1500));
		} finally {
			server.destroy();
			gw.close();
		}
	}
}
