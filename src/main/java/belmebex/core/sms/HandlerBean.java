/*
 * Session bean that routes each incoming SMS to a handler class chosen by the message's leading
 * command word. ejbCreate reads JNDI entries, then initConfig loads the XML config. Each engine
 * entry creates a ProcessingClassManager and maps its comma-separated commands to that manager's
 * index in classManagers. processMessage extracts the command and looks up its manager. It then
 * either instantiates the handler class and calls it with this bean, or queues the message when
 * the manager's thread limit is reached. Handlers can call back into the bean to send replies and
 * to keep per-mobile registration forms.
 */
package belmebex.core.sms;

import belmebex.common.LogMessage;
import belmebex.common.Message;
import belmebex.common.ResultMessage;
import belmebex.common.XMLReader;
import belmebex.core.sms.utils.RegistrationForm;
import belmebex.gateway.sms.client.SMSGatewayConnection;
import belmebex.gateway.sms.utils.SMSMessage;
import belmebex.smsservice.client.SMSServiceConnection;
import belmebex.smsservice.utils.SMSServiceMessage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * HandlerBean
 * <p>- Receive request from SMS Gateway and send to appropriate module</p>
 */

public class HandlerBean implements SessionBean {
	private LogMessage logReceive;
	public  LogMessage logSend;
  private String configFile;
	private String logPath;
	
  /**
   * Maps a command string, stored exactly as written in the config, to an Integer index into
   * classManagers.
   */
  private TreeMap serviceTree=null;
  /**
   * Maps a mobile number to its RegistrationForm. It is created in ejbCreate only after initConfig
   * succeeds.
   */
  private TreeMap registerTree=null;  
  /**
   * Holds one manager per engine entry, in config order. Its indexes are the values stored in
   * serviceTree.
   */
  private ArrayList classManagers  =null;
  private static final int DEBUG_ALL = 5;
  private int debugLevel = DEBUG_ALL;
  
  SessionContext sessionContext;
  public SMSServiceConnection smsServiceConnection;

  public DataSource umsDataSource;
  public XMLReader configReader;
  public int sarMsgRefNum = 0;
  public Connection sqlConnection;
  
  public void ejbCreate() throws CreateException {
    try {
      // Read config file
      Context ctx = new InitialContext();
 		 	System.out.println("Reading config file...");
      configFile = (String)ctx.lookup("java:comp/env/configFile");	
      logPath    = (String)ctx.lookup("java:comp/env/logPath");	
      String dbname = (String)ctx.lookup("java:comp/env/umsDBname");	
      // dbname is itself a JNDI name, so the DataSource takes a second lookup.
      umsDataSource= (DataSource)ctx.lookup(dbname);
      // This must follow the configFile lookup, because XMLReader reads that path.
      initConfig();
			
      registerTree  = new TreeMap();
      logReceive = new LogMessage(logPath,"receive_");
      logSend =    new LogMessage(logPath,"send_");
    }
    catch(Exception e) {
      e.printStackTrace();
      // Any failure, including a bad config value, becomes a CreateException, so the container
      // fails to create the bean.
      throw new CreateException(e.toString());
    }
  }

  public void ejbRemove() {}
  public void ejbActivate() {}
  public void ejbPassivate() {}  
  public void setSessionContext(SessionContext sessionContext) {
    this.sessionContext = sessionContext;
  } 
  
