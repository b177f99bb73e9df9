/*
 * Keeps the plugin's payment state for the whole process in one Application object, which other
 * code reaches through the static getInstance. onCreate runs init. init records the instance,
 * reads the device id, loads the plugin settings and the two key strings from resources, and
 * creates an empty order and session. It then reads the package version, seeds a channel whose
 * card and id numbers are "0", and copies the configured pay-way names into a list. Other code
 * then shares this state through the getters and setters, and getInstance returns null until
 * onCreate has run.
 */
package cn.drabevo.tftpay.plugin;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.card.OrderInfo;
import cn.drabevo.tftpay.plugin.card.PaySession;
import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.security.PluginConfig;
import cn.drabevo.tftpay.plugin.service.ServiceClient;
import cn.drabevo.tftpay.plugin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TFT_Application extends Application {

	/**
	 * Receives the final payment result; TFT_BusinessPayways calls onResult(-1, text) on it when
	 * the user backs out while the pay mode is 3.
	 */
	private PayCallback callback;
	// The wallet screens' callback to the host service (LoadActivity, DailogActivity)
	private ServiceClient serviceClient;
	private String publicKey;
	private String privateKey;
	private PaySession session;
	private Map extras = new HashMap();
	private String imei;
	private Map settings;
	/**
	 * These defaults stay in place when the package lookup in loadVersion fails.
	 */
	private String versionName = "1.0";
	private String versionCode = "1";
	private RequestParams order;
	private String merchantName = "";
	private String merchantPackage;
	private String certiNumber = "";
	private String certiCode;
	private OrderInfo channel;
	private int payMode = 0;
	private String cardType;
	private boolean loading = false;
	private List pendingOrders = new ArrayList();
	private List payWays = new ArrayList();
	private HashMap selectedCards = new HashMap();
	private HashMap accountMap = new HashMap();
	private String tradeNo;
	private String bankCardNumber;
	private String cardEnName;
	private boolean bankCardEnabled;
	private static final Logger logger = new Logger();
	/**
	 * Assigned in init, so it is null for any caller that runs before onCreate.
	 */
	private static TFT_Application instance;

	public static TFT_Application getInstance() {
		return instance;
	}

	private void init() {
		instance = this;
		// "phone" is the telephony service name; getDeviceId needs the phone-state permission and
		// can return null on devices without telephony.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
		this.imei = telephonyManager.getDeviceId();
		this.settings = PluginConfig.load();
		this.publicKey = getString(R.string.publickey);
		this.privateKey = getString(R.string.privatekey);

		// TFT_BusinessPayways reads this same object through getOrder for the merchant name,
		// amount and order number, so it must be filled before that screen opens.
		this.order = new RequestParams();
		this.session = new PaySession();

		loadVersion();

		logger.log("imei----" + this.imei);

		// These placeholder values stay until setChannel replaces the whole object.
		this.channel = new OrderInfo();
		this.channel.cardNo = "0";
		this.channel.idNo = "0";

		// Names are appended in resource-array order and the list is never cleared; init runs only
		// from onCreate, so the list is filled once.
		String[] payWayNames = getResources().getStringArray(R.array.payWays);
		int count = payWayNames.length;
		for (int j = 0; j < count; j++) {
			String payWay = payWayNames[j];
			this.payWays.add(payWay);
		}
	}

	public int getPayType() {
		return this.payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setChannel(OrderInfo channel) {
		this.channel = channel;
	}

	public void setCallback(PayCallback callback) {
		this.callback = callback;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public void setAccountMap(HashMap accountMap) {
		this.accountMap = accountMap;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public HashMap getAccountMap() {
		return this.accountMap;
	}

	public void setPayMode(int payMode) {
		this.payMode = payMode;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	/**
	 * Stores the map reference itself; TFT_BusinessPayways passes its live cardMap, so later edits
	 * on that screen show through getSelectedCards.
	 */
	public void setSelectedCards(HashMap selectedCards) {
		this.selectedCards = selectedCards;
	}

	public void setBankCardEnabled(boolean bankCardEnabled) {
		this.bankCardEnabled = bankCardEnabled;
	}

	public String getTradeNo() {
		return this.tradeNo;
	}

	public void setCardEnName(String cardEnName) {
		this.cardEnName = cardEnName;
	}

	public String getCardType() {
		return this.cardType;
	}

	/**
	 * Holds 0 until setPayType is called.
	 */
	private int payType;

	public void setBankCardNumber(String bankCardNumber) {
		this.bankCardNumber = bankCardNumber;
		// Only the last digits of the card number are written to the log
		String masked = this.bankCardNumber;
		// For example, 6222021234567890 is logged as ****7890; null and numbers of four characters
		// or fewer are logged unchanged.
		if (masked != null && masked.length() > 4) {
			masked = "****" + masked.substring(masked.length() - 4);
		}
		logger.log("this.bankCardNumber---" + masked);
	}

	public String getCardEnName() {
		return this.cardEnName;
	}

	public void setMerchantPackage(String merchantPackage) {
		this.merchantPackage = merchantPackage;
	}

	public String getBankCardNumber() {
		return this.bankCardNumber;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public HashMap getSelectedCards() {
		return this.selectedCards;
	}

	public void setCertiCode(String certiCode) {
		this.certiCode = certiCode;
	}

	public void setCertiNumber(String certiNumber) {
		this.certiNumber = certiNumber;
	}

	public OrderInfo getChannel() {
		return this.channel;
	}

	public List getPayWays() {
		return this.payWays;
	}

	public String getMerchantPackage() {
		return this.merchantPackage;
	}

	public String getMerchantName() {
		return this.merchantName;
	}

	public String getCertiNumber() {
		return this.certiNumber;
	}

	public boolean isLoading() {
		return this.loading;
	}

	public ServiceClient getServiceClient() {
		return this.serviceClient;
	}

	public void setServiceClient(ServiceClient serviceClient) {
		this.serviceClient = serviceClient;
	}

	public PayCallback getCallback() {
		return this.callback;
	}

	@Override
	public void onCreate() {
		// The framework's setup must finish before init calls getSystemService and getResources.
		super.onCreate();
		init();
	}

	public String getVersionCode() {
		return this.versionCode;
	}

	/**
	 * Looks up this app's own package; on NameNotFoundException packageInfo stays null, so "1.0"
	 * and "1" are kept.
	 */
	public void loadVersion() {
		PackageManager packageManager = getPackageManager();

		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			logger.log(e);
		}
		if (packageInfo != null) {
			this.versionName = packageInfo.versionName;

			// The int code becomes a string, e.g. 12 becomes "12".
			this.versionCode = (packageInfo.versionCode + "");
		}
		logger.log("getVersion_code()----" + this.versionCode);
	}

	public RequestParams getOrder() {
		return this.order;
	}

	public int getPayMode() {
		return this.payMode;
	}

	public boolean isBankCardEnabled() {
		return this.bankCardEnabled;
	}
}
