/*
 * Handles SMS registration requests as a thread: messageProcessing stores the message and starts
 * run, which handles that message and then keeps pulling more from the class manager until it
 * returns null. Each sender is checked against the number prefix and both user tables; then it
 * either gets a blank template or has its "key:value" fields collected into a per-sender form kept
 * by the bean across messages. A complete form is removed from the bean and inserted into
 * MB_USERS_REG with hashed password and PIN, and the plain PIN is sent back. One database
 * connection is opened at the start of run and shared by every query until the loop ends.
 */
package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.core.sms.utils.RegistrationForm;
import belmebex.core.sms.utils.Sha;

import java.io.Serializable;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;


public class RegistrationEngine extends Thread implements	MessageProcessing, Serializable{

	/**
	 * Reassigned by the do-while in run, so every helper reads the sender and receiver of the
	 * message being handled now.
	 */
	Message               msg;
	ProcessingClassManager classManager;
	HandlerBean            bean;
	/**
	 * Opened in run and used by exists and doRegister; closed only after the message loop ends.
	 */
	Connection connection;
	Statement stmt;


	 RegistrationForm form;
	/**
	 * These patterns match the to_date masks in doRegister's INSERT, so the formatted strings
	 * parse back on the database side.
	 */
	private SimpleDateFormat sdf1 =new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	private SimpleDateFormat sdf2 =new SimpleDateFormat("dd-MM-yyyy");

	public RegistrationEngine() {

	}

	/**
	 * Returns 0 at once, and the work goes on in run. Thread.start throws
	 * IllegalThreadStateException if called again on the same object, so each instance can serve
	 * this call once.
	 */
	public int messageProcessing(Message              msg,
								 ProcessingClassManager classManager,
								 HandlerBean        bean)
	{
		/** Gan cac tham so vao bien toan cuc: message, che do xu ly, ...*/
	   this.msg = msg;
	   this.classManager = classManager;
	   this.bean = bean;

	   start();
	   return 0;
   }

