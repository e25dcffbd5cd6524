/*
 * Checks that ConfirmServices, run as a thread, takes entries of time asked, number, registering
 * flag and service from the static msgLst and texts each subscriber whose request is old enough.
 */
package belmebex.core.sms.utils;

import static org.junit.Assert.assertTrue;

import belmebex.TestSupport;
import belmebex.common.XMLReader;
import belmebex.core.sms.HandlerBean;

import com.cdit.portal.vmsgate.client.cVmsHandler;

import org.junit.Test;

public class ConfirmServicesTest {
	@Test
	public void changedServicesAreConfirmedToTheSubscriber() throws Exception {
		TestSupport.Gateway gw = new TestSupport.Gateway(10003);
		try {
			HandlerBean bean = new HandlerBean();
			bean.configReader = new XMLReader("etc/as-config.xml");
			cVmsHandler vms = new cVmsHandler();
			vms.create("SmsCoreHandle", "1099");
			// Adding service "21" records this number as GPRS registered in cVmsHandler, so the
			// registration request below checks out.
			vms.changeService("900000801", "", "21");
			ConfirmServices confirm = new ConfirmServices(bean);
			// Five minutes back, old enough for the requests to be checked.
			long asked = System.currentTimeMillis() - 5 * 60 * 1000L;
			// a request too young to check at the head of the queue does not hold back the older ones
			ConfirmServices.msgLst.add(new Object[] {System.currentTimeMillis(), "900000803", Boolean.TRUE, "21"});
			ConfirmServices.msgLst.add(new Object[] {asked, "900000801", Boolean.TRUE, "21"});
			ConfirmServices.msgLst.add(new Object[] {asked, "84900000802", Boolean.FALSE, "21"});
			confirm.start();
			// The reply goes to the 84 prefixed number, though the entry holds 900000801.
			gw.expect("84900000801", "Quy khach da dang ky thanh cong dich vu GPRS");
			gw.expect("84900000802", "Quy khach da huy thanh cong dich vu GPRS");
			Thread.sleep(500);
			// Only the young entry at the head remains once the two older ones are confirmed.
			assertTrue(ConfirmServices.msgLst.size() == 1);
		} finally {
			gw.close();
		}
	}
}
