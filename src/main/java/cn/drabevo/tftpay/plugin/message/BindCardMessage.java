/*
 * Builds and parses the card-binding exchange under business code 561115. buildRequest writes
 * MCODE plus phone number, verify code, ID number, card number and password into a JSON string.
 * parseResponse keeps only the error header from the reply.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

public class BindCardMessage extends TftMessage{
	
	// 561115
	public String phoneNumber;	
	public String verifyCode;
	public String userIdNo;
	public String cardNo;
	public String password;
	
	public BindCardMessage() {
		super("561115",null);
	}
	public BindCardMessage(MessageCallback callback) {
		super("561115",callback);
	}

	@Override
	public boolean parseResponse(String response) {
		
		try {
			
			JsonMap jsObject = new JsonMap(response);
			
			parseHeader(jsObject);
			
			// True only says the reply parsed as JSON; the outcome is left in errorCode and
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
			jsObject.put("Verifycode", verifyCode);
			jsObject.put("Useridnu", userIdNo);
			jsObject.put("Cardno", cardNo);
			jsObject.put("Password", password);
			request = jsObject.toString();
			
		} catch (JSONException e) {
			logger.error(e);
		}
		
		return request;
	}

}
