/*
 * STAND-IN for the SMS to web service, deployed by the container stand-in at
 * mobileportal/Sms2Webservice: it writes what it receives to its log
 * (log/sms2web/).
 */
package com.neo.mbfportal.smstoweb;

import belmebex.common.LogMessage;

public class Sms2WebServiceBean {
	private LogMessage log;

	public void ejbCreate() {
		log = new LogMessage("log/sms2web/", "txt");
	}

	public void smsProcess(String sender, String content) {
		log.writeToLogWithDate("sender=" + sender + ",content=" + content);
	}
}
