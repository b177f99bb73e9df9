/*
 * Tops up the user's account under business code BNK004. JSON key names are held in private
 * fields, and buildRequest writes each request field under its key after the MCODE header.
 * parseResponse reads the recharge date, the confirmed amount and the remaining balance, all as
 * strings.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 充值通信报文类
 *
 */
public class RechargeMessage extends TftMessage {
	
	/**
	 * These are the wire key names, held per instance. Renaming one changes the JSON that is sent.
	 * Spellings such as RemberPayInfo and VeryfyType go out exactly as written.
	 */
	private String phoneNumberKey = "PhoneNumber";
	private String loginTokenKey = "LoginToken";
	private String transAmountKey = "Transamt";
	private String rechargeTypeKey = "RechargeType";
	private String cardIndexKey = "CardIndex";
	private String cardNoKey = "Cardno";
	private String idTypeKey = "idTypeCode";
	private String userIdNoKey = "UserIdNo";
	private String userNameKey = "UserName";
	private String bankPhoneNoKey = "BankPhoneNo";
	private String rememberPayInfoKey = "RemberPayInfo";
	private String verifyCodeKey = "Verifycode";
	private String verifyTypeKey = "VeryfyType";
	private String payPasswordKey = "PayPassWord";
	private String cardBankNameKey = "CardBankName";
	
	//请求参数
	public String phoneNumber; // 注册手机号
	public String loginToken; // 登录动态令牌
	public String transAmount;  //支付金额
	public String rechargeType; //充值类型
	public String cardIndex;
	public String idType; //证件类型
	public String cardNo; //卡号
	public String userIdNo; //证件号
	public String userName; //姓名
	public String bankPhoneNo; //银行预存手机号
	public String rememberPayInfo;
	public String verifyCode; //验证码
	public String verifyType; //验证类型 
    public String payPassword; // 交易密码
    public String cardBankName; //银行名称
    
    //响应参数
    public String rechargeDate; //充值时间
    private String rechargeDateKey = "RechargeDate";
    
	public String responseTransAmount; //充值响应金额
	/**
	 * This is the same Transamt key as the request amount. The reply's value lands in
	 * responseTransAmount, so transAmount keeps what was sent.
	 */
	private String responseTransAmountKey = "Transamt";// 充值响应金额
	
	public String accountRemain; //账户余额
	private String accountRemainKey = "AccountRemain";
	
	public RechargeMessage() {
		super("BNK004", null);
	}

	public RechargeMessage(MessageCallback callback) {
		super("BNK004", callback);
		setSigned(true);
	}
	
	@Override
	public boolean parseResponse(String response) {
		
		try {
			
			JsonMap jsObject = new JsonMap(response);
			
			parseHeader(jsObject);
			
			// Each of the three reads throws a JSONException if its key is absent. Any missing
			// value therefore returns false, possibly with earlier fields already set.
			rechargeDate = jsObject.getString(rechargeDateKey);
			
			responseTransAmount = jsObject.getString(responseTransAmountKey);
			
			accountRemain = jsObject.getString(accountRemainKey);
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return false;
	}


	@Override
	public String buildRequest() {
		// ret stays null when any put fails, so callers get null instead of a partial request.
		String ret = null;
		JsonMap jsObject = new JsonMap();
		try {
			putHeader(jsObject);
			jsObject.put(phoneNumberKey, phoneNumber);
			jsObject.put(loginTokenKey, loginToken);
			jsObject.put(transAmountKey, transAmount);
			jsObject.put(rechargeTypeKey, rechargeType);
			jsObject.put(cardIndexKey, cardIndex);
			jsObject.put(idTypeKey, idType);
			jsObject.put(cardNoKey, cardNo);
			jsObject.put(userIdNoKey, userIdNo);
			jsObject.put(userNameKey, userName);
			jsObject.put(bankPhoneNoKey, bankPhoneNo);
			jsObject.put(rememberPayInfoKey, rememberPayInfo);
			jsObject.put(verifyCodeKey, verifyCode);
			jsObject.put(verifyTypeKey, verifyType);
			jsObject.put(payPasswordKey,payPassword);
			jsObject.put(cardBankNameKey, cardBankName);
			ret = jsObject.toString();
		} catch (JSONException e) {
			logger.error(e);
		}
		
		return ret;
	}
	
}
