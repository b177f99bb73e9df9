/*
 * Builds a login request from phone number, login password, payment password and verification
 * code, and keeps the login token from the reply. buildRequest puts those four fields after the
 * superclass header; parseResponse runs the shared header parsing and then requires LoginToken,
 * returning false if it cannot be read.
 */
package cn.drabevo.tftpay.plugin.message;

import org.json.JSONException;
import org.json.JSONObject;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

/**
 * 登录消息实现
 * 
 */
public class LoginMessage extends TftMessage {
	// 请求字段
	public String phoneNumber, password, verifyCode, payPassword;
	// 返回字段
	public String loginToken;

	public LoginMessage() {
		super("561102", null);
	}

	public LoginMessage(MessageCallback msgCbk) {
		super("561102", msgCbk);
	}

	public boolean parseResponse(String recvString) {
		boolean ok = true;

		try {
			JSONObject jobj = new JsonMap(recvString);
			parseHeader(jobj);
			loginToken = jobj.getString("LoginToken");
		} catch (JSONException e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}

	@Override
	public String buildRequest() {
		String jstr = null;
		try {
			JSONObject jobj = new JsonMap();
			putHeader(jobj);
			jobj.put("PhoneNumber", phoneNumber);
			jobj.put("Password", password);
			jobj.put("PayPassword", payPassword);
			jobj.put("Verifycode", verifyCode);
			jstr = jobj.toString();
		} catch (JSONException e) {
			logger.logException(e);
		}
		return jstr;
	}

}
