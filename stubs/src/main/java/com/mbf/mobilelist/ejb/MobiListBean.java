/*
 * STAND-IN for the MobiList service, deployed by the container stand-in at
 * mobilist/ejb: each owner's groups of mobile numbers, kept in this JVM.
 * Numbers are 09xxxxxxxx(x) or 849xxxxxxxx(x) and are kept as 84...; a list
 * of numbers is separated by commas, semicolons or blanks. Answers: >0 done,
 * 0 nothing to act on, -1 a number that is no mobile number, -2 a group that
 * the owner already has.
 */
package com.mbf.mobilelist.ejb;

import com.mbf.mobilelist.objects.objGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MobiListBean {
	private static final Map owners = new HashMap();

	public String getMobileNumber(String text) {
		String s = text == null ? "" : text.trim();
		if (!s.matches("(84|0)9\\d{8,9}")) return "0";
		return s.startsWith("0") ? "84" + s.substring(1) : s;
	}

	private Map groups(String owner) {
		Map g = (Map) owners.get(owner);
		if (g == null) {
			g = new LinkedHashMap();
			owners.put(owner, g);
		}
		return g;
	}

	private String[] numbers(String mobiles) {
		String[] list = mobiles.trim().split("[ ,;]+");
		for (int i = 0; i < list.length; i++) {
			list[i] = getMobileNumber(list[i]);
			if (list[i].equals("0")) return null;
		}
		return list;
	}

	public synchronized int createGroup(String groupName, String owner) {
		if (getMobileNumber(owner).equals("0")) return -1;
		Map g = groups(getMobileNumber(owner));
		if (g.containsKey(groupName.toLowerCase())) return -2;
		g.put(groupName.toLowerCase(), new Object[] {new objGroup(groupName), new ArrayList()});
		return 1;
	}

	public synchronized int createGroup(String groupName, String owner, String mobiles) {
		String[] list = numbers(mobiles);
		if (list == null) return -1;
		int status = createGroup(groupName, owner);
		if (status > 0) addMobileToGroup(groupName, mobiles, owner);
		return status;
	}

	public synchronized int addMobileToGroup(String groupName, String mobiles, String owner) {
		ArrayList members = getMobileOfGroup(groupName, owner);
		if (members == null) return 0;
		String[] list = numbers(mobiles);
		if (list == null) return -1;
		for (int i = 0; i < list.length; i++) {
			if (!members.contains(list[i])) members.add(list[i]);
		}
		return list.length;
	}

	public synchronized boolean groupIsExist(String groupName, String owner) {
		return getMobileOfGroup(groupName, owner) != null;
	}

	public synchronized int deleteGroup(String groupName, String owner) {
		if (getMobileNumber(owner).equals("0")) return -1;
		return groups(getMobileNumber(owner)).remove(groupName.toLowerCase()) == null ? 0 : 1;
	}

	public synchronized int removeMobileFromGroup(String mobile, String owner, String groupName) {
		String number = getMobileNumber(mobile);
		if (number.equals("0") || getMobileNumber(owner).equals("0")) return -1;
		ArrayList members = getMobileOfGroup(groupName, owner);
		return members != null && members.remove(number) ? 1 : 0;
	}

	/** @return the group's numbers, null when the owner has no such group */
	public synchronized ArrayList getMobileOfGroup(String groupName, String owner) {
		Object[] group = (Object[]) groups(getMobileNumber(owner)).get(groupName.toLowerCase());
		return group == null ? null : (ArrayList) group[1];
	}

	public synchronized ArrayList getAllGroup(String owner) {
		ArrayList list = new ArrayList();
		Object[] all = groups(getMobileNumber(owner)).values().toArray();
		for (int i = 0; i < all.length; i++) {
			list.add(((Object[]) all[i])[0]);
		}
		return list;
	}
}
