/*
 * Builds a request for a user's profile, balance and bound bank cards. buildRequest sends Username
 * and Password after the superclass header; parseResponse reads the scalar profile fields and then
 * turns each entry of UserCardList into an ExtendedAccountType added to userCards. Request and
 * response use separate fields: username holds the login name sent, and userName holds the name
 * returned.
 */
package cn.drabevo.tftpay.plugin.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.drabevo.tftpay.plugin.model.ExtendedAccountType;
import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

/**
 * 用于获取用户的基本信息
 * 
 */
public class UserInfoMessage extends TftMessage {
	// 请求字段
	public String username, password;
	// 返回字段
	public String loginToken, accountBalance, userName, userIdNo, idTypeCode,
			email, userStatus, activeTime, accountTime;
	/**
	 * Reused across parses; parseResponse clears it only after all scalar fields have been read.
	 */
	public ArrayList userCards = new ArrayList();

	public UserInfoMessage() {
		super("561103", null);
	}

	public UserInfoMessage(MessageCallback msgCbk) {
		super("561103", msgCbk);
	}

	public boolean parseResponse(String recvString) {

		boolean ok = true;

		try {
			JSONObject jobj = new JsonMap(recvString);
			parseHeader(jobj);
			loginToken = jobj.getString("LoginToken");
			accountBalance = jobj.getString("AccountBalance");
			userName = jobj.getString("userName");
			userIdNo = jobj.getString("userIdNo");
			idTypeCode = jobj.getString("idTypeCode");
			email = jobj.getString("email");
			userStatus = jobj.getString("UserStatus");
			activeTime = jobj.getString("activeTime");
			accountTime = jobj.getString("AccountTime");

			// Clearing at this point means a failed read of a scalar field keeps the old card
			// list, while a failure inside the loop leaves only the cards parsed so far.
			userCards.clear();

			JSONArray jArrCard = jobj.getJSONArray("UserCardList");
			if (jArrCard != null) {
				int cnt = jArrCard.length();
				ExtendedAccountType usrcard;
				JSONObject cardJobj;
				for (int i = 0; i < cnt; i++) {
					Object obj = jArrCard.get(i);
					cardJobj = (JSONObject) obj;
					usrcard = new ExtendedAccountType();

					String card_type = cardJobj.getString("CardType");
					// An empty CardType leaves type at its ExtendedAccountType default; a value
					// such as "3" becomes 3.
					if (card_type != null && card_type.length() > 0) {
						usrcard.type = Integer.parseInt(card_type);
					}
					usrcard.name = cardJobj.getString("CardBankName");
					usrcard.code = cardJobj.getString("CardBankEn"); // 银行缩写
					usrcard.cardIndex = cardJobj.getString("CardIndex");
					usrcard.label = cardJobj.getString("CardNo");
					usrcard.level = cardJobj.getInt("isIdentifyCard");
					userCards.add(usrcard);
				}
			}
		} catch (JSONException jex) {
			ok = false;
			jex.printStackTrace();
		}
		return ok;
	}

	@Override
	public String buildRequest() {
		String jstr = null;
		try {
			JSONObject jobj = new JsonMap();
			putHeader(jobj);
			jobj.put("Username", username);
			jobj.put("Password", password);
			jstr = jobj.toString();
		} catch (JSONException e) {
			logger.logException(e);
		}
		return jstr;
	}
}
