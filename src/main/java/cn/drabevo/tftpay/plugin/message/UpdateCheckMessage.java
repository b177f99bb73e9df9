/*
 * Asks whether a newer client exists under business code 561170, sending system, system version,
 * client version and TypeNo. It reads back the new-version and force-update flags and the download
 * URL, all as strings.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

public class UpdateCheckMessage extends TftMessage {
	
	// "561170"
	public String uaSystem; // 手机系统
	public String uaVersion; // 系统版本
	public String clientVersion; // 客户端版本
	public String typeNo; // 类型
	public String isNewVersion; // 是否有新版本
	public String isForceUpdate; // 是否强制升级
	public String newClientUrl; // 下载地址
	
	
	public UpdateCheckMessage() {
		super();
	}
	
	public UpdateCheckMessage(MessageCallback callback) {
		super("561170", callback);
	}

	@Override
	public boolean parseResponse(String response) {
		try {
			
			JsonMap jsObject = new JsonMap(response);
			
			parseHeader(jsObject);
			// The key is read as IsNewVerson, exactly as spelled. If it or either following key is
			// missing, the method returns false.
			isNewVersion = jsObject.getString("IsNewVerson");
			isForceUpdate = jsObject.getString("IsForceUpdate");
			newClientUrl = jsObject.getString("NewClientURL");
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return false;
	}

	@Override
	public String buildRequest() {

		String request = null;
		
		try {
			
			JsonMap jsObject = new JsonMap();
			
			putHeader(jsObject);
			
			jsObject.put("UASystem", uaSystem);
			jsObject.put("UAVersion", uaVersion);
			jsObject.put("ClientVerson", clientVersion);
			jsObject.put("TypeNo", typeNo);
				
			request = jsObject.toString();

		} catch (Exception e) {
			// This catch takes any Exception, not only JSONException. Any failure while building
			// gives a logged error and a null request.
			logger.error(e);
		}
		
		return request;
	}

}
