package cn.drabevo.crypto;

import android.util.Base64;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with public keys: encrypting short texts (card PINs) and checking the server's SHA1withRSA
 * signatures.
 */
public class RsaEncryptor {

	/**
	 * Base64 (no line breaks) of RSA/ECB/PKCS1Padding over the UTF-8 text, with the key given by
	 * its decimal modulus and exponent. The padding text (the card number) is not part of the
	 * cipher text.
	 */
	public String encrypt(String clearText, String padding, String modulus, String exponent) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(clearText.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The RSA key of a DER SubjectPublicKeyInfo. */
	public PublicKey loadPublicKey(byte[] encoded) {
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** True when sign is the SHA1withRSA signature of data under key. */
	public boolean verify(PublicKey key, byte[] data, byte[] sign) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(data);
			return signature.verify(sign);
		} catch (GeneralSecurityException e) {
			return false;
		}
	}
}
