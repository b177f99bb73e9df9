/*
 * Requests a verification code for a phone number and order under code 561130 and stores the
 * Verifycode value from the reply in verifyCode. The five request fields are sent as set, while
 * verifyCode is written only by parseResponse.
 */
package cn.drabevo.tftpay.plugin.message;

import org.json.JSONException;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

public class SendVerifyCodeMessage extends TftMessage {
	public String phoneNumber;
	public String verifyType;
	public String transAmount;
	public String orderNumber;
	public String merchantId;
	public String verifyCode;
	
	public SendVerifyCodeMessage() {
		super("561130", null);
	}
	
	public SendVerifyCodeMessage(MessageCallback listener) {
		super("561130", listener);
	}

    /**
     * The order number goes under the Ordernumber key here, not OrderNumber as in the payment
     * messages. Returns null after logging a JSONException.
     */
    @Override
    public String buildRequest() {
    	JsonMap requestData = new JsonMap();
   	 	try {
			putHeader(requestData);
			requestData.put("PhoneNumber", phoneNumber);
			requestData.put("VerifyType", verifyType);
			requestData.put("Transamt", transAmount);
			requestData.put("Ordernumber", orderNumber);
			requestData.put("MerchantID", merchantId);
		} catch (JSONException e) {
			logger.logException(e);
			return null;
		}
   	 	return requestData.toString();
    }

    /**
     * verifyCode is overwritten only when its lookup succeeds; any JSONException is printed and
     * the method returns false.
     */
    @Override
    public boolean parseResponse(String responseContent) {
	  try {
		JsonMap responseData = new JsonMap(responseContent);
	  	parseHeader(responseData);
	  	verifyCode = responseData.getString("Verifycode");
	  } catch (JSONException e) {
		e.printStackTrace();
		return false;
	  }
	  return true;
    }

  
}
