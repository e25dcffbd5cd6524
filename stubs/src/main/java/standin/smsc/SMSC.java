/*
 * STAND-IN for the operator's SMSC. It hands on to OpenSMPP's simulator classes
 * (org.opensmpp:opensmpp-sim): it listens on port 2775 (or the port given as
 * argument) for the gateway's bind, with the users of etc/users.txt. Each line
 * typed on standard input, "sender receiver text", is delivered to the bound
 * gateway as a deliver_sm (text in ISO-8859-1); each submit_sm of the gateway
 * is printed on one line: source, destination, esm class, data coding, text
 * (as hex when binary). It keeps listening after standard input ends.
 */
package standin.smsc;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.smpp.pdu.DeliverSM;
import org.smpp.pdu.Request;
import org.smpp.pdu.SubmitSM;
import org.smpp.smscsim.DeliveryInfoSender;
import org.smpp.smscsim.SMSCListenerImpl;
import org.smpp.smscsim.ShortMessageStore;
import org.smpp.smscsim.SimulatorPDUProcessor;
import org.smpp.smscsim.util.Table;

public class SMSC {
	static volatile SimulatorPDUProcessor gateway;

	static void print(SubmitSM s) {
		try {
			boolean binary = (s.getEsmClass() & 0x40) != 0 || s.getDataCoding() != 0;
			System.out.println("submit_sm " + s.getSourceAddr().getAddress() + " " + s.getDestAddr().getAddress()
					+ " esm=0x" + Integer.toHexString(s.getEsmClass() & 0xff) + " dcs=0x" + Integer.toHexString(s.getDataCoding() & 0xff)
					+ " " + (binary ? s.getShortMessageData().getHexDump() : s.getShortMessage("ISO-8859-1")));
		} catch (Exception e) {
			System.out.println("submit_sm not printed: " + e);
		}
	}

	public static void main(String[] args) throws Exception {
		final ShortMessageStore store = new ShortMessageStore();
		final Table users = new Table("etc/users.txt");
		final DeliveryInfoSender receipts = new DeliveryInfoSender();
		receipts.start();
		SMSCListenerImpl listener = new SMSCListenerImpl(args.length > 0 ? Integer.parseInt(args[0]) : 2775, true);
		listener.setPDUProcessorFactory(session -> {
			SimulatorPDUProcessor p = new SimulatorPDUProcessor(session, store, users) {
				public void clientRequest(Request r) {
					if (r instanceof SubmitSM) print((SubmitSM) r);
					super.clientRequest(r);
				}
			};
			p.setDisplayInfo(false);
			p.setDeliveryInfoSender(receipts);
			return gateway = p;
		});
		listener.start();
		System.out.println("SMSC listening; type: sender receiver text");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] f = line.trim().split("\\s+", 3);
			if (f.length < 3) {
				System.out.println("usage: sender receiver text");
			} else if (gateway == null || !gateway.isActive()) {
				System.out.println("no gateway is bound: not delivered");
			} else {
				try {
					DeliverSM d = new DeliverSM();
					d.setSourceAddr(f[0]);
					d.setDestAddr(f[1]);
					d.setShortMessage(f[2], "ISO-8859-1");
					gateway.serverRequest(d);
					System.out.println("deliver_sm " + f[0] + " " + f[1] + " " + f[2]);
				} catch (Exception e) {
					System.out.println("not delivered: " + e);
				}
			}
		}
	}
}
