package belmebex.core.sms;

import belmebex.common.Message;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ProcessingClassManager.
 * <p> This class manage the thread of each module to ensure
 * number of thread is not over max value
 *</p>
*/
public class ProcessingClassManager implements Serializable {
  String className=null;
  int    threadCount=0;
  int    maxThread=0;
  ArrayList messageBuffer = null;
  
  /** Creates a new instance of ProcessingClassManager */
  public ProcessingClassManager(String className,int maxThread) {
    this.className = className;
    this.maxThread = maxThread;
    messageBuffer = new ArrayList();
  }
  
  /**
   * incThreadCount 
   * <p> Increase value of threadCount
   * </p>
   */
  public synchronized void incThreadCount() {
    threadCount++;
  }
  
  /**
   * decThreadCount 
   * <p> Decrease value of threadCount
   * </p>
   * @return boolean the result
   */
  public synchronized boolean decThreadCount() {
    // The count never goes below zero. false means there was no matching increment.
    if (threadCount>0) {
      threadCount--;
      return(true);
    }
    return(false);
  } 
  
  /**
   * getThreadCount 
   * get the number of thread
   *
   * @return int
   */
  public int getThreadCount() {
    return(threadCount);
  } 
  
  /**
   * getClasName()
   * get the class name
   *
   * @return String
   */
  public String getClassName() {
    return( className );
  }
  
  public synchronized boolean putMessage(Message msg) {
    try {
      messageBuffer.add(msg);
      return true;
    }
    catch (Exception e ){
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * Buffered messages come out oldest first. Returns null when the buffer is empty.
   */
  public synchronized Message getMessage() {
    try {
      if (messageBuffer.size() <= 0 )
			{
				return null;
			}
			else
			{
      	Message msg = (Message)messageBuffer.remove(0);
     		return( msg );	
			}	  	
    }
    catch (Exception e ){
      e.printStackTrace();
    }
    return( null );
  }
  
  /**
   * isThreadFull 
   * <p> Check now the thread is full
   * </p>
   *
   * @return boolean the result
   */  
  public boolean isThreadFull() {
    // A maxThread of 0 or less makes every message go to the buffer.
    if (threadCount>=maxThread) 
    { 
      return true;
    }
    else 
    { 
      return false;
    }
  }
  
  /**
   * getMaxThread 
   * <p> The maximum number of thread will be opened
   *	</p>
   *
   * @return int
   */  
  public int getMaxThread() {
    return maxThread;
  }
  
  /**
   * setMaxThread 
   * The maximum number of thread will be opened
	 *
   * @param  maxThread
   */
  public void setMaxThread(int maxThread) {
    this.maxThread = maxThread;
  }
}
