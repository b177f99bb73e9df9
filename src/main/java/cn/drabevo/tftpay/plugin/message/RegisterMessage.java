/*
 * Registers a phone number with a sign code and password under business code 561111. The request
 * is MCODE plus those three keys, and the reply only updates errorCode and errorMsg.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

public class RegisterMessage extends TftMessage {
	
	
	// 561111
	public String phoneNumber;
	public String signCode;
	public String password;
	
	public RegisterMessage() {
		super("561111",null);
	}
	
	public RegisterMessage(MessageCallback callback) {
		super("561111",callback);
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
		
		// request stays null if a put throws, and the caller sees that as a null return.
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
