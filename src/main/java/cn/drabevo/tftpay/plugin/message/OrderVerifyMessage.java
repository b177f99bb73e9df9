/*
 * Verifies an order against the cardholder's identity under the signed 561152 code. The request
 * carries the order details plus the user name, id type and number, card number, card PIN and
 * remember flag, and the reply yields a transaction date. It shares key strings and request shape
 * with the payment-confirm message but sends identity data in place of the CVN2, validity, phone
 * and code fields.
 */
package cn.drabevo.tftpay.plugin.message;

import org.json.JSONException;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

public class OrderVerifyMessage extends TftMessage {
	
	private String merchantIdKey = "MerchantID";
	private String orderNumberKey = "OrderNumber";
	private String productNameKey = "Productname";
	private String merchantNameKey  = "Merchant";
	private String orderDateKey = "Orderdate";
	private String statusKey = "Status";
	private String productDescKey = "Productdes";
	private String transAmountKey = "Transamt";
	private String userNameKey = "UserName";
	private String idTypeCodeKey = "idTypeCode";
	private String userIdNoKey = "UserIdNo";
	private String bankCardNoKey = "BankCardNo";
	private String cardPinKey = "Cardpin";
	private String isRememberUserInfoKey = "IsRemberUserInfo";
	private String transDateKey = "Transdate";

	public String merchantId;
	public String orderNumber;
	public String transAmount;
	public String productName;
	public String merchantName;
	public String orderDate;
	public String orderStatus;
	public String productDesc;
	public String userName;
	public String idTypeCode;
	public String userIdNo;
	public String bankCardNo;
	public String cardPin;
	public String isRememberUserInfo;
	
	public String transDate;
	
	public OrderVerifyMessage(MessageCallback listener) {
		super("561152", listener);
		this.setSigned(true);
	}
 
    /**
     * Fourteen body keys follow the header; orderStatus goes under Status and cardPin under
     * Cardpin, put last. Returns null after logging a JSONException.
     */
    @Override
    public String buildRequest() {
    	JsonMap requestData = new JsonMap();
   	 	try {
			putHeader(requestData);
			requestData.put(merchantIdKey, merchantId);
			requestData.put(orderNumberKey, orderNumber);
			requestData.put(transAmountKey, transAmount);
			requestData.put(productNameKey, productName);
			requestData.put(merchantNameKey, merchantName);
			requestData.put(orderDateKey, orderDate);
			requestData.put(statusKey, orderStatus);
			requestData.put(productDescKey, productDesc);
			requestData.put(userNameKey, userName);
			requestData.put(idTypeCodeKey, idTypeCode);
			requestData.put(userIdNoKey, userIdNo);
			requestData.put(bankCardNoKey, bankCardNo);
			requestData.put(isRememberUserInfoKey, isRememberUserInfo);
			requestData.put(cardPinKey, cardPin);
		} catch (JSONException e) {
			logger.logException(e);
			return null;
		}
   	 	return requestData.toString();
    }


	/**
	 * Reads the header, then Transdate; a JSONException from either is printed and yields false,
	 * leaving transDate as it was if the lookup was never reached.
	 */
	@Override
	public boolean parseResponse(String responseContent) {
	  try {
		JsonMap responseData = new JsonMap(responseContent);
	  	parseHeader(responseData);
	  	transDate = responseData.getString(transDateKey);
	  } catch (JSONException e) {
		e.printStackTrace();
		return false;
	  }
	  return true;
	    
	}	
}
