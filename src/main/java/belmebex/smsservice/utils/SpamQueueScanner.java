/*
 * Decides whether a sender may send a message by checking a blacklist, an account status fetched
 * from a remote handler, rate limits counted over a message-history table and a redlist, and
 * reports the outcome as a ResultMessage code and text. scan opens a connection from the bean's
 * data source, purges history older than 24 hours, runs the checks and closes the connection;
 * insertMessageInList records a sent message so later scans count it. The helpers share the con,
 * stmt, rs and query fields set by those two entry points, so they run only inside them and calls
 * on one instance must not overlap.
 */
package belmebex.smsservice.utils;

import com.cdit.portal.vmsgate.client.cVmsHandler;
import com.cdit.portal.vmsgate.object.AccountInfo;
import com.cdit.portal.vmsgate.object.RespInfo;

import belmebex.common.ResultMessage;
import belmebex.smsservice.sms.SMSServiceBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class SpamQueueScanner{
	SMSServiceBean bean;
	Connection con;
	Statement stmt;
	ResultSet rs;
	String query;
	
	public SpamQueueScanner(SMSServiceBean bean)
	{
		this.bean=bean;
	}
	
	public ResultMessage scan(SMSServiceMessage msg)
	{
		// Code 0 with OK is returned when no check fires.
		ResultMessage rsMsg = new ResultMessage(0,"OK");
		try
		{
			this.con=this.bean.umsDataSource.getConnection();
			this.stmt=con.createStatement();
			this.clearOutOfDate24Hours();

			// All four checks run before any is evaluated, so the remote account lookup happens
			// even for a blacklisted sender.
			boolean inBlackList=this.inBlackList(msg);
			boolean inRedList=this.inRedList(msg);
			int overMessages=this.overMessages(msg);
			int blocked=this.blocked(msg);

			// Precedence: blacklist (-1), blocked account (its code), failed account lookup (5),
			// rate limit (the limit hit: 3, 50, 200 or 300), redlist (-2).
			if(inBlackList)
			{
				rsMsg.setResultCode(-1);
				rsMsg.setResultString("Thue bao dang trong BlackList, bi cam gui tin nhan");
			}
			else if (blocked==1||blocked==2)
			{
				rsMsg.setResultCode(blocked);
				rsMsg.setResultString("Thue bao dang bi khoa");
			}
			else if(blocked==-1)
			{
				rsMsg.setResultCode(5);
				rsMsg.setResultString("Khong kiem tra duoc trang thai account");
			}
			else
			{
				if(overMessages!=0)
				{
					rsMsg.setResultCode(overMessages);
					rsMsg.setResultString("Thue bao da gui qua so message cho phep: "+overMessages);
				}
				else if(inRedList)
				{
					rsMsg.setResultCode(-2);
					rsMsg.setResultString("Thue bao dang trong RedList");
				}

			}	
		}
		catch(Exception e)
		{
			System.out.println("Exception in check subscriber 1: "+e);
			rsMsg.setResultCode(5);
			rsMsg.setResultString("Loi khong ro nguyen nhan");
		}
			
		// If getConnection failed, con is null here, the close throws and the result is again set
		// to code 5.
		try
		{
			this.con.close();
			this.stmt.close();
		}
		catch(Exception e)
		{
			System.out.println("Exception in check subscriber 2: "+e);
			rsMsg.setResultCode(5);
			rsMsg.setResultString("Loi khong ro nguyen nhan");
		}
		return rsMsg;
	}
	
	/**
	 * sendtime holds epoch milliseconds, as written by insertMessageInList, so rows older than now
	 * minus 86,400,000 ms are removed; failures are only logged.
	 */
	void clearOutOfDate24Hours()
	{
		try
		{
			this.query="Delete MB_MESSAGELIST where sendtime<"+(String.valueOf((new Date().getTime())-(24*60*60*1000)));
			this.stmt.executeUpdate(this.query);
		}
		catch(Exception e)
		{
			System.out.println("Exception in clear OutOfDate24Hours: "+e);
		}
	}

	/**
	 * Returns 0 when the account is active or the sender is exempt, 1 when the account exists but
	 * its status is not "1", and -1 when the lookup fails or returns no account.
	 */
	int blocked(SMSServiceMessage msg)
	{
		try
		{
			// Senders shorter than 8 characters or ending in 19001922 skip the remote lookup and
			// count as not blocked.
			if(msg.getSender().length()<8 || msg.getSender().endsWith("19001922"))
				return 0;
			// Positions 1 and 2 of the returned line are the host and port, matching the requested
			// field order name,host,port.
			Vector line = bean.configReader.getLine("session-beans","vmsHandler","name,host,port");
			cVmsHandler client= new cVmsHandler();
			client.create((String)line.get(1), (String)line.get(2));
			// The account is looked up by the sender without its first two characters.
			RespInfo res = client.getAccountPermit(msg.getSender().substring(2));
			if(res.getResult().equals("0"))
			{
				ArrayList accounts = (ArrayList)res.getDataResult();
				if(accounts.size()>0)
				{
					AccountInfo info = (AccountInfo)accounts.get(0);
					
					if(info.getStatus().equalsIgnoreCase("1"))
						return 0;
					//return 1 => Blocked
					return 1;
				}
				else
				{
					System.out.println("Result size= "+accounts.size());
				}
				
			}
			else
			{
				System.out.println("Result code = "+res.getResult());
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in check blocked: "+e);
		}
		//return -1 => error
		return -1;
	}
	/**
	 * True when no MB_USERS row matches and also when the query fails.
	 */
	boolean notRegistered(String sub)
	{
		try
		{
			this.query="Select * from MB_USERS where mobile_number=?";
			PreparedStatement ps=this.con.prepareStatement(this.query);
			ps.setString(1,sub);
			this.rs=ps.executeQuery();
			if(this.rs.next())
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in check Registration: "+e);
		}
		return true;
	}
	/**
	 * A query failure counts as not blacklisted.
	 */
	boolean inBlackList(SMSServiceMessage msg)
	{
		try
		{
			this.query="Select * from MB_BlackList where mobile_number=?";
			PreparedStatement ps=this.con.prepareStatement(this.query);
			ps.setString(1,msg.getSender());
			this.rs=ps.executeQuery();
			if(this.rs.next())
				return true;
			else
				return false;
		}
		catch(Exception e)
		{
			System.out.println("Exception in check InBackList: "+e);
		}
		return false;
	}

	/**
	 * A query failure counts as not redlisted.
	 */
	boolean inRedList(SMSServiceMessage msg)
	{
		try
		{
			this.query="Select * from MB_RedList where mobile_number=?";
			PreparedStatement ps=this.con.prepareStatement(this.query);
			ps.setString(1,msg.getSender());
			this.rs=ps.executeQuery();
			if(this.rs.next())
				return true;
			else
				return false;
		}
		catch(Exception e)
		{
			System.out.println("Exception in check InBackList: "+e);
		}
		return false;
	}
	
	/**
	 * Counts the sender's history rows; the key compared with content is the service code, content
	 * and data id joined, as stored by insertMessageInList.
	 */
	int overMessages(SMSServiceMessage msg)
	{
		String receiver,content;
		long sendTime=0;
		long currTime;
		int number03=0;
		int number50=0;
		int number200=0;
		int number300=0;

		currTime=new Date().getTime();
		try
		{
			this.query="Select * from MB_MESSAGELIST where sender=?";
			PreparedStatement ps=this.con.prepareStatement(this.query);
			ps.setString(1,msg.getSender());
			this.rs=ps.executeQuery();
			// Each row can add to several counters: same receiver and key within 5 minutes, same
			// key within 10 minutes, same key within 24 hours, and every row for the sender.
			while(this.rs.next())
			{
				receiver=this.rs.getString("receiver");
				content=this.rs.getString("content");
				sendTime=this.rs.getLong("sendtime");
				if(receiver.equalsIgnoreCase(msg.getReceiver()) && content.equalsIgnoreCase(msg.getServiceCode()+msg.getContent()+msg.getDataId()) && (currTime-sendTime)<=5*60*1000)
				{
					number03++;
				}
				if(content.equalsIgnoreCase(msg.getServiceCode()+msg.getContent()+msg.getDataId()) && (currTime-sendTime)<=10*60*1000)
				{
					number50++;
				}
				if(content.equalsIgnoreCase(msg.getServiceCode()+msg.getContent()+msg.getDataId()) && (currTime-sendTime)<=24*60*60*1000)
				{
					number200++;
				}
				number300++;
			}
			// The first limit exceeded wins, checked from the tightest: three earlier identical
			// messages to the same receiver within 5 minutes return 3 even if other limits are
			// also passed.
			if(number03>2)
				return 3;
			if(number50>49)
				return 50;
			if(number200>199)
				return 200;
			if(number300>299)
				return 300;
			return 0;
		}
		catch(Exception e)
		{
			// A query failure returns 0, so the sender is not limited.
			System.out.println("Exception in check overMessage: "+e);
		}
		return 0;
	}

	public void insertMessageInList(SMSServiceMessage msg)
	{
			// Senders of 8 characters or fewer, or ending in 19001922, are not recorded, so they
			// never count toward the limits.
			if (msg.getSender().length()<=8 || msg.getSender().endsWith("19001922"))
			return;  
		try
		{
			this.con=this.bean.umsDataSource.getConnection();
			this.stmt=con.createStatement();
		}
		catch(Exception e)
		{
			System.out.println("Exceptio in insert message to DB:"+e);
		}
		try
		{
			// Column order is sender, receiver, key and send time in epoch milliseconds, which
			// clearOutOfDate24Hours and overMessages depend on.
			this.query="Insert into mb_MessageList values(?,?,?,?)";
			PreparedStatement ps=this.con.prepareStatement(this.query);
			ps.setString(1,msg.getSender());
			ps.setString(2,msg.getReceiver());
			ps.setString(3,String.valueOf(msg.getServiceCode())+msg.getContent()+msg.getDataId());
			ps.setLong(4,new Date().getTime());
			ps.executeUpdate();
		}
		catch(Exception e)
		{
			System.out.println("Exception in insert message: "+e);
		}
		try
		{
			this.con.close();
			this.stmt.close();
		}
		catch(Exception e)
		{
			System.out.println("Exceptio in insert message to DB:"+e);
		}
	}
	
	/**
	 * Manual check that queries one account from a fixed handler and prints its activity status.
	 */
	public static void main(String[] args)
	{
		try
		{
			cVmsHandler client= new cVmsHandler();
			client.create("10.206.33.40", "1099");
			RespInfo res = client.getAccountInfo("900000000");
			if(res.getResult().equals("0"))
			{
				ArrayList accounts = (ArrayList)res.getDataResult();
				if(accounts.size()>0)
				{
					AccountInfo info = (AccountInfo)accounts.get(0);
					System.out.println(info.getActStatus());
				}
			}	
		}
		catch(Exception e)
		{
			System.out.println("Exception in check blocked: "+e);
		}
	}
}
