package belmebex.smsservice.sms;

import belmebex.common.LogMessage;
import belmebex.common.ResultMessage;
import belmebex.common.XMLReader;
import belmebex.gateway.sms.client.SMSGatewayConnection;
import belmebex.gateway.sms.utils.SMSMessage;
import belmebex.smsservice.utils.CDRWriter;
import belmebex.smsservice.utils.SMSServiceMessage;
import belmebex.smsservice.utils.SpamQueueScanner;
import belmebex.smsservice.utils.TranslationRouteMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * If any step in ejbCreate throws, the error is only printed and the later steps are skipped.
 */
public class SMSServiceBean implements SessionBean{

	private LogMessage logReceive;
	private LogMessage logError;
	
	private String configFile;	// Tap tin cau hinh
	private String logPath;		// Thu muc chua cac tap tin log
	
	private TreeMap serviceTree = null;		// Chua danh sach cac dich vu
	private ArrayList classManagers = null;	// Quan ly cac class xu ly ban tin
	
	SessionContext sessionContext;
	
	public DataSource umsDataSource;		// To connect to the database
	public XMLReader configReader;			// To read config parameters
	public TranslationRouteMap translationRouteMap = null;
	public int sarMsgRefNum = 0;
	
	CDRWriter writer;						// To write CDR
	SpamQueueScanner scanner;				// To scan message to send
	
	/**
	*      Constructor
	*/ 	
	public SMSServiceBean(){
    }
    
    public void ejbCreate() throws CreateException {
    	//Khoi tao
		
		try{			
			Context ctx = new InitialContext();			/// To connect to JNDI Server

			System.out.println("Reading config file...");

			/// Read config file
			configFile = (String)ctx.lookup("java:comp/env/configFile");
			// The env entry umsDBname holds the JNDI name of the data source, which is looked up
			// in a second step.
			umsDataSource = (DataSource)ctx.lookup((String)ctx.lookup("java:comp/env/umsDBname"));
			scanner = new SpamQueueScanner(this);
			// Needs umsDataSource, so it must follow the lookup above.
			loadRouteMap();

			// Must come before loadService2Run, which fills serviceTree and classManagers.
			initConfig();

			/// Read config from file
			configReader = new XMLReader(configFile);

			/// Load list of services to run. Se each services
			/// run in seperate class
			loadService2Run();
			initCDRWriter();

		}catch(Exception e){
			e.printStackTrace();
		}	
    }
    
    public void ejbRemove(){
    	if (writer != null) writer.close();
    }

    public void ejbActivate() {}
    
    public void ejbPassivate() {}

    public void setSessionContext(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }
    
    private void initConfig()
    {
    	if(serviceTree != null)
    	{
    		serviceTree.clear();
    	}
    	else
    	{
    		serviceTree = new TreeMap();
    	}
    	
    	if(classManagers != null)
    	{
    		classManagers.clear();
    	}
    	else
    	{
    		classManagers = new ArrayList();
    	}
    }//end initConfig()
    
    void initCDRWriter(){
		//name,filePathTmp,filePathCdr,fileExtension,duration,maxNumber
		Vector line = configReader.getLine("paramSettings","cdrFile","name,filePathTmp,filePathCdr,fileExtension,duration,maxNumber");			
		// Field 0, the name, is skipped. duration and maxNumber must be integers, or the
		// NumberFormatException ends ejbCreate.
		writer = new CDRWriter((String)line.get(1), (String)line.get(2), (String)line.get(3), 
					   new Integer((String)line.get(4)).intValue(), new Integer((String)line.get(5)).intValue());	    	
    }
    
    void loadService2Run(){				
		//read all services need to be processed from SMS Gateway to VAS
		//It is including Service Engine
		Vector matrix = configReader.getMatrix("services","class", "name,serviceCode");
		
		for ( int i = 0 ; i < matrix.size() ; i++ ){			
				Vector line = (Vector)matrix.get(i);
				System.out.println(line.get(0)+","+line.get(1));
				// A service code listed twice keeps only the class from its last line.
				addService((String)line.get(0), new Integer((String)line.get(1)).intValue());
		}		
	}//end loadService2Run()
	
