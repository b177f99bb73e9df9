package cn.drabevo.util.codec.binary;

import android.util.Base64;

/**
 * Base64 decoding of text bytes (line breaks allowed).
 */
public class ByteCodec {

	public static byte[] decode(byte[] base64) {
		return Base64.decode(base64, Base64.DEFAULT);
	}
}
