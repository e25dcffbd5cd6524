/*
 * STAND-IN for the OTA library's encoder of OMA settings for Siemens and
 * Motorola handsets: the operator's MMS or GPRS settings as concatenated
 * binary messages (see Settings).
 */
package com.cdit.portal.ota;

import java.util.ArrayList;

public class Siemens {
	public ArrayList getMessageMMS() { return Settings.messages(Settings.operatorMMS().text()); }
	public ArrayList getMessageGPRS() { return Settings.messages(Settings.operatorGPRS().text()); }
}
