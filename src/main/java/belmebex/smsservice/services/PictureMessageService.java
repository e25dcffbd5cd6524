/*
 * Sends a stored picture, taken from items with media_id 3, to the receiver. messageProcessing
 * stores the message and bean and starts the thread. run opens a database connection, chooses the
 * EMS path for data ids of 200000 and up and the smart path otherwise, then closes the connection.
 * The smart path sends the request's own text together with the picture in a port-addressed
 * payload, split into concatenated parts when longer than 133 bytes. The EMS path carries the
 * picture inside header elements in 128-byte pieces.
 */
package belmebex.smsservice.services;

import org.smpp.util.ByteBuffer;

import belmebex.smsservice.sms.MessageProcessing;
import belmebex.smsservice.sms.SMSServiceBean;
import belmebex.smsservice.utils.SMSServiceMessage;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PictureMessageService extends Thread implements MessageProcessing,Serializable{
    Connection connection;
    Statement stmt;
    ResultSet rs;
    SMSServiceMessage msg=null;
    SMSServiceBean bean=null;
    
    public PictureMessageService() {
    }
    
    /**
     * Returns 0 before any sending. start may be called only once, so each instance handles one
     * message.
     */
    public int messageProcessing(SMSServiceMessage msg,SMSServiceBean bean){
        //initializng all properties of this class
        this.msg=msg;
        this.bean=bean;
        start();
        return 0;
    }
    
    public void run()
    {
        
        try{
            connection=bean.umsDataSource.getConnection();
            stmt=connection.createStatement();
        } catch (SQLException e) {System.out.println("Exception in getConnection from SmartDownLoadEngine: "+e.getMessage());}
        
        try{
            if(msg.getDataId()>=200000) processEmsMessage();
            else processSmartMessage();
            
        }catch(Exception e) {System.out.println("Exception in while loop: "+e.getMessage());}
        // This block catches any Exception, so a null stmt after a failed connection is reported
        // here rather than escaping run.
        try{
            stmt.close();
            connection.close();
        } catch (Exception e) {System.out.println("Exception in close Connection from SmartDownLoadEngine: "+e.getMessage());}
    }
    
    public String selectContent(int serviceCode,int id){
        String query=null;
        // Ids of 200000 and up read VMS2_ITEM1 less 200000, and others read VMS2_ITEM less 100000,
        // matching the split in run. For example, id 200007 queries access_number 7 in VMS2_ITEM1.
        if(id>=200000)
            query="Select content from VMS2_ITEM1 where media_id='3' and access_number="+String.valueOf(id-200000);
        else
            query="Select content from VMS2_ITEM where media_id='3' and access_number="+String.valueOf(id-100000);
        String strContent=null;
        try{
            rs=stmt.executeQuery(query);
            // Every row is read and the last one's content is kept; the result is null if no row
            // matches or the query fails.
            while(rs.next()){
                strContent=rs.getString("content");
            }
            
        }catch(Exception e){
            System.out.println("Get content error. "+e.toString());
        }
        return strContent;
    }
    
    public boolean processSmartMessage(){
        try{
            ByteBuffer message=new ByteBuffer();
            //add header for OTA
            message.appendByte((byte)0x30);
            
            message.appendByte((byte)0x00);
            // The text's length goes in as two bytes, high then low: 300 chars give 300/256 = 1
            // and 300%256 = 44. ISO8859_1 writes one byte per char, so this count equals the bytes
            // appended next.
            message.appendByte((byte)((msg.getContent().length())/256));
            message.appendByte((byte)((msg.getContent().length())%256));
            message.appendBytes(msg.getContent().getBytes("ISO8859_1"));
            message.appendByte((byte)0x02); //Image data
            //add more data
            ByteBuffer pictData=new ByteBuffer();
            pictData.appendString(selectContent(msg.getServiceCode(),msg.getDataId()),"ISO8859_1");
            // The picture length is split the same way into a high byte and a low byte ahead of
            // the picture bytes.
            message.appendByte((byte)((pictData.length())/256));
            message.appendByte((byte)((pictData.length())%256));

            message.appendBuffer(pictData);
            
            int len=message.length();
            int totalsegments=0;
            // 133 bytes plus the 7-byte header, or 128 plus the 12-byte header, both come to 140
            // per message.
            if(len>(133)){
                ByteBuffer header= new ByteBuffer();
                // 0x0B counts the 6-byte port element, whose destination port is written as the
                // two bytes 0x15 and 0x8a, plus the 5-byte concatenation element that each segment
                // adds.
                header.appendByte((byte)0x0B);
                header.appendByte((byte)0x05);
                header.appendByte((byte)0x04);
                header.appendByte((byte)0x15);
                header.appendByte((byte)0x8a);
                header.appendShort((short)(0x00));
                
                // len 400 gives three full parts with 16 bytes left, so 4 segments.
                if (len%128==0) totalsegments=(len/128);
                else totalsegments=(len/128)+1;
                
                // Shared by all segments and sent as its low 8 bits.
                int ref = bean.nextSarMsgRefNum();
                System.out.println("Total seg = "+totalsegments);
                for (int i=0;i<totalsegments;i++){
                    ByteBuffer tmp=new ByteBuffer();
                    tmp.appendBuffer(header);
                    // Concatenation element for each segment: 0x00, length 3, reference, total,
                    // then the 1-based sequence number.
                    tmp.appendByte((byte)0x00);
                    tmp.appendByte((byte)0x03);
                    tmp.appendByte((byte)ref);
                    tmp.appendByte((byte)totalsegments);
                    tmp.appendByte((byte)(i+1));
                    
                    // removeBytes takes the next 128 bytes from the front of message, so the last
                    // segment gets the remainder.
                    if(message.length()>=128) tmp.appendBuffer(message.removeBytes(128));
                    else tmp.appendBuffer(message);
                    // ISO8859_1 maps each byte to one char, so the binary data survives as a
                    // String.
                    String shortMessage=new String(tmp.getBuffer(),"ISO8859_1");
                    bean.sendMessage2SmsGW(msg.getSender(),msg.getReceiver(),shortMessage,(byte)0x40,(byte)0xf5);
                }
            }
            else {
                ByteBuffer header= new ByteBuffer();
                ByteBuffer tmp=new ByteBuffer();
                
                // 0x06 is the port element's length alone, because one message needs no
                // concatenation.
                header.appendByte((byte)0x06);
                header.appendByte((byte)0x05);
                header.appendByte((byte)0x04);
                header.appendByte((byte)0x15);
                header.appendByte((byte)0x8a);
                header.appendShort((short)(0x00));
                tmp.appendBuffer(header);
                tmp.appendBuffer(message);
                
                String shortMessage=new String(tmp.getBuffer(),"ISO8859_1");
                bean.sendMessage2SmsGW(msg.getSender(),msg.getReceiver(),shortMessage,(byte)0x40,(byte)0xf5);
                
            }
            return true;
        }catch(Exception ex){
            System.out.println("Error sending picture "+ex.toString());
        }
        return false;
    }
    
    /**
     * Carries the picture in header elements with identifier 0x10, each made of 0x10, a length
     * byte, 0x00 and up to 128 picture bytes. Each message starts with a byte giving the length of
     * the rest. Multi-part sends add a concatenation element ahead of the picture element. Returns
     * true once every part is passed on, and false if anything throws.
     */
    public boolean processEmsMessage(){
        String shortMessage=null;
        //get the picture that matches the request id.
        try{
            ByteBuffer pictData = new ByteBuffer();
            
            pictData.appendString(selectContent(msg.getServiceCode(),msg.getDataId()),"ISO8859_1");
            int len=pictData.length();
            int totalsegments=0;
            // Up to 128 bytes go in one message, while 300 bytes give 3 parts of 128, 128 and 44.
            if(len>128) {
                if(len%128==0) totalsegments=(len/128);
                else totalsegments=(len/128)+1;
                
                // One reference serves every part and is sent as its low 8 bits.
                int ref = bean.nextSarMsgRefNum();
                for (int i=0;i<totalsegments;i++){
                    ByteBuffer header = new ByteBuffer();
                    header.appendByte((byte)0x00);
                    header.appendByte((byte)0x03);
                    header.appendByte((byte)ref);
                    header.appendByte((byte)totalsegments);
                    header.appendByte((byte)(i+1));
                    
                    header.appendByte((byte)0x10);
                    
                    // 0x81 is 128 data bytes plus the 0x00 byte. Once 128 or fewer bytes remain,
                    // the else branch takes the rest with a length of count plus 1.
                    if (pictData.length()>128) {
                        header.appendByte((byte)(0x81));
                        header.appendByte((byte)(0x00));
                        header.appendBuffer(pictData.removeBytes(128));
                    }
                    else{
                        header.appendByte((byte)(pictData.length()+1));
                        header.appendByte((byte)(0x00));
                        header.appendBuffer(pictData);
                    }
                    ByteBuffer message = new ByteBuffer();
                    // The leading byte counts the bytes after it: 5 + 3 + 128 = 136 for a full
                    // part, which the cast keeps as the bit pattern 0x88.
                    message.appendByte((byte)header.length());
                    message.appendBuffer(header);
                    shortMessage=new String(message.getBuffer(),"ISO8859_1");
                    
                    bean.sendMessage2SmsGW(msg.getSender(),msg.getReceiver(),shortMessage,(byte)0x40,(byte)0xf5);
                }
                
            } else {
                ByteBuffer header = new ByteBuffer();
                header.appendByte((byte)0x10);
                // 60 picture bytes give an element length of 61 and a leading byte of 63.
                header.appendByte((byte)(pictData.length()+1));
                header.appendByte((byte)(0x00));
                header.appendBuffer(pictData);
                ByteBuffer message = new ByteBuffer();
                message.appendByte((byte)header.length());
                message.appendBuffer(header);
                shortMessage=new String(message.getBuffer(),"ISO8859_1");
                
                bean.sendMessage2SmsGW(msg.getSender(),msg.getReceiver(),shortMessage,(byte)0x40,(byte)0xf5);
            }
            return true;
        }catch (Exception e){
            System.out.println("Ringtone process exception: "+e);
        }
        return false;
    }
}
