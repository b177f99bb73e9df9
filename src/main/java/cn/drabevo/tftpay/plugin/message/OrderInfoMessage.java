/*
 * Asks for order details under code 561107 and turns the reply into plain fields; neither
 * constructor calls setSigned, unlike the signed messages in this package. buildRequest sends the
 * order number, merchant id, client version and user-agent system and version. parseResponse fills
 * the order, merchant, amount, status, risk and update fields and rebuilds supportCards as
 * AccountType entries. orderNo is the value sent, while orderNumber holds what the reply reports.
 */
package cn.drabevo.tftpay.plugin.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.drabevo.tftpay.plugin.model.AccountType;
import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

public class OrderInfoMessage extends TftMessage {
	public String orderNo;
	public String merchantId;
	public String clientVersion;
	
	public String uaSystem;
	public String uaVersion;
	
	public String orderNumber;
	public String productName;
	public String merchantName;
	public float amount;
	public String orderDate;
	public String orderStatus;
	public String productDesc;
	public String riskGrade;
	public String isNewVersion;
	public String isForceUpdate;
	public String newClientUrl;
	public ArrayList supportCards = new ArrayList();
	
	public OrderInfoMessage() {
		super("561107", null);
	}
	
	public OrderInfoMessage(MessageCallback listener) {
		super("561107", listener);
	}

    @Override
    public String buildRequest() {
    	JsonMap requestData = new JsonMap();
   	 	try {
			putHeader(requestData);
			requestData.put("Ordernumber", orderNo);
			requestData.put("MerchantID", merchantId);
			requestData.put("ClientVerson", clientVersion);
			
			requestData.put("UASystem", uaSystem);
			requestData.put("UAVersion", uaVersion);

		} catch (JSONException e) {
			logger.logException(e);
			return null;
		}
   	 	return requestData.toString();
    }


	
	@Override
	public boolean parseResponse(String responseContent) {
		try {
		  	JsonMap responseData = new JsonMap(responseContent);
		  	parseHeader(responseData);
		  	orderNumber = responseData.getString("Ordernumber");
		  	productName = responseData.getString("Productname");
		  	merchantName = responseData.getString("Merchant");
		  	// The integer Transamt is divided by 100 in float arithmetic, so 12345 becomes
		  	// 123.45f, stored as the nearest float value.
		  	amount = (float)responseData.getInt("Transamt")/(float)100;
		  	orderDate = responseData.getString("Orderdate");
		  	orderStatus = responseData.getString("Status");
		  	productDesc = responseData.getString("Productdes");
		  	riskGrade = responseData.getString("RiskGrade");
		  	isNewVersion = responseData.getString("IsNewVerson");
		  	isForceUpdate = responseData.getString("IsForceUpdate");
		  	newClientUrl = responseData.getString("NewClientURL");
		  	
		  	// Cleared only after every string field has been read, so a failure before this point
		  	// leaves the previous list intact, while a failure inside the loop leaves it partly
		  	// rebuilt.
		  	supportCards.clear();
		  	JSONArray cardList = responseData.getJSONArray("SupportCardList");
		  	if (cardList != null) {
		  		int len = cardList.length(); 
		  		for (int i = 0; i < len; i ++){
		  			// Each entry is cast to a JSON object; its CardBankEn is read first for the
		  			// bank filter below and read again as the item code.
		  			JSONObject temp = (JSONObject) cardList.get(i);
		  			String cardBank = temp.getString("CardBankEn");
		  			// these banks are left out of the supported card list
		  			if (!cardBank.equals("CMBC") && !cardBank.equals("SPDB") && !cardBank.equals("CIB")) {
			  			// Kept entries map CardType to type, CardBankName to name and CardBankEn
			  			// to code, in the order the reply lists them.
			  			AccountType item = new AccountType();
			  			item.type = temp.getInt("CardType");
			  			item.name = temp.getString("CardBankName");
			  			item.code = temp.getString("CardBankEn");
			  			supportCards.add(item);
		  			}
		  		}
		  	}
		  } catch (JSONException e) {
			e.printStackTrace();
			return false;
		  }
		  return true;
	}

  
}
