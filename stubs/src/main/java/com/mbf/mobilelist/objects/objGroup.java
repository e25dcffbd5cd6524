/*
 * STAND-IN for the MobiList service's group record (not served by any
 * registry).
 */
package com.mbf.mobilelist.objects;

import java.io.Serializable;

public class objGroup implements Serializable {
	private String groupName;

	public objGroup(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() { return groupName; }
}