  /**
   * processMessage
   * <p> - Process Message and semd it to appropriate module
   * </p>
   * @param msg Message received by RMI protocol
   */    
  public ResultMessage processMessage(Message msg) {  
    System.out.println(msg.toString());
    String command=null;
    try {
      //...Check message and get COMMAND
      if (msg.getContent() != null) {
        // The checks run top to bottom and the first match wins, so "10", "11" and "12" must stay
        // before "1". For example, "12abc" gives "12", "1abc" gives "1" and "LIST" gives "L".
        // Unmatched content keeps its first three characters in original case, so "help" gives
        // "hel".
        if (msg.getContent().toUpperCase().startsWith("ADD"))       { command = "ADD"; } else
        if (msg.getContent().toUpperCase().startsWith("DEL"))       { command = "DEL"; } else
        if (msg.getContent().toUpperCase().startsWith("VIEW"))      { command = "VIEW"; } else
        if (msg.getContent().toUpperCase().startsWith("TO"))        { command = "TO"; } else
        if (msg.getContent().toUpperCase().startsWith("L"))         { command = "L"; } else
        if (msg.getContent().toUpperCase().startsWith("CAN"))       { command = "CAN";} else
        if (msg.getContent().toUpperCase().startsWith("CHK"))       { command = "CHK";} else
        if (msg.getContent().toUpperCase().startsWith("REG"))       { command = "REG";} else     
 				if (msg.getContent().toUpperCase().startsWith("10"))   			 { command = "10"; } else
				if (msg.getContent().toUpperCase().startsWith("11"))   			 { command = "11"; } else
				if (msg.getContent().toUpperCase().startsWith("12"))   			 { command = "12"; } else
				if (msg.getContent().toUpperCase().startsWith("1"))    			 { command = "1"; } else
				if (msg.getContent().toUpperCase().startsWith("2"))    			 { command = "2"; } else
				if (msg.getContent().toUpperCase().startsWith("3"))    			 { command = "3"; } else
				if (msg.getContent().toUpperCase().startsWith("4"))    			 { command = "4"; } else
				if (msg.getContent().toUpperCase().startsWith("5"))    			 { command = "5"; } else
				if (msg.getContent().toUpperCase().startsWith("6"))    			 { command = "6"; } else
				if (msg.getContent().toUpperCase().startsWith("7"))    			 { command = "7"; } else
				if (msg.getContent().toUpperCase().startsWith("8"))    			 { command = "8"; } else
				if (msg.getContent().toUpperCase().startsWith("9"))    			 { command = "9"; } else
				                                                          {  
                                                                  // Short contents (e.g. "?") are taken whole
                                                                  command = msg.getContent().substring(0,Math.min(3,msg.getContent().length()));
                                                                }				
			
      }
			//...Check command and distribute message
			if (command != null) {
			  // Only the lookup key is upper-cased, so config commands must be upper-case to match
			  // anything.
			  Integer classIndex = (Integer)serviceTree.get(command.toUpperCase());
  	    if (classIndex != null) {
					//Check free thread to process message..
			    ProcessingClassManager cm = (ProcessingClassManager)classManagers.get(classIndex.intValue());
			    // This is true when threadCount >= maxThread, so with maxThread 0 every message is
			    // queued.
			    if (cm.isThreadFull()) {
						// Up to 99 attempts are made, 100 ms apart. putMessage appends to an
						// unbounded list and returns false only if add throws. A break leaves j
						// below 100, so j reaches 100 only when every attempt failed.
						int j=1;
						//..Because there is no free thread, this message need to put to processingManager to wait...
						while( j<100 ) {
							System.out.println("Thread overflow...Try to put into ProcessingClassManager: "+String.valueOf(j));
							if ( cm.putMessage(msg)) break;
							System.out.println("Message if not full thread:"+msg);
							j++;
							Thread.sleep(100);
						}
						if (j==100) {
							System.out.println("Out of space for new Command...Delete it");
							return(new ResultMessage(-1,"Out of space for new Command"));
						}
					}
					else {
						//...Move message to processing Module
						System.out.println("cm.incThreadCount");

            //...Get instance information
            String className = cm.getClassName();
            System.out.println("className:"+className);
		        // A bad class name or a class that is not a MessageProcessing throws here and
		        // yields a -1 result. The thread count stays unchanged because the increment comes
		        // later.
		        Class clazz = Class.forName(className);
		        MessageProcessing process = (MessageProcessing)clazz.newInstance();
	          // Nothing in this file decrements the count. The handler receives cm together with
	          // this bean.
	          cm.incThreadCount();
		
						//...Call messageImplement module
						process.messageProcessing(msg,cm,this);
					}
				
					// Success is reported for both the queued and the dispatched case, and the
					// handler's int return value is discarded.
					return(new ResultMessage(0,null));
	      }

        //...Cau lenh khong hop le		
 	      sendMessage(msg.getReceiver(),msg.getSender(),"Ma lenh khong hop le, xin moi truy cap Website http://www.operator.example de xem huong dan",0,msg.getSender());
			}
			else {
			  //...Cau lenh khong hop le		
			  sendMessage(msg.getReceiver(),msg.getSender(),"Ma lenh khong hop le, xin moi truy cap Website http://www.operator.example de xem huong dan",0,msg.getSender());
			}			
  	  // This is reached for null content or an unmapped command, after the reply goes back with
  	  // sender and receiver swapped.
  	  return(new ResultMessage(-1,"Cau lenh khong hop le, su dung lenh '?' hoac 'TRG' de biet them chi tiet"));
    }
    catch( Exception e) {
      e.printStackTrace();
      // Exceptions from sending the reply also end here.
      return(new ResultMessage(-1,e.toString()));
    }
  }

    
  /**
   * initConfig
   * <p>- Read the config file
   * </p>
   */
  private void initConfig() {
    // Clearing or creating both maps lets a repeat call start from empty tables.
    if (serviceTree!=null) {
	    serviceTree.clear();
	  }
    else {
	    serviceTree= new TreeMap();
	  }
    if (classManagers!=null) {
	    classManagers.clear();
	  }
    else {
	    classManagers  = new ArrayList();
    }	
    // configReader is kept because sendMessage reads gateway socket settings from it on every
    // call.
    configReader = new XMLReader(configFile);
    loadEngine2Run();
    initConnection2SMSService();					
  }		
  
