package belmebex.common;

import org.smpp.util.ByteBuffer;

/**
 * OLDMessage
 * <p>- A message in the old gateway format: service code, sender, receiver,
 * client id, data id and text, in that order, strings length prefixed</p>
 */
public class OLDMessage {
  private ByteBuffer buffer = new ByteBuffer();

  public void addServiCode(byte serviceCode) {
    buffer.appendByte(serviceCode);
  }

  public void addSender(String sender) {
    addString(sender);
  }

  public void addReceiver(String receiver) {
    addString(receiver);
  }

  public void addClientId(int clientId) {
    buffer.appendInt(clientId);
  }

  public void addDataId(int dataId) {
    buffer.appendInt(dataId);
  }

  public void addTextMessage(String text) {
    addString(text);
  }

  private void addString(String s) {
    buffer.appendInt(s.length());
    try {
      buffer.appendString(s, "ISO8859_1");
    }
    catch (Exception e) {
      System.out.println("Exception in OLDMessage: " + e);
    }
  }

  public ByteBuffer getByteBuffer() {
    return buffer;
  }
}