	void loadRouteMap(){
		translationRouteMap = new TranslationRouteMap();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			con = umsDataSource.getConnection();
			stmt=con.createStatement();
			String sql="Select * from mb_routemap";
			rs=stmt.executeQuery(sql);
			while(rs.next()){
				// Columns are taken by position: the first two of each row.
				translationRouteMap.insertToList(rs.getString(1), rs.getString(2));	
			}
			con.close();
			stmt.close();
			rs.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Closes the connection if the loop failed before its close. If getConnection itself
		// failed, con is null and the error here is only printed.
		try{
			if (con.isClosed()!=true){
				con.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	*	The next concatenation reference (counts up to 128, then starts again at 0), one for all the segments of a message:
	*	taken under the bean's lock, since service threads send at once
	*/
	public synchronized int nextSarMsgRefNum() {
		// A fresh bean returns 1, 2, ... 128, then 0, then counts up again.
		if (sarMsgRefNum>=128) sarMsgRefNum = 0;
		else sarMsgRefNum++;
		return sarMsgRefNum;
	}

    /**     
    *		This function is called when init this EJB
    */
    public void addService(String className, int serviceCode)
    {
    	try
    	{
    		if(className == null)
    		{
    			return;
    		}
    		// classManagers holds class names, and serviceTree maps a service code to that name's
    		// index. A null name is ignored.
    		classManagers.add(className);
    		int classIndex = classManagers.size() - 1;
    		serviceTree.put(new Integer(serviceCode),new Integer(classIndex));
    	}
    	catch(Exception e)
    	{
    		e.fillInStackTrace();    		
    	}
    } // end addService()    
	
	/**     
    *      Sends the message to every receiver in the comma separated list
    */
    public ResultMessage sendMessage(SMSServiceMessage msg){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date	receive = new Date();
		
		Date	send	= new Date();
		
		try{
			System.out.println(""
					+"--> Msg from AS: "
					+"code="+msg.getServiceCode()+", "
					+"sender="+msg.getSender()+", "
					+"receiver="+msg.getReceiver()
					);
			
			ResultMessage result = new ResultMessage(0,"OK");
			boolean partial = false;	// a receiver failed: told the caller even when later ones succeed
			
			//Lay ra class xu ly cho dich vu
			Integer classIndex = (Integer)serviceTree.get(new Integer(msg.getServiceCode()));
			if(classIndex == null)
			{
				return new ResultMessage(-1,"Service Code not found");
			}

			// An empty receiver string still gives one empty receiver. Spaces inside each entry
			// are removed.
			String[] receiver = msg.getReceiver().split(",");
			for(int i=0; i<receiver.length; i++){
				SMSServiceMessage msgTmp = new SMSServiceMessage();
				
				msgTmp.setServiceCode( msg.getServiceCode() );
				msgTmp.setSender( msg.getSender() );
				msgTmp.setReceiver( receiver[i].replaceAll(" ","") );
				msgTmp.setDataId( msg.getDataId() );
				msgTmp.setContent( msg.getContent() );
				// Service code -1 replaces the receiver with its route map translation.
				if (msgTmp.getServiceCode()==-1) msgTmp.setReceiver( translationRouteMap.getTranslatedNumber(msgTmp.getReceiver()) );
				// A flag N above 0 makes the first N receivers free (-1) and the rest charged (0).
				// For example, flag 2 with a,b,c frees a and b and charges c.
				if (msg.getChargedFlag()>0){
					if (i>=msg.getChargedFlag()){
						msgTmp.setChargedFlag(0);	//Charged Message
					}
					else msgTmp.setChargedFlag(-1);	//Free Message
				}
				else msgTmp.setChargedFlag( msg.getChargedFlag() );	
				msgTmp.setChargedNumber( msg.getChargedNumber() );
				
				try{
					// Free (-1, -2) and download (1) messages skip the length check and the scan.
					if((msgTmp.getChargedFlag() == -1 || msgTmp.getChargedFlag() == -2)){
						result.setResultCode(0);
						result.setResultString("Tin nhan mien phi");
					}
					else if (msgTmp.getChargedFlag() == 1){
						result.setResultCode(0);
						result.setResultString("Download by SMS");
					}
					else{
						// A valid receiver is 9 to 16 characters inclusive.
						if(msgTmp.getReceiver().length()<9 || msgTmp.getReceiver().length()>16){
							result.setResultCode(5);
							result.setResultString("So nhan khong hop le");
						}
						else{
							result = scanner.scan(msgTmp);
						}					
					}					
					
					// Any other code returns at once, and receivers before this one have already
					// been sent.
					if (result.getResultCode()==0 || result.getResultCode()==-2){
						//Goi class de xu ly message
						String className = (String)classManagers.get(classIndex.intValue());
						
						// A new instance per receiver, so the class needs a public no-argument
						// constructor and must implement MessageProcessing. Failures land in the
						// per-receiver catch.
						Class clazz = Class.forName(className);

						MessageProcessing process = (MessageProcessing)clazz.newInstance();

						// Returns once the thread starts, so delivery errors in that thread never
						// reach this method.
						process.messageProcessing(msgTmp, this);
						// Only charged messages (flag 0) enter the scanner's list.
						if (msgTmp.getChargedFlag() == 0) scanner.insertMessageInList(msgTmp);
						writer.write(msgTmp.getServiceCode(), msgTmp.getSender(), msgTmp.getReceiver(), format.format(receive), format.format(send),
								result.getResultCode(), result.getResultString(), msgTmp.getChargedFlag());
						
						// The offset grows by i each time, so receivers 0, 1, 2, 3 are logged at
						// +0, +0, +1 and +3 seconds.
						send.setSeconds(send.getSeconds()+i);
					}else return result;
				}catch(Exception e){
					System.out.println("Exception in sendingMessage: "+e);	
					// The loop goes on with the next receiver, which may overwrite this result.
					// partial keeps the failure.
					result.setResultCode(6);
					result.setResultString("Chi gui thanh cong toi mot so thue bao");
					partial = true;
									
				}
			}
			return partial ? new ResultMessage(6,"Chi gui thanh cong toi mot so thue bao") : result;
		}catch(Exception e){
			System.out.println("Exception in sendingMessage: "+e);
			// Code 7 covers failures outside the per-receiver block, such as a missing receiver.
			return new ResultMessage(7,"Loi khong ro nguyen nhan");
		}
	}//end sendMessage()
    
    /*
    *	Ham gui tin den SMSGateway
    */
    public void sendMessage2SmsGW(String sender, String receiver, String message){
		SMSGatewayConnection smsGatewayConnection;	// this call's own: service threads send at once
		SMSMessage msg = new SMSMessage(sender,receiver,message);
		System.out.println(""
				+"<-- Msg to SMSGateway: "
				+"code="+msg.getServiceCode()+", "
				+"sender="+sender+", "
				+"receiver="+receiver+", "
				+"length="+message.length()
				);
		
		// Gateway host is chosen by the receiver number prefix
		if (msg.getReceiver().startsWith("090") ||
				msg.getReceiver().startsWith("8490") ||
				msg.getReceiver().startsWith("8493")){
			// Receivers starting 090, 8490 or 8493 use config entry smsgw090, and all others use
			// smsgw091. Each call reads the config and opens its own connection.
			Vector line = configReader.getLine("sockets","smsgw090","name,host,port");
			smsGatewayConnection = new SMSGatewayConnection((String)line.get(1),new Integer((String)line.get(2)).intValue());
			smsGatewayConnection.sendMessage(msg);
		} else {
			Vector line = configReader.getLine("sockets","smsgw091","name,host,port");
			smsGatewayConnection = new SMSGatewayConnection((String)line.get(1),new Integer((String)line.get(2)).intValue());
			smsGatewayConnection.sendMessage(msg);
		}
    }//sendMessage
    
    /**
     * Same routing as the three-argument form, with esm class and data coding passed through to
     * SMSMessage.
     */
    public void sendMessage2SmsGW(String sender, String receiver, String message, byte esmClass, byte dataCoding){
	  	SMSGatewayConnection smsGatewayConnection;	// this call's own: service threads send at once
	  	SMSMessage msg = new SMSMessage(sender,receiver,message,esmClass,dataCoding);
		System.out.println(""
				+"<-- Msg to SMSGateway: "
				+"code="+msg.getServiceCode()+", "
				+"sender="+sender+", "
				+"receiver="+receiver+", "
				+"length="+message.length()
				);
		
		// Gateway host is chosen by the receiver number prefix
		if (msg.getReceiver().startsWith("090") ||
				msg.getReceiver().startsWith("8490") ||
				msg.getReceiver().startsWith("8493")){
			Vector line = configReader.getLine("sockets","smsgw090","name,host,port");
			smsGatewayConnection = new SMSGatewayConnection((String)line.get(1),new Integer((String)line.get(2)).intValue());
			smsGatewayConnection.sendMessage(msg);
		} else {
			Vector line = configReader.getLine("sockets","smsgw091","name,host,port");
			smsGatewayConnection = new SMSGatewayConnection((String)line.get(1),new Integer((String)line.get(2)).intValue());
			smsGatewayConnection.sendMessage(msg);
		}
    }//sendMessage
        
    /*
    *	Set lai cam con gui
    */
	SMSServiceMessage reSetSMPPConnectionName(SMSServiceMessage msg){
		// Changes the given message in place and returns the same object.
		msg.setSender( "mp1"+msg.getSender() );
		return msg;
	}    
   
}
