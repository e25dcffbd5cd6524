/*
 * STAND-IN for the prepaid IN gateway's answer: a code (0 done, 3 refused
 * because of the subscriber's homezone) and a description.
 */
package vms.ingate;

import java.io.Serializable;

public class ResponseInfo implements Serializable {
	private int responseCode;
	private String description;

	public ResponseInfo(int responseCode, String description) {
		this.responseCode = responseCode;
		this.description = description;
	}

	public int getResponseCode() { return responseCode; }
	public String getDescription() { return description; }
}