  /**
   * loadEngine2Run
   */
  void loadEngine2Run() {
    // The row columns are name, command, serviceNumber, description and maxThread. Description
    // (index 3) is not used.
    Vector values = configReader.getMatrix("engines","class","name,command,serviceNumber,description,maxThread");				

    for(int i=0;i<values.size();i++) {
    	Vector line = (Vector)values.get(i);
      System.out.println(line.get(0)+" "+line.get(1)+" "+line.get(2));
      // A non-numeric maxThread throws out of this loop and aborts ejbCreate.
      addService((String)line.get(0),(String)line.get(1),(String)line.get(2),new Integer((String)line.get(4)).intValue());
    }
  }

  /**
   * initConnection2SMSService
   */
  void initConnection2SMSService() {
    Vector values = configReader.getLine("session-beans","smsService","name,host,port");	
    System.out.println(values.get(1)+":"+values.get(2)+":"+values.get(0));
    // The host and port are joined as "host:port" to form the lookup address, and name is used as
    // the bean name.
    smsServiceConnection = new SMSServiceConnection((String)values.get(1)+":"+(String)values.get(2),(String)values.get(0));
    System.out.println(values.get(1)+":"+values.get(2)+":"+values.get(0));		
  }
		
  /**
   * addService
   * @param className The name of class handle the message
   * @param String serviceNumber
   */
  public void addService(String className, String command, String serviceNumber,int maxThread) {
    System.out.println(className+" "+command+" "+serviceNumber);
    
    try {
      // An entry with a null class name or command is skipped without a message.
      if (className != null) {
  		  if (command != null) {
      		  classManagers.add(new ProcessingClassManager(className,maxThread));
    	      // The manager is appended first, so size()-1 is its index. For example, "ADD,DEL"
    	      // maps both commands to that one index. A command repeated in a later entry is
    	      // overwritten and points to the later engine.
    	      int classIndex = classManagers.size() - 1 ;

    		    StringTokenizer st = new StringTokenizer(command,",");	
    		    while (st.hasMoreTokens()){		      
  			      String prefix = st.nextToken();
  						serviceTree.put(prefix, new Integer(classIndex));
    		    }
    		    System.out.println(serviceTree.toString());
    		  } 
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
	
	//--------------------------------
	//******** Registration ******
	//--------------------------------	
	public void  addRegistrationForm(RegistrationForm form) {
	  try {
		  // A second form for the same mobile replaces the first. Failures, such as a null mobile
		  // key, are printed and swallowed.
		  registerTree.put(form.getMobile(),form);
		}
		catch(Exception e) {
			System.out.println("Exception in put registration form in Tree: "+e);
		}
	}
	
	public RegistrationForm getRegistrationForm(String mobile) {
	  // This returns null when the mobile has no form.
	  RegistrationForm frm=(RegistrationForm)registerTree.get(mobile);
	  return(frm);
	}
	
	public RegistrationForm removeRegistrationForm(String mobile) {
	  RegistrationForm frm=(RegistrationForm)registerTree.remove(mobile);
	  return(frm);
	}
	
	public void checkTimeOut() {
		//..Get and check timeout of registration
		Object[] col = (registerTree.keySet()).toArray();
		for(int i=0;i<col.length;i++) {	  
		  RegistrationForm frm = (RegistrationForm)registerTree.get(col[i]);
  	  if (frm.isTimeOut()) {
			  registerTree.remove(frm.getMobile());
			}
		}
	}
	
  public void sendMessage(String sender, String receiver, String message, int chargedFlag,String chargedNumber) {
System.out.println(sender+","+receiver+","+message+","+chargedFlag+","+chargedNumber);	
    SMSGatewayConnection con;
    // Settings are reread and a new gateway connection is opened on each call. chargedFlag and
    // chargedNumber are only printed, not sent.
    Vector line = configReader.getLine("sockets","smsgw","name,host,port");
    con = new SMSGatewayConnection((String)line.get(1),new Integer((String)line.get(2)).intValue());
System.out.println("Socket connect OK");    
    SMSMessage msg = new SMSMessage(sender, receiver, message);
System.out.println("Send to SMSGW OK");       
    con.sendMessage(msg);    
  }	
  
  public void sendMessage(int serviceCode,String sender, String receiver,int dataId, String message, int chargedFlag,String chargedNumber) {
    // This goes through the connection built in initConnection2SMSService and carries the service
    // code, data id and charge fields.
    smsServiceConnection.send(new SMSServiceMessage(serviceCode, sender, receiver, dataId, message, chargedFlag, chargedNumber));
  }	 
  
  /**
   * Standalone test that sends one fixed message straight to a gateway socket, bypassing the bean.
   */
  public static void main(String[] args) {
    try {
      SMSGatewayConnection con;
    
      con = new SMSGatewayConnection("10.252.20.50",10003);
      
      SMSMessage msg = new SMSMessage("040000", "84900000000", "Test from Demo");
      
      System.out.println(msg.toString());
      
      con.sendMessage(msg);    
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
	
}
