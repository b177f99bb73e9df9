/*
 * Requests a verification code under business code 561130 for a phone number and verify type. It
 * reads the code the server returns into verifyCode.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 获取验证码。<br>
 * 561130
 *
 */
public class VerifyCodeMessage extends TftMessage {
	
	public String phoneNumber; //手机号
	public String verifyType; // 验证码类型
	public String verifyCode; //验证码
	
	public VerifyCodeMessage() {
		super("561130",null);
	}

	public VerifyCodeMessage(MessageCallback callback) {
		super("561130",callback);
	}

	@Override
	public boolean parseResponse(String response) {
		
		try {

			JsonMap jsObject = new JsonMap(response);
			
			parseHeader(jsObject);
			
			// verifyCode is overwritten from the reply's Verifycode. If the key is absent, the
			// JSONException leads to false.
			verifyCode = jsObject.getString("Verifycode");
			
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
			jsObject.put("VerifyType", verifyType);
			// ret is set only after both puts succeed, so a JSONException leaves it null.
			ret = jsObject.toString();
		} catch (JSONException e) {
			logger.error(e);
		}
		
		return ret;
	}

}
