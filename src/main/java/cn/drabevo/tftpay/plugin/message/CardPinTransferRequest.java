/*
 * Carries a signed transfer that uses a PIN card. It sends the header, the order details, a card
 * number and a PIN, and reads back the header and the transaction date. Unlike CardPinPayRequest,
 * it sends no user name, identity fields or remember flag.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 展示充值卡充值
 * 
 * 
 */
public class CardPinTransferRequest extends TftMessage {

	public String merchantId;
	public String orderNumber;
	public String amount;
	public String productName;
	public String merchant;
	public String orderDate;
	public String orderStatus;
	public String productDesc;
	public String bankCardNo;
	public String cardPin;

	public String transDate;

	private String merchantIdKey = "MerchantID";
	private String orderNumberKey = "OrderNumber";
	private String productNameKey = "Productname";
	private String merchantKey = "Merchant";
	private String orderDateKey = "Orderdate";
	private String statusKey = "Status";
	private String productDescKey = "Productdes";
	private String amountKey = "Transamt";
	private String bankCardNoKey = "BankCardNo";
	private String cardPinKey = "Cardpin";

	private String transDateKey = "Transdate";

	public CardPinTransferRequest(MessageCallback callback) {
		super("561153", callback);
		// setSigned runs in the constructor, so the message is marked signed before any call to
		// buildRequest.
		setSigned(true);
	}

	@Override
	public boolean parseResponse(String response) {
		try {
			JsonMap jo = new JsonMap(response);
			parseHeader(jo);
			// After a true return, transDate is the only response value copied into this object.
			// The order fields still hold the values that were sent.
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
			jo.put(bankCardNoKey, bankCardNo);
			jo.put(cardPinKey, cardPin);
			return jo.toString();
		} catch (JSONException e) {
			JsonMap.logError(e);
		}
		// Null means serialising failed with a JSONException, and JsonMap.logError has already
		// logged the cause.
		return null;
	}

}
