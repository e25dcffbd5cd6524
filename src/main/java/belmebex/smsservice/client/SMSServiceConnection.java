/*
 * Client-side helper that sends an SMSServiceMessage to a remote SMSService bean.
 * initConnection2Gateway builds a JNDI InitialContext aimed at the configured provider URL, looks
 * up the bean name, narrows the reference to SMSServiceHome and creates a service instance. send
 * repeats this lookup on every call and then returns the ResultMessage from sendMessage.
 */
package belmebex.smsservice.client;

import belmebex.common.ResultMessage;
import belmebex.smsservice.sms.SMSService;
import belmebex.smsservice.sms.SMSServiceHome;
import belmebex.smsservice.utils.SMSServiceMessage;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class SMSServiceConnection implements Serializable{
	String lookup=null;
	String gatewayBeanName=null;
	SMSService gateway;
	//constructor
	public SMSServiceConnection(String lookup, String gatewayBeanName){
		this.lookup = lookup;
		this.gatewayBeanName =gatewayBeanName;
	}

	/**
	 * Naming, remote and create failures are all swallowed and yield null, so the caller sees only
	 * a missing gateway.
	 */
	SMSService initConnection2Gateway() {
		 SMSService gateway = null;
		 try{
			 Properties p = new Properties();
			 p.setProperty("java.naming.factory.initial","org.jnp.interfaces.NamingContextFactory");
			 // lookup is the naming provider's host:port, for example "localhost:1099" as Test
			 // passes it.
			 p.setProperty("java.naming.provider.url",lookup);
			 p.setProperty("java.naming.factory.url.pkgs","org.jboss.naming:org.jnp.interfaces");
			 InitialContext context = new InitialContext(p);
			 
			 System.out.println("Looking up");
			 Object beanRef = context.lookup(gatewayBeanName);
			 System.out.println("Lookup OK");
			 SMSServiceHome gatewayHome = (SMSServiceHome) PortableRemoteObject.narrow(beanRef,SMSServiceHome.class);
			 gateway = gatewayHome.create();
			 System.out.println("Connected");
    	}
	 	catch (NamingException ne){}
    	catch (RemoteException e){}
    	catch (CreateException ce){}

		return gateway;
	}
    public ResultMessage send(SMSServiceMessage smsm){
    	try{
    		// A fresh lookup and create runs for each message; the gateway field keeps only the
    		// most recent instance.
    		gateway = initConnection2Gateway();
			return gateway.sendMessage(smsm);
		}
		catch(Exception e){
			// Any failure, including the NullPointerException from a null gateway after a failed
			// lookup, becomes result code 4 with a fixed text.
			return new ResultMessage(4,"Khong the ket noi voi SMSServiceBean");
		}    	 
    }

	public static void main(String[] arg){

			SMSServiceConnection sender = new SMSServiceConnection("smsservice.example:1099","mobileportal/smsservice");
			try{
				for (int i=0;i<1;i++){
					SMSServiceMessage sm = new SMSServiceMessage("84900000001","84900000001","Test from Bravo",-1,"84900000001");
					System.out.println(sm.toString());
					ResultMessage rs = sender.send(sm);
					// A result code of 0 is treated as sent; anything else prints the result
					// string.
					if (rs.getResultCode() == 0){System.out.println("Da gui roi");} else {System.out.println("Fail: "+rs.getResultString());}
				}
			}catch(Exception e){
				System.out.println("E: KHong gui duoc");
			}

	}
}
