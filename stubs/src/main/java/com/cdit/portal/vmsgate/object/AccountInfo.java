/*
 * STAND-IN for the VMS provisioning gateway's account record: status "1" is
 * an active account.
 */
package com.cdit.portal.vmsgate.object;

public class AccountInfo {
	private String status;

	public AccountInfo(String status) {
		this.status = status;
	}

	public String getStatus() { return status; }
	public String getActStatus() { return status; }
}
