package cn.drabevo.tftpay.plugin.pin;

import java.security.MessageDigest;

/**
 * MD5 of a text as lower-case hex, e.g. "abc" gives "900150983cd24fb0d6963f7d28e17f72". Used for
 * passwords, card numbers and certificate serials.
 */
public final class HashUtil {

	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				buffer.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
			}
			return buffer.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
