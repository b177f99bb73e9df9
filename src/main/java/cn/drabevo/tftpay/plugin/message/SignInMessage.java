package cn.drabevo.tftpay.plugin.message;

import org.json.JSONException;

import cn.drabevo.tftpay.plugin.net.message.json.JsonBody;

/**
 * Sign-in request under business code 561111. The reply holds only the common Errorcode and
 * Errormsg.
 */
public class SignInMessage extends TftMessage {
	public String phoneNumber;
	public String signCode;
	public String password;
	
	public SignInMessage() {
		// Leaves listener null and requireSign false.
		super("561111", null);
	}
	
	public SignInMessage(ResponseListener listener) {
		super("561111", listener);
	}

    @Override
    public String buildRequest() {
    	JsonBody requestData = new JsonBody();
   	 	try {
			writeHeader(requestData);
			requestData.put("PhoneNumber", phoneNumber);
			requestData.put("Signcode", signCode);
			requestData.put("Password", password);
		} catch (JSONException e) {
			logger.logException(e);
			return null;
		}
   	 	return requestData.toString();
    }


	
	@Override
	public boolean parseResponse(String responseContent) {
		try {
		  	JsonBody responseData = new JsonBody(responseContent);
		  	// Only a reply that is not valid JSON makes this return false. A missing Errorcode
		  	// leaves errorCode unchanged.
		  	readResponse(responseData);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
