package cn.drabevo.tftpay.plugin.common;

import cn.drabevo.tftpay.plugin.pin.HashUtil;

/**
 * The encoding the server expects for passwords: hex MD5 of the UTF-8 text, lower case unless
 * upperCase is set.
 */
final class TextCodec {

	static String encode(String text, boolean upperCase) {
		String hex = HashUtil.hash(text);
		return upperCase ? hex.toUpperCase() : hex;
	}
}
