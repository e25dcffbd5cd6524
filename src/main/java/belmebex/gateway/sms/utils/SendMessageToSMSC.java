/*
 * A low-priority thread that takes SMSMessages from getNextMessageToSMSC and submits them through
 * an SMPPClient looked up in the shared name-to-client map. Every message goes to the client keyed
 * "noname", whatever the message contains. If that client exists but getState is false, or submit
 * fails, the message is handed back with addSmscMessage. If no such client exists, the message is
 * only reported on the console.
 */
package belmebex.gateway.sms.utils;

import belmebex.gateway.sms.SMSGW;
import belmebex.gateway.sms.smpp.SMPPClient;

import java.text.SimpleDateFormat;
import java.util.TreeMap;

public class SendMessageToSMSC extends Thread{
	private TreeMap smppClientTree;
	private SMSGW smsgw;
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	
	public SendMessageToSMSC(TreeMap smppClientTree, SMSGW smsgw){
		this.setPriority(Thread.MIN_PRIORITY);
		this.smsgw = smsgw;
		this.smppClientTree = smppClientTree;
		System.out.println(sdf.format(new java.util.Date())+": Thread send message to SMSC started");		
	}
	public void run(){
		SMSMessage sms = null;
		SMPPClient smppClient = null;
		String smppConnectionName = null;
		while (true){
			try{
				while ((sms=smsgw.getNextMessageToSMSC()) != null) {
					smppConnectionName = "noname";
					// A missing key yields null, which selects the print-only branch below.
					smppClient = (SMPPClient) smppClientTree.get(smppConnectionName);
					if (smppClient!=null && smppClient.getState()){
						if (smppClient.submit(sms)){
							Thread.sleep(10);
						}else{
							System.out.println(sdf.format(new java.util.Date())+": Cannot submit message to SMSC. Smpp connection not etablished");
							smsgw.addSmscMessage(sms);						
						}
					}else{
						if (smppClient!=null){smsgw.addSmscMessage(sms);}
						else System.out.println(sdf.format(new java.util.Date())+": No smpp connection found: "+smppConnectionName);
						Thread.sleep(10);
					}
				}
			Thread.sleep(2000);
			}catch(Exception e){
				System.out.println(sdf.format(new java.util.Date())+": Exception in submit message to SMSC: "+e);
				
			}
		}
	}
}
