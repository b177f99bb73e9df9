/*
 * Carries one bank-card payment under business code BNK0005. Callers fill the public request
 * fields, and buildRequest turns them into a JSON string behind the MCODE header. parseResponse
 * copies the reply's error header, transaction time and response signature back onto the same
 * object. Both constructors mark the message as signed, and a callback, when given, is kept on the
 * base class.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 银行卡支付通信报文类
 *
 */
public class BankCardPayMessage extends TftMessage {
	
	//请求参数
	public String phoneNumber; // 注册手机号
	public String loginToken; // 登录动态令牌
	public String merchantId; // 商家id
	public String orderNumber; //订单编号
	public String transAmount;  //支付金额
	public String userName; //姓名
	public String idType; //证件类型
	public String userIdNo; //证件号
	public String cardType; //卡类型
	public String cardNo; //卡号
	public String cardBankName; //银行名称
	public String bankPhoneNo; //银行预存手机号
	public String verifyCode; //验证码
	public String cvn2; //cvn2码
	public String validDate; //有效期
	public String signMessage; //签名
    public String payPassword; // 交易密码
    public String rememberPayInfo;
    public String cardIndex;
    public String cardPin; // CardPin
    public String cardBankEn; // 发卡行代码
    public String publicKey ;
	
	//响应参数
    public String transDate; //交易时间
	public String responseSignMessage; // 响应签名字段
	
	public BankCardPayMessage() {
		super("BNK0005", null);
		setSigned(true);
	}


	public BankCardPayMessage(MessageCallback callback) {
		super("BNK0005", callback);
		setSigned(true);
	}

	@Override
	public boolean parseResponse(String response) {
		
		try {
			
			JsonMap jsObject = new JsonMap(response);
			
			parseHeader(jsObject);
			//完成返回交易时间
			if(jsObject.has("Transdate")){
				// Transdate is optional in this reply: when the key is absent, transDate keeps its
				// previous value.
				transDate = jsObject.getString("Transdate");
			}
			// SignMessage must be present. If reading it throws a JSONException, the catch prints
			// the trace and false is returned, even though errorCode and possibly transDate were
			// already set.
			responseSignMessage = jsObject.getString("SignMessage");
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return false;
	}


	@Override
	public String buildRequest() {

		JsonMap jsObject = new JsonMap();
		try {
			// The header goes in first, so MCODE=BNK0005 travels with every body field. Any
			// JSONException is logged and null is returned, so callers must check for null before
			// sending.
			putHeader(jsObject);
			jsObject.put("MerchantID", merchantId);
			jsObject.put("OrderNumber", orderNumber);
			jsObject.put("Transamt", transAmount);
			jsObject.put("UserName", userName);
			jsObject.put("idTypeCode", idType);
			jsObject.put("UserIdNo", userIdNo);
			jsObject.put("CardType", cardType);
			jsObject.put("Cardno", cardNo);
			jsObject.put("CardBankName", cardBankName);
			jsObject.put("BankPhoneNo", bankPhoneNo);
			jsObject.put("Verifycode", verifyCode);
			jsObject.put("CVN2", cvn2);
			jsObject.put("ValDate", validDate);
			jsObject.put("RemberPayInfo", rememberPayInfo);
			jsObject.put("CardIndex", cardIndex);
			jsObject.put("Cardpin", cardPin);
			jsObject.put("CardBankEn", cardBankEn);
			jsObject.put("PhoneNumber", phoneNumber);
			jsObject.put("LoginToken", loginToken);
			jsObject.put("publicKey", publicKey);
			jsObject.put("PayPassWord",payPassword);
			// The signature is sent exactly as it was supplied; this class does not compute it.
			jsObject.put("SignMessage", signMessage); 

			
			return jsObject.toString();
			
		} catch (JSONException e) {
			logger.error(e);
		}
		
		return null;
	}


}
