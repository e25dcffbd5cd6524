/*
 * STAND-IN for the OTA library's WAP settings encoder: message 1 carries the
 * connection settings, message 2 the WAP home page, message 3 the bookmark
 * (see Settings).
 */
package com.cdit.portal.ota;

import org.smpp.util.ByteBuffer;

public class WapSetting extends Settings {
	public void setwap_name(String v) { set("wap_name", v); }
	public void setbookmark_name(String v) { set("bookmark_name", v); }
	public void setwap_url(String v) { set("wap_url", v); }
	public void setbookmark_url(String v) { set("bookmark_url", v); }

	public ByteBuffer getMessage1() { return message(text(MMSSetting.CONNECTION)); }
	public ByteBuffer getMessage2() { return message(text(new String[] {"wap_name", "wap_url"})); }
	public ByteBuffer getMessage3() { return message(text(new String[] {"bookmark_name", "bookmark_url"})); }
}
