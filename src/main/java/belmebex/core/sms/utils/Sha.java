package belmebex.core.sms.utils;

import java.security.MessageDigest;

/**
 * Sha
 * <p>- Makes the hash of a password or PIN that is stored in place of it</p>
 */
public class Sha {
	/** @return the SHA-1 digest of the text, in hexadecimal */
	public String pwCreate(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
		}
		return hex.toString();
	}
}
