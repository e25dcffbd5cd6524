package belmebex.core.calendar;

import belmebex.common.DatabasePool;
import belmebex.common.LogMessage;
import belmebex.common.ResultMessage;
import belmebex.smsservice.client.SMSServiceConnection;
import belmebex.smsservice.utils.SMSServiceMessage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Polling thread. Every time2sleep milliseconds it selects calendar entries due around now and
 * sends each one as an SMS.
 */
public class Scanner extends Thread {
	int time2sleep;
	String lookup;
	String beanName;
	String externalLookup, externalBeanName;
	int becharged=-1;

	//...Database objects
	DatabasePool dbp;
	Statement stmt;
	ResultSet rs;
	private SimpleDateFormat sdf1;
	private Connection con;

	LogMessage log;
	/** Creates a new instance of Scanner
	 */
  public Scanner(String connectionString,String username,String password,int time2sleep,String lookup,String beanName,int becharged) {
		dbp = new DatabasePool(connectionString,username,password);
		this.time2sleep = time2sleep;
		this.lookup = lookup;
		this.beanName = beanName;
		this.becharged = becharged;
		log = new LogMessage("log/","txt");
  }

	/**
	 * run
	 */
	public void run() {
	  // This loop never ends. Exceptions are printed and the next scan begins.
	  while(true) {
		  try {
				//...Open connection
				con = dbp.getConnection();

				//...Scan and get sysntax of messages that need to handle
        String query = "";
				query += "SELECT calling, called, content ";
				query += "FROM calendars ";
				// Category 1 matches on its own date only, 2 every day, 3 the same weekday, 4 the
				// same day of month, and 5 the same month and day.
				query += "where ((calendar_cat_id=1 and to_char(do_time,'yyyyMMdd')=to_char(sysdate,'yyyyMMdd')) ";
				query += "or (calendar_cat_id=2) ";
				query += "or (calendar_cat_id=3 and to_char(do_time,'D')=to_char(sysdate,'D')) ";
				query += "or (calendar_cat_id=4 and to_char(do_time,'dd')=to_char(sysdate,'dd')) ";
				query += "or (calendar_cat_id=5 and to_char(do_time,'MMdd')=to_char(sysdate,'MMdd'))) ";
        // the time of day of do_time, on today's date: recurring calendars are due again after their first date
        query += "and (do_time+(trunc(sysdate)-trunc(do_time)) between sysdate-("+String.valueOf(time2sleep)+".0+100)/60000/60/24/2 and sysdate+("+String.valueOf(time2sleep)+".0+100)/60000/60/24/2) ";

				// The window above spans time2sleep+100 ms centred on now. For example,
				// time2sleep=60000 gives now ±30.05 s, slightly wider than one sleep, so adjacent
				// scans overlap a little.
				try {
				  System.out.println(query);
				  //...Get calendar info
				  stmt = con.createStatement();
			    rs = stmt.executeQuery(query);
			    while(rs.next()) {
      			sendMessage(rs.getString("calling"),rs.getString("called"),rs.getString("content"),becharged);
 		    	}
					rs.close();
				  stmt.close();
				  con.close();
				}
				catch(Exception e) {
	  		  System.out.println("Exception in scanning: "+e);
					System.out.println(query);
					rs.close();
					stmt.close();
	  		  con.close();
				}
				// The sleep starts only after a scan, so query and send time add to the period.
				Thread.sleep(time2sleep);
      }
      catch(Exception e) {
        System.out.println("Exception in scan schedule: "+e);
      }
    }
  }

	/**
	 * sendMessage
	 * Send message to External SMS Gateway
   * @param String sender
   * @param String receiver
   * @param String message
	 */
	void sendMessage(String sender, String receiver, String message, int chargedFlag) {
		SMSServiceConnection con;
		SMSServiceMessage msg;
		//..Send new message
		if (!receiver.startsWith("849") && !receiver.startsWith("09")) {
		  //...Send the message to external SMS Gateway
		  con = new SMSServiceConnection(externalLookup,externalBeanName);
		  msg = new SMSServiceMessage(16,"ctp091",receiver,message,chargedFlag,sender);
 		}
		else {
		  //...Send the message to BB SMS Gateway
			con = new SMSServiceConnection(lookup,beanName);
			msg = new SMSServiceMessage(16,sender,receiver,message,chargedFlag,sender);
		}
			
		sdf1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    //...Call message handle
    ResultMessage rsMsg = con.send(msg);
		//...Write log file
		if (rsMsg.getResultCode()==0 | rsMsg.getResultCode()==-2) {
			System.out.println(sdf1.format(new Date())+": Send calendar alert to: "+receiver);
			log.writeToLogWithDate(msg.toString());
		}
		else {
		  System.out.println(sdf1.format(new Date())+": "+rsMsg.getResultString());
		}
	}
}
