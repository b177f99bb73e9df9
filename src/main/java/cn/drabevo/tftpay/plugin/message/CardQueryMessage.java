/*
 * Sends one bank card number under the signed 561151 code and reads back four values about that
 * card: its type and the IsAuthentication, IsPay and IsRemberUserInfo flags. The key names sit in
 * private fields, so the request and parse sides use the same strings.
 */
package cn.drabevo.tftpay.plugin.message;

import org.json.JSONException;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

public class CardQueryMessage extends TftMessage {
	
	private String bankCardNoKey = "BankCardNo";
	private String cardTypeKey = "CardType";
	private String isAuthenticationKey = "IsAuthentication";
	private String isPayKey = "IsPay";
	private String isRememberUserInfoKey = "IsRemberUserInfo";

	public String bankCardNo;
	public String cardType;
	public String isAuthentication;
	public String isPay;
	public String isRememberUserInfo;
	
	public CardQueryMessage(MessageCallback listener) {
		super("561151", listener);
		this.setSigned(true);
	}
 
    /**
     * Only the header and BankCardNo go out; the other public fields are filled by parseResponse,
     * not sent. Returns null after logging a JSONException.
     */
    @Override
    public String buildRequest() {
    	JsonMap requestData = new JsonMap();
   	 	try {
			putHeader(requestData);
			requestData.put(bankCardNoKey, bankCardNo);
		} catch (JSONException e) {
			logger.logException(e);
			return null;
		}
   	 	return requestData.toString();
    }


	
	/**
	 * The four fields are set in order, so if a later lookup throws, the earlier ones already hold
	 * new values while the method returns false.
	 */
	@Override
	public boolean parseResponse(String responseContent) {
	  try {
		JsonMap responseData = new JsonMap(responseContent);
	  	parseHeader(responseData);
	  	cardType = responseData.getString(cardTypeKey);
	  	isAuthentication = responseData.getString(isAuthenticationKey);
	  	isPay = responseData.getString(isPayKey);
	  	isRememberUserInfo = responseData.getString(isRememberUserInfoKey);
	  } catch (JSONException e) {
		e.printStackTrace();
		return false;
	  }
	  return true;
	    
	}	
}
