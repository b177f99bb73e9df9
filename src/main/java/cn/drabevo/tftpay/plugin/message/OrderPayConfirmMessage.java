/*
 * Confirms payment of an order under the signed 561155 code. The request echoes the order's
 * details together with the card number, CVN2, validity date, bank phone number and verification
 * code, and the reply supplies only a transaction date. Key strings live in private fields shared
 * by both directions, so a key renamed in one place changes both the request and the parse.
 */
package cn.drabevo.tftpay.plugin.message;

import org.json.JSONException;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

public class OrderPayConfirmMessage extends TftMessage {
	
	private String merchantIdKey = "MerchantID";
	private String orderNumberKey = "OrderNumber";
	private String productNameKey = "Productname";
	private String merchantNameKey  = "Merchant";
	private String orderDateKey = "Orderdate";
	private String statusKey = "Status";
	private String productDescKey = "Productdes";
	private String transAmountKey = "Transamt";
	private String bankCardNoKey = "BankCardNo";
	private String isRememberUserInfoKey = "IsRemberUserInfo";
	private String cvn2Key = "CVN2";
	private String valDateKey = "ValDate";
	private String bankPhoneNoKey = "BankPhoneNo";
	private String verifyCodeKey = "Verifycode";
	private String transDateKey = "Transdate";

	public String merchantId;
	public String orderNumber;
	public String transAmount;
	public String productName;
	public String merchantName;
	public String orderDate;
	public String orderStatus;
	public String productDesc;
	public String bankCardNo;
	public String isRememberUserInfo;
	public String cvn2;
	public String valDate;
	public String bankPhoneNo;
	public String verifyCode;
	
	public String transDate;
	
	public OrderPayConfirmMessage(MessageCallback listener) {
		super("561155", listener);
		this.setSigned(true);
	}
 
    /**
     * Header first, then fourteen body keys in a fixed order; orderStatus goes out under the
     * Status key. On JSONException it logs and returns null instead of a partial JSON string.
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
			requestData.put(bankCardNoKey, bankCardNo);
			requestData.put(isRememberUserInfoKey, isRememberUserInfo);
			requestData.put(cvn2Key, cvn2);
			requestData.put(valDateKey, valDate);
			requestData.put(bankPhoneNoKey, bankPhoneNo);
			requestData.put(verifyCodeKey, verifyCode);
		} catch (JSONException e) {
			logger.logException(e);
			return null;
		}
   	 	return requestData.toString();
    }


	/**
	 * Only Transdate is read after the header; a JSONException from either step is printed and
	 * gives false, and transDate stays unchanged if the failure came before its lookup.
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
