/*
 * STAND-IN for the content provider's EMS service, deployed by the container
 * stand-in at mobileportal/vasservice: it takes a request that names a
 * receiver and a service id, writes it to its log (log/vasservice/) and
 * answers true; it refuses others.
 */
package com.neo.mbfportal.vasservice;

import belmebex.common.LogMessage;

public class VasServiceBean {
	private LogMessage log;

	public void ejbCreate() {
		log = new LogMessage("log/vasservice/", "txt");
	}

	public boolean sendEms(int emsId, String sender, String receiver, String serviceId, String message, String content) {
		if (receiver == null || receiver.length() == 0 || serviceId == null || serviceId.length() == 0) return false;
		log.writeToLogWithDate("emsId=" + emsId + ",sender=" + sender + ",receiver=" + receiver + ",serviceId=" + serviceId
				+ ",message=" + message + ",content=" + content);
		return true;
	}
}
