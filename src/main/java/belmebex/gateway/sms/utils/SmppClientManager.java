/*
 * Supervises every SMPP client in the shared name-to-client map. On each pass it calls bind on any
 * client whose getState is false and runs checkEnquireLink on the rest. It then sleeps
 * time2CheckEnquireLink milliseconds before the next pass.
 */
package belmebex.gateway.sms.utils;

import belmebex.gateway.sms.SMSGW;
import belmebex.gateway.sms.smpp.SMPPClient;

import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.TreeMap;

public class SmppClientManager extends Thread{
	TreeMap smppClientTree; 
	SMPPClient smppClient;
	SMSGW smsgw;
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	public SmppClientManager(TreeMap smppClientTree, SMSGW smsgw){
		this.smppClientTree = smppClientTree;
		this.smsgw = smsgw;
	}
	public void run(){
		// Names are copied once when the thread starts, so clients added to the map later are
		// never visited.
		Set set = smppClientTree.keySet();
		String[] smppClientName = new String[set.size()];
		for (int i=0;i<smppClientName.length;i++){
			smppClientName[i]=(String)set.toArray()[i];
		}
		
		while (true){
			// each client checked on its own, and the pause taken after every pass
			for (int i=0;i<smppClientName.length;i++){
				// Because the try sits inside the loop, a failing bind or enquire-link on one
				// client does not skip the remaining clients in that pass.
				try{
					smppClient = (SMPPClient) smppClientTree.get(smppClientName[i]);
					// A name whose entry is gone from the map gives null here; the resulting
					// exception is logged like any other failure.
					if (!smppClient.getState()){
						System.out.println(sdf.format(new java.util.Date())+": Smpp connection "+smppClient.getName()+" fail, try to reconnect");
						smppClient.bind();
					}else{
						smppClient.checkEnquireLink();
				
					}
				}catch(Exception e){
					System.out.println("Exception in smppClient manager: "+e);
					smsgw.errLog.writeToLogWithDate("Exception in smppClient manager: "+e);
				
				}
			}
			try{
				Thread.sleep(smsgw.time2CheckEnquireLink);
			}catch(InterruptedException e){
			}
		}
		
	}
}
