/*
 * Base for the request/response messages. Subclasses pass a business code and fill their public
 * fields. buildRequest starts with putHeader, which writes MCODE, and parseResponse starts with
 * parseHeader, which stores Errorcode and Errormsg before the subclass reads its own keys. send
 * hands the object to the FuncTransController instance, and the optional callback is stored on
 * each instance.
 */
package cn.drabevo.tftpay.plugin.message;

import java.util.HashMap;
import java.util.Map;

import cn.drabevo.tftpay.plugin.net.control.FuncTransController;
import cn.drabevo.tftpay.plugin.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通信报文基类，所有具体的通信报文均继承自此类。
 * 此类负责抽像组包解包过程，派发接口可调用该类发送方法。
 *
 */
public abstract class TftMessage {
	
	/**
	 * 日志接口
	 */
	protected static final Logger logger = new Logger();
	
	/**
	 * 用于给每一个对象分配唯一ID
	 */
	private static int idCounter = 0;
	
	/**
	 * 签名字段的key值
	 */
	public static String signMessageKey = "SignMessage";
    
	/**
	 * 私钥字段key
	 */
    public static String privateKeyName = "PrivateKey";
    
    /**
     * 报文加密签名密钥字段key
     */
    public static String signMessageKeyName = "SignMessageKey";
	
    /**
     * 支付结果错误码
     */
	protected String errorCode;
	
	/**
	 * 支付结果错误信息
	 */
	protected String errorMsg;
	
	/**
	 * 通信参数中的所有参数，组成JSON时把每一项放入这里，解析JSON时根据key值在这里找到其对应的值并填入到相应的字段中。
	 */
	protected Map params = new HashMap();
	
	/**
	 * 报文ID
	 */
	private int messageId = idCounter++;

	/**
	 * 当前的状态，默认为0
	 */
	private int status = 0;

    /**
     * 是否有派发需求
     */
	private boolean pending = false;
	
	/**
	 * 业务编码
	 */
	protected String businessCode;

	/**
	 * The signed subclasses set this to true in their constructors; it defaults to false and is
	 * read through isSigned.
	 */
	private boolean signed;
	
	/**
	 * 派发接口
	 */
	public MessageCallback callback;

    //构造一个通信报文
	public TftMessage() {
	}
	
	
	public TftMessage(String businessCode, MessageCallback callback) {
		this.businessCode = businessCode;
		this.callback = callback;
	}
	
	/**
	 * 返回业务编码
	 */
	public String getBusinessCode() {
		return businessCode;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setSigned(boolean signed){
		this.signed = signed;
	}
	
	/**
	 * 解析返回报文，并将返回值设置到相应字段
	 * @param response
	 * @return 解析结果
	 */
	public abstract boolean parseResponse(String response);
	
	/**
	 * 添加请求报文头，其中包括业务编码MCODE
	 */
	protected boolean putHeader(JSONObject messageJson) {
		try {
			// The business code is written under MCODE, and a null businessCode is passed to put
			// as it is. A JSONException is logged and reported as false.
			messageJson.put("MCODE", businessCode);
		} catch (JSONException e) {
			logger.error(e);
			return false;
		}
		return true;
	}

    /**
     * 返回支付结果错误码
     */
	public String getErrorCode() {
		return errorCode;
	}
	
	
	protected boolean parseHeader(JSONObject messageJson){
		try {
			// Errorcode is required and Errormsg is optional. A missing Errorcode is logged and
			// reported as false, and because the exception is caught here, a subclass's
			// parseResponse goes on to read its own keys.
			errorCode = messageJson.getString("Errorcode");
			if(messageJson.has("Errormsg")){
				errorMsg = messageJson.getString("Errormsg");
			}
			
		} catch (JSONException e) {
			logger.error(e);
			return false;
		}
		return true;
		
	}

	 /**
     * 返回支付结果错误描述
     */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * 发送报文方法
	 */
	public void send() {
		// Sending goes through the shared controller instance, with this message as the only
		// argument.
		FuncTransController.getInstance().send(this);
	}
	
	/**
	 * 获取业务号
	 */
	public String getTransCode() {
		return businessCode;
	}
	
	public int getStatus() {
		return status;
	}

	public boolean isSigned(){
		return signed;
	}
	/**
	 * 请求对象组成相应的请求JSON串，请求消息体
	 */
	public abstract String buildRequest();

	@Override
	public String toString() {
		// mId comes from the static counter shared by all messages. The first message created in a
		// process shows mId=0, the next mId=1, and so on.
		return "TFTMessage [mId=" + messageId + ", status=" + status + ", mBussCode=" + businessCode + "]";
	}
}
