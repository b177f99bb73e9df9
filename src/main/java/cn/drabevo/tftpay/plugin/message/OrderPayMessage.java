/*
 * Pays an order from the card balance under business code BNK001 and is marked signed.
 * buildRequest sends the order description (merchant, product, date, status, amount) with the
 * user's phone, login token, pay password and the supplied signature. parseResponse reads back the
 * transaction time, the order number echoed by the server and its signature. There is no callback
 * constructor, so callback stays null unless the public field is set.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 卡余额支付通信报文类
 *
 */
public class OrderPayMessage extends TftMessage {
	
	//请求参数
	public String phoneNumber; // 注册手机号
	public String loginToken; // 登录动态令牌
	public String merchantId; // 商家id
	public String productName; // 商品名称
	public String orderNumber; //订单编号
	public String transAmount;  //支付金额
	public String merchant; //商家名称
	public String orderDate; //订单日期
	/**
	 * Sent under the "Status" key.
	 */
	public String orderStatus; //订单状态
	public String productDesc; //商品描述
	public String verifyType;  //验证类型
	public String signMessage;  //签名字段
    public String payPassword; // 交易密码

    
    //响应参数
    public String transDate; //交易时间
	public String responseSignMessage; // 响应签名字段
	public String responseOrderNumber; //响应订单号
	
	public OrderPayMessage() {
		super("BNK001", null);
		setSigned(true);
	}
	

	@Override
	public boolean parseResponse(String response) {
		
		try {
			
			JsonMap jsObject = new JsonMap(response);
			
			parseHeader(jsObject);
			
			transDate = jsObject.getString("Transdate");
			// The echoed order number goes to responseOrderNumber, so the orderNumber that was
			// sent is not overwritten and both stay available.
			responseOrderNumber = jsObject.getString("Ordernumber");
			responseSignMessage = jsObject.getString("SignMessage");
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return false;
	}


	@Override
	public String buildRequest() {
		
	    JsonMap map = new JsonMap();
		try {
			putHeader(map);
			map.put("MerchantID", merchantId);
			map.put("OrderNumber", orderNumber);
			map.put("Transamt", transAmount);
			map.put("Productname", productName);
			map.put("Merchant", merchant);
			map.put("Orderdate", orderDate);
			map.put("Status", orderStatus);
			map.put("Productdes", productDesc);
			map.put("VeryfyType", verifyType);
			map.put("PhoneNumber", phoneNumber);
			map.put("LoginToken", loginToken);
			map.put("PayPassWord",payPassword);
			map.put("SignMessage", signMessage);
			
			return map.toString();
			
		} catch (JSONException e) {
			logger.error(e);
		}
		
		return null;
	}


}