   public void run()
   {
		try {
			connection = bean.umsDataSource.getConnection();
			stmt = connection.createStatement();
		} catch (SQLException e) {
			System.out.println("Exception in getConnection from RegistrationEngine: " + e.getMessage());
		}

		do
		{
			// Checks run in order: prefix, existing registration, bare "DKY", and only then field
			// parsing, so an unlisted or registered number never reaches the form.
			try {
				//check phan dau dinh danh cua msisdn co phai la cua Mobifone hay khong
				if (! (msg.getSender().startsWith("090") || msg.getSender().startsWith("8490")) )
				{
					bean.sendMessage(msg.getReceiver(), msg.getSender(), "Xin loi qui khach, chi co thue bao cua Mobifone moi duoc su dung dich vu",
									 -1, msg.getSender());
				}
				else if(registered(msg.getSender()))
				{
					bean.sendMessage(msg.getReceiver(), msg.getSender(), "Xin loi qui khach, thue bao nay da dang ky dich vu MobilePortal",
							 0, msg.getSender());
				}
				else if(msg.getContent().trim().equalsIgnoreCase("DKY"))
				{
					//tra ve form dang ky
					sendForm();
				}
				else{

					// The form lives in the bean keyed by sender, so fields sent across several
					// messages build up in one object until it is complete.
					form = bean.getRegistrationForm(msg.getSender());
					if(form==null)
					{
						form = new RegistrationForm();
						form.setMobile(msg.getSender());
						bean.addRegistrationForm(form);

					}

					// Skips the first four characters, taken as the "DKY " command, and splits the
					// rest into "key:value" pieces. For example "DKY mk:abc;tn:An" gives "mk:abc"
					// and "tn:An".
					String[] message = msg.getContent().substring(4).split(";");
					for(int i=0;i<message.length;i++)
					{
						setForm(message[i]);
					}
					//kiem tra form, neu da du thi thuc hien dang ky
					if(form.isEnough())
					{
						// The form is removed from the bean before insertion, so a failed insert
						// does not leave it there for later messages.
						doRegister(bean.removeRegistrationForm(msg.getSender()));
					}
					else if(form.getInputParams()!=null)
					{
						bean.sendMessage(msg.getReceiver(), msg.getSender(), "Qui khach da gui cac tham so: "+form.getInputParams() +" xin moi nhap tiep cac tham so con lai",
										 0, msg.getSender());
					}
					//check timeout// remove form neu timeout
					bean.checkTimeOut();
				}
			} catch (Exception e) {
				System.out.println("Exception in while loop: " + e.getMessage());
				bean.sendMessage(msg.getReceiver(), msg.getSender(), "He thong khong the xu ly cac tham so vua gui, xin qui khach gui lai sau",
						 -1, msg.getSender());
			}
		}while ( (msg = classManager.getMessage()) != null);
	    // Reached once classManager.getMessage returns null, after which the thread count is
	    // lowered and the thread ends.
	    try {
			stmt.close();
			connection.close();
		} catch (Exception e1) {
			System.out.println("Exception in close Connection from RegistrationEngine: " + e1.getMessage());
		}
		classManager.decThreadCount();
	   	System.out.print("Decrease thread of RegistrationEngine..."+classManager.getThreadCount());

   }
   /**
    * Value is everything after the first colon, so "dc:1:2" stores "1:2" as the address. Unknown
    * keys and rejected values only send a reply and leave the form unchanged.
    */
   void setForm(String message)
   {

	   // Also catches a colon in first position, since that would give an empty key.
	   if(message.indexOf(":")<=0)
	   {
			bean.sendMessage(msg.getReceiver(), msg.getSender(), "Thieu dau hai cham (:) trong phan dang ky:"+message +", xin qui khach vui long nhap lai hoac gui lenh TGP DKY de duoc huong dan",
							 0, msg.getSender());
			return;
	   }
	   String key=message.substring(0,message.indexOf(":"));
	   String value=message.substring(message.indexOf(":")+1);
	   if(key.equalsIgnoreCase("mk"))
	   {
		   form.setPassword(value);
	   }
	   else if(key.equalsIgnoreCase("em"))
	   {
		   // isMailAddress returns the rewritten address to store, or null when it is taken or the
		   // lookup fails.
		   if(isMailAddress(value)!=null)
			   form.setEmail(isMailAddress(value));
		   else
			   bean.sendMessage(msg.getReceiver(), msg.getSender(), "Dia chi mail khong hop le, hoac da co nguoi su dung dia chi nay:"+value +", xin qui khach vui long chon dia chi khac",
							 0, msg.getSender());
	   }
	   else if(key.equalsIgnoreCase("tn"))
	   {
		   form.setFirstName(value);
	   }
	   else if(key.equalsIgnoreCase("ho"))
	   {
		   form.setSurname(value);
	   }
	   else if(key.equalsIgnoreCase("gt"))
	   {
		   if(isSex(value)!= null)
			   form.setSex(isSex(value));
		   else
		   	bean.sendMessage(msg.getReceiver(), msg.getSender(), "Gioi tinh khong hop le:"+value +", gioi tinh dung: NAM hoac NU, xin qui khach vui long nhap lai",
						 0, msg.getSender());
	   }
	   else if(key.equalsIgnoreCase("ns"))
	   {
		   if(isDate(value)!= null)
			   form.setBirthday(isDate(value));
		   else
			bean.sendMessage(msg.getReceiver(), msg.getSender(), "Ngay sinh hop le: "+value +", xin qui khach vui long nhap lai ngay sinh theo dinh dang:dd-MM-yyyy,VD: 16-08-1978",
							 0, msg.getSender());
	   }
	   else if(key.equalsIgnoreCase("dc"))
	   {
		   form.setAddress(value);
	   }
	   else if(key.equalsIgnoreCase("tp"))
	   {
		   form.setCity(value);
	   }
	   else if(key.equalsIgnoreCase("nc"))
	   {
		   form.setCountry(value);
	   }
	   else
		   bean.sendMessage(msg.getReceiver(), msg.getSender(), "Tham so dang ky khong hop le:"+key +", cac tham so can nhap:mk(Mat khau),tn(Ten),ho(Ho),em(Email),gt(Gioi tinh),ns(Ngay sinh),dc(Dia chi),tp(Thanh pho),nc(Nuoc)",
					 0, msg.getSender());

   }

   // runs a single-parameter query and tells whether it returns any row
   boolean exists(String query, String value) throws SQLException
   {
	   PreparedStatement ps = connection.prepareStatement(query);
	   try {
		   ps.setString(1, value);
		   return ps.executeQuery().next();
	   } finally {
		   ps.close();
	   }
   }

   String isMailAddress(String email)
   {
	   email = email.toLowerCase();
	   //kiem tra dia chi mail co hop le hay khong
	   if(email.indexOf("@")>0)
		   email = email.substring(0, email.indexOf("@"));
	   email = email + "@mail.example";
	   try {
		   String query = "Select * from MB_USERS_REG where lower(mail)=?";
			if(exists(query, email))
				return null;
			else
			{
				query = "Select * from MB_USERS where lower(mail)=?";
				if(exists(query, email))
					return null;
			}
	   } catch (Exception e)
	   {
			return null;
	   }
	   return email;
   }
   /**
    * Maps NAM to "M" and NU to "F", ignoring case; anything else gives null.
    */
   String isSex(String sex)
   {
	   	if(sex.equalsIgnoreCase("nam"))
		   	return "M";
   		else if(sex.equalsIgnoreCase("nu"))
   			return "F";
   		else
   			return null;
   }
   /**
    * Reads day from positions 0-1, month from 3-4 and year from 6-9 of a 10-character string; the
    * characters at positions 2 and 5 are not read.
    */
   Date isDate(String birthday)
   {
		System.out.println(birthday);
		if(birthday.length()!=10)
		   return null;
	   // Starts from the current time, so the time of day stays and only day, month and year are
	   // replaced.
	   Date result = new Date();
	   try{
		   int date = new Integer(birthday.substring(0,2));
		   int month = new Integer(birthday.substring(3,5));
		   int year = new Integer(birthday.substring(6));
		   if(date<=0 || date>31 || month<=0 || month>12 || year<=0)
		   		return null;
		   // For "16-08-1978" this sets day 16, month 7 (August, since months start at zero) and
		   // year 78, counted from 1900.
		   result.setDate(date);
		   // Date months are zero-based and years are counted from 1900
		   result.setMonth(month - 1);
		   result.setYear(year - 1900);
	   }catch(Exception ex)
	   {
		System.out.println("Exception in parser birthday: " + ex);
		   return null;
	   }
	   return result;
   }

