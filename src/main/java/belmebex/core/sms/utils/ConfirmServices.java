/*
 * Rechecks queued GPRS subscribe and unsubscribe requests every two minutes and texts the
 * subscriber once the network shows the change. Each queue entry is an Object[] of creation time
 * (Long), number (String) and add flag (Boolean), and the static msgLst is shared with whatever
 * code enqueues them. run loops processData forever on the thread that start creates, and each
 * pass opens a client session, visits each entry once and closes the session.
 */
package belmebex.core.sms.utils;

import com.cdit.portal.vmsgate.client.cVmsHandler;
import com.cdit.portal.vmsgate.object.RespInfo;

import belmebex.core.sms.HandlerBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class ConfirmServices implements Runnable, Serializable {
	public Thread thread;
	private HandlerBean gateway = null;
	/**
	 * Replaced by a new empty list whenever a ConfirmServices is constructed, so entries queued
	 * before a later construction are dropped.
	 */
	public static ArrayList msgLst;

	public ConfirmServices(HandlerBean gateway) {
		this.gateway = gateway;
		msgLst = new ArrayList();
	}

	public void run() {
		try {
			while (true) {
				try {
					processData();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				System.out.println("Dang co " + msgLst.size()
						+ " lenh thay doi dich vu cho ket qua.");
				Thread.sleep(1000 * 120);
			}
		} catch (Exception ex) {

		}
	}

	private void sendMessage(String serviceCode, String msisdn, String noidung) {
		gateway.sendMessage(serviceCode, msisdn, noidung, -1, "994");
	}

	private void processData() {
		try {
			cVmsHandler client = new cVmsHandler();
			RespInfo resp = client.create("SmsCoreHandle", "1099");

			// A result other than "0" means the session was not opened, so the pass is skipped and
			// the queue kept intact for the next run.
			if (resp.getResult() == null
					|| !resp.getResult().equals(Integer.toString(0))) {
				System.out.println(resp.getErrorMessage());
				client.remove();
				return;
			}

			// each entry of the queue once per pass: those not confirmed go to its end
			int size = msgLst.size();
			for (int i = 0; i < size; i++) {
				Object[] msgarr = (Object[]) msgLst.get(0);
				long createTime = ((Long) msgarr[0]).longValue();
				long deltaTime = System.currentTimeMillis() - createTime;
				// Entries younger than four minutes are not checked; they just move to the tail.
				if (deltaTime > (1000 * 60 * 4)) {
					String msisdn = (String) msgarr[1];
					boolean actionAdd = ((Boolean) msgarr[2]).booleanValue();
					// Normalises the number: "84912..." and "0912..." both become "912...", and
					// "84" is put back when replying.
					if (msisdn.startsWith("84"))
						msisdn = msisdn.substring(2);
					if (msisdn.startsWith("09"))
						msisdn = msisdn.substring(1);

					// Lay trang thai GPRS cua thue bao
					System.out.println("Recheck: GPRS Status: " + msisdn);
					RespInfo gprsServices = client.getGprsStatus(msisdn);
					// Stays -1 when the lookup fails or returns nothing; otherwise it holds the
					// last value parsed from the result rows.
					int gprsState = -1;
					if (gprsServices.getResult() != null
							&& gprsServices.getResult().equals("0")) {

						ArrayList gprsList = (ArrayList) gprsServices
								.getDataResult();
						if (gprsList != null && gprsList.size() > 0) {
							for (int ii = 0; ii < gprsList.size(); ii++) {
								ArrayList property = new ArrayList(
										(Collection) gprsList.get(ii));
								for (int j = 0; j < property.size(); j++) {
									gprsState = Integer
											.parseInt((String) property.get(j));
								}
							}
						}
					}
					System.out.println("Recheck: " + msisdn
							+ " GPRS STATUS: " + gprsState);
					if ((actionAdd == true) && (gprsState == 1)) {
						// XOA MSISDN KHOI QUEUE VA THONG BAO NGUOI SU DUNG
						System.out.println("Recheck: " + msisdn
								+ ": Dang ky GPRS thanh cong.");
						sendMessage(
								"994",
								"84" + msisdn,
								"Quy khach da dang ky thanh cong dich vu GPRS. Co the quy khach phai khoi dong lai may dien thoai truoc khi su dung dich vu.");
						msgLst.remove(0);
					} else if ((actionAdd == false) && (gprsState == 0)) {
						// XOA MSISDN KHOI QUEUE VA THONG BAO NGUOI SU DUNG
						System.out.println("Recheck: " + msisdn
								+ ": Huy dang ky GPRS thanh cong.");
						sendMessage("994", "84" + msisdn,
								"Quy khach da huy thanh cong dich vu GPRS.");
						msgLst.remove(0);
					} else if (deltaTime > (1000 * 60 * 10)) {
						// XOA THUE BAO KHOI QUEUE
						System.out.println("DELETE MSISDN " + msisdn
								+ " FROM QUEUE.");
						// Neither state matched and the request is over ten minutes old, so it is
						// dropped without notifying the user.
						msgLst.remove(0);
					} else {
						// DUA THUE BAO LEN CUOI QUEUE
						msgLst.remove(0);
						msgLst.add(msgarr);
					}
				} else {
					msgLst.remove(0);
					msgLst.add(msgarr);
				}
			}
			client.remove();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void start() {
		System.out.println("CONFIRM SERVICES THREAD STARTED.");
		thread = new Thread(this);
		thread.start();
	}
}
