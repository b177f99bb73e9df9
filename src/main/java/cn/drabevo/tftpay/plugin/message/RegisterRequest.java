/*
 * Unsigned registration message. buildRequest sends the phone number, login password, pay password
 * and verify code. A successful parseResponse stores the reply's LoginToken in loginToken.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 用户注册
 * 
 * 
 */
public class RegisterRequest extends TftMessage {

	public String phoneNumber;
	public String password;
	public String payPassword;
	public String verifyCode;
	public String loginToken;

	public RegisterRequest() {
		super("561102", null);
	}

	public RegisterRequest(MessageCallback callback) {
		super("561102", callback);
	}

	@Override
	public boolean parseResponse(String response) {
		try {
			JsonMap jo = new JsonMap(response);
			parseHeader(jo);
			// loginToken is only read from the reply and never sent. A JSONException raised in
			// parseHeader leaves any earlier token in place.
			loginToken = jo.getString("LoginToken");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String buildRequest() {
		JsonMap jo = new JsonMap();
		try {
			putHeader(jo);
			jo.put("PhoneNumber", phoneNumber);
			jo.put("Password", password);
			jo.put("PayPassword", payPassword);
			jo.put("Verifycode", verifyCode);
			return jo.toString();
		} catch (JSONException e) {
			JsonMap.logError(e);
		}
		return null;
	}

}
