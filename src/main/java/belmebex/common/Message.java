package belmebex.common;

import java.io.Serializable;

/**
 * Message
 * <p>- A short message between a subscriber and a service number,
 * carried from the SMS gateway to the AS by RMI</p>
 */
public class Message implements Serializable {
  protected String sender;
  protected String receiver;
  protected String content;
  protected int serviceCode;

  public Message() {
  }

  public Message(String sender, String receiver, String content) {
    this.sender = sender;
    this.receiver = receiver;
    this.content = content;
  }

  public String getSender() {
    return sender;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public String getReceiver() {
    return receiver;
  }

  public void setReceiver(String receiver) {
    this.receiver = receiver;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public int getServiceCode() {
    return serviceCode;
  }

  public String toString() {
    return "Message: sender=" + sender + ", receiver=" + receiver + ", content=" + content;
  }
}
