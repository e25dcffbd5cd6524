/*
 * Handler contract, loaded by class name, that receives the message, its manager and the bean.
 */
package belmebex.core.sms;

import belmebex.common.Message;

public interface MessageProcessing {
  public int messageProcessing(Message msg,ProcessingClassManager cm,HandlerBean session);
}
