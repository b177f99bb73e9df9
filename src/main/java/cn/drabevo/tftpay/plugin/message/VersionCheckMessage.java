/*
 * Builds a request carrying the client platform and version, and reads whether a newer client
 * exists, whether updating is forced and where to fetch it. The three reply values are kept as the
 * server's strings and are not converted to booleans.
 */
package cn.drabevo.tftpay.plugin.message;

import org.json.JSONException;
import org.json.JSONObject;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

/**
 * 用于版本的检测升级
 * 
 */
public class VersionCheckMessage extends TftMessage {
	// 请求字段
	public String uaSystem, uaVersion, clientVersion, typeNo;
	// 返回字段
	public String isNewVersion, isForceUpdate, newClientUrl;

	/**
	 * Calls the superclass no-argument constructor, so no message code or callback is passed from
	 * here.
	 */
	public VersionCheckMessage() {
	}

	public VersionCheckMessage(MessageCallback msgCbk) {
		super("561170", msgCbk);
	}

	public boolean parseResponse(String recvString) {
		// Starts false and becomes true only after all three keys are read.
		boolean ok = false;
		try {
			JSONObject jobj = new JsonMap(recvString);

			parseHeader(jobj);

			this.isNewVersion = jobj.getString("IsNewVerson");
			this.isForceUpdate = jobj.getString("IsForceUpdate");
			this.newClientUrl = jobj.getString("NewClientURL");

			ok = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ok;
	}

	@Override
	public String buildRequest() {
		String jstr = null;
		try {
			JSONObject jobj = new JsonMap();
			putHeader(jobj);
			jobj.put("UASystem", uaSystem);
			jobj.put("UAVersion", uaVersion);
			jobj.put("ClientVerson", clientVersion);
			jobj.put("TypeNo", typeNo);
			jstr = jobj.toString();
		} catch (Exception e) {
			logger.logObject(e);
		}
		return jstr;
	}

}
