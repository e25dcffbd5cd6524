/*
 * Splits a command text into a lowercased command ID, a domain word and the remaining value,
 * padding missing parts with the literal word "null".
 */
package belmebex.core.sms.utils;

import java.io.Serializable;

public class Command implements Serializable {

	String commandID;
	String domain;
	String value;

	public Command() {
		commandID = null;
		domain = null;
		value = null;
	}

	/**
	 * For "REG gprs on now" this yields "reg", "gprs" and "on now". For "HELP" it yields "help
	 * null null", so domain and value are the string "null", not Java null.
	 */
	public Command(String cmd) {
		cmd = cmd.trim();
		try {
			int firstblank = 0;
			int endblank = 0;
			firstblank = cmd.indexOf(" ", 0);
			if (firstblank < 0) {
				cmd += " null null";
				firstblank = cmd.indexOf(" ", 0);
			}
			commandID = cmd.substring(0, firstblank).toLowerCase();
			while (cmd.charAt(firstblank) == ' ')
				firstblank++;
			endblank = cmd.indexOf(" ", firstblank);
			if (endblank < 0) {
				cmd += " null";
				endblank = cmd.indexOf(" ", firstblank);
			}
			domain = cmd.substring(firstblank, endblank);
			value = cmd.substring(endblank + 1).trim();
		} catch (Exception e) {
			System.out.println("Error in parsing command: " + e.getMessage());
		}
	}

	public void setCommandID(String s) {
		commandID = s;
	}

	public void setValue(String s) {
		value = s;
	}

	public String getCommandID() {
		return commandID;
	}

	public String getDomain() {
		return domain;
	}

	public String getValue() {
		return value;
	}
}
