package belmebex.core.sms.utils;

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

/**
 * Sends SMS messages through a remote SMSService bean found by JNDI lookup and retries until
 * delivery succeeds. The constructor looks the bean up once; send calls it and, on any failure,
 * waits and looks it up again before the next try.
 */
public class Sender implements Serializable{
    String lookup = null;
    String beanName = null;
    SMSService gateway;


    public Sender(String lookup,String beanName){
        this.lookup = lookup;
        this.beanName = beanName;
        gateway = initConnection2Gateway();
    }
    /**
     * Builds a JBoss naming context from the provider URL in lookup, finds beanName, narrows it to
     * the home interface and creates the service. Returns null when the lookup, the remote call or
     * the creation fails, and the error is only printed.
     */
    SMSService initConnection2Gateway() {
        SMSService service = null;
            System.out.print("Attemping to connect to SMSService...");
            try {
                Properties prop = new Properties();
                prop.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
                prop.setProperty("java.naming.provider.url", lookup);
                prop.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
                InitialContext context = new InitialContext(prop);
                Object ref = context.lookup(beanName);
                SMSServiceHome home = (SMSServiceHome) PortableRemoteObject.narrow(ref, SMSServiceHome.class);
                service = home.create();
                System.out.println("Connection successful...");
            } catch (NamingException ex) {
                System.out.println("NamingException: " + ex);
            } catch (RemoteException ex) {
                System.out.println("RemoteException: " + ex);
            } catch (CreateException ex) {
                System.out.println("CreateException: " + ex);
            }
            return service;
    }
    /**
     * Blocks the caller until the message is accepted, with no limit on attempts. A null gateway
     * from a failed lookup throws inside the try and is retried the same way.
     */
    public void send(SMSServiceMessage msg){

            boolean notSent = true;
            while(notSent){
                try {
                    System.out.println("Sending..."+msg.toString());
                    gateway.sendMessage(msg);
                    notSent = false;
                }catch (Exception e) {
                    System.out.println("Error in send message to Gateway: " + e);
                    notSent = true;
                    try {
                        // Waits ten seconds between attempts, then replaces the gateway with a
                        // fresh lookup, which may again be null.
                        Thread.sleep(10000);
                        System.out.println("Trying connect to SMSGateway...");
                        gateway = initConnection2Gateway();
                    }catch (Exception ex) {

                    }
                }
            }
    }
    public static void main(String[] args){
        Sender s = new Sender("localhost:1099","belmebex/smsservice");
        SMSServiceMessage msg = new SMSServiceMessage("992","84900000000","Test thu cai sao khong duoc",0,"992");
        s.send(msg);
    }

}
