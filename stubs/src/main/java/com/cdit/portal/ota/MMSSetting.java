/*
 * STAND-IN for the OTA library's MMS settings encoder: message 1 carries the
 * connection settings, message 2 the MMS centre (see Settings).
 */
package com.cdit.portal.ota;

import org.smpp.util.ByteBuffer;

public class MMSSetting extends Settings {
	static final String[] CONNECTION = {"bearer", "isp_name", "gprs_access_point_name", "ppp_authname", "ppp_authsecret",
		"csd_callspeed", "csd_dialstring", "csd_calltype", "proxy"};

	public void setmms_name(String v) { set("mms_name", v); }
	public void setmms_url(String v) { set("mms_url", v); }

	public ByteBuffer getMessage1() { return message(text(CONNECTION)); }
	public ByteBuffer getMessage2() { return message(text(new String[] {"mms_name", "mms_url"})); }
}
