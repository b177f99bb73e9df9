/*
 * Builds and parses a signed card-lookup message. buildRequest writes the header and the card
 * number into a JSON string. parseResponse reads the header and four card attributes back into the
 * public fields. Callers set bankCardNo before building and read the parsed fields only after
 * parseResponse returns true.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 查询银行卡相关支持
 * 
 * 
 */
public class BankCardQueryRequest extends TftMessage {
	private String bankCardNoKey = "BankCardNo";
	public String bankCardNo;

	private String cardTypeKey = "CardType";
	public String cardType;

	private String isAuthenticationKey = "IsAuthentication";
	public String isAuthentication;

	private String isPayKey = "IsPay";
	public String isPay;

	private String rememberUserInfoKey = "IsRemberUserInfo";
	public String rememberUserInfo;

	public BankCardQueryRequest(MessageCallback callback) {
		super("561151", callback);
		setSigned(true);
	}

	@Override
	public boolean parseResponse(String response) {
		try {
			JsonMap jo = new JsonMap(response);
			parseHeader(jo);
			// If any key throws JSONException, parsing stops and the method returns false, but
			// fields already assigned keep their new values.
			this.cardType = jo.getString(cardTypeKey);
			this.isAuthentication = jo.getString(isAuthenticationKey);
			this.isPay = jo.getString(isPayKey);
			this.rememberUserInfo = jo.getString(rememberUserInfoKey);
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
			jo.put(bankCardNoKey, bankCardNo);
			return jo.toString();
		} catch (JSONException e) {
			JsonMap.logError(e);
		}
		return null;
	}

}
