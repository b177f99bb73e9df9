/*
 * Builds a query for the outcome of a deposit by a user identified by phone number and login
 * token. buildRequest sends the user, amount, card, verification and payment-password fields after
 * the superclass header; parseResponse reads the deposit date, amount, remaining balance, order
 * number and signature from the reply. The amount is a string on both sides, both in the request
 * field and in the value read back.
 */
package cn.drabevo.tftpay.plugin.message;

import org.json.JSONException;
import org.json.JSONObject;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

/**
 * 查询交易结果
 * 
 */
public class DepositQueryMessage extends TftMessage {
	// 请求字段
	public String phoneNumber, loginToken, transAmount, depositType, cardIndex,
			cardNo, verifyType, payPassword,signMessage;
	// 返回字段
	public String depositDate, transAmountResult, accountRemain, orderNumber;

	/**
	 * Without a callback, signed stays false; only the callback constructor makes the message signed.
	 */
	public DepositQueryMessage() {
		super("BNK009", null);
	}

	public DepositQueryMessage(MessageCallback msgCbk) {
		super("BNK009", msgCbk);
		setSigned(true);
	}

	public boolean parseResponse(String recvString) {
		boolean ok = true;

		try {
			JSONObject jobj = new JsonMap(recvString);
			parseHeader(jobj);
			depositDate = jobj.getString("DepositDate");
			transAmountResult = jobj.getString("Transamt");
			accountRemain = jobj.getString("AccountRemain");
			orderNumber = jobj.getString("Ordernumber");
			// The reply's signature is stored in signMessage, which buildRequest never sends.
			signMessage = jobj.getString("SignMessage");
		} catch (JSONException e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}

	@Override
	public String buildRequest() {
		JSONObject jobj = new JsonMap();
		String jstr = null;
		try {
			putHeader(jobj);
			jobj.put("PhoneNumber", phoneNumber);
			jobj.put("Transamt", transAmount);
			jobj.put("LoginToken", loginToken);
			jobj.put("DepositType", depositType);
			jobj.put("CardIndex", cardIndex);
			jobj.put("Cardno",cardNo);
			jobj.put("VeryfyType", verifyType);
			jobj.put("PayPassWord", payPassword);
			jstr = jobj.toString();

		} catch (JSONException e) {
			logger.logException(e);
		}
		return jstr;
	}

}
