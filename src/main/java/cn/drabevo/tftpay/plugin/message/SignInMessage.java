/*
 * Signs in with a phone number, sign code and password under code 561111, and passes the reply
 * only to parseHeader. Callers fill the three public fields before calling buildRequest.
 */
package cn.drabevo.tftpay.plugin.message;

import org.json.JSONException;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

public class SignInMessage extends TftMessage {
	public String phoneNumber;
	public String signCode;
	public String password;
	
	public SignInMessage() {
		// Leaves callback null and signed false.
		super("561111", null);
	}
	
	/**
	 * Passes the callback to the superclass; like the no-argument form, it does not call
	 * setSigned.
	 */
	public SignInMessage(MessageCallback listener) {
		super("561111", listener);
	}

    /**
     * Sends the header, then PhoneNumber, Signcode and Password in that order; returns null after
     * logging a JSONException.
     */
    @Override
    public String buildRequest() {
    	JsonMap requestData = new JsonMap();
   	 	try {
			putHeader(requestData);
			requestData.put("PhoneNumber", phoneNumber);
			requestData.put("Signcode", signCode);
			requestData.put("Password", password);
		} catch (JSONException e) {
			logger.logException(e);
			return null;
		}
   	 	return requestData.toString();
    }


	
	/**
	 * Returns false when the reply is not valid JSON or the header parse throws; no body field is
	 * read.
	 */
	@Override
	public boolean parseResponse(String responseContent) {
		try {
		  	JsonMap responseData = new JsonMap(responseContent);
		  	parseHeader(responseData);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
