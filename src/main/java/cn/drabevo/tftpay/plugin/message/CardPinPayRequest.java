/*
 * Carries a signed payment that uses a card number and a card PIN. buildRequest writes the header,
 * order details, user identity fields, card number, remember flag and PIN. parseResponse keeps
 * only the header and the transaction date. Its keys match CardPayRequest's, except that Cardpin
 * replaces CVN2, ValDate, BankPhoneNo and Verifycode.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 展示充值卡支付
 * 
 * 
 */
public class CardPinPayRequest extends TftMessage {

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
	public String cardPin;
	public String transDate;

	/**
	 * The "Const" suffix changes nothing: these two are ordinary instance fields, just like the
	 * other key strings.
	 */
	private String merchantIdKeyConst = "MerchantID";
	private String orderNumberKeyConst = "OrderNumber";
	private String productNameKey = "Productname";
	private String merchantKey = "Merchant";
	private String orderDateKey = "Orderdate";
	private String statusKey = "Status";
	private String productDescKey = "Productdes";
	private String amountKey = "Transamt";
	private String userNameKey = "UserName";
	private String idTypeCodeKey = "idTypeCode";
	private String userIdNoKey = "UserIdNo";
	private String bankCardNoKey = "BankCardNo";
	private String cardPinKey = "Cardpin";
	private String rememberUserInfoKey = "IsRemberUserInfo";

	private String transDateKey = "Transdate";

	public CardPinPayRequest(MessageCallback callback) {
		super("561152", callback);
		setSigned(true);
	}

	@Override
	public boolean parseResponse(String response) {
		try {
			JsonMap jo = new JsonMap(response);
			parseHeader(jo);
			// A JSONException here makes the parse return false even though parseHeader has
			// already run.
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
			jo.put(merchantIdKeyConst, merchantId);
			jo.put(orderNumberKeyConst, orderNumber);
			jo.put(amountKey, amount);
			jo.put(productNameKey, productName);
			jo.put(merchantKey, merchant);
			jo.put(orderDateKey, orderDate);
			jo.put(statusKey, orderStatus);
			jo.put(productDescKey, productDesc);
			jo.put(userNameKey, userName);
			jo.put(idTypeCodeKey, idTypeCode);
			jo.put(userIdNoKey, userIdNo);
			jo.put(bankCardNoKey, bankCardNo);
			jo.put(rememberUserInfoKey, rememberUserInfo);
			jo.put(cardPinKey, cardPin);
			return jo.toString();
		} catch (JSONException e) {
			JsonMap.logError(e);
		}
		// On a JSONException the error goes through JsonMap.logError and the method returns null.
		return null;
	}

}
