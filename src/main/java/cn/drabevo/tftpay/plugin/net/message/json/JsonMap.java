package cn.drabevo.tftpay.plugin.net.message.json;

import cn.drabevo.tftpay.plugin.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON body of a message (request or reply).
 */
public class JsonMap extends JSONObject {

	public JsonMap() {
	}

	public JsonMap(String json) throws JSONException {
		super(json);
	}

	public static void logError(Throwable e) {
		Logger.error(e);
	}
}
