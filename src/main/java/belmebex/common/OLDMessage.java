package belmebex.common;

import org.smpp.util.ByteBuffer;

import belmebex.gateway.sms.utils.SMSMessage;

/**
 * OLDMessage
 * <p>- The monitor's test message: service code, sender, receiver, client id,
 * data id and text. The gateway takes a plain text SMS (SMSMessage), which has
 * no place for service code, client id or data id</p>
 */
public class OLDMessage {
  private String sender;
  private String receiver;
  private String text;

  /**
   * Service code, client id and data id are accepted and dropped; only sender, receiver and text
   * reach the buffer.
   */
  public void addServiceCode(byte serviceCode) {
  }

  public void addSender(String sender) {
    this.sender = sender;
  }

  public void addReceiver(String receiver) {
    this.receiver = receiver;
  }

  public void addClientId(int clientId) {
  }

  public void addDataId(int dataId) {
  }

  public void addTextMessage(String text) {
    this.text = text;
  }

  /**
   * Built anew on each call from the current fields; unset fields are passed as null.
   */
  public ByteBuffer getByteBuffer() {
    return new SMSMessage(sender, receiver, text).getByteBuffer();
  }
}
