/*
 * STAND-IN for the prepaid IN gateway, which commands the network, deployed by
 * the container stand-in at neo/vms/ingateway. The subscribers' homezones are
 * kept in this JVM: registering sets one when the subscriber has none (code 0)
 * and is refused with code 3 and "...:<current zone>" otherwise; cancelling
 * removes it (code 0), or is refused with code 3 when there is none.
 */
package vms.ingate;

import java.util.HashMap;
import java.util.Map;

public class PrepaidInfoBean {
	private static final Map homezones = new HashMap();

	public ResponseInfo setHomezone(String msisdn, boolean register, String zone) {
		synchronized (homezones) {
			String current = (String) homezones.get(msisdn);
			if (register) {
				if (current != null) return new ResponseInfo(3, "Subscriber has a homezone:" + current);
				homezones.put(msisdn, zone);
				return new ResponseInfo(0, "Homezone set:" + zone);
			}
			if (current == null) return new ResponseInfo(3, "Subscriber has no homezone");
			homezones.remove(msisdn);
			return new ResponseInfo(0, "Homezone removed:" + current);
		}
	}
}
