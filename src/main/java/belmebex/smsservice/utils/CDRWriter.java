/*
 * Appends colon-separated billing records, one per CRLF-terminated line, to a timestamped log file
 * in a working directory, and rotates that file once a set number of milliseconds has passed. The
 * constructor and each rotation run setFileName, which tries to move working-directory files whose
 * embedded timestamp is older than that period into the CDR directory and then picks a new name,
 * followed by createFile, which opens that name for appending. Both write overloads normalize the
 * receiver and service code, build the record and hand it to writeToFile, which checks the
 * rotation timer before every write.
 */
package belmebex.smsservice.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CDRWriter implements Serializable
{
	/**
	 * Used as a plain string prefix in createFile, so it must end with a path separator; the
	 * constructor's caller in main passes "d:/temp/t/".
	 */
	String filePathTmp;
	String filePathCdr;
	String fileExtension;
	/**
	 * Time the current file was opened; writeToFile compares it with the current time to decide on
	 * rotation.
	 */
	Date timer;
	int maxNumber;
	/**
	 * Milliseconds, since it is compared with differences of Date.getTime() values in writeToFile
	 * and expireDate.
	 */
	int time2Change;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	FileWriter writer;
	String fileName;
	/**
	 * Indexed by the absolute value of the final service code, so after the mapping in write a
	 * code must lie in 0..16 or the lookup throws ArrayIndexOutOfBoundsException to the caller.
	 */
	String[] serviceName={"FreeMessage","Sms","Ringtone","Logo","PMessage","GroupLogo","Mms","Ota","MailNotification","ErrorCommand","GroupSMS","Reserved","RingtoneMobile","LogoMobile","PMessageMobile","GroupLogoMobile","Calendar"};

	public CDRWriter(String filePathTmp, String filePathCdr, String fileExtension, int time2Change, int maxNumber)
	{
		this.filePathTmp=filePathTmp;
		this.filePathCdr=filePathCdr;
		this.fileExtension=fileExtension;
		this.time2Change=time2Change;
		this.maxNumber=maxNumber;
		this.timer=new Date();
		setFileName();
		createFile();
	}

	/**
	 * Moves expired files out of the working directory and then sets fileName to the fixed prefix
	 * plus the current second and ".log"; it does not open the file.
	 */
	void setFileName()
	{
		File file=new File(this.filePathTmp);
		if(file.isDirectory())
		{
			for(int i=0;i<file.listFiles().length;i++)
			{
				try
				{
					// Any file whose name is shorter than 24 characters or has non-digits at
					// positions 10 to 23 makes expireDate throw, which the catch below logs before
					// going on to the next file.
					if(expireDate(file.listFiles()[i].getName()))
					{
						System.out.println("File need to change: "+file.listFiles()[i].getName());
						// The moved file gets a new name built from the current second, with no
						// extension, in the CDR directory.
						File destFile=new File(this.filePathCdr+"/"+"MobiPortal"+this.sdf.format(new Date()));
						// The rename is attempted only when setting the modification time
						// succeeds, and its result is not checked, so a file that fails to move
						// stays and is checked again at the next rotation.
						if(file.listFiles()[i].setLastModified(System.currentTimeMillis()))
							file.listFiles()[i].renameTo(destFile);
						Thread.sleep(10L);
					}
				}
				catch(Exception e)
				{
					System.out.println("Exception in setFileName: "+e);
				}
			}
		}
		this.fileName="MobiPortal"+this.sdf.format(new Date())+".log";
	}

	private void createFile()
	{
		try
		{
			// Appending mode means a name reused within the same second adds to the existing file
			// rather than replacing it.
			File file=new File(this.filePathTmp+this.fileName);
			this.writer	=new FileWriter(file,true);
		}
		catch(Exception e)
		{
			System.out.println("Exception in write billing record to file CDR: "+e);
		}
	}

	private void changeFileName()
	{
		try
		{
			// The old file is closed before setFileName runs, so it can be moved in the same pass,
			// and timer is reset before the new file opens so the next rotation counts from here.
			this.writer.close();
			this.setFileName();
			System.out.println("Change file name................"+fileName);
			this.timer=new Date();
			this.createFile();
		}
		catch(Exception e)
		{
			System.out.println("Exception in change filename: "+e);
		}
	}
	
	public void write(int serviceCode,String sender,String receiver,String timeReceive,String timeSend,int procResult,String info,int beCharged)
	{
		// Local numbers with these prefixes lose their leading 0 and gain 84, e.g. 0912345678
		// becomes 84912345678; other receivers stay as given.
		if(receiver.startsWith("04") || receiver.startsWith("08") || receiver.startsWith("090") || receiver.startsWith("091") || receiver.startsWith("095") || receiver.startsWith("098"))
			receiver="84"+receiver.substring(1);
		// Code 10 is billed as 1; then 1 with a non-84 receiver becomes -1 and -1 with an 84
		// receiver becomes 1, so the sign follows the receiver.
		if(serviceCode==10)
			serviceCode=1;
			
		if(serviceCode==1 && !receiver.startsWith("84"))
			serviceCode=-1;
			
		if(serviceCode==-1 && receiver.startsWith("84"))
			serviceCode=1;
		
		String billingRecord=sender+":";
		billingRecord+="04995:";
		// For beCharged -1 or -2 the code field is replaced by FF or F and the service name is
		// forced to index 0; any other value writes the code itself.
		if(beCharged==-1)
		{
			serviceCode=0;
			billingRecord+="FF:";
		}	
		else if(beCharged==-2)
		{
			serviceCode=0;
			billingRecord+="F:";
		}	
		else
			billingRecord+=String.valueOf(serviceCode)+":";
				
		// A code of -1 uses index 1, so e.g. code 10 to a receiver without 84 yields the field
		// pair -1:Sms.
		billingRecord+=serviceName[Math.abs(serviceCode)]+":";
		billingRecord+=receiver+":";
		billingRecord+=timeReceive+":";
		billingRecord+=timeSend+":";
		// This overload always writes 1 and 0 where the other one writes unitsCharged and
		// volumeCharged.
		billingRecord+="1:";
		billingRecord+="0:";
		billingRecord+=String.valueOf(procResult)+":";
		billingRecord+=info;
		writeToFile(billingRecord);
	}
	
	/**
	 * Same normalization and layout as the first overload, with the caller's unit and volume
	 * counts in place of the fixed 1 and 0.
	 */
	public void write(int serviceCode,String sender,String receiver,String timeReceive,String timeSend, int unitsCharged, int volumeCharged,int procResult,String info,int beCharged)
	{
		if(receiver.startsWith("04") || receiver.startsWith("08") || receiver.startsWith("090") || receiver.startsWith("091") || receiver.startsWith("095") || receiver.startsWith("098"))
			receiver="84"+receiver.substring(1);
		if(serviceCode==10)
			serviceCode=1;
			
		if(serviceCode==1 && !receiver.startsWith("84"))
			serviceCode=-1;
			
		if(serviceCode==-1 && receiver.startsWith("84"))
			serviceCode=1;
			
		String billingRecord=sender+":";
		billingRecord+="04995:";
		if(beCharged==-1)
		{
			serviceCode=0;
			billingRecord+="FF:";
		}
		else if(beCharged==-2)
		{
			serviceCode=0;
			billingRecord+="F:";
		}	
		else
			billingRecord+=String.valueOf(serviceCode)+":";
		billingRecord+=serviceName[Math.abs(serviceCode)]+":";
		billingRecord+=receiver+":";
		billingRecord+=timeReceive+":";
		billingRecord+=timeSend+":";
		billingRecord+=String.valueOf(unitsCharged)+":";
		billingRecord+=String.valueOf(volumeCharged)+":";
		billingRecord+=String.valueOf(procResult)+":";
		billingRecord+=info;
		writeToFile(billingRecord);
	}
	private void writeToFile(String billingRecord)
	{
		Date temp = new Date();
		// Rotation happens before the write, so the record goes into the new file; with
		// time2Change 100000 a record written 100 s or more after opening starts a new file.
		if(temp.getTime()-this.timer.getTime()>=time2Change)
			this.changeFileName();
		try
		{
			// Flushing after each record keeps the file complete on disk between writes; a failure
			// is logged and the record is dropped.
			this.writer.write(billingRecord+"\r\n");
			this.writer.flush();
		}
		catch(Exception e)
		{
			System.out.println("Exception in write billing data to file");
		}
	}
	public void close()
	{
		try
		{
			this.writer.close();
		}
		catch(Exception e)
		{
			System.out.println("Exeption in close: "+e);
		}
	}

	/**
	 * Returns true when the timestamp in characters 10 to 23 of the name is more than time2Change
	 * milliseconds before now.
	 */
	public boolean expireDate(String fileName)
	{
		System.out.println("Check expireDate filename: "+fileName);
		Date newTime = new Date();
		Date oldTime = new Date();
		
		// For a name whose characters 10 to 23 are 20031029180312 this sets 2003, month index 9
		// (October), day 29, 18:03:12; milliseconds keep the current value of oldTime.
		oldTime.setYear(Integer.parseInt(fileName.substring(10,14))-1900);
		oldTime.setMonth(Integer.parseInt(fileName.substring(14,16))-1);
		oldTime.setDate(Integer.parseInt(fileName.substring(16,18)));
		oldTime.setHours(Integer.parseInt(fileName.substring(18,20)));
		oldTime.setMinutes(Integer.parseInt(fileName.substring(20,22)));
		oldTime.setSeconds(Integer.parseInt(fileName.substring(22,24)));
		
		// Strictly greater, while writeToFile rotates on greater-or-equal.
		if(newTime.getTime()-oldTime.getTime() > this.time2Change)
			return true;
		return false;
	}

	public static void main(String[] args)
	{
		// Manual check with a 100-second rotation period that parses a sample name.
		CDRWriter writer = new CDRWriter("d:/temp/t/","d:/temp/cdr","txt",100000,9999);	
		writer.expireDate("MobiPortal20031029180312_0001");
	}

}
