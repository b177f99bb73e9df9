/*
 * Builds a payment order request carrying merchant, product, amount, the user's login token and
 * payment password, and a caller-supplied signature, then reads the transaction date and order
 * number back. parseResponse treats the reply's SignMessage as optional, while Transdate and
 * Ordernumber are required.
 */
package cn.drabevo.tftpay.plugin.message;

import org.json.JSONException;
import org.json.JSONObject;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

/**
 * 快捷支付消息实现
 * 
 */
public class PaymentMessage extends TftMessage {
	// 请求字段
	public String merchantId, orderNumber, transAmount, productName, merchant,
			orderDate, status, productDesc, verifyType, phoneNumber,
			loginToken, payPassword, signMessage;
	// 返回字段
	public String transDate, resultOrderNumber, resultSignMessage;

	/**
	 * The only constructor leaves callback null but makes the message signed.
	 */
	public PaymentMessage() {
		super("BNK001", null);
		setSigned(true);
	}

	public boolean parseResponse(String recvString) {
		boolean ok = true;

		try {
			JSONObject jobj = new JsonMap(recvString);
			parseHeader(jobj);
			transDate = jobj.getString("Transdate");
			resultOrderNumber = jobj.getString("Ordernumber");

			// Checked with has so a reply without a signature still parses; resultSignMessage then
			// keeps what it held before, which is null on a fresh object.
			if (jobj.has("SignMessage"))
				resultSignMessage = jobj.getString("SignMessage");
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
			jobj.put("Productname", productName);
			jobj.put("Merchant", merchant);
			jobj.put("Orderdate", orderDate);
			jobj.put("Status", status);
			jobj.put("Productdes", productDesc);
			jobj.put("VeryfyType", verifyType);
			jobj.put("PhoneNumber", phoneNumber);
			jobj.put("LoginToken", loginToken);
			jobj.put("PayPassWord", payPassword);
			// Sent exactly as the caller set it; nothing in this class computes it.
			jobj.put("SignMessage", signMessage);
			jstr = jobj.toString();
		} catch (JSONException e) {
			logger.logException(e);
		}
		return jstr;
	}

}
