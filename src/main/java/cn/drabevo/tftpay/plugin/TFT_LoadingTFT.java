/*
 * Loading screen that starts a payment. onCreate reads the merchant id, order number and merchant
 * package from the intent, shows the merchant icon and a flipping animation, then either queries
 * the order or, with no merchant id, posts 30000 to statusHandler after two seconds. onResponse
 * takes the replies to the requests sent here: an order-query reply fills the shared RequestParams
 * from TFT_Application and, for status 00 or 02, sends the update check. The update-check reply
 * stores downloadUrl and posts 20001, 20002 or 10000. onClick then either downloads the new APK or
 * reports result code 5 through the PayCallback and closes the screen.
 */
package cn.drabevo.tftpay.plugin;

import android.annotation.SuppressLint;
import cn.drabevo.tftpay.plugin.util.Logger;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.card.CardCvnFields;
import cn.drabevo.tftpay.plugin.card.CardPinFields;
import cn.drabevo.tftpay.plugin.card.NoteItem;
import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.codec.BankUtil;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.db.DbManager;
import cn.drabevo.tftpay.plugin.download.ApkDownloadTask;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.OrderQueryMessage;
import cn.drabevo.tftpay.plugin.message.RiskGradeRequest;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.message.UpdateCheckMessage;
import cn.drabevo.tftpay.plugin.message.UserInfoRequest;
import cn.drabevo.tftpay.plugin.model.AccountType;
import cn.drabevo.tftpay.plugin.util.DateDisplayFormatter;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class TFT_LoadingTFT extends BaseActivity implements View.OnClickListener,
		MessageCallback {
	/**
	 * Read from the Ordernumber intent extra in onCreate and sent with the order query.
	 */
	String orderNumber;

	/**
	 * Set from the MerchantId extra. When it is null or empty onCreate skips the order query, and
	 * the order-query reply copies it into the order form, using an empty string for null.
	 */
	private String merchantId;

	/**
	 * Filled by the update-check reply. onClick adds a scheme if one is missing and downloads from
	 * it, or fails the payment with code 5 when it is still null.
	 */
	String downloadUrl;
	/**
	 * Download progress dialog; onDestroy dismisses and clears it.
	 */
	ProgressDialog progressDialog3 = null;

	private LinearLayout loadingLayout;

	private String packageName;

	private ViewFlipper flipper;

	/**
	 * Receives the status codes that onCreate and onResponse post: 10000, 10001, 10002, 20000,
	 * 20001, 20002 and 30000.
	 */
	private Handler statusHandler = new LoadingHandler(this);

	/**
	 * Handed to ApkDownloadTask together with the progress dialog in downloadUpdate.
	 */
	private Handler updateHandler = new DownloadHandler(this);

	/** 收银台以外的支付界面(POS、信用卡、预置银行卡)由它跳转 */
	Handler routeHandler = new LoadingTFTRouteHandler(this);

	boolean needUpdate;

	String errorMessage;

	/**
	 * Sends the order query for this merchant and order along with the app version code. The
	 * message is built with this activity, and onResponse casts the 561107 reply to
	 * OrderQueryMessage.
	 */
	void queryOrder() {
		OrderQueryMessage message = new OrderQueryMessage(this);
		message.merchantId = merchantId;
		message.orderNumber = orderNumber;
		message.clientVersion = TFT_Application.getInstance().getVersionCode();

		message.send();
	}

	/**
	 * Parses requestorders, a query-string style list such as "a=1&b=2", into a map stored as the
	 * account map. It sets the order form's merchant id from the bank-card flag, opens
	 * TFT_ChoosePayWaysActivity and finishes this screen. Pay types 2 and 3 need a non-empty
	 * string. Pay type 4 first rebuilds the card lists from BankUtil and needs more than 10
	 * characters. Any other pay type does nothing.
	 */
	void openPayWays(String requestorders) {
		RequestParams mTFT_orderForm = TFT_Application.getInstance()
				.getOrder();

		int payType = TFT_Application.getInstance().getPayType();
		Logger.info("payType--------------" + payType);
		boolean isBankCard = TFT_Application.getInstance().isBankCardEnabled();
		if (payType == 3 || payType == 2) {
			if (requestorders != null && requestorders.length() > 0) {
				// indexOf > 0 means there is an ampersand after the first character. A string that
				// starts with & or holds none is parsed as a single pair.
				if (requestorders.indexOf("&") > 0) {
					String[] orders = requestorders.split("&");
					int length = orders.length;
					HashMap<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < length; i++) {
						String pair = orders[i];
						// Every pair needs an '=': "k" alone makes keyValue[1] throw
						// ArrayIndexOutOfBoundsException. Anything after a second '=' is dropped,
						// so "k=v=w" stores v, and a repeated key keeps its last value.
						String[] keyValue = pair.split("=");
						map.put(keyValue[0], keyValue[1]);
					}
					TFT_Application.getInstance().setAccountMap(map);
				} else {
					// Single pair, e.g. "id=42" gives {id=42}.
					HashMap<String, String> map = new HashMap<String, String>();
					String[] keyValue = requestorders.split("=");
					map.put(keyValue[0], keyValue[1]);
					TFT_Application.getInstance().setAccountMap(map);
				}
				// The merchant id written into the shared order form depends only on whether
				// bank-card payment is enabled.
				if (isBankCard) {
					
					mTFT_orderForm.merchantId = "00004313";
				}else{
					mTFT_orderForm.merchantId = "00026360";
				}
				
				Intent intent = new Intent(context,
						TFT_ChoosePayWaysActivity.class);
				intent.putExtra("ISBANKBARDPAY", true);
				startActivity(intent);
				finish();

			} else {
				// An empty or null requestorders keeps this screen open with a toast and sets no
				// account map.
				Toast.makeText(context, R.string.chuanshu_exception,
						Toast.LENGTH_LONG).show();
			}
		} else if (payType == 4) {

			ArrayList<AccountType> cards = BankUtil.buildBankList();
			int cardSize = cards.size();
			Logger.info("size-----" + cardSize + "---orderNumber----"
					+ requestorders);
			// Both card lists are cleared before refilling, so repeated calls do not pile up
			// entries. Type 0 cards go to primaryCards as PIN-field cards; every other type goes
			// to cards as CVN-field cards.
			mTFT_orderForm.cards.clear();
			mTFT_orderForm.primaryCards.clear();
			for (int i = 0; i < cardSize; i++) {

				AccountType card = cards.get(i);
				if (card.type == 0) {

					CardPinFields pinCard = new CardPinFields(card);
					mTFT_orderForm.primaryCards.add(pinCard);
				} else {
					CardCvnFields cvnCard = new CardCvnFields(card);

					mTFT_orderForm.cards.add(cvnCard);
				}
			}
			// Here a string of 10 characters or fewer is rejected. One with no ampersand after its
			// first character still moves on, but leaves the account map unchanged.
			if (requestorders != null && requestorders.length() > 10) {

				if (requestorders.indexOf("&") > 0) {
					String[] orders = requestorders.split("&");
					int length = orders.length;
					HashMap<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < length; i++) {
						String pair = orders[i];
						String[] keyValue = pair.split("=");
						map.put(keyValue[0], keyValue[1]);
					}
					TFT_Application.getInstance().setAccountMap(map);
				}

				if (isBankCard) {
					
					mTFT_orderForm.merchantId = "00004313";
				}else{
					mTFT_orderForm.merchantId = "00026360";
				}
				
				Intent intent = new Intent(context,
						TFT_ChoosePayWaysActivity.class);
				intent.putExtra("ISBANKBARDPAY", true);
				startActivity(intent);
				finish();

			} else {
				Toast.makeText(context, R.string.chuanshu_exception,
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * 校验直接支付的银行卡信息，与收银台的校验相同
	 */
	void checkCardInfo(String orderNo, String riskGrade, String cardBankEn,
			int cardType) {
		// The callback is this activity, so the reply goes to onResponse.
		RiskGradeRequest riskRequest = new RiskGradeRequest();
		riskRequest.merchantId = merchantId;
		riskRequest.cardBankEn = cardBankEn;
		riskRequest.riskGrade = riskGrade;
		riskRequest.cardType = cardType;
		riskRequest.callback = this;
		riskRequest.send();
	}

	void showErrorDialog(String message) {
		// Kept in alertDialog so that onClick dismisses it on any click.
		alertDialog = DialogUtils.createMessageDialog(this, message, null, false);
	}

	/**
	 * 升级检测
	 */
	private void checkVersion() {
		// typeNo is a fixed request value; the reply comes back to onResponse under business code
		// 561170.
		UpdateCheckMessage message = new UpdateCheckMessage(this);
		message.clientVersion = TFT_Application.getInstance().getVersionCode();

		message.typeNo = "20131012171834644";

		message.send();
	}

	/**
	 * Resets the global AppConfig and copies a raw user-info response into it. It also records the
	 * phone number taken from the login token in the local count_number table if that number is
	 * not there yet.
	 */
	final void applyLoginInfo(String response) {
		// 解析数据
		final UserInfoRequest resp = new UserInfoRequest();
		resp.parseResponse(response);

		AppConfig.reset();
		AppConfig.activeTime = resp.activeTime;
		String accountBalance = resp.accountBalance;

		// accountBalance is in hundredths: "12345" becomes 123.45 and is formatted as "123.45".
		// Null, empty or "0" gives "0.00", and non-numeric text throws NumberFormatException.
		if (accountBalance == null || "".equals(accountBalance)
				|| "0".equals(accountBalance)) {
			AppConfig.balance = "0.00";
		} else {
			double balance = Double.parseDouble(accountBalance);
			balance = balance / 100;
			DecimalFormat df = new DecimalFormat("#0.00");
			df.format(balance);
			AppConfig.balance = df.format(balance) + "";
		}

		AppConfig.loginToken = resp.loginToken;
		AppConfig.accountTime = resp.accountTime;

		// The first 11 characters of the token are taken as the phone number. A token shorter than
		// 11 throws StringIndexOutOfBoundsException, and a null token throws NullPointerException.
		String tftLoginName = resp.loginToken.substring(0, 11);
		Logger.info("tftLoginName---" + tftLoginName);
		AppConfig.phoneNumber = tftLoginName;

		AppConfig.userIdNo = resp.userIdNo;
		AppConfig.userName = resp.userName;
		AppConfig.idTypeCode = resp.idTypeCode;
		String userStatus = resp.userStatus;
		// A null or empty status leaves userActive as AppConfig.reset left it. "1" means active;
		// any other value means inactive.
		if (userStatus != null && !"".equals(userStatus)) {
			if ("1".equals(userStatus)) {
				AppConfig.userActive = true;
			} else {
				AppConfig.userActive = false;
			}
		}

		AppConfig.bankCards.clear();
		AppConfig.bankCards.addAll(resp.userCards);
		List<String> arrs = new ArrayList<String>();
		// Loads every stored number so that the insert below runs only for a number not yet
		// present.
		Cursor rawQuery = DbManager.getInstance().query(
				"select _mobile from count_number", null);
		if (rawQuery != null) {
			rawQuery.moveToFirst();
			while (!rawQuery.isAfterLast()) {
				arrs.add(rawQuery.getString(rawQuery.getColumnIndex("_mobile")));
				rawQuery.moveToNext();
			}
			rawQuery.close();
		}
		if (!arrs.contains(tftLoginName)) {

			// the value is written into the SQL unquoted, so only digits are allowed
			if (tftLoginName != null && tftLoginName.length() == 11
					&& tftLoginName.matches("[0-9]+")) {
				StringBuilder sql = new StringBuilder();
				sql.append("insert into count_number(_mobile) ");
				sql.append("values(");
				sql.append(tftLoginName);
				sql.append(");");
				String sqls = sql.toString();
				DbManager.getInstance().execute(sqls);
			}
		}
	}

	/**
	 * Shows a horizontal progress dialog whose cancel is handled by LoadingCancelListener, then
	 * starts ApkDownloadTask with the URL and that dialog.
	 */
	private void downloadUpdate(String url) {
		progressDialog3 = new ProgressDialog(context);
		progressDialog3.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog3.setTitle(R.string.soft_update);
		progressDialog3.setIndeterminate(false);
		progressDialog3.setOnCancelListener(new LoadingCancelListener(this));
		progressDialog3.show();

		ApkDownloadTask task = new ApkDownloadTask(context, updateHandler);
		task.execute(url, progressDialog3);

	}

	/**
	 * Handles the order-query and update-check replies. It returns true only when the error code
	 * is not "0000000000", after posting 10002; every other path returns false.
	 */
	@Override
	public boolean onResponse(TftMessage message) {
		String businessCode = message.getBusinessCode();
		String errorCode = message.getErrorCode();
		Logger.info("recv rsp， BusinessCode:---" + businessCode
				+ ", Errorcode:---" + errorCode);
		boolean hasError = false;
		if (!"0000000000".equals(message.getErrorCode())) {
			this.statusHandler.sendEmptyMessage(10002);
			hasError = true;
		} else if ("561107".equals(businessCode)) {
			OrderQueryMessage orderQuery = (OrderQueryMessage) message;

			RequestParams mTFT_orderForm = TFT_Application.getInstance()
					.getOrder();

			// A null merchant id becomes an empty string in the order form.
			mTFT_orderForm.merchantId = merchantId != null
					&& !"".equals(merchantId) ? merchantId : "";
			mTFT_orderForm.orderNumber = orderQuery.responseOrderNumber;
			mTFT_orderForm.merchantName = orderQuery.merchant;
			mTFT_orderForm.certiNumber = orderQuery.productName;
			mTFT_orderForm.busType = orderQuery.productDesc;
			mTFT_orderForm.amount = orderQuery.transAmount;
			// Risk grade is stored in packageName, order date in reserveParam and order status in
			// payType; payType is then checked as the order status.
			mTFT_orderForm.packageName = orderQuery.riskGrade;
			mTFT_orderForm.reserveParam = orderQuery.orderDate;
			mTFT_orderForm.payType = orderQuery.orderStatus;
			Logger.info("mTFT_orderForm.status----" + mTFT_orderForm.payType);

			// Status "01" posts 10001 and returns before the card lists are touched. "00" or "02"
			// sends the update check and goes on to fill the cards. Any other status posts 10002.
			if ("01".equals(mTFT_orderForm.payType)) {
				statusHandler.sendEmptyMessage(10001);
				hasError = false;

				return hasError;
			} else if ("00".equals(mTFT_orderForm.payType)
					|| "02".equals(mTFT_orderForm.payType)) {
				checkVersion();
			} else {
				this.statusHandler.sendEmptyMessage(10002);
				return false;
			}

			// 得到支持的银行信息
			mTFT_orderForm.cards.clear();
			mTFT_orderForm.primaryCards.clear();

			int cardSize = orderQuery.supportCards.size();
			for (int i = 0; i < cardSize; i++) {
				// Each supported card is cast to AccountType: type 0 goes to primaryCards and the
				// rest go to cards.
				AccountType card = (AccountType) orderQuery.supportCards.get(i);
				if (card.type == 0) {
					CardPinFields pinCard = new CardPinFields(card);
					mTFT_orderForm.primaryCards.add(pinCard);
				} else {
					CardCvnFields cvnCard = new CardCvnFields(card);
					mTFT_orderForm.cards.add(cvnCard);
				}
			}

			// secondaryCards and extraCards are reset to one entry each, so repeated replies do
			// not grow them.
			mTFT_orderForm.secondaryCards.clear();
			mTFT_orderForm.secondaryCards
					.add(getString(R.string.tft_business_card));
			mTFT_orderForm.extraCards.clear();

			NoteItem noteItem = new NoteItem();
			noteItem.name = "星汇刷卡支付";
			mTFT_orderForm.extraCards.add(noteItem);
			hasError = false;

			Logger.info("get support deibtcard count:"
					+ mTFT_orderForm.primaryCards.size());

			Logger.info("get support creditcard count:"
					+ mTFT_orderForm.cards.size());

		} else if ("561170".equals(message
				.getBusinessCode())) {
			UpdateCheckMessage updateCheckMessage = (UpdateCheckMessage) message;

			// Only the string "1" counts as true for either flag, and isForceUpdate is read only
			// when a new version exists.
			String isNewVersion = updateCheckMessage.isNewVersion;
			String isForceUpdate = updateCheckMessage.isForceUpdate;
			downloadUrl = updateCheckMessage.newClientUrl;
			if ("1".equals(isNewVersion)) {
				// 有新的版本
				if ("1".equals(isForceUpdate)) {
					// 强制升级
					statusHandler.sendEmptyMessage(20001);
				} else {
					// 不是强制升级
					statusHandler.sendEmptyMessage(20002);
				}

			} else {
				// 无新的版本
				statusHandler.sendEmptyMessage(10000);
			}

			hasError = false;
		}

		return hasError;
	}

	@Override
	public void onClick(View v) {
		// Any click first dismisses the current alert dialog.
		if (this.alertDialog != null) {
			this.alertDialog.dismiss();
		}
		switch (v.getId()) {
		case R.id.suredialog: // 确定

			if (downloadUrl != null) {
				if (!downloadUrl.startsWith("http://")
						&& !downloadUrl.startsWith("https://")) {
					downloadUrl = "http://" + downloadUrl;
				}
				downloadUpdate(downloadUrl.trim());
			} else {
				Toast.makeText(context, R.string.download_url_null,
						Toast.LENGTH_LONG).show();

				PayCallback callBack = TFT_Application.getInstance()
						.getCallback();
				if (callBack != null) {
					callBack.onResult(5,
							getString(R.string.force_update_fail));
				}
				finish();
			}

			break;
		// Declining also reports code 5 to the caller's PayCallback, when one is set, and closes
		// the screen.
		case R.id.canceldialog: // 取消
			PayCallback callBack = TFT_Application.getInstance().getCallback();
			if (callBack != null) {
				callBack.onResult(5,
						getString(R.string.force_update_fail));
			}
			finish();

			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_loading);

		// Extras are keyed MerchantId, Ordernumber and Mechant_PackageName, and any of them may be
		// null.
		merchantId = getIntent().getStringExtra("MerchantId");
		orderNumber = getIntent().getStringExtra("Ordernumber");
		packageName = getIntent().getStringExtra("Mechant_PackageName");

		ImageView imageView = (ImageView) this.findViewById(R.id.otherLogo);
		// The icon is looked up by the merchant package name; without one the logo view is hidden.
		Drawable icon = DateDisplayFormatter.loadIcon(this, packageName);
		if (icon != null) {
			imageView.setImageDrawable(icon);
		} else {
			imageView.setVisibility(View.GONE);
		}

		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout_linear);
		this.loadingLayout.setMinimumWidth(this.screenWidth);

		flipper = (ViewFlipper) findViewById(R.id.flipper);

		String trandeNo = TFT_Application.getInstance().getTradeNo();
		// A trade number longer than 20 characters is passed to statusHandler as the object of
		// code 20000.
		if (trandeNo != null && trandeNo.length() > 20) {
			statusHandler.obtainMessage(20000, trandeNo).sendToTarget();
		}

		flipper.startFlipping();

		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));

		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));

		// With a merchant id the order is queried now; otherwise 30000 is posted after 2000 ms.
		if (merchantId != null && merchantId.length() > 0) {

			queryOrder();
		} else {
			statusHandler.sendEmptyMessageDelayed(30000, 2000);
		}

	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog is not left attached to a destroyed
		// window while a download is still running.
		if (progressDialog3 != null) {
			progressDialog3.dismiss();
			progressDialog3 = null;
		}
		super.onDestroy();
	}

}
