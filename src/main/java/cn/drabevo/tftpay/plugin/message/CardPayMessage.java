/*
 * Carries a signed payment under business code BNK0007 that sends card details together with a
 * list of card number and PIN pairs. buildRequest writes the same flat keys as the bank-card
 * payment and then appends MeCardList, an array built from the CardInfo entries in meCardList.
 * parseResponse reads the error header, the transaction time and the response signature.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.card.CardInfo;
import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 天天付卡支付通信报文类
 *
 */
public class CardPayMessage extends TftMessage {
	
	//请求参数
	public String phoneNumber; // 注册手机号
	public String loginToken; // 登录动态令牌
	public String merchantId; // 商家编号
	public String orderNumber; // 订单号
	public String rememberPayInfo; // 是否记住支付信息
	public String cardIndex; // 卡序号
	public String idType; // 证件类型
	public String userIdNo; // 证件号码
	public String cardNo; // 卡号
	public String userName; // 姓名
	public String validDate;// 卡有效期
	public String cardType; // 卡类型
	public String transAmount;  //支付金额
	public String cvn2; // CVN2码
	public String signMessage; // 签名字段
	public String cardBankEn; // 发卡行代码
	public String cardBankName; // 发卡行名称
	public String bankPhoneNo; // 银行预存手机号
	public String verifyCode; // 验证码
	public String payPassword; // 交易密码
	public String cardPin; // CardPin
	public String publicKey;
	
	/**
	 * Raw list that must hold only CardInfo objects, because buildRequest casts each element. Any
	 * other type throws ClassCastException, which the JSONException catch does not handle. An
	 * empty list still sends MeCardList as an empty array.
	 */
	public ArrayList meCardList = new ArrayList();
	
	//响应参数
    public String transDate; //交易时间
	public String responseSignMessage; // 响应签名字段

	
	public CardPayMessage() {
		super("BNK0007", null);
		setSigned(true);
	}
	
	public CardPayMessage(MessageCallback callback) {
		super("BNK0007", callback);
		setSigned(true);
	}

	@Override
	public boolean parseResponse(String response) {
		
		try {
			
			JsonMap jsObject = new JsonMap(response);
			
			parseHeader(jsObject);
			//完成返回交易时间
			transDate = jsObject.getString("Transdate");
			// Here Transdate is required, not optional. A JSONException from either read returns
			// false after the header fields have already been stored.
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
			jsObject.put("PayPassWord", payPassword);
			jsObject.put("SignMessage", signMessage); 
			// Each CardInfo becomes one object with MeCardNo and MeCardPin, in list order. Two
			// cards give [{MeCardNo, MeCardPin}, {MeCardNo, MeCardPin}].
			JSONArray array = new JSONArray();
			for(Iterator it = meCardList.iterator(); it.hasNext();) {
				CardInfo info =(CardInfo)it.next();
				JsonMap object = new JsonMap();
				object.put("MeCardNo", info.cardNo);
				object.put("MeCardPin", info.cardPin);
				array.put(object);
			}
			jsObject.put("MeCardList", array);
			return jsObject.toString();
			
		} catch (JSONException e) {
			logger.error(e);
		}
		
		return null;
	}


}
