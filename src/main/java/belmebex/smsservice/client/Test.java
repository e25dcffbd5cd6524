/*
 * Performs a single manual send through SMSServiceConnection to a naming service on localhost port
 * 1099 and prints the returned result string.
 */
package belmebex.smsservice.client;

import belmebex.common.ResultMessage;
import belmebex.smsservice.utils.SMSServiceMessage;

public class Test{
	public static void main(String[] args){

			try{
				SMSServiceConnection sender = new SMSServiceConnection("localhost:1099","mobileportal/smsservice");
					SMSServiceMessage sm = new SMSServiceMessage("84900000002","84900000003","Test from acme",-1,"84900000002");
					ResultMessage rs = sender.send(sm);
					
					
					System.out.println("Re\rsu\nlt: "+rs.getResultString());
				
			}catch(Exception e){
				// send reports connection failures as a result code rather than throwing, so this
				// catch handles only other errors.
				System.out.println("E: KHong gui duoc");
			}
	}
}
