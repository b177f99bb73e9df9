/*
 * Looks up an order under business code 561107 and, in the same reply, the client update state.
 * The request sends the order number, merchant, and the client's system and version strings.
 * parseResponse fills the order details, converts the amount from hundredths, copies the update
 * flags and rebuilds supportCards from SupportCardList as AccountType entries.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.model.AccountType;
import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查询通信报文类
 *
 */
public class OrderQueryMessage extends TftMessage {
	
	public String orderNumber; //订单编号 ，上行报文字段
	public String merchantId; //商家id ,上行报文字段
	public String responseOrderNumber; //响应订单号，响应报文字段
	public String productName; // 商品名称，响应报文字段
	public String merchant; //商家名称，响应报文字段
	public float transAmount; //金额，响应报文字段
	public String orderDate; //订单日期，响应报文字段
	/**
	 * Read from the "Status" key.
	 */
	public String orderStatus; //订单状态，响应报文字段
	public String productDesc; //商品描述，响应报文字段
	public String riskGrade; //风险等级，响应报文字段
	public String isNewVersion; //是否有新版本，响应报文字段
	public String isForceUpdate; //是否强制升级，响应报文字段
	public String newClientUrl; //下载地址，响应报文字段
	public String uaSystem; //上传系统信息
	public String uaVersion; //上传系统版本信息
	public String clientVersion; //上传客户端版本信息
	
	public ArrayList supportCards = new ArrayList();// 响应报文字段，订单支持的卡列表
	
	
	public OrderQueryMessage() {
		super("561107", null);
	}
	
	public OrderQueryMessage(MessageCallback callback) {
		super("561107", callback);
	}

	@Override
	public boolean parseResponse(String response) {
		
		try {
			
			JsonMap jsObject = new JsonMap(response);
			
			parseHeader(jsObject);
			
			responseOrderNumber = jsObject.getString("Ordernumber");
			productName = jsObject.getString("Productname");
			merchant = jsObject.getString("Merchant");
			// The cast to float comes before the division so the fraction survives. A Transamt of
			// 1234 gives 12.34, where integer division would give 12.
			transAmount = ((float)jsObject.getInt("Transamt")) / 100;
			orderDate = jsObject.getString("Orderdate");
			orderStatus = jsObject.getString("Status");
			productDesc = jsObject.getString("Productdes");
			riskGrade = jsObject.getString("RiskGrade");
			isNewVersion = jsObject.getString("IsNewVerson");
			isForceUpdate = jsObject.getString("IsForceUpdate");
			newClientUrl = jsObject.getString("NewClientURL");
			
			// The list is cleared before refilling, so parsing a second reply replaces its
			// contents instead of appending. If a card entry fails partway, the cards already read
			// stay in the list and false is returned.
			supportCards.clear();
			
			JSONArray jsArry = jsObject.getJSONArray("SupportCardList");
			
			if(jsArry != null){
				int length = jsArry.length();
				for(int i = 0 ; i < length ; i++){
					// Each entry must be a JSON object with an integer CardType and string
					// CardBankName and CardBankEn. A missing key ends the parse with false. A
					// non-object entry throws ClassCastException, which is not caught here.
					JSONObject obj = (JSONObject) jsArry.get(i);
					AccountType card = new AccountType();
					card.type = obj.getInt("CardType");
					card.name = obj.getString("CardBankName");
					card.code = obj.getString("CardBankEn");
					supportCards.add(card);
				}
			}
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return false;
	}

	@Override
	public String buildRequest() {
		
		JsonMap jsObject = new JsonMap();
		String ret = null;
		try {
			
			putHeader(jsObject);
			jsObject.put("Ordernumber", orderNumber);
			jsObject.put("MerchantID", merchantId);
			jsObject.put("ClientVerson", clientVersion);
			jsObject.put("UASystem", uaSystem);
			jsObject.put("UAVersion", uaVersion);
			ret = jsObject.toString();
		} catch (JSONException e) {
			logger.error(e);
		}
		
		return ret;
	}

}
