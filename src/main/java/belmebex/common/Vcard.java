package belmebex.common;

import org.smpp.util.ByteBuffer;

/**
 * Vcard
 * <p>- A business card (vCard 2.1) as the body of a binary short message,
 * behind the user data header that addresses the vCard port 9204</p>
 */
public class Vcard {
  private String name;
  private String number;

  public void setName(String name) {
    this.name = name;
  }

  public void setNumber(String number) {
    this.number = number;
  }

  public ByteBuffer getBuffer() {
    ByteBuffer buffer = new ByteBuffer();
    // UDH: length, 16 bit port addressing, destination and source port
    buffer.appendByte((byte) 0x06);
    buffer.appendByte((byte) 0x05);
    buffer.appendByte((byte) 0x04);
    buffer.appendShort((short) 9204);
    buffer.appendShort((short) 0);
    String text = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:" + name + "\r\nTEL:" + number + "\r\nEND:VCARD\r\n";
    try {
      buffer.appendString(text, "ISO8859_1");
    }
    catch (Exception e) {
      System.out.println("Exception in building vCard: " + e);
    }
    return buffer;
  }
}
