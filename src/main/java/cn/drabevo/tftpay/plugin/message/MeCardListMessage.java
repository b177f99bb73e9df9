/*
 * Queries a user's card list under business code BNK0006, and both constructors mark it signed.
 * The request carries merchant, phone, order number, amount, login token and signature, plus a
 * MeCardList array built from the CardInfo items in meCardList. The reply fills transDate and the
 * card count string.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.card.CardInfo;
import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 天天付卡列表查询返回报文
 *
 */
public class MeCardListMessage extends TftMessage {
	
	/**
	 * 请求字段
	 */
	public String phoneNumber;
	public String loginToken; // 登录动态令牌
	public String orderNumber;// 请求号
	public String merchantId;
	public String signMessage;// 签名字段
	public String transAmount;//请求金额
	
	/**
	 * 返回字段
	 */
	public String transDate; //交易日期
	public String meCardCount; // 查询到的天天付卡数量
	/**
	 * Read only by buildRequest, which casts each element to CardInfo, so an element of any other
	 * type throws ClassCastException.
	 */
	public ArrayList meCardList = new ArrayList();

	public MeCardListMessage() {
		super("BNK0006", null);
		setSigned(true);
	}


	public MeCardListMessage(MessageCallback callback) {
		super("BNK0006", callback);
		setSigned(true);
	}

	@Override
	public boolean parseResponse(String response) {
		
		try {
			
			JsonMap jsObject = new JsonMap(response);
			
			parseHeader(jsObject);
			
			transDate = jsObject.getString("Transdate");
			// MeCardCount is kept as the server's string and is not converted to a number. A
			// missing key makes the method return false.
			meCardCount = jsObject.getString("MeCardCount");
			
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
			jsObject.put("PhoneNumber", phoneNumber);
			jsObject.put("OrderNumber", orderNumber);
			jsObject.put("Transamt", transAmount);
			jsObject.put("LoginToken", loginToken);
			jsObject.put("SignMessage", signMessage); 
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
