/*
 * Logs in with a user name and password, then parses the account profile from the reply. The
 * profile covers the balance, identity fields, status, times, a fresh login token and the user's
 * cards. Each card entry becomes an ExtendedAccountType in userCards. Neither constructor calls
 * setSigned.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.model.ExtendedAccountType;
import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 * 
 * 
 */
public class UserInfoRequest extends TftMessage {

	/**
	 * loginUserName and loginPassword are the only fields buildRequest sends; every other field is
	 * filled by parseResponse.
	 */
	public String loginUserName;
	public String loginPassword;
	public String loginToken;
	public String accountBalance;
	public String userName;
	public String userIdNo;
	public String idTypeCode;
	public String email;
	public String userStatus;
	public String activeTime;
	public String accountTime;
	/**
	 * Holds ExtendedAccountType entries and is rebuilt on each successful parse.
	 */
	public ArrayList userCards = new ArrayList();

	public UserInfoRequest() {
		super("561103", null);
	}

	public UserInfoRequest(MessageCallback callback) {
		super("561103", callback);
	}

	@Override
	public boolean parseResponse(String response) {
		try {
			JsonMap jo = new JsonMap(response);
			parseHeader(jo);
			loginToken = jo.getString("LoginToken");
			accountBalance = jo.getString("AccountBalance");
			// The reply uses lower-case keys for userName, userIdNo, idTypeCode, email and
			// activeTime but capitalised keys elsewhere. The key strings must match the reply
			// exactly.
			userName = jo.getString("userName");
			userIdNo = jo.getString("userIdNo");
			idTypeCode = jo.getString("idTypeCode");
			email = jo.getString("email");
			userStatus = jo.getString("UserStatus");
			activeTime = jo.getString("activeTime");
			accountTime = jo.getString("AccountTime");
			// Because the list is cleared first, a failure partway through the card loop leaves
			// only the cards parsed so far, not the previous list.
			userCards.clear();
			JSONArray array = jo.getJSONArray("UserCardList");
			if (array != null) {
				int n = array.length();
				for (int i = 0; i < n; i++) {
					JSONObject obj = (JSONObject) array.get(i);
					ExtendedAccountType card = new ExtendedAccountType();
					String s = obj.getString("CardType");
					// A null or empty CardType leaves type at its default. A non-numeric value
					// throws NumberFormatException, which escapes the JSONException handler.
					if (s != null && s.length() > 0) {
						card.type = Integer.parseInt(s);
					}
					card.name = obj.getString("CardBankName");
					card.code = obj.getString("CardBankEn");
					card.cardIndex = obj.getString("CardIndex");
					card.label = obj.getString("CardNo");
					// isIdentifyCard is read with JSONObject.getInt into level. A value that
					// cannot be read as a number throws JSONException, which ends the parse with
					// false.
					card.level = obj.getInt("isIdentifyCard");
					userCards.add(card);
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
		JsonMap jo = new JsonMap();
		try {
			putHeader(jo);
			jo.put("Username", loginUserName);
			jo.put("Password", loginPassword);
			return jo.toString();
		} catch (JSONException e) {
			JsonMap.logError(e);
		}
		return null;
	}

}
