/*
 * Answers SMS information requests on a worker thread: messageProcessing keeps the first message
 * and starts the thread, and run handles it and then every message the ProcessingClassManager
 * hands out until getMessage returns null, before closing its statement and connection and
 * decrementing the manager's thread count. For each message, the upper-cased content is the key
 * into a static cache shared by every engine instance. A missing entry, or one older than five
 * minutes, is reloaded from the database: contents starting with XS go through
 * createQueryToLottery, and the rest through a category lookup. Each stored text is split on '#',
 * and every piece goes back through the HandlerBean as its own SMS. The connection and statement
 * are per-instance fields reused across messages, and createQueryToLottery runs on that same
 * statement.
 */
package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.core.sms.utils.Command;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class Sim64KEngine extends Thread implements MessageProcessing,Serializable{


	Command command;
	Message msg = null;
	HandlerBean bean = null;
	ProcessingClassManager classManager = null;
	Connection connection = null;
	Statement select = null;
	ResultSet result = null;
	private static int numberOfConnection = 0;
	// command -> [time read (Long), message pieces...]
	private static Hashtable news = new Hashtable();

	/**
	 * Stores the inputs for run, starts this thread and returns 0 at once; Thread.start can run
	 * only once per object, so each instance serves a single call.
	 */
	public int messageProcessing(Message msg, ProcessingClassManager classManager,HandlerBean bean) {
		this.msg = msg;
		this.classManager = classManager;
		this.bean = bean;
		start();
		return 0;
	}

	/**
	 * Gets a connection from the JNDI data source, and on any failure there retries with a direct
	 * DriverManager connection; it returns false only when both attempts fail, leaving the
	 * connection field as it was.
	 */
	public boolean makeConnection(){
		try{
			try{

		    InitialContext initContext = new InitialContext();
		    DataSource dataSource = (DataSource) initContext.lookup("java:/MSSQLDS");
		    connection = dataSource.getConnection();
		    // Only pooled connections are counted here; the count is static, so it covers every
		    // engine instance, and run decrements it after its loop ends.
		    numberOfConnection++;

			if(numberOfConnection> 15){
				System.out.println("Warning: Number of Sim64K's connection is: " + numberOfConnection + "(maximum is 20)");
			}

			}catch(Exception e){
				System.out.println("Connection pool to MSSQL fail: " + e);
				System.out.println("and trying to connect directly...");

				String driver;
				String url;
		    	driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
		        url = "jdbc:microsoft:sqlserver://10.151.8.249:1433";
			    Class.forName(driver).newInstance(); // Tao e dieu khien
		        connection = DriverManager.getConnection(url, "<DB_USER>", "<DB_PASSWORD>");
			}
			return true;
		}catch(Exception e){
			System.out.println("Can not connect to MSSQL: " + e);
			return false;
		}
	}
	public void run() {

		String queryString = null;
		int numberOfRecord = 0;
		ArrayList currentList = null;
		do {
			long timeCalculate = System.currentTimeMillis();
			try{
				if(msg.getContent()!= null) {
					String content = msg.getContent().toUpperCase();
					// make connection to MSSQL if neccessary
					if(connection==null || connection.isClosed() ){
						makeConnection();
					}
					if(connection!=null){
						// get data from db
						try{
							// A new statement is made for every message after closing the previous
							// one; if that fails, the code reconnects and retries once, and a
							// second failure reaches the outer catch and its generic reply.
							if(select !=null) select.close();
							select = connection.createStatement();
						}catch(Exception e){
								System.out.println("MSSQL 9222 - Connection error - try to reconnect!");
								makeConnection();
								System.out.println("MSSQL 9222 - Reconcected!");
								select = connection.createStatement();

						}

						if (news == null)
							news = new Hashtable();
						System.out.println("SIZE OF NEWS IN MEMORY:" + news.size());
						// Bounds the shared cache by dropping every entry at once when it holds
						// more than 1000 commands, so each later request reloads from the
						// database.
						if (news.size() > 1000){ // max 1000 object
							news.clear();
						}

						currentList = new ArrayList();

						boolean requiredRefresh = false;
						if (news.containsKey(content)){
							System.out.println("Found key: " + content + " in memory!");

							currentList = (ArrayList) news.get(content);
						}

						// No entry (the fresh empty list) or an entry holding only the timestamp
						// at index 0 counts as a miss.
						if(currentList.size() <= 1)
							{
								requiredRefresh = true;
							}
						else
						{
							Long mem_time =  (Long)currentList.get(0);
							// Entries older than 300000 ms are reloaded; a list read at 10:00:00
							// is served from memory until 10:05:00.
							if (System.currentTimeMillis() - mem_time > 300000){ // 5*60*1000
								requiredRefresh = true;
								System.out.println("But it have been expired!");
							}
						}

						if (requiredRefresh)
						{
							System.out.println("Sim64K: Read data from MSSQL with command: "  +  content);
							currentList = new ArrayList(); // a new list: the cached one may be read by another thread
							currentList.add(new Long(System.currentTimeMillis()));
							if( content.startsWith("XS")){
								// Passes the original-case content; createQueryToLottery does its
								// own splitting and upper-casing, and sends its own error reply
								// whenever it returns null.
								queryString = createQueryToLottery(msg.getContent());

							}else{
							// xin tin
								queryString = "SELECT top 3 fk_sms_category_id,information from sms_information where fk_sms_category_id = " +
									"(select distinct fk_category_id from sms_command where upper(sms_command)='" +
									content.replaceAll("'","''")
									+ "') order by update_datetime desc" ;
							}
							// Inside a do-while, continue jumps to the loop test, so a rejected
							// lottery request moves straight to the next queued message and skips
							// the timing log.
							if(queryString ==null) continue;
							result =  select.executeQuery(queryString);
							// co ket qua tra ve
							numberOfRecord = 0;
							String[] messagepieces = null;
							// Rows come newest first, and column 1 is the category. Rows of
							// category 2 or 3 are read until three have been counted, while a row
							// of any other category is taken alone and ends the loop. For example,
							// categories 2,2,5 yield three rows' pieces, but 5,2,2 yield only the
							// first row's.
							while (result.next() && numberOfRecord < 3) {
									if(result.getInt(1)==2 || result.getInt(1)==3)
									{
										numberOfRecord ++; // dem so lan
										// Each stored text is split on '#', and every piece
										// becomes a separate outgoing message.
										messagepieces = (result.getString(2)).split("#"); // tach ban tin

									}
									else{
										messagepieces = (result.getString(2)).split("#"); // tach ban tin
										numberOfRecord = 3;
									}

									if (messagepieces != null)
										for(int i=0;i< messagepieces.length; i++)
											if (messagepieces[i] != null){
												currentList.add(messagepieces[i]);
											}
							}// while
							result.close();
							// Only lists with at least one piece are cached, so an empty result is
							// queried again on the next request.
							if (currentList.size() > 1)
								news.put(content,currentList);
						}else
						{
							System.out.println("Sim64K: Get data from Memory with command: "  +  content);
						}

						if(currentList.size() <= 1){
							bean.sendMessage(msg.getReceiver(), msg.getSender(), "Chua co du lieu ve linh vuc nay, xin tra cuu sau." , -1,"9222");
						}else{
							// Index 0 holds the timestamp, so sending starts at 1; every piece is
							// sent from a fixed source address rather than the request's receiver.
							for(int i=1;i<currentList.size(); i++) {
								String tmpMessage = (String)currentList.get(i);
								if(tmpMessage !=null) {
									bean.sendMessage("049222", msg.getSender(), tmpMessage,-1,"9222");
									System.out.println(   "049222,"+ msg.getSender() +"," + tmpMessage);
								}
							}

						}
					}else // connection = null
					{
						bean.sendMessage(msg.getReceiver(), msg.getSender(), "He thong khong ket noi duoc co so du lieu thong tin, xin thu lai sau",-1,"9222");
					}
				}else { // msg.getContent = null;

					bean.sendMessage(msg.getReceiver(), msg.getSender(), "Cau lenh khong hop le, xin vui long kiem tra lai!" , -1,"9222");
				}
			} catch (Exception e) {
				System.out.println("Exception in while loop: " + e.getMessage());
				bean.sendMessage(msg.getReceiver(), msg.getSender(), "Hien tai he thong khong thuc hien duoc yeu cau, xin thu lai sau",-1,"9222");
			}
			command = null;

			System.out.println("9222 - " + msg.getContent()+ " - takes: "+ (System.currentTimeMillis()-timeCalculate) + "ms");

		}while((msg =classManager.getMessage())!=null);
		try{
			if(select !=null) select.close();
			if(connection !=null) connection.close();
			// This runs only if both closes succeed, and it decrements whichever way the
			// connection was made.
			numberOfConnection--;
		}catch(Exception e){e.printStackTrace();}

		// Tells the manager this worker has finished, once its queue has returned null.
		classManager.decThreadCount();
		System.out.print("Decrease thread of Sim64KEngine..." + classManager.getThreadCount());
	}

	/**
	 * Builds the result query for a lottery request, or replies with the reason and returns null.
	 * It runs on the shared select statement and overwrites the result field, so run must create
	 * the statement before calling it.
	 */
	String createQueryToLottery(String message){
		String lotName=null,dates=null;

		// A space after the first character splits the text at its last space. For example, "XS
		// HCM 22.04.2006" gives the name "XS HCM" and the date "22/04/2006".
		if(message.indexOf(" ")>0){
			lotName = message.substring(0,message.lastIndexOf(" ")).trim().toUpperCase();
			dates = message.substring(message.lastIndexOf(" ")+1).trim().replaceAll("\\.","/").toUpperCase();
			try{
				// Parsing and reformatting normalise the date: "2006" is read literally as the
				// year 2006 and written back as "22/04/06", the form the LIKE filter then matches.
				// Default lenient parsing also rolls out-of-range days into the next month.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
				java.util.Date dat = sdf.parse(dates);
				dates = sdf.format(dat);
			}catch(Exception e){
				e.printStackTrace(); //thoi gian khong hop le
				bean.sendMessage(msg.getReceiver(), msg.getSender(), "Ngay lay ket qua khong hop le: " + dates + ", de nghi kiem tra lai ", -1,"9222");
				return null;
			}
		}else {// no date given
			// Without a space, the whole text is the name and no date filter is added.
			lotName = message.toUpperCase();

		}
		try{
			String escapedLotName = lotName.replaceAll("'","''");
			// check loai xo so co hay khong
			result =  select.executeQuery("Select * from sms_command where upper(sms_command)='" + escapedLotName  + "'");
			if(result.next())
			{
				if(dates!=null)
					return ("SELECT top 3 fk_sms_category_id,information from sms_information where fk_sms_category_id = " +
					"(select distinct fk_category_id from sms_command where upper(sms_command)='" +
					escapedLotName
					+ "') and information like '%" + dates + "%' order by update_datetime desc") ;
				else
					return ("SELECT top 3 fk_sms_category_id,information from sms_information where fk_sms_category_id = " +
					"(select distinct fk_category_id from sms_command where upper(sms_command)='" +
					escapedLotName
					+ "') order by update_datetime desc") ;
			}
			else{ //did not exists
				bean.sendMessage(msg.getReceiver(), msg.getSender(), "Loai xo so khong hop le: " + lotName + ", de nghi kiem tra lai ", -1,"9222");
				return null;
			}

		}catch(Exception e){ //co vn.
			bean.sendMessage(msg.getReceiver(), msg.getSender(), "Loai xo so khong hop le: " + lotName + ", de nghi kiem tra lai ", -1,"9222");
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Calls createQueryToLottery on a new engine whose message, bean and statement are all unset.
	 */
	public static void main(String[] args) {
		Sim64KEngine engine = new Sim64KEngine();
		System.out.println(engine.createQueryToLottery("XS HCM 22.04.2006"));
	}
}
