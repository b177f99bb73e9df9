/*
 * Builds the request that sends the order, amount and card verification details for a first
 * payment on a card, and reads the result. buildRequest and buildSignString list the same nine
 * request fields in the same order. parseResponse runs the shared header parsing and then needs
 * Transdate, Ordernumber, Errorcode and ERRORMSG to return true.
 */
package cn.drabevo.tftpay.plugin.message;

import org.json.JSONException;
import org.json.JSONObject;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

/**
 * 输入交易明细，完成第一次支付
 * 
 */
public class CardVerifyMessage extends TftMessage {
	// 请求字段
	public String merchantId, orderNumber, cardNo, bankPhoneNo, verifyCode,
			cvn2, validDate, idTypeCode;
	/**
	 * Held as an int, so it goes into the JSON as a number and into the sign string as decimal
	 * text.
	 */
	public int transAmount;
	// 返回字段
	public String transDate, orderNumberResult, errorCodeResult,
			errorMsgResult;

	public CardVerifyMessage(MessageCallback msgCbk) {
		super("BNK0012", msgCbk);
	}

	/**
	 * The error text is required under "ERRORMSG" in upper case. JSON keys are case-sensitive, so
	 * this differs from the "Errormsg" that parseHeader reads.
	 */
	public boolean parseResponse(String recvString) {
		boolean ok = true;

		try {
			JSONObject jobj = new JsonMap(recvString);
			parseHeader(jobj);

			this.transDate = jobj.getString("Transdate");
			this.orderNumberResult = jobj.getString("Ordernumber");
			this.errorCodeResult = jobj.getString("Errorcode");
			this.errorMsgResult = jobj.getString("ERRORMSG");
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
			jobj.put("Cardno", cardNo);
			jobj.put("BankPhoneNo", bankPhoneNo);
			jobj.put("Verifycode", verifyCode);
			jobj.put("CVN2", cvn2);
			jobj.put("ValDate", validDate);
			jobj.put("idTypeCode", idTypeCode);
			jstr = jobj.toString();
		} catch (JSONException e) {
			logger.logException(e);
		}
		return jstr;
	}

	/**
	 * Joins s, the key, = and the value for each field with no separator; with merchantId M1 and
	 * orderNumber O2 the string starts sMerchantID=M1sOrderNumber=O2, and a null field appears as
	 * the text null.
	 */
	public String buildSignString() {
        String signStr = "sMerchantID=" + merchantId + "sOrderNumber="
                         + orderNumber + "sTransamt=" + transAmount + "sCardno="
                         + cardNo + "sBankPhoneNo=" + bankPhoneNo + "sVerifycode="
                         + verifyCode + "sCVN2=" + cvn2 + "sValDate=" + validDate
                         + "sidTypeCode=" + idTypeCode;
        return signStr;
    }
}
