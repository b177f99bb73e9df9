/*
 * Builds the JSON request that submits a card holder's identity, card and bank contact details for
 * binding, and parses the reply. A caller fills the public request fields, then calls buildRequest
 * for the JSON body and buildSignString for the text to be signed; both read the same fields in
 * the same order. parseResponse runs the shared header parsing from the superclass and then copies
 * the date, order number and error fields into the separate result fields.
 */
package cn.drabevo.tftpay.plugin.message;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

/**
 * 输入银行卡基本信息，并向银行签约
 * 
 */
public class CardBindMessage extends TftMessage {
	// 请求字段
	public String merchantId, orderNumber, userName, idTypeCode, userIdNo,
			cardType, cardNo, validDate, cardBankName, cardBankEn, bankPhoneNo,
			verifyCode, cvn2;
	/**
	 * Sent as a JSON number under Transamt and written in decimal in the sign string, so an amount
	 * of 100 appears as sTransamt=100.
	 */
	public int transAmount;
	// 返回字段
	public String transDate, orderNumberResult, errorCodeResult, errorMsgResult;

	public CardBindMessage(MessageCallback msgCbk) {
		super("BNK0011", msgCbk);
	}

	/**
	 * Errorcode and Errormsg are read twice: leniently by parseHeader, then as required
	 * fields here. A reply without Errormsg therefore returns false.
	 */
	public boolean parseResponse(String recvString) {
		boolean ok = true;

		try {
			JSONObject jobj = new JsonMap(recvString);
			parseHeader(jobj);
			Log.d("parseRecvString", "parseRecvString=首次支付返回JSON="
					+ recvString);
			// Reads stop at the first key that fails; fields set before it keep their new values,
			// and later ones keep whatever they held before the call.
			transDate = jobj.getString("Transdate");
			orderNumberResult = jobj.getString("Ordernumber");
			errorCodeResult = jobj.getString("Errorcode");
			errorMsgResult = jobj.getString("Errormsg");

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
			jobj.put("MerchantID", merchantId);
			jobj.put("OrderNumber", orderNumber);
			jobj.put("Transamt", transAmount);
			jobj.put("UserName", userName);
			jobj.put("idTypeCode", idTypeCode);
			jobj.put("UserIdNo", userIdNo);
			jobj.put("CardType", cardType);
			jobj.put("Cardno", cardNo);
			jobj.put("ValDate", validDate);
			jobj.put("CardBankName", cardBankName);
			jobj.put("CardBankEn", cardBankEn);
			jobj.put("BankPhoneNo", bankPhoneNo);
			jobj.put("Verifycode", verifyCode);
			jobj.put("CVN2", cvn2);

			jstr = jobj.toString();
		} catch (JSONException e) {
			logger.logException(e);
		}
		return jstr;
	}

	public String buildSignString() {
		String signStr = "sMerchantID=" + merchantId + "sOrderNumber="
				+ orderNumber + "sTransamt=" + transAmount + "sUserName="
				+ userName + "sidTypeCode=" + idTypeCode + "sUserIdNo="
				+ userIdNo + "sCardType=" + cardType + "sCardno=" + cardNo
				+ "sValDate=" + validDate + "sCardBankName=" + cardBankName
				+ "sCardBankEn=" + cardBankEn + "sBankPhoneNo=" + bankPhoneNo
				+ "sVerifycode=" + verifyCode + "scvn2=" + cvn2;
		return signStr;
	}

}
