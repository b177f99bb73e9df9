/*
 * Builds and parses the signed BNK0007 exchange for a card payment. A caller fills the public
 * fields and calls buildRequest, which returns a JSON string holding the header, one key per field
 * and a MeCardList array built from meCardListItems. The reply later goes to parseResponse, which
 * reads the header, the transaction date and an optional signature into the two response fields.
 * Both constructors mark the message as signed; the one without a callback passes null as the
 * listener.
 */
package cn.drabevo.tftpay.plugin.message;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

import cn.drabevo.tftpay.plugin.card.CardInfo;
import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

public class CardPaymentMessage extends TftMessage {
	public String merchantId;
	public String orderNumber;
	public String transAmount;
	public String userName;
	public String idTypeCode;
	public String userIdNo;
	public String cardType;
	public String cardNo;
	public String cardBankName;
	public String bankPhoneNo;
	public String verifyCode;
	public String cvn2;
	public String valDate;
	public String rememberPayInfo;
	public String cardIndex;
	public String cardPin;
	public String cardBankEn;
	public String phoneNumber;
	public String loginToken;
	public String publicKey;
	public String payPassWord;
	public String signMessage;
	/**
	 * Raw list. Every element must be a CardInfo, or buildRequest throws a ClassCastException that
	 * its catch does not handle.
	 */
	public ArrayList meCardListItems = new ArrayList();
	
	public String transDate;
	public String signMessageResponse;
	
	public CardPaymentMessage() {
		super("BNK0007", null);
		this.setSigned(true);
	}
	
	public CardPaymentMessage(MessageCallback listener) {
		super("BNK0007", listener);
		this.setSigned(true);
	}

	
    /**
     * Reads the header before any body field. Any JSONException, whether from parsing the text or
     * from a getString lookup, is printed and turns into false. SignMessage is read only when
     * present, so a reply without it leaves signMessageResponse holding whatever an earlier parse
     * stored.
     */
    @Override
    public boolean parseResponse(String responseContent) {
	  try {
		JsonMap responseData = new JsonMap(responseContent);
	  	parseHeader(responseData);
	  	transDate = responseData.getString("Transdate");
	  	if (responseData.has("SignMessage")){
	  		signMessageResponse = responseData.getString("SignMessage");
	  	}
	  } catch (JSONException e) {
		e.printStackTrace();
		return false;
	  }
	  return true;
    }

    /**
     * Field values go to put unchanged, null ones included. When any put throws JSONException, the
     * method logs it and returns null rather than a partial string, so callers must check for null
     * before sending.
     */
    @Override
    public String buildRequest() {
    	JsonMap requestData = new JsonMap();
	 	try {
			putHeader(requestData);
			requestData.put("MerchantID", merchantId);
			requestData.put("OrderNumber", orderNumber);
			requestData.put("Transamt", transAmount);
			requestData.put("UserName", userName);
			requestData.put("idTypeCode", idTypeCode);
			requestData.put("UserIdNo", userIdNo);
			requestData.put("CardType", cardType);
			requestData.put("Cardno", cardNo);			
			requestData.put("CardBankName", cardBankName);
			requestData.put("BankPhoneNo", bankPhoneNo);
			requestData.put("Verifycode", verifyCode);
			requestData.put("CVN2", cvn2);
			requestData.put("ValDate", valDate);
			requestData.put("RemberPayInfo", rememberPayInfo);
			requestData.put("CardIndex", cardIndex);
			requestData.put("Cardpin", cardPin);
			requestData.put("CardBankEn", cardBankEn);
			requestData.put("PhoneNumber", phoneNumber);
			requestData.put("LoginToken", loginToken);
			requestData.put("publicKey", publicKey);
			requestData.put("PayPassWord", payPassWord);
			requestData.put("SignMessage", signMessage);
			
			// Each card becomes an object with MeCardNo and MeCardPin, kept in list order; an
			// empty list still sends an empty MeCardList array.
			JSONArray meCardArray = new JSONArray();
			for (Iterator itr = this.meCardListItems.iterator(); itr.hasNext();) {
				CardInfo meCard = (CardInfo) itr.next();
				JsonMap meCardData = new JsonMap();
				meCardData.put("MeCardNo", meCard.cardNo);
				meCardData.put("MeCardPin", meCard.cardPin);
				meCardArray.put(meCardData);
			}
			requestData.put("MeCardList", meCardArray);
		} catch (JSONException e) {
			logger.logException(e);
			return null;
		} 
		return requestData.toString();
    }
	
}
