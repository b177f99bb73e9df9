/*
 * Transfers money under business code BNK010, and both constructors mark it signed. buildRequest
 * writes the contact and account, amount, identity and card details, card index and the user's
 * credentials after MCODE. parseResponse keeps the error header, the response signature and the
 * transaction date.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 转账通信报文类
 *
 */
public class TransferMessage extends TftMessage {
	
	//请求参数
	public String phoneNumber; // 注册手机号
	public String loginToken; // 登录动态令牌
	public String contact; //姓名
	public String account; //账户
	public String transAmount;  //支付金额
	public String userName; //姓名
	public String idType; //证件类型
	public String userIdNo; //证件号
	public String cardNo; //卡号
	public String cardPin;
	public String rememberPayInfo;//是否记住交易信息
	public String cardIndex;
	public String payPassword; // 交易密码
	public String transferType;
	public String signMessage;
	//响应参数
	public String responseSignMessage; // 响应签名字段
	/**
	 * Filled from Transdate in the reply. Because it is read after SignMessage, it stays unchanged
	 * if that earlier read fails.
	 */
	public String transDate;
	
	
	public TransferMessage() {
		super("BNK010", null);
		setSigned(true);
	}

	public TransferMessage(MessageCallback callback) {
		super("BNK010", callback);
		setSigned(true);
	}

	@Override
	public boolean parseResponse(String response) {
		
		try {
			
			JsonMap jsObject = new JsonMap(response);
			
			// SignMessage and Transdate are read from the body; if one is absent, this returns false.
			parseHeader(jsObject);
			
			responseSignMessage = jsObject.getString("SignMessage");
			transDate = jsObject.getString("Transdate");
			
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
			putHeader(jsObject);
			// The key is spelled Contant, and changing the spelling changes what is sent.
			jsObject.put("Contant", contact);
			jsObject.put("Account", account);
			jsObject.put("Transamt", transAmount);
			jsObject.put("UserName", userName);
			jsObject.put("idTypeCode", idType);
			jsObject.put("UserIdNo", userIdNo);
			jsObject.put("TransferType", transferType);
			jsObject.put("Cardno", cardNo);
			jsObject.put("RemberPayInfo", rememberPayInfo);
			jsObject.put("CardIndex", cardIndex);
			jsObject.put("Cardpin", cardPin);
			jsObject.put("PhoneNumber", phoneNumber);
			jsObject.put("LoginToken", loginToken);
			jsObject.put("PayPassWord",payPassword);
			// Returns the JSON text directly; only a JSONException leads to the null at the end.
			return jsObject.toString();
			
		} catch (JSONException e) {
			logger.error(e);
		}
		
		return null;
	}


}
