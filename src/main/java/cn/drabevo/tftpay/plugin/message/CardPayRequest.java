/*
 * Carries a signed card payment. The caller fills the order fields and the cardholder fields, and
 * buildRequest writes them after the header under the key strings declared below. parseResponse
 * reads back the header and only the transaction date. Each private key string pairs with one
 * public field of the same meaning. transDate is the only field that is read and never sent.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 展示信用卡支付
 * 
 * 
 */
public class CardPayRequest extends TftMessage {

	public String merchantId;
	public String orderNumber;
	public String amount;
	public String productName;
	public String merchant;
	public String orderDate;
	public String orderStatus;
	public String productDesc;

	public String userName;
	public String idTypeCode;
	public String userIdNo;
	public String bankCardNo;
	public String rememberUserInfo;
	public String cvn2;
	public String bankPhoneNo;
	public String verifyCode;
	public String validDate;

	public String transDate;

	private String merchantIdKey = "MerchantID";
	private String orderNumberKey = "OrderNumber";
	private String productNameKey = "Productname";
	private String merchantKey = "Merchant";
	private String orderDateKey = "Orderdate";
	/**
	 * orderStatus is written under this "Status" key, so the field name and the key name differ.
	 */
	private String statusKey = "Status";
	private String productDescKey = "Productdes";
	/**
	 * amount is sent under "Transamt" exactly as the caller set it, with no formatting or
	 * conversion here.
	 */
	private String amountKey = "Transamt";
	private String userNameKey = "UserName";
	private String idTypeCodeKey = "idTypeCode";
	private String userIdNoKey = "UserIdNo";
	private String bankCardNoKey = "BankCardNo";
	private String rememberUserInfoKey = "IsRemberUserInfo";
	private String cvn2Key = "CVN2";
	private String validDateKey = "ValDate";
	private String bankPhoneNoKey = "BankPhoneNo";
	private String verifyCodeKey = "Verifycode";

	private String transDateKey = "Transdate";

	public CardPayRequest(MessageCallback callback) {
		super("561154", callback);
		setSigned(true);
	}

	@Override
	public boolean parseResponse(String response) {
		try {
			JsonMap jo = new JsonMap(response);
			parseHeader(jo);
			// Only Transdate is read from the response, so every other field keeps the value that
			// was sent.
			this.transDate = jo.getString(transDateKey);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String buildRequest() {
		JsonMap jo = new JsonMap();
		try {
			putHeader(jo);
			jo.put(merchantIdKey, merchantId);
			jo.put(orderNumberKey, orderNumber);
			jo.put(amountKey, amount);
			jo.put(productNameKey, productName);
			jo.put(merchantKey, merchant);
			jo.put(orderDateKey, orderDate);
			jo.put(statusKey, orderStatus);
			jo.put(productDescKey, productDesc);
			jo.put(userNameKey, userName);
			jo.put(idTypeCodeKey, (idTypeCode));
			jo.put(userIdNoKey, userIdNo);
			jo.put(bankCardNoKey, bankCardNo);
			jo.put(rememberUserInfoKey, rememberUserInfo);
			jo.put(cvn2Key, cvn2);
			jo.put(validDateKey, validDate);
			jo.put(bankPhoneNoKey, bankPhoneNo);
			jo.put(verifyCodeKey, verifyCode);
			return jo.toString();
		} catch (JSONException e) {
			JsonMap.logError(e);
		}
		// This line is reached only after a JSONException. Callers get null instead of a partial
		// JSON string, so they must check for null before sending.
		return null;
	}

}
