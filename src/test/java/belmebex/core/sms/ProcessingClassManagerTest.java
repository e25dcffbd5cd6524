/*
 * Checks that a ProcessingClassManager limited to one thread queues a message once its slot is
 * taken, and that a HelpEngine run through it answers both the direct and the queued message over
 * the test gateway on port 10003.
 */
package belmebex.core.sms;

import static org.junit.Assert.*;

import belmebex.TestSupport;
import belmebex.common.Message;
import belmebex.common.XMLReader;
import belmebex.core.sms.engines.HelpEngine;

import org.junit.Test;

public class ProcessingClassManagerTest {
	@Test
	public void fullManagerQueuesTheMessageForTheRunningEngine() throws Exception {
		TestSupport.Gateway gw = new TestSupport.Gateway(10003);
		try {
			HandlerBean bean = new HandlerBean();
			bean.configReader = new XMLReader("etc/as-config.xml");
			ProcessingClassManager cm = new ProcessingClassManager("belmebex.core.sms.engines.HelpEngine", 1);
			// Taking the only slot makes isThreadFull true, so putMessage queues the message
			// instead of refusing it.
			cm.incThreadCount();
			assertTrue(cm.isThreadFull());
			assertTrue(cm.putMessage(new Message("84900000701", "994", "TGP EML")));
			HelpEngine engine = new HelpEngine();
			engine.messageProcessing(new Message("84900000701", "994", "TGP"), cm, bean);
			// Waits up to 10 seconds; the two replies, empty queue and zero count show the engine
			// also handled the queued message and released its slot.
			engine.join(10000);
			gw.expect("84900000701", "Hay gui lenh TGP loaidv");
			gw.expect("84900000701", "EML diachinhan tieude#noidung");
			assertNull(cm.getMessage());
			assertEquals(0, cm.getThreadCount());
			assertFalse(cm.isThreadFull());
		} finally {
			gw.close();
		}
	}
}
