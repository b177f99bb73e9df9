/*
 * Account deposit message. buildRequest sends the phone number, login token, amount, deposit type,
 * card index and number, verify type and pay password. parseResponse fills the deposit date,
 * amount, order number, remaining balance and sign message. The key strings are written inline
 * here instead of being held in fields.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 账户充值
 * 
 * 
 */
public class DepositRequest extends TftMessage {

	public String phoneNumber;
	public String loginToken;
	public String amount;
	public String depositType;
	public String cardIndex;
	public String cardNo;
	public String veryfyType;
	public String payPassWord;
	public String signMessage;

	public String depositDate;
	public String transAmount;
	public String orderNumber;
	public String accountRemain;

	/**
	 * Unlike the callback constructor, this one does not call setSigned(true).
	 */
	public DepositRequest() {
		super("BNK009", null);
	}

	public DepositRequest(MessageCallback callback) {
		super("BNK009", callback);
		setSigned(true);
	}

	@Override
	public boolean parseResponse(String response) {
		try {
			JsonMap jo = new JsonMap(response);
			parseHeader(jo);
			this.depositDate = jo.getString("DepositDate");
			// The reply's Transamt goes into transAmount, not into amount, so the value that was
			// sent is not overwritten.
			this.transAmount = jo.getString("Transamt");
			this.accountRemain = jo.getString("AccountRemain");
			this.orderNumber = jo.getString("Ordernumber");
			this.signMessage = jo.getString("SignMessage");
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
			jo.put("PhoneNumber", phoneNumber);
			jo.put("Transamt", amount);
			jo.put("LoginToken", loginToken);
			jo.put("DepositType", depositType);
			jo.put("CardIndex", cardIndex);
			jo.put("Cardno", cardNo);
			jo.put("VeryfyType", veryfyType);
			jo.put("PayPassWord", payPassWord);
			return jo.toString();
		} catch (JSONException e) {
			JsonMap.logError(e);
		}
		return null;
	}

}
