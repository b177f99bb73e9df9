package cn.drabevo.tftpay.plugin.transport;

import android.os.Bundle;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wallet's requests and replies over TlsSocketClient: one JSON object holding the transaction
 * code under "MCODE" and each string of the Bundle under its own key. A signed request adds
 * SignMessageKey (the signed keys, comma-separated) and SignMessage (Base64 of SHA1withRSA with the
 * user's private key over the UTF-8 of those values joined in that order).
 */
public final class BundleTransport {

	public static String pack(String txCode, Bundle bundle) {
		JSONObject json = new JSONObject();
		try {
			json.put("MCODE", txCode);
			for (Iterator it = bundle.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				json.put(key, bundle.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static String buildSignedRequest(String txCode, Bundle bundle, byte[] privateKey) throws Exception {
		StringBuilder keys = new StringBuilder(), values = new StringBuilder();
		for (Iterator it = bundle.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			keys.append(keys.length() > 0 ? "," : "").append(key);
			values.append(bundle.getString(key));
		}
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
		signature.update(values.toString().getBytes("UTF-8"));
		bundle.putString("SignMessageKey", keys.toString());
		bundle.putString("SignMessage", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
		return pack(txCode, bundle);
	}

	/** The reply's fields as strings; a reply that is no JSON object gives an empty Bundle. */
	public static Bundle unpack(String reply) {
		Bundle bundle = new Bundle();
		try {
			JSONObject json = new JSONObject(reply);
			for (Iterator it = json.keys(); it.hasNext();) {
				String key = (String) it.next();
				bundle.putString(key, json.optString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
}
