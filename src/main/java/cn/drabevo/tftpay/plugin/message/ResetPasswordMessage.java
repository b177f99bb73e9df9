/*
 * Resets a password under business code 561114, sending PhoneNumber, Signcode and Password after
 * the MCODE header. The reply is read only for its error header.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

// 561114
public class ResetPasswordMessage extends TftMessage{
	
	public String phoneNumber;
	public String signCode;
	public String password;
	
	public ResetPasswordMessage() {
		super("561114",null);
	}
	
	public ResetPasswordMessage(MessageCallback callback) {
		super("561114",callback);
	}

	@Override
	public boolean parseResponse(String response) {
		
		try {
			
			JsonMap jsObject = new JsonMap(response);
			
			parseHeader(jsObject);
			
			// True only means the reply was JSON; the result of the reset is in errorCode and
			// errorMsg.
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return false;
	}

	@Override
	public String buildRequest() {
		String request = null;
		JsonMap jsObject = new JsonMap();
		
		
		try {
			
			putHeader(jsObject);
			jsObject.put("PhoneNumber", phoneNumber);			
			jsObject.put("Signcode", signCode);
			jsObject.put("Password", password);
			
			request = jsObject.toString();
			
		} catch (JSONException e) {
			logger.error(e);
		}
		
		return request;
	}

}
