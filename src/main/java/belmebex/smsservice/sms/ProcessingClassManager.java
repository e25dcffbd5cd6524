package belmebex.smsservice.sms;

import belmebex.smsservice.utils.SMSServiceMessage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Only putMessage and getMessage take the lock. The thread count and maxThread are read and
 * written without one.
 */
public class ProcessingClassManager implements Serializable{
	String className = null;
	int threadCount = 0;
	int maxThread = 0;
	ArrayList messageBuffer = null;
	
	/*
	*	Constructor
	*/
	public ProcessingClassManager(String className, int maxThread){
		this.className = className;
		this.maxThread = maxThread;
		messageBuffer = new ArrayList();
	}//end constructor
	
	
	/*
	*	Increase thread count
	*/
	public void incThreadCount(){
		threadCount++;
	}//end incThreadCount()
	
	/*
	*	Decrease thread count
	*/
	public boolean decThreadCount(){
		// The count never goes below zero. false means there was nothing to release.
		if(threadCount > 0){
			threadCount--;
			return true;
		}else{
			return false;
		}
	}//end decThreadCount()
	
	/*
	*	Return current running thread count
	*/
	public int getThreadCount(){
		return threadCount;
	}//end getThreadCount()
	
	public String getClassName(){
		return className;
	}
	
	/*
	*	This function is synchronized with getMessage function
	*/
	public synchronized boolean putMessage(SMSServiceMessage msg){
		try{
			messageBuffer.add(msg);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}//end putMessage()
	
	/*
	*	This function is synchronized with putMessage function
	*/
	public synchronized SMSServiceMessage getMessage(){
		try{
			if (messageBuffer.size()>0){
				// Oldest message first. null on an empty buffer and on error.
				SMSServiceMessage msg = (SMSServiceMessage)messageBuffer.remove(0);
				return msg;
			}
			else return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}//end getMessage
	
	/*
	*	Return bolean true if thread count is 
	*	greater or equal max_thread count
	*	return false if thread count less than max_thread count
	*/
	public boolean isThreadFull(){
		// A maxThread of 0 or less makes this always full.
		if (threadCount >= maxThread){
			return true;
		}else return false;
	}
	
	public int getMaxThread(){
		return maxThread;
	}

	public void setMaxThread(int maxThread) {
		this.maxThread = maxThread;
	}

}
