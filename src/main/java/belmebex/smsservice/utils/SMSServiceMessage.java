/*
 * Holds one request to send content from a service to one or more receivers, together with who is
 * charged. The shorter constructors delegate to the full one. They fill in dataId 0, and the
 * five-argument form also fills in service code 1, so they differ only in those defaults.
 */
package belmebex.smsservice.utils;

import java.io.Serializable;

/**
 * SMSServiceMessage
 * <p>- A request to the SMSService bean: the service that sends it, the
 * receivers (comma separated), the content or the id of the content to load,
 * and who is charged</p>
 */
public class SMSServiceMessage implements Serializable {
	private int serviceCode;
	private String sender;
	private String receiver;
	/**
	 * The shorter constructors set 0 here; a non-zero value comes only through the full
	 * constructor or setDataId.
	 */
	private int dataId;
	private String content;
	private int chargedFlag;
	private String chargedNumber;

	/**
	 * Leaves the numbers at 0 and the strings null, unlike the other constructors.
	 */
	public SMSServiceMessage() {
	}

	/** A plain short message (service code 1) */
	public SMSServiceMessage(String sender, String receiver, String content, int chargedFlag, String chargedNumber) {
		this(1, sender, receiver, 0, content, chargedFlag, chargedNumber);
	}

	/**
	 * Same as the full constructor with dataId 0, for content given directly under any service
	 * code.
	 */
	public SMSServiceMessage(int serviceCode, String sender, String receiver, String content, int chargedFlag, String chargedNumber) {
		this(serviceCode, sender, receiver, 0, content, chargedFlag, chargedNumber);
	}

	public SMSServiceMessage(int serviceCode, String sender, String receiver, int dataId, String content, int chargedFlag, String chargedNumber) {
		this.serviceCode = serviceCode;
		this.sender = sender;
		this.receiver = receiver;
		this.dataId = dataId;
		this.content = content;
		this.chargedFlag = chargedFlag;
		this.chargedNumber = chargedNumber;
	}

	public int getServiceCode() { return serviceCode; }
	public void setServiceCode(int serviceCode) { this.serviceCode = serviceCode; }
	public String getSender() { return sender; }
	public void setSender(String sender) { this.sender = sender; }
	public String getReceiver() { return receiver; }
	public void setReceiver(String receiver) { this.receiver = receiver; }
	public int getDataId() { return dataId; }
	public void setDataId(int dataId) { this.dataId = dataId; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public int getChargedFlag() { return chargedFlag; }
	public void setChargedFlag(int chargedFlag) { this.chargedFlag = chargedFlag; }
	public String getChargedNumber() { return chargedNumber; }
	public void setChargedNumber(String chargedNumber) { this.chargedNumber = chargedNumber; }

	/**
	 * Prints every field, including the charged number and the full content.
	 */
	public String toString() {
		return "SMSServiceMessage: code=" + serviceCode + ", sender=" + sender + ", receiver=" + receiver
				+ ", dataId=" + dataId + ", content=" + content + ", chargedFlag=" + chargedFlag
				+ ", chargedNumber=" + chargedNumber;
	}
}
