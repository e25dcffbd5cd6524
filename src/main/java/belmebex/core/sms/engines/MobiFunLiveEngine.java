/*
 * Forwards gift and EMS requests to a remote VAS service found through JNDI, handling one message
 * at a time on its own thread. The content is parsed into a one-digit EMS type, a service ID and a
 * receiver number, plus custom text for type 8, and the receiver is normalised to its 84-prefixed
 * form. sendEms is then called on a cached remote client, which is looked up again once if a send
 * throws. Malformed requests get a reply from 995 instead, and after the class manager's queue is
 * drained the thread count is decremented.
 */
package belmebex.core.sms.engines;

import com.neo.mbfportal.vasservice.VasService;
import com.neo.mbfportal.vasservice.VasServiceHome;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class MobiFunLiveEngine extends Thread implements MessageProcessing, Serializable {

	Message msg = null;
	HandlerBean bean = null;
	ProcessingClassManager classManager = null;
	/**
	 * The remote client is created on the first send and kept for later messages handled by this
	 * thread.
	 */
	private VasService vasClient = null;

	public MobiFunLiveEngine() {
	}

	public int messageProcessing(Message msg, ProcessingClassManager classManager, HandlerBean bean) {
		this.msg = msg;
		this.classManager = classManager;
		this.bean = bean;
		start();
		return 0;
	}

	public void run() {
		try {

			do {

				try {

					// These defaults apply when parsing fails. The default receiver has 11 digits
					// and starts with 84, so a parse failure still reaches the invalid-structure
					// reply rather than the invalid-number one.
					int ems_id = 1;
					String receiver = "84900000000";
					String company_name = "1000000";
					String message = "From 995 MobiFone";

					String from = "";

					String sender = msg.getSender();

					String content = msg.getContent();

					boolean isStructOK = false;

					int index = -1;

					try {
						// The first character is the EMS type and must be a digit. Otherwise a
						// NumberFormatException leaves isStructOK false, and empty content also
						// throws here.
						ems_id = Integer.parseInt(String.valueOf(content.charAt(0)));
						index = content.indexOf(" ");
						if (index != -1) {
							// Content "1180214 0912345678" yields type 1, service ID "180214" and
							// receiver "0912345678", with a gift message that names the sender.
							company_name = content.substring(1, index);
							receiver = content.substring(index + 1, content.length()).trim();
							from = sender;
							message = "Gui tang boi " + from;
							// For type 8, the first token after the service ID is the receiver and
							// the rest is the message text.
							if (ems_id == 8) {
								index = receiver.indexOf(" ");

								if (index != -1) {
									message = receiver.substring(index + 1, receiver.length()).trim();
									receiver = receiver.substring(0, index).trim();
								}
							}

						} else {
							// With no space, the service ID is everything after the type digit and
							// the content goes to the sender.
							company_name = content.substring(1, content.length());
							receiver = sender;
						}
						// A 10-digit local number loses its leading digit and gains 84:
						// "0912345678" becomes "84912345678".
						if (receiver.length() == 10)
							receiver = "84" + receiver.substring(1, 10);
						isStructOK = true;
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("Message : " + content + " invalid structure!");
					}

					String service_id = company_name;

					// Only 11-character numbers starting with 84 are accepted; any other number
					// gets the invalid-number reply.
					if (receiver.length() == 11 && receiver.startsWith("84")) {
						if (!isStructOK) {
							bean.sendMessage("995", sender,
									"Tin nhan khong hop le - gui tin nhan theo mau MASONOIDUNG va gui den 995. Vi du soan 1180214 va gui den so 995!",
									-1, "995");
						} else {

							try {
								// Looks up the remote home through JNDI, narrows it and creates
								// the client, only when no client is cached.
								if (vasClient == null) {
									System.out.println("VASClient not connected, now connecting...");
									Properties env = new Properties();
									env.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
									env.setProperty("java.naming.provider.url", "vas-host.example:1099");
									env.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
									Context ctx = new InitialContext(env);

									Object homeObject = ctx.lookup("mobileportal/vasservice");
									VasServiceHome vasServiceHome = (VasServiceHome) PortableRemoteObject.narrow(homeObject,
											VasServiceHome.class);
									vasClient = vasServiceHome.create();
									System.out.println("VASClient connected");
								}

								boolean send_result = vasClient.sendEms(ems_id, sender, receiver, service_id, message, content);

								if (send_result) {
									System.out.println("VAS sent - from " + sender + " to " + receiver);
								} else {
									System.out.println("VAS not sent - from " + sender + " to " + receiver);
								}

							} catch (Exception e) {
								// Any failure, including a stale cached client, triggers one fresh
								// lookup and a single resend. A second failure is only logged, and
								// the loop moves on.
								System.out.println("Sending VAS Error, try reconnect to VAS server and send again!");

								try {
									Properties env = new Properties();
									env.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
									env.setProperty("java.naming.provider.url", "vas-host.example:1099");
									env.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
									Context ctx = new InitialContext(env);


									Object homeObject = ctx.lookup("mobileportal/vasservice");
									VasServiceHome vasServiceHome = (VasServiceHome) PortableRemoteObject.narrow(homeObject,
											VasServiceHome.class);
									vasClient = vasServiceHome.create();
									System.out.println("VASClient reconnected");
									boolean send_result = vasClient.sendEms(ems_id, sender, receiver, service_id, message, content);

									if (send_result) {
										System.out.println("VAS sent - from " + sender + " to " + receiver);
									} else {
										System.out.println("VAS not sent - from " + sender + " to " + receiver);
									}

								} catch (Exception e2) {
									System.out.println("MobifunliveEngine reconnect and send message failed");
									e2.printStackTrace();
								}
							}

						}
					} else {
						bean.sendMessage(
								"995",
								sender,
								"So may gui tang " + receiver + " khong hop le - phai thuoc Vietnam co dang 849xxxxxxxx hoac 09xxxxxxxx", -1,
								"995");
					}

				} catch (Exception ex) {
					System.out.println("Exception in MobifunLiveEngine process message: " + ex.getMessage());
				}
			} while ((msg = classManager.getMessage()) != null);
		} catch (Exception e) {
			System.out.println("Exception in while loop: " + e.getMessage());
		}
		// Reached after the queue returns null or after an exception escapes the loop; in both
		// cases the manager's thread count is decremented once.
		classManager.decThreadCount();
		System.out.println("Decrease thread of MobiFunLiveEngine..." + classManager.getThreadCount());
	}

}
