/*
 * Keeps a static table of named settings, filled once when the class loads, and reads a private
 * key from a keystore file using two of those settings. getSetting and load both read the same
 * map, and loadPrivateKey resolves the keystore file name and the key alias through getSetting.
 */
package cn.drabevo.tftpay.plugin.security;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

public final class PluginConfig
{
	private static String fileName = "FileName";

	/**
	 * Several entries map a key to the same string; others hold file names, network endpoints and
	 * numeric limits kept as text.
	 */
	private static Map settings = new HashMap();

	static
	{
		settings.put("config", "tempus");
		settings.put("prikey", "prikey.dat");
		settings.put("pubkey", "pubkey.dat");
		settings.put("mycert", "mycert.pem");
		settings.put("buycert", "buycert.pem");
		settings.put("bankcert", "bankcert.cer");
		settings.put("paycert", "paycert.pem");
		settings.put("TelNumber", "TelNumber");
		settings.put("HaveTel", "HaveTel");
		settings.put("isFirst", "isFirst");
		settings.put("SetCFCAPWD", "SetCFCAPWD");
		settings.put("isRemberUser", "isRemberUser");
		settings.put("SMSPort", "106570000000000000");
		settings.put("ksalias", "KeyStore");
		settings.put("pkalias", "privatekey");
		settings.put("PWDWidget", "SoftKeyboard.jar");

		settings.put("bankpub", "bankpub");
		settings.put("keystorepwd", "KEYSTORE_PASSWORD_PLACEHOLDER");
		settings.put("UserStatus", "UserStatus");
		settings.put("UpdateURL", "https://www.update.example/download/plug/upgrade.xml");
		settings.put("isNotifyUpdate", "isNotifyUpdate");
		settings.put("servicephone", "4000000000");
		settings.put("NoAction", "0.25");
		settings.put("TouchTime", "TouchTime");
		settings.put("cfcapwderror", "cfcapwderror");
		settings.put("pwderrorcount", "3");
		settings.put("cfcaunlock", "3");
		settings.put("ErrorTime", "ErrorTime");
		settings.put("versioncode", "1.0");

		settings.put("BuyIP", "203.0.113.10");
		settings.put("BuyPort", "1516");
		settings.put("PayIP", "203.0.113.10");
		settings.put("PayPort1", "1618");
		settings.put("PayPort2", "1619");
	};

	/**
	 * Returns the shared map itself, so a caller's put or remove changes what every later
	 * getSetting sees.
	 */
	public static Map load()
	{
		return settings;
	}

	public static String getSetting(String key)
	{
		// Unknown keys yield null.
		return (String) settings.get(key);
	}

	public static byte[] loadPrivateKey(Context context, String pwd) throws IOException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException
	{
		char[] password = pwd.toCharArray();
		// The keystore file lives in the app's private storage under the name held by the ksalias
		// entry.
		FileInputStream stream = context.openFileInput(getSetting("ksalias"));
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(stream, password);
		// The same password unlocks the store and the entry; getKey returns null when the pkalias
		// alias is absent, and getEncoded then throws.
		Key key = keyStore.getKey(getSetting("pkalias"), password);
		return key.getEncoded();
	}
}
