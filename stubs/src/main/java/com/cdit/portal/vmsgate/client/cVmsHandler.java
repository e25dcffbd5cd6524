/*
 * STAND-IN for the client of the operator's VMS provisioning gateway, which
 * commands the mobile network (not served by any registry). The subscribers'
 * GPRS status (0 not registered, 1 registered, 2 waiting to register, 3 waiting
 * to cancel) and locked accounts are kept in this JVM: changeService adding
 * service "21" registers GPRS, removing it cancels; accounts are active unless
 * lock() was called for them.
 */
package com.cdit.portal.vmsgate.client;

import com.cdit.portal.vmsgate.object.AccountInfo;
import com.cdit.portal.vmsgate.object.RespInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class cVmsHandler {
	private static final Map gprsStatus = new HashMap();
	private static final Set locked = new HashSet();
	private boolean connected = false;

	public static synchronized void lock(String isdn) {
		locked.add(isdn);
	}

	public RespInfo create(String host, String port) {
		connected = true;
		return new RespInfo("0", null, null);
	}

	public RespInfo getGprsStatus(String isdn) {
		if (!connected) return new RespInfo("-1", null, "Not connected");
		synchronized (cVmsHandler.class) {
			Integer status = (Integer) gprsStatus.get(isdn);
			ArrayList row = new ArrayList();
			row.add(String.valueOf(status == null ? 0 : status.intValue()));
			ArrayList rows = new ArrayList();
			rows.add(row);
			return new RespInfo("0", rows, null);
		}
	}

	public RespInfo changeService(String isdn, String removedServices, String addedServices) {
		if (!connected) return new RespInfo("-1", null, "Not connected");
		synchronized (cVmsHandler.class) {
			if (addedServices.indexOf("21") >= 0) gprsStatus.put(isdn, Integer.valueOf(1));
			if (removedServices.indexOf("21") >= 0) gprsStatus.put(isdn, Integer.valueOf(0));
		}
		return new RespInfo("0", null, null);
	}

	public RespInfo getAccountPermit(String isdn) {
		return getAccountInfo(isdn);
	}

	public RespInfo getAccountInfo(String isdn) {
		if (!connected) return new RespInfo("-1", null, "Not connected");
		ArrayList rows = new ArrayList();
		synchronized (cVmsHandler.class) {
			rows.add(new AccountInfo(locked.contains(isdn) ? "0" : "1"));
		}
		return new RespInfo("0", rows, null);
	}

	public void remove() {
		connected = false;
	}
}
