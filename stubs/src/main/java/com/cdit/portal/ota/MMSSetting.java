/*
 * STAND-IN for the OTA library's MMS settings encoder: message 1 carries the
 * connection settings, message 2 the MMS centre (see Settings).
 */
package com.cdit.portal.ota;

import org.smpp.util.ByteBuffer;

public class MMSSetting extends Settings {
	static final String[] CONNECTION = {"bearer", "isp_name", "gprs_access_point_name", "ppp_authname", "ppp_authsecret",
		"csd_callspeed", "csd_dialstring", "csd_calltype", "proxy"};

	public void setbearer(String v) { set("bearer", v); }
	public void setmms_name(String v) { set("mms_name", v); }
	public void setisp_name(String v) { set("isp_name", v); }
	public void setgprs_access_point_name(String v) { set("gprs_access_point_name", v); }
	public void setppp_authname(String v) { set("ppp_authname", v); }
	public void setppp_authsecret(String v) { set("ppp_authsecret", v); }
	public void setcsd_callspeed(String v) { set("csd_callspeed", v); }
	public void setcsd_dialstring(String v) { set("csd_dialstring", v); }
	public void setcsd_calltype(String v) { set("csd_calltype", v); }
	public void setmms_url(String v) { set("mms_url", v); }
	public void setproxy(String v) { set("proxy", v); }

	public ByteBuffer getMessage1() { return message(text(CONNECTION)); }
	public ByteBuffer getMessage2() { return message(text(new String[] {"mms_name", "mms_url"})); }
}
