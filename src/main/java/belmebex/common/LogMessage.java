package belmebex.common;

import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/** This class is used to write log message to the log file (.txt)
 *  This class can be used also in another application.
 *  <p><b>HOW TO USE LogMessage class</b></p>
 *  <p> LogMessage log = new LogMessage("/log/smsc/","txt");</p>
 *  <p> log.writeToLog("This is my log message");</p>
 *  <p> log.close();</p>
 */

public class LogMessage implements Serializable {
	private FileWriter writer;
	private String date;
	private String logPath = null;
	private String logExtension = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private String actualFileName = null;

	/**
         * Constructor
         * @param: logPath
         * @param: logExtension
         */
	public LogMessage(String logPath, String logExtension) {
		this.logPath = logPath;
		this.logExtension = logExtension;
		createFile();
	}

	/**
	 * Creates only the last folder of logPath, not missing parents. The file name is logPath +
	 * yyyyMMdd + "." + logExtension, so logPath must end with a separator: "/log/core/ota/" and
	 * "txt" give "/log/core/ota/<yyyyMMdd>.txt".
	 */
	public void createFile() {
		try {
			File fname = new File(logPath);
			if (!fname.exists())
				fname.mkdir();
			date = sdf.format(new Date());
			actualFileName = logPath + date + "." + logExtension;
			System.out.println("Log file: " + actualFileName);
			// Opened in append mode, so reopening on the same day continues the same file.
			writer = new FileWriter(actualFileName, true);

		} catch (Exception e) {
			System.out.println("Exception in org.mysmpp.common.LogMessage: " + e);
			date = null;	// not opened: the next write tries again
		}
	}

	/** Close the current log file and open a new one
	 *  @return the name of the new log file.
	 */
	public synchronized String changeLogFile() {
		// Within the same day this reopens the same file. On failure it returns the exception text
		// instead of a file name.
		try {
			writer.close();
			createFile();
			return actualFileName;
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}
	}

	public synchronized void writeToLog(String message) {
		try {
			String currentDate = sdf.format(new Date());
			// Runs on a day change, and also after a failed open, because that leaves date null.
			if (!currentDate.equals(date)) {
				if (writer != null) writer.close();
				createFile();
			}
			// If the open failed, this write throws; the message is lost and only printed.
			writer.write(message + "\r\n");
			writer.flush();
		} catch (Exception e) {
			System.out.println("Exception in WriteToLog: " + e);
		}
	}

	public synchronized void writeToLogWithDate(String message) {
	        try {
	            String currentDate = sdf.format(new Date());
	            if (!currentDate.equals(date)) {
	                if (writer != null) writer.close();
	                createFile();
	            }
	    	writer.write(sdfDateTime.format(new Date()) + "," + message + "\r\n");
	    	writer.flush(); 
	    	} catch(Exception e) {
	    	System.out.println("Exception in WriteToLog: " + e);
	    	}
        }

	/** Close log file
	 */
	public void close() {
		try {
			writer.close();
		} catch (Exception e) {
			System.out.println("Exception in closing log file: " + e);
		}
	}

	public static void main(String args[]) {
		try {
			LogMessage log = new LogMessage("/log/core/ota/", "txt");
			log.writeToLog("test1");
			log.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getCurrentLogFile() {
		return actualFileName;
	}
}
