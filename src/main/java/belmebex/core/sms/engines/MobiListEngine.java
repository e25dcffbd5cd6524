/*
 * Handles subscriber group commands that arrive as SMS: create a group, add or remove numbers,
 * delete a group, list groups or members, and send a text to a group, a number or a
 * comma-separated mix of both. messageProcessing stores the first message, builds a MobiListClient
 * from the configured host, port and name, and starts the thread. run handles that message and
 * keeps taking further ones from the ProcessingClassManager until it gets null, then decrements
 * the manager's thread count. Each incoming message is inserted into a log table before dispatch,
 * and each reply to the requester goes through sendMsg, which splits long text into SMS-sized
 * parts and logs the last part. The db connection and sqlcmd fields are shared by run and sendMsg
 * on the same thread.
 */
package belmebex.core.sms.engines;

import com.mbf.mobilelist.objects.objGroup;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.core.sms.client.MobiListClient;
import belmebex.core.sms.utils.Command;
import belmebex.core.sms.utils.DBConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class MobiListEngine extends Thread implements MessageProcessing
{
    String host;
    int port;
    String name;
    /**
     * Client for the group service; messageProcessing builds it from configuration, and run
     * reconnects it at the start of every loop pass.
     */
    MobiListClient clientEjb;
    SimpleDateFormat sdfdm,sdfhdm;
    /**
     * messageProcessing sets these with sender and receiver swapped relative to the message, so
     * sender holds the number the message was addressed to.
     */
    String sender,receiver,message;
    int correctLevel=0;
    int maxCorrect=0;
    /**
     * Message being handled; run replaces it with each message taken from cm, and sendMsg reads
     * its sender and receiver to address replies.
     */
    Message msg;
    HandlerBean bean;
    ProcessingClassManager cm;
    Date intime;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
    // For log SMS into DB
    String sqlcmd="";
    /**
     * One connection wrapper shared by the incoming-message log in run and the reply log in
     * sendMsg; run calls removeConnection after each message.
     */
    DBConnection db = new DBConnection();
    ResultSet rs = null;
    
    /**
     * Stores the message, manager and bean, starts this thread and returns 0 at once, so the work
     * happens asynchronously; Thread.start may run only once, so a second call on the same
     * instance throws IllegalThreadStateException.
     */
    public int messageProcessing(Message message, ProcessingClassManager classManager_, HandlerBean bean)
    {
        this.msg = message;
        this.message=msg.getContent();
        this.sender=msg.getReceiver();
        this.receiver=msg.getSender();
        this.cm=classManager_;
        this.bean=bean;
        // The fields are requested in the order name, host, port, so index 1 is the host, index 2
        // the port (an int parse that throws NumberFormatException on non-numeric text) and index
        // 0 the client name.
        Vector line = bean.configReader.getLine("session-beans","mobiList","name,host,port");
        clientEjb=new MobiListClient((String)line.get(1),new Integer((String)line.get(2)).intValue(),(String)line.get(0));
        this.start();
        return 0;
    }
    
    public MobiListEngine()
    {
        sdfdm = new SimpleDateFormat("dd/MM/yyyy");
        sdfhdm = new SimpleDateFormat("dd/MM HH:mm");
    }
    
    /**
     * Each pass handles msg, drops the DB connection and asks cm for the next message; an
     * exception inside a pass is printed and the loop still moves on.
     */
    public void run(){
        while(true){
            try{
                clientEjb.createConnection();
                // Command splits the trimmed content into a command ID, a domain and a value; the
                // branches below treat null, empty and the literal text "null" alike as a missing
                // part.
                Command command=new Command(msg.getContent().trim());
                int status=0;
                String str="";
                String key=command.getCommandID();
                String domain=command.getDomain();
                String value=command.getValue();
                // The subscriber's number is passed as the owner in every client call, so each
                // subscriber only sees and changes their own groups.
                String mobile=msg.getSender();
                intime = new Date();
                
                // Log SMS
                try{
                	// A failed log insert is printed and swallowed, so the command is still
                	// processed.
                	db.createConnection();
                	SimpleDateFormat sdf= new SimpleDateFormat("yyMM");
                    String logTableName = new StringBuffer().append("LOG_MOBILIST_").append(sdf.format(new Date())).toString();
                    sdf= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    String curTime=sdf.format(new Date());
                    String msgCnt=msg.getContent();
                    // Records the incoming sender and content; the database supplies the time
                    // through sysdate.
                    sqlcmd="insert into score24.LOG_MOBILIST_0807(sender,receiver,time,content) values (?,'048026',sysdate,?)";
                    PreparedStatement ps=db.stmt.getConnection().prepareStatement(sqlcmd);
                    ps.setString(1,mobile);
                    ps.setString(2,msgCnt);
                    ps.executeUpdate();
                    ps.close();
                }catch(Exception excp){
                	System.out.println(sqlcmd);
                	excp.printStackTrace();
                }
                
                // CRE creates the group named by domain, using the three-argument createGroup when
                // a value is present. Status 0 is a general error, -1 an invalid owner number, -2
                // a group that already exists, and any positive value success.
                if(key.equalsIgnoreCase("CRE")){
                    if((domain!=null&&domain.length()>0&&!domain.equalsIgnoreCase("null"))){
                    	if((value==null||value.length()==0||value.equalsIgnoreCase("null")))
                    		status=clientEjb.createGroup(domain,mobile);
                        else 
                        	status=clientEjb.createGroup(domain,mobile,value);
                        if(status==0)
                            str="Co loi xay ra trong qua trinh tao nhom moi! Xin Quy khach vui long thu lai sau.";
                        else if(status==-1)
                        	str="So dien thoai cua thue bao tao nhom khong hop le! Xin Quy khach vui long thu lai.";
                        else if(status==-2)
                        	str="Nhom Quy khach vua tao da ton tai tren he thong. Xin vui long nhap lai ten nhom.";
                        else if(status>0)
                        	str="Quy khach da tao nhom thanh cong! Xin cam on Quy khach da su dung dich vu MobiList cua MobiFone.";
                    }else if(((domain==null||domain.length()==0||domain.equalsIgnoreCase("null"))
                    	&&(value==null||value.length()==0)||value.equalsIgnoreCase("null"))){
                        str="Quy khach phai nhap ten nhom muon tao! Xin Quy khach vui long thu lai.";
                    }
                    sendMsg(str,0);
                }else if(key.equalsIgnoreCase("ADD")){
                    // ADD needs both parts and calls addMobileToGroup with domain, value and then
                    // the owner; status 0 is an error, -1 an invalid number and any positive value
                    // success.
                    if((domain!=null&&domain.length()>0&&!domain.equalsIgnoreCase("null"))
                    &&(value!=null&&value.length()>0)&&!value.equalsIgnoreCase("null")){
                    	status=clientEjb.addMobileToGroup(domain,value,mobile);
                        if(status==0)
                            str="Co loi xay tra trong qua trinh them so dien thoai! Xin Quy khach vui long thu lai sau.";
                        else if(status==-1) 
                            str="So dien thoai khong hop le! Xin Quy khach vui long thu lai sau.";
                        else if(status>0) 
                            str="Them moi so dien thoai thanh cong! Cam on Quy khach da su dung dich vu MobiList cua MobiFone.";
                    }else if((domain!=null&&domain.length()>0&&!domain.equalsIgnoreCase("null"))
                    &&(value==null||value.length()==0||value.equalsIgnoreCase("null"))){
                        str="Quy khach phai nhap ten nhom muon them so dien thoai! Xin Quy khach vui long thu lai.";
                    }else if((domain==null||domain.length()==0||domain.equalsIgnoreCase("null"))
                    &&(value==null||value.length()==0||value.equalsIgnoreCase("null"))){
                        str="Quy khach phai nhap so dien thoai va ten nhom muon them! Xin Quy khach vui long thu lai.";
                    }
                    sendMsg(str,0);
                }else if(key.equalsIgnoreCase("DEL")){
                    // DEL with only a domain deletes that whole group once groupIsExist confirms
                    // it for this owner; with a value as well, it removes that number from the
                    // group named by domain.
                    if(domain==null||domain.length()==0||domain.equalsIgnoreCase("null")){
                        str="Quy khach phai nhap ten nhom hoac so dien thoai muon xoa! Xin Quy khach vui long thu lai.";
                    }else if((domain!=null&&domain.length()>0||!domain.equalsIgnoreCase("null"))
    			&&(value==null||value.length()==0||value.equalsIgnoreCase("null"))){
                        if(clientEjb.groupIsExist(domain,mobile)){
                            status=clientEjb.deleteGroup(domain,mobile);
                            // For deleteGroup, -1 is an invalid owner number, 0 an error and any
                            // positive value success.
                            if (status==-1) 
                                str="So dien thoai cua thue bao xoa nhom khong hop le! Xin quy khach vui long thu lai.";
                            else if(status==0) 
                                str="Co loi trong qua trinh xoa nhom. Xin quy khach vui long thu lai sau.";
                            else if(status>0) 
                                str="Quy khach da xoa nhom thanh cong. Xin cam on quy khach da su dung dich vu MobiList cuar MobiList.";
                        }else{
                            str="Nhom Quy khach vua nhap vao khong ton tai! Xin Quy khach vui long thu lai.";
                        }
                    }else if((domain!=null&&domain.length()>0||!domain.equalsIgnoreCase("null"))
                    &&(value!=null||value.length()>0||!value.equalsIgnoreCase("null"))){
                        // Arguments go as the number to remove, the owner, then the group.
                        status=clientEjb.removeMobileFromGroup(value,mobile,domain);
                        if (status==-1) 
                            str="So dien thoai cua thue bao khong hop le! Xin Quy khach vui long thu lai.";
                        else if(status==0) 
                            str="Co loi trong qua trinh xoa so dien thoai khoi nhom! Xin Quy khach vui long thu lai sau.";
                        else if(status>0) 
                            str="Quy khach da xoa so dien thoai thanh cong! Xin cam on Quy khach da su dung dich vu MobiList cuar MobiFone.";
                    }
                    sendMsg(str,0);
                }else if(key.equalsIgnoreCase("VIEW")){
                    // VIEW with a domain lists that group's members; without one, it lists the
                    // names of all the owner's groups.
                    if(domain!=null&&domain.length()!=0&&!domain.equalsIgnoreCase("null")){
                        if(!clientEjb.groupIsExist(domain,mobile)){
                            str="Nhom Quy khach muon xem khong ton tai tren he thong! Xin Quy khach vui long nhap lai ten nhom.";
                        }else{
                            ArrayList arr=clientEjb.getMobileOfGroup(domain,mobile);
                            str="Danh sach cac thue bao trong nhom "+domain+" bao gom: ";
                            for(int i=0;arr!=null && i<arr.size();i++){
                                str+=arr.get(i)+",";
                            }
                            // Drops the trailing comma: members a and b give "...: a,b," and then
                            // "...: a,b". With no members, the character removed is the space
                            // after the colon.
                            str=str.substring(0,str.length()-1);
                        }
                    }else{
                        ArrayList arrGroup=clientEjb.getAllGroup(mobile);
                        // If the owner has no groups, str stays empty.
                        if(arrGroup!=null && arrGroup.size()>0){
                            str="Danh sach cac nhom bao gom: ";
                            for (int i=0;i<arrGroup.size();i++){
                                objGroup group=(objGroup)arrGroup.get(i);
                                str+=group.getGroupName()+",";
                            }
                            str=str.substring(0,str.length()-1);
                        }
                    }
                    sendMsg(str,0);
                }else if(key.equalsIgnoreCase("TO")){
                    String receiver="";
                    if((domain==null||domain.length()==0||domain.equalsIgnoreCase("null"))
                    &&(value==null||value.length()==0||value.equalsIgnoreCase("null"))){
                        str="Quy khach phai nhap day du ten nhom/so dien thoai va noi dung tin nhan! Xin Quy khach vui long thu lai.";
                        sendMsg(str,0);
                    }else if((domain!=null&&domain.length()>0&&!domain.equalsIgnoreCase("null"))
                    &&(value==null||value.length()==0||value.equalsIgnoreCase("null"))){
                        str="Quy khach phai nhap noi dung tin nhan muon gui di! Xin Quy khach vui long thu lai.";
                        sendMsg(str,0);
                    }else{
                        // An existing group takes priority: every member gets the text, with
                        // mobile passed as both sender and last argument, and one confirmation
                        // goes back.
                        if(clientEjb.groupIsExist(domain,mobile)){
                            ArrayList arr=clientEjb.getMobileOfGroup(domain,mobile);
                            // Only a null list counts as an empty group; an empty list sends
                            // nothing but still confirms.
                            if(arr==null){
                                str="Nhom Quy khach muon gui chua co so dien thoai nao! Xin Quy khach vui long thu lai.";
                                sendMsg(str,0);
                            }else{
                                for(int i=0;i<arr.size();i++)
                                {
                                    // Send SMS
                                    bean.sendMessage(mobile,arr.get(i).toString(),value,-1,mobile);
                                }
                                str="Quy khach da thuc hien viec gui tin nhan thanh cong! Cam on Quy khach da su dung dich vu MobiList cua MobiFone";
                                sendMsg(str,0);
                            }
                        }else {
                            // Comma-separated list of numbers and/or groups
                            if(domain.indexOf(",")>0){
                                String[] arr=domain.split(",");
                                for(int i=0;i<arr.length;i++)
                                {
                                    String isMobile="";
                                    receiver=arr[i].toString();
                                    // A result of "0" marks an entry that is not a valid number;
                                    // any other result sends to the entry as typed. A "0" entry is
                                    // tried as a group name and expanded to its members, and
                                    // entries that are neither are skipped without a reply.
                                    isMobile=clientEjb.getMobileNumber(receiver);
                                    if(!isMobile.equalsIgnoreCase("0")){
                                        // send SMS
                                        bean.sendMessage(mobile,arr[i].toString(),value,-1,mobile);
                                    }else{
                                        System.out.println("Nhom "+i+": "+receiver);
                                        if(clientEjb.groupIsExist(receiver,mobile)){
                                            ArrayList arr1=clientEjb.getMobileOfGroup(receiver,mobile);
                                            if(arr1!=null && arr1.size()>0){
                                                for(int j=0;j<arr1.size();j++){
                                                    // send SMS
                                                    bean.sendMessage(mobile,arr1.get(j).toString(),value,-1,mobile);
                                                }
                                            }
                                        }
                                        
                                    }
                                }
                                str="Quy khach da gui tin nhan theo danh sach thanh cong! Cam on Quy khach da su dung dich vu MobiList cua MobiFone";
                                sendMsg(str,0);
                            }else{
                                String isMobile="";
                                // Single entry: it must be a valid number, since group names were
                                // ruled out above.
                                isMobile=clientEjb.getMobileNumber(domain);
                                if(isMobile.equalsIgnoreCase("0")){
                                    str="So dien thoai khong hop le! Xin Quy khach vui long thu lai sau.";
                                    sendMsg(str,0);
                                }else{
                                    bean.sendMessage(mobile,domain,value,-1,mobile);
                                    str="Quy khach da gui tin nhan theo danh sach thanh cong! Cam on Quy khach da su dung dich vu MobiList cua MobiFone";
                                    sendMsg(str,0);
                                }
                            }
                        }
                    }
                }
                
                
            }catch(Exception e){
                e.printStackTrace();
            }
            // Runs after every message, even when the pass threw.
            db.removeConnection();
            // The assignment inside the test makes a null from the manager end the loop before
            // another pass.
            if((msg = cm.getMessage())==null)
                break;
        }
        cm.decThreadCount();
    }
    
    /**
     * Sends s from msg's receiver to msg's sender with type 1; text containing "##########" is not
     * sent at all. Every caller passes howcut 0, which cuts long text at spaces.
     */
    public void sendMsg(String s, int howcut)
    {
        try
        {
            System.out.println("Gui tra tin nhan cho khach hang");
            String tmp = "";
            int idx=0;
            if(s.indexOf("##########") < 0)
            {
                tmp = s;
                // Split long text into parts of at most 160 characters
                while(tmp.length() > 160)
                {
                    tmp = tmp.substring(0, 160);
                    if(howcut==0)
                        idx = tmp.lastIndexOf(" ");
                    else
                        idx = tmp.lastIndexOf(",");
                    // Falls back to a comma so a list of numbers joined only by commas can still
                    // be split.
                    if(idx == -1) idx = tmp.lastIndexOf(","); // numbers joined by commas alone
                    // With no space or comma in the first 160 characters, the whole remaining text
                    // is sent unsplit.
                    if(idx == -1) { tmp = s; break; }
                    System.out.println(sdfhdm.format(new Date())+": "+msg.getReceiver()+","+msg.getSender()+","+tmp.substring(0, idx));
                    bean.sendMessage(msg.getReceiver(), msg.getSender(), tmp.substring(0, idx), 1, msg.getReceiver());
                    Thread.sleep(2000);
                    // The separator is dropped. Example: 200 characters whose last space within
                    // the first 160 is at 150 sends characters 0 to 149, then continues from 151,
                    // leaving 49 characters for the final part.
                    tmp = s.substring(idx+1);
                    s = s.substring(idx+1);
                }
                System.out.println(sdfhdm.format(new Date())+":"+msg.getSender()+","+msg.getReceiver()+","+tmp);
                System.out.println("Receiver: "+msg.getReceiver());
                System.out.println("Sender: "+msg.getSender());
                System.out.println("Bean: "+bean);
                // Log the reply into DB
                if(tmp!=null && tmp.length()>0)
                {
                    try{
                        db.createConnection();
                        SimpleDateFormat sdf= new SimpleDateFormat("yyMM");
                        String logTableName = new StringBuffer().append("LOG_MOBILIST_").append(sdf.format(new Date())).toString();
                        sdf= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        String curTime=sdf.format(new Date());
                        // Reads the log table and prints the sender of the first row returned
                        // before inserting.
                        sqlcmd ="select * from score24.LOG_MOBILIST_0807";
                        ResultSet rs1 =db.stmt.executeQuery(sqlcmd);
                        if(rs1.next()){
                            System.out.println(rs1.getString("sender"));
                        }
                        rs1.close();
                        
                        // Logs the reply with the service number as sender and the subscriber as
                        // receiver.
                        sqlcmd="insert into score24.LOG_MOBILIST_0807(sender,receiver,time,content) values (?,?,sysdate,?)";
                        PreparedStatement ps=db.stmt.getConnection().prepareStatement(sqlcmd);
                        ps.setString(1,msg.getReceiver());
                        ps.setString(2,msg.getSender());
                        ps.setString(3,tmp);
                        ps.executeUpdate();
                        ps.close();
                        db.removeConnection();
                    }catch(Exception excp){
                        db.removeConnection();
                        System.out.println(sqlcmd);
                        excp.printStackTrace();
                    }finally{db.removeConnection();}
                }
                // The final part is sent even when logging failed, because the log errors are
                // caught above.
                bean.sendMessage(msg.getReceiver(), msg.getSender(), tmp,1, msg.getReceiver());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends s from sender to receiver with type 1, passing receiver as the last argument, and
     * prints a timestamped trace; errors are printed, not thrown.
     */
    public void toMobile(String sender, String receiver, String s){
    	try{
            System.out.println(sdfhdm.format(new Date())+":"+sender+","+receiver+","+s);
            bean.sendMessage(sender,receiver,s,1,receiver);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds an engine and hands it one VIEW command with no manager and no bean.
     */
    public static void main(String[] args)
    {
        try
        {
            MobiListEngine engine= new MobiListEngine();
            engine.messageProcessing(new Message("84900000001","8026","VIEW Banbe"),null,null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
