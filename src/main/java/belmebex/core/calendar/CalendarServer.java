/*
 * Reads database and scan settings from config.ini in the working directory and starts a
 * background Scanner thread with them. Any failure while reading or parsing is only printed, and
 * then no scanner starts.
 */
package belmebex.core.calendar;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Properties;

public class CalendarServer {
  //...Define datasource parameter
  String connectionString;
	String username;
	String password;
	/**
	 * Passed to Scanner, which sleeps this many milliseconds between scans and sizes its time
	 * window from it.
	 */
	int time2sleep;

  String lookup;
	String beanName;
	/**
	 * Stays -1 until read from config. It is passed as the charge flag of every alert the scanner
	 * sends.
	 */
	int becharged=-1;
	/** Creates a new instance of CalendarServer
	 */
  public CalendarServer() {
		//...Read the datasource parameter
    try {
      Properties pro = new Properties();
      File file = new File("config.ini");
      FileInputStream input = new FileInputStream(file);
      pro.load(input);
      //...create new datasource object
      connectionString = pro.getProperty("dbconnectionstring");
      username =         pro.getProperty("username");
      password =         pro.getProperty("password");
      // A missing or non-numeric value throws NumberFormatException here, which the catch below
      // absorbs.
      time2sleep =  new Integer(pro.getProperty("time2sleep")).intValue();
			lookup =           pro.getProperty("lookup");
			beanName =         pro.getProperty("beanname");
			becharged =   new Integer(pro.getProperty("becharged")).intValue();
			input.close();

			//...Start Scanner
			Scanner s = new Scanner(connectionString,username,password,time2sleep,lookup,beanName,becharged);
			// These are set after construction but before start, so the running thread sees them.
			s.externalLookup = pro.getProperty("externallookup");
			s.externalBeanName = pro.getProperty("externalbeanname");
			s.start();
    }
    catch(Exception e) {
			System.out.println("Exception in init CalendarServer: "+e);
    }
  }

  /**
   * main
   * @param args String[]
   */
	public static void main(String[] args) {
		System.out.println("MobilePortal - Calendar, version 1.0. Copyright by Acme Soft, all reserved, 2003");
    System.out.println("Calendar server started at "+new Date());
	  // The scanner thread keeps the JVM alive after main returns, because it inherits the
	  // non-daemon status of the main thread.
	  new CalendarServer();
  }
}
