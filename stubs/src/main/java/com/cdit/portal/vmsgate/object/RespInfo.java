/*
 * STAND-IN for the VMS provisioning gateway's answer object: a result code
 * ("0" is success), the data asked for and an error text.
 */
package com.cdit.portal.vmsgate.object;

public class RespInfo {
	private String result;
	private Object dataResult;
	private String errorMessage;

	public RespInfo(String result, Object dataResult, String errorMessage) {
		this.result = result;
		this.dataResult = dataResult;
		this.errorMessage = errorMessage;
	}

	public String getResult() { return result; }
	public Object getDataResult() { return dataResult; }
	public String getErrorMessage() { return errorMessage; }
}
