/*
 * Builds an in-memory H2 database in Oracle mode from ums.sql, seeds a black list, a red list and
 * an old message, and points an SMSServiceBean at it to check SpamQueueScanner's result codes.
 */
package belmebex.smsservice.utils;

import static org.junit.Assert.assertEquals;

import belmebex.common.XMLReader;
import belmebex.smsservice.sms.SMSServiceBean;

import com.cdit.portal.vmsgate.client.cVmsHandler;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;
import org.junit.Test;

public class SpamQueueScannerTest {
	@Test
	public void blackListRedListCountsAndLockedAccounts() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database after the setup connection closes, so the
		// scanner's later connections see the same tables and rows.
		ds.setURL("jdbc:h2:mem:spam;MODE=Oracle;DB_CLOSE_DELAY=-1");
		try (Connection c = ds.getConnection()) {
			RunScript.execute(c, new java.io.InputStreamReader(new java.io.FileInputStream("src/main/resources/db/ums.sql"), StandardCharsets.UTF_8));
			c.createStatement().execute("insert into MB_BlackList values ('84900000601')");
			c.createStatement().execute("insert into MB_RedList values ('84900000602')");
			// 25 hours before now, used for the old message row.
			long old = System.currentTimeMillis() - 25 * 3600 * 1000L;
			c.createStatement().execute("insert into MB_MESSAGELIST values ('84900000606','84900000001','1Hi0'," + old + ")");
		}
		SMSServiceBean bean = new SMSServiceBean();
		bean.umsDataSource = ds;
		bean.configReader = new XMLReader("etc/as-config.xml");
		SpamQueueScanner scanner = new SpamQueueScanner(bean);
		assertEquals(-1, scanner.scan(msg("84900000601")).getResultCode());
		assertEquals(-2, scanner.scan(msg("84900000602")).getResultCode());
		for (int i = 0; i < 3; i++) {
			assertEquals(0, scanner.scan(msg("84900000603")).getResultCode());
			// scan only checks; the counted rows come from insertMessageInList, so after three
			// inserts the fourth scan returns 3.
			scanner.insertMessageInList(msg("84900000603"));
		}
		assertEquals(3, scanner.scan(msg("84900000603")).getResultCode());
		// lock takes the number without its 84 prefix, while scan is given 84900000604 and returns
		// 1 for the locked account.
		cVmsHandler.lock("900000604");
		assertEquals(1, scanner.scan(msg("84900000604")).getResultCode());
		// The 25 hour old row does not count against this sender, and the query below finds it
		// gone after the scan.
		assertEquals(0, scanner.scan(msg("84900000606")).getResultCode());
		try (Connection c = ds.getConnection()) {
			java.sql.ResultSet rs = c.createStatement().executeQuery("select count(*) from MB_MESSAGELIST where sender='84900000606'");
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	/**
	 * Receiver and content are the same in every call, so repeated scans of one sender count as
	 * the same message.
	 */
	static SMSServiceMessage msg(String sender) {
		return new SMSServiceMessage(1, sender, "84900000001", "Hi", 0, sender);
	}
}
