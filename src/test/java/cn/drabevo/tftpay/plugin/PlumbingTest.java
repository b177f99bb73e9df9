/*
 * Checks the shared helpers the screens rely on against the server's key material and code tables:
 * the MD5 form of login passwords, RSA encryption of card PINs, SHA1withRSA checks of signed
 * replies, the result-code table, parameter parsing, the phone-number rule and the exit helper.
 * serverKey loads the server's PKCS12 store so a test can decrypt and sign as the server does.
 * Apart from that shared loader, each test stands alone.
 */
package cn.drabevo.tftpay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.drabevo.tftpay.plugin.common.CertCrypto;
import cn.drabevo.tftpay.plugin.common.ParamParser;
import cn.drabevo.tftpay.plugin.common.ResultMessages;
import cn.drabevo.tftpay.plugin.util.AppExitHelper;
import cn.drabevo.tftpay.plugin.util.PhoneUtils;

/** Shared plumbing the screens rest on: what the client sends (passwords, card PINs), the check of
 * what it gets, the phone number rule. */
@RunWith(RobolectricTestRunner.class)
public class PlumbingTest {

	/** The stand-in server's private keys ("pin" for raw/srcert, "sign" for raw/servercert). */
	static Key serverKey(String alias) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		// The path is relative to the working directory, so the tests have to run from the project
		// root.
		FileInputStream in = new FileInputStream("stubs/payserver/keys.p12");
		keys.load(in, "CHANGE_ME".toCharArray());
		in.close();
		// The same password opens the store and the key entry.
		return keys.getKey(alias, "CHANGE_ME".toCharArray());
	}

	@Test
	public void passwordIsSentAsTheMd5TheServerStores() {
		// seed.json stores abc123 as e99a18c4...
		assertEquals("e99a18c428cb38d5f260853678922e03", CertCrypto.encodeText("abc123"));
	}

	@Test
	public void cardPinDecryptsWithTheServersPrivateKey() throws Exception {
		// The card number goes in alongside the PIN, but only the PIN should come back after
		// decryption.
		String sent = CertCrypto.encryptWithCert(RuntimeEnvironment.getApplication(), "123456", "6222020200112233445");
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, serverKey("pin"));
		// The result is Base64 decoded, then decrypted with RSA and PKCS#1 v1.5 padding using the
		// "pin" key.
		assertEquals("123456", new String(rsa.doFinal(Base64.getDecoder().decode(sent)), "UTF-8"));
	}

	@Test
	public void replySignedByTheServerPassesAndATamperedOneFails() throws Exception {
		String reply = "0000000000交易成功20240101120000";
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign((PrivateKey) serverKey("sign"));
		s.update(reply.getBytes("UTF-8"));
		String sign = Base64.getEncoder().encodeToString(s.sign());
		assertTrue(CertCrypto.verifySignature(reply, sign));
		// Changing a single digit of the result code must break the signature.
		assertFalse(CertCrypto.verifySignature(reply.replace("0000000000", "0000000001"), sign));
	}

	@Test
	public void resultCodesFindTheirOwnMessages() {
		Map m = ResultMessages.buildCodeMap();
		// Trimmed so that whitespace around the stored message does not matter.
		assertEquals("资金不足", ((String) m.get("0000CP2051")).trim());
		assertEquals("ILLEGAL SERVICE CODE ERROR", m.get("0000010101"));
		assertEquals("处理完成", m.get("0000EL0000"));
		assertTrue(m.containsKey("0000EL3000"));
	}

	@Test
	public void paramValuesKeepTheirPadding() {
		// The '=' characters at the end of a value must stay part of that value and must not be
		// taken as separators.
		Map p = new ParamParser().parseParams("merChantPaytype=3&sign=YWJjZA==");
		assertEquals("YWJjZA==", p.get("sign"));
		assertEquals("YWI=", new ParamParser().parseParams("sign=YWI=").get("sign"));
	}

	@Test
	public void phoneCheckTakesElevenDigitMobilesOnly() {
		assertTrue(PhoneUtils.isValidPhoneNumbers("13800138000"));
		// Ten digits are refused.
		assertFalse(PhoneUtils.isValidPhoneNumbers("1380013800"));
	}

	@Test
	public void exitHelperOpensTheExitDialog() {
		android.app.Activity screen = Robolectric.setupActivity(android.app.Activity.class);
		AppExitHelper.exit(screen);
		// exit starts DailogActivity from the given screen, and that dialog activity is what the
		// check looks for.
		assertEquals(DailogActivity.class.getName(),
				Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
