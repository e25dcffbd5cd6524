/*
 * STAND-IN for the OTA settings encoder library (not served by any registry):
 * what its encoders share. A setting message is a binary short message to the
 * WAP push port (2948): a user data header with 16 bit port addressing (and
 * concatenation when the settings need several messages), then the settings
 * as name=value lines. No WBXML encoding.
 */
package com.cdit.portal.ota;

import org.smpp.util.ByteBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class Settings {
	static final short WAP_PUSH_PORT = 2948;
	static final short SOURCE_PORT = 9200;
	static int reference = 0;
	Map values = new LinkedHashMap();

	void set(String name, String value) {
		values.put(name, value);
	}

	/** The connection settings that MMS and WAP settings share */
	public void setbearer(String v) { set("bearer", v); }
	public void setisp_name(String v) { set("isp_name", v); }
	public void setgprs_access_point_name(String v) { set("gprs_access_point_name", v); }
	public void setppp_authname(String v) { set("ppp_authname", v); }
	public void setppp_authsecret(String v) { set("ppp_authsecret", v); }
	public void setcsd_callspeed(String v) { set("csd_callspeed", v); }
	public void setcsd_dialstring(String v) { set("csd_dialstring", v); }
	public void setcsd_calltype(String v) { set("csd_calltype", v); }
	public void setproxy(String v) { set("proxy", v); }

	/** name=value lines of the given settings that were set */
	String text(String[] names) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			if (values.containsKey(names[i])) sb.append(names[i]).append('=').append(values.get(names[i])).append('\n');
		}
		return sb.toString();
	}

	String text() {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		return sb.toString();
	}

	static ByteBuffer message(String text) {
		ByteBuffer bb = new ByteBuffer();
		bb.appendByte((byte) 0x06);
		bb.appendByte((byte) 0x05);
		bb.appendByte((byte) 0x04);
		bb.appendShort(WAP_PUSH_PORT);
		bb.appendShort(SOURCE_PORT);
		bb.appendBytes(bytes(text));
		return bb;
	}

	/** The settings as concatenated messages of at most 128 bytes of text each */
	static synchronized ArrayList messages(String text) {
		byte[] data = bytes(text);
		int total = (data.length + 127) / 128;
		reference = (reference + 1) % 256;
		ArrayList list = new ArrayList();
		for (int i = 0; i < total; i++) {
			ByteBuffer bb = new ByteBuffer();
			bb.appendByte((byte) 0x0B);
			bb.appendByte((byte) 0x05);
			bb.appendByte((byte) 0x04);
			bb.appendShort(WAP_PUSH_PORT);
			bb.appendShort(SOURCE_PORT);
			bb.appendByte((byte) 0x00);
			bb.appendByte((byte) 0x03);
			bb.appendByte((byte) reference);
			bb.appendByte((byte) total);
			bb.appendByte((byte) (i + 1));
			int len = Math.min(128, data.length - i * 128);
			byte[] part = new byte[len];
			System.arraycopy(data, i * 128, part, 0, len);
			bb.appendBytes(part);
			list.add(bb.getBuffer());
		}
		return list;
	}

	static byte[] bytes(String text) {
		try {
			return text.getBytes("ISO8859_1");
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/** The operator's MMS settings (MMS over GPRS) */
	static Settings operatorMMS() {
		Settings s = new Settings();
		s.set("bearer", "GPRS");
		s.set("mms_name", "Mobi-gprs-mms");
		s.set("isp_name", "Mobi-gprs-mms");
		s.set("gprs_access_point_name", "m-i090");
		s.set("ppp_authname", "mms");
		s.set("ppp_authsecret", "mms");
		s.set("mms_url", "http://203.162.21.114/mmsc");
		s.set("proxy", "203.162.21.114");
		return s;
	}

	/** The operator's WAP over GPRS settings */
	static Settings operatorGPRS() {
		Settings s = new Settings();
		s.set("bearer", "GPRS");
		s.set("wap_name", "Mobi-gprs-wap");
		s.set("isp_name", "Mobi-gprs-wap");
		s.set("gprs_access_point_name", "m-wap");
		s.set("ppp_authname", "mms");
		s.set("ppp_authsecret", "mms");
		s.set("bookmark_name", "Mobi-gprs-wap");
		s.set("wap_url", "http://wap.mobifone.com.vn");
		s.set("proxy", "203.162.21.107");
		s.set("bookmark_url", "http://wap.mobifone.com.vn");
		return s;
	}
}
