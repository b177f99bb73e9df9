/*
 * Sets a new password under business code 561112, sending the phone number, the old and new
 * passwords and the login token. The reply is read only for its error header.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 设置密码
 *
 */
public class SetPasswordMessage extends TftMessage{
	
	// 561112
	public String phoneNumber; //手机号
	public String newPassword; // 新密码
	public String oldPassword; // 老密码
	public String loginToken; // 登录动态令牌
	
	public SetPasswordMessage() {
		super("561112",null);
	}
	
	public SetPasswordMessage(MessageCallback callback) {
		super("561112",callback);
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
		// Null is returned when building fails, because request is assigned only after every put
		// has succeeded.
		String request = null;
		JsonMap jsObject = new JsonMap();
		
		
		try {
			
			putHeader(jsObject);
			jsObject.put("PhoneNumber", phoneNumber);			
			jsObject.put("newPassword", newPassword);
			jsObject.put("oldPassword", oldPassword);
			// Unlike the change-password message (561109), this request also carries LoginToken.
			jsObject.put("LoginToken", loginToken);
			
			request = jsObject.toString();
			
		} catch (JSONException e) {
			logger.error(e);
		}
		
		return request;
	}

}