   /**
    * A database error counts as registered, so the sender is turned away instead of reaching the
    * form.
    */
   boolean registered(String mobile)
	{
	   try {
			// kiem tra thue bao da dang ky dich vu hay chua
		    String query = "Select * from MB_USERS_REG where mobile_number=?";
			if(exists(query, msg.getSender()))
				return true;
			else
			{
				query = "Select * from MB_USERS where mobile_number=?";
				if(exists(query, msg.getSender()))
					return true;
			}
	   } catch (Exception e)
	   {
			return true;
	   }

		return false;
	}
   /**
    * Builds ten independent SecureRandom decimal digits; leading zeros are kept, giving 10^10
    * possible PINs.
    */
   String getPin()
   {
	   String pin=new String();
	   SecureRandom r = new SecureRandom();
	   for(int i=0;i<10;i++)
		   pin=pin+String.valueOf(r.nextInt(10));
	   return pin;
   }

   void doRegister(RegistrationForm form)
   {


	   String query=null;
	   String pin=getPin();
	   try {
		// Fourteen placeholders in all: eleven plain strings, then the activation date,
		// registration date and birthday through to_date; isactivated is fixed to 'F'.
		query = "INSERT INTO MB_USERS_REG(first_name, last_name, gender,";
		query = query + "address1, city, country, mobile_number, username, password,mail,";
		query = query + "active_pin_number, active_date,isactivated, registration_date, birthday)";
		query = query + "values (?,?,?,?";
		query = query + ",?,?,?,?";
		query = query + ",?,?,?";
		query = query + ",to_date(?,'dd-MM-yyyy HH24:mi:ss'),'F',to_date(?,'dd-MM-yyyy HH24:mi:ss'),to_date(?,'dd-MM-yyyy'))";
		PreparedStatement ps = connection.prepareStatement(query);
		try {
			ps.setString(1, form.getFirstName());
			ps.setString(2, form.getSurname());
			ps.setString(3, form.getSex());
			ps.setString(4, form.getAddress());
			ps.setString(5, form.getCity());
			ps.setString(6, form.getCountry());
			// The mobile number fills both mobile_number and username.
			ps.setString(7, form.getMobile());
			ps.setString(8, form.getMobile());
			// Password and PIN are stored only as pwCreate hashes; the plain PIN exists only in
			// the reply below.
			ps.setString(9, new Sha().pwCreate(form.getPassword()));
			ps.setString(10, form.getEmail());
			ps.setString(11, new Sha().pwCreate(pin));
			// Activation and registration dates both get the current time, each from its own Date.
			ps.setString(12, sdf1.format(new Date()));
			ps.setString(13, sdf1.format(new Date()));
			ps.setString(14, sdf2.format(form.getBirthday()));
			ps.executeUpdate();
		} finally {
			ps.close();
		}

		// Sent only after executeUpdate returns; any exception, including from hashing, leads to
		// the failure reply instead.
		bean.sendMessage(msg.getReceiver(), msg.getSender(), "Qui khach da dang ky thanh cong voi so PIN la: "+pin +
							",xin vui long nhap so PIN vao trang Web cua he thong de kich hoat tai khoan cua qui khach", 0, msg.getSender());
	   } catch (Exception e)
	   {
		   System.out.println("Exception in insert registration form to DB: "+e);
		   System.out.println(query);
		bean.sendMessage(msg.getReceiver(), msg.getSender(), "Hien tai he thong khong the thuc hien phien dang ky nay, xin qui khach vui long thu lai sau",
				 0, msg.getSender());
	   }
   }


   /**
    * Sends the blank template listing each key the setForm parser accepts.
    */
   void sendForm()
   {
	   bean.sendMessage(msg.getReceiver(), msg.getSender(), "DKY mk: ;em: ;tn: ;ho: ;gt: ;ns: ;dc: ;tp: ;nc: ;",
						 0, msg.getSender());
   }


   	/**
   	 * Prints one PIN. No connection is opened, since getPin uses no database state.
   	 */
   	public static void main(String[] args) {
		  RegistrationEngine en = new RegistrationEngine();
		  System.out.println(en.getPin());
	}




}
