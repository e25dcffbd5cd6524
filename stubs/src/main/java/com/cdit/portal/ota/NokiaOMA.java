/*
 * STAND-IN for the OTA library's encoder of OMA settings for Nokia (series 40
 * and 60) and Sony Ericsson handsets: the operator's MMS or GPRS settings as
 * concatenated binary messages (see Settings).
 */
package com.cdit.portal.ota;

import java.util.ArrayList;

public class NokiaOMA {
	public ArrayList getMessageMMS_S60() { return Settings.messages(Settings.operatorMMS().text()); }
	public ArrayList getMessageMMS_S40() { return Settings.messages(Settings.operatorMMS().text()); }
	public ArrayList getMessageGPRS() { return Settings.messages(Settings.operatorGPRS().text()); }
	public ArrayList getMessageGPRS_K310i() { return Settings.messages(Settings.operatorGPRS().text()); }
}
