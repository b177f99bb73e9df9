/*
 * Sends a phone number, sign code and password under code 561114 and only checks the reply's
 * header, storing nothing else. Its body is built the same way as the sign-in message's; only the
 * code differs.
 */
package cn.drabevo.tftpay.plugin.message;

import org.json.JSONException;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

public class SignInCheckMessage extends TftMessage {
	public String phoneNumber;
	public String signCode;
	public String password;
		
	public SignInCheckMessage() {
		super("561114", null);
	}
	
	public SignInCheckMessage(MessageCallback listener) {
		super("561114", listener);
	}

    /**
     * Returns null after logging if any put throws JSONException.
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
     * Success means the text parsed and parseHeader did not throw JSONException; the result
     * depends on nothing in the body.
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
