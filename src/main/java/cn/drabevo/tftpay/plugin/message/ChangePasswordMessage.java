/*
 * Sends a password change under business code 561109, carrying the phone number and the new and
 * old passwords. It reads back only the error code and message.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 修改密码
 *
 */
public class ChangePasswordMessage extends TftMessage {

	public String phoneNumber; //手机号
	public String newPassword; //新密码
	public String oldPassword; // 原密码

	public ChangePasswordMessage() {
		super("561109", null);
	}

	public ChangePasswordMessage(MessageCallback callback) {
		super("561109", callback);
	}

	@Override
	public boolean parseResponse(String response) {

		try {

			JsonMap jsObject = new JsonMap(response);

			parseHeader(jsObject);

			return true;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public String buildRequest() {

		JsonMap jsObject = new JsonMap();

		String ret = null;
		try {
			putHeader(jsObject);
			jsObject.put("PhoneNumber", phoneNumber);
			jsObject.put("newPassword", newPassword);
			jsObject.put("oldPassword", oldPassword);
			// ret is assigned only after every put succeeds. A JSONException leaves it null, so a
			// null return means the request could not be built.
			ret = jsObject.toString();
		} catch (JSONException e) {
			logger.error(e);
		}

		return ret;
	}

}
