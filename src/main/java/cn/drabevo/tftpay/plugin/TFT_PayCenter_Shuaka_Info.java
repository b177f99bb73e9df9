/*
 * Collects card-payment details for a card number passed in by intent, then submits one of four
 * payment requests. initViews reads the channel config from TFT_Application and derives payType
 * from it: cardNo "0" gives 9000 or 9001 (debit), and cardNo "1" gives 8000 or 8001 (credit),
 * chosen by idNo. It then shows only the matching input groups. Tapping pay runs the validators
 * for that payType and sends a request built from the global order plus the typed fields, with
 * this activity as callback. onResponse matches each reply by business code, opens
 * TFT_Pay_Succuess on "0000000000" and otherwise passes the error text to handler; SMS code
 * requests use the same callback.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.card.OrderInfo;
import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.message.CardPayRequest;
import cn.drabevo.tftpay.plugin.message.CardPinPayRequest;
import cn.drabevo.tftpay.plugin.message.CardPinTransferRequest;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.QuickPayRequest;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.message.VerifyCodeMessage;
import cn.drabevo.tftpay.plugin.common.CertCrypto;
import cn.drabevo.tftpay.plugin.util.PhoneUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 刷卡支付的信息录入界面
 * 
 */
public class TFT_PayCenter_Shuaka_Info extends BaseActivity implements
		View.OnClickListener, MessageCallback {

	/** 是否关闭界面 */
	boolean destroyed = false;
	/** 支付渠道的配置信息 */
	private OrderInfo payConfig;
	/**
	 * Verify type sent with the SMS request: "6" for payType 8001 and "5" for 8000; for any other
	 * payType it keeps its previous value, starting from "".
	 */
	private String smsType = "";
	/**
	 * Chosen once in initViews and switched on in onClick; it stays 0 when the config values match
	 * no branch, and then the pay button sends nothing.
	 */
	private int payType;
	/**
	 * Expiry from the "valdate" extra, used only to prefill the credit date field, so it must be
	 * read before initCreditFields runs.
	 */
	private String validDate;
	/**
	 * Card number from the "cardNumber" extra; copied into every payment request and also passed
	 * to CertCrypto when the PIN is encrypted.
	 */
	private String cardNumber;
	/** 支付公司的名称 */
	private TextView nameText;
	/** 商品名称 */
	private TextView goodsText;
	/** 支付金额 */
	private TextView moneyText;
	/** 银行卡号 */
	private TextView bankCardText;
	/** 快速支付?记住用户信息? */
	private CheckBox quickPayCheckBox;
	/**
	 * Starts true; the two requests that carry rememberUserInfo send "1" while it is true and "0"
	 * otherwise.
	 */
	boolean quickPayChecked = true;
	/** 这个布局包含“持卡人名字”和身份证号 */
	private LinearLayout idInfoLayout;
	private LinearLayout creditCardLayout;
	private LinearLayout verifyCodeLayout;
	private LinearLayout rememberInfoLayout;
	/** 保存支付的信息 */
	private RequestParams orderInfo;
	/** 是否已经展开订单信息 */
	private boolean orderListExpanded;
	/** 订单详细的展开或者收缩的按钮 */
	private LinearLayout fastOpenToggle;
	private ImageView fastOpenIcon;
	/** 订单详细 */
	private LinearLayout orderListLayout;
	/** 输入的持卡人姓名/预留手机号码/cvn2/有效期/短信验证码/证件号码 */
	private UI_EditText debitNameInput, remarkInput, creditCvn2Input,
			creditDateInput, verifyCodeInput, debitCertInput;
	/** 输入的借记卡密码 */
	private UI_EditText debitPasswordInput;
	/** 确认支付按钮 */
	private Button surePayButton;
	/** 获取验证码的按钮 */
	Button getCodeButton;
	/**
	 * Receives message 1000 with a payment error text, 10001 when an SMS code was sent, and 10002
	 * with an SMS error text, all posted from onResponse.
	 */
	Handler handler = new ShuakaInfoHandler(this);

	private void initViews() {
		LinearLayout root = (LinearLayout) findViewById(R.id.padding_layout_linear);
		root.setMinimumWidth(screenWidth);
		payConfig = TFT_Application.getInstance().getChannel();
		cardNumber = getIntent().getStringExtra("cardNumber");
		// Read before initCreditFields, which copies it into the date field.
		validDate = getIntent().getStringExtra("valdate");
		// 初始化界面
		fastOpenToggle = (LinearLayout) findViewById(R.id.payCenter_fast_openOrColse);
		fastOpenIcon = (ImageView) findViewById(R.id.payCenter_fast_open);
		fastOpenToggle.setOnClickListener(this);
		orderListLayout = (LinearLayout) findViewById(R.id.showOrderList);
		nameText = (TextView) findViewById(R.id.payCenter_name);
		goodsText = (TextView) findViewById(R.id.payCenter_goods);
		moneyText = (TextView) findViewById(R.id.payCenter_money);
		// 从全局变量中取出支付信息
		orderInfo = TFT_Application.getInstance().getOrder();
		nameText.setText(orderInfo.merchantName);
		goodsText.setText(orderInfo.certiNumber);
		// 显示支付金额
		moneyText.setText(orderInfo.amount + "");
		bankCardText = (TextView) findViewById(R.id.shuaka_bank_card);
		// With a missing or empty extra the card label keeps its layout text.
		if (cardNumber != null && !"".equals(cardNumber)) {
			bankCardText.setText(cardNumber);
		}
		surePayButton = (Button) findViewById(R.id.surePay);
		surePayButton.setOnClickListener(this);
		rememberInfoLayout = (LinearLayout) findViewById(R.id.remenberInfoLin);
		quickPayCheckBox = (CheckBox) findViewById(R.id.quick_checkbox);
		quickPayCheckBox
				.setOnCheckedChangeListener(new ShuakaInfoCheckListener(this));
		// 获取验证码
		getCodeButton = (Button) findViewById(R.id.getverfycdoe);
		getCodeButton.setOnClickListener(this);
		// 短信验证码输入
		verifyCodeLayout = (LinearLayout) findViewById(R.id.verfycode_add);
		verifyCodeInput = (UI_EditText) findViewById(R.id.verfycode);
		verifyCodeInput.setmaxLength(6);
		verifyCodeInput.setInputType(InputType.TYPE_CLASS_PHONE);
		// 初始化“安全机制”不同组布局的输入
		initDebitFields();
		initDebitPasswordField();
		initCreditFields();
		// Any cardNo other than "0" or "1" leaves every input group in its layout default and
		// payType at 0.
		if ("0".equals(payConfig.cardNo)) {
			// 借记卡
			debitPasswordInput.setVisibility(View.VISIBLE);
			creditCardLayout.setVisibility(View.GONE);
			verifyCodeLayout.setVisibility(View.GONE);
			if ("0".equals(payConfig.userName)) { //不支持验密时
				Toast.makeText(context, R.string.no_sopport_check_password, 1).show();
				// finish() does not end this method, so the lines after it still run before the
				// activity closes.
				finish();
			}else{
				//支持验证密码
				if("0".equals(payConfig.idNo)){
					//验证用户信息
					payType = 9000;
					// The remember-info row is hidden in all four payType branches.
					rememberInfoLayout.setVisibility(View.GONE);
				}else if("1".equals(payConfig.idNo)){
					//不验证用户信息
					rememberInfoLayout.setVisibility(View.GONE);
					payType = 9001;
				}
			}

		} else if ("1".equals(payConfig.cardNo)) {
			//信用卡 
			debitPasswordInput.setVisibility(View.GONE);
			creditCardLayout.setVisibility(View.VISIBLE);
			verifyCodeLayout.setVisibility(View.VISIBLE);
			// Any idNo other than "0" or "1" leaves payType at 0.
			if ("0".equals(payConfig.idNo)) { //验证用户信息
				this.payType = 8000;
				rememberInfoLayout.setVisibility(View.GONE);
			} else if ("1".equals(payConfig.idNo)) { //不验证持卡人信息
				this.payType = 8001;
				rememberInfoLayout.setVisibility(View.GONE);
			} 
			
		}

	}

	/**
	 * The name and ID fields found here are read by both the 9000 and 8000 modes, and they are
	 * prefilled from the merchant name and certiNumber stored in TFT_Application.
	 */
	private void initDebitFields() {
		idInfoLayout = (LinearLayout) findViewById(R.id.idInfoMessage);
		debitNameInput = (UI_EditText) findViewById(R.id.shuaka_debit_name);
		debitNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
		debitNameInput.setText(TFT_Application.getInstance().getMerchantName());
		debitCertInput = (UI_EditText) findViewById(R.id.shuaka_debit_certiNumber);
		debitCertInput.setInputType(InputType.TYPE_CLASS_TEXT);
		debitCertInput.setText(TFT_Application.getInstance().getCertiNumber()); //输入证件号	
	}

	/**
	 * Phone keypad and a six-character cap match the six-digit rule in isValidBankPassword.
	 */
	private void initDebitPasswordField() {
		debitPasswordInput = (UI_EditText) findViewById(R.id.shuaka_debit_password);
		debitPasswordInput.setInputType(InputType.TYPE_CLASS_PHONE);
		debitPasswordInput.setmaxLength(6);
	}

	/**
	 * 检验验证码是否为6位数字
	 */
	private boolean isValidSmsCode(String vCode) {
		// Accepts exactly six ASCII digits, so "12345" and "12a456" both fail; any failure shows
		// one toast before returning false.
		boolean result = true;
		if (vCode == null || "".equals(vCode)) {
			result = false;
		} else if (vCode.length() != 6 || !vCode.matches("[0-9]{6}")) {
			result = false;
		}
		if (result == false)
			Toast.makeText(context, R.string.inputsmserror, 1).show();
		return result;
	}

	private void initCreditFields() {
		creditCardLayout = (LinearLayout) findViewById(R.id.creditCardInfo);
		// The card number comes from the intent, so the layout's own card number field is hidden.
		findViewById(R.id.cfca_credit_bankCardNumber).setVisibility(View.GONE);
		creditCvn2Input = (UI_EditText) findViewById(R.id.cfca_credit_cvn2);
		// The caps of 3, 4 and 11 characters match the sizes isValidCvn2 and isValidExpiryDate
		// demand, and 11 for the mobile.
		creditCvn2Input.setmaxLength(3);
		creditCvn2Input.setInputType(InputType.TYPE_CLASS_PHONE);
		creditDateInput = (UI_EditText) findViewById(R.id.cfca_credit_date);
		creditDateInput.setmaxLength(4);
		creditDateInput.setInputType(InputType.TYPE_CLASS_PHONE);
		creditDateInput.setText(validDate);
		// This field holds the reserved mobile number, sent as bankPhoneNo and used for the SMS
		// request.
		remarkInput = (UI_EditText) findViewById(R.id.cfca_credit_mobile);
		remarkInput.setmaxLength(11);
		remarkInput.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	/**
	 * 验证借记卡密码
	 */
	private boolean isValidBankPassword(String pwd) {
		// Null and empty are tested first so matches is never called on null; the regex then
		// demands exactly six digits.
		if (pwd == null || "".equals(pwd) || !pwd.matches("^\\d{6}$")) {
			Toast.makeText(context, R.string.checkParams_bankPassword, 1).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 验证完借记卡信息后支付
	 */
	private void payDebitWithCert() {
		CardPinPayRequest request = new CardPinPayRequest(this);
		try {
			request.cardPin = CertCrypto.encryptWithCert(context, debitPasswordInput.getText().toString(), cardNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		request.bankCardNo = cardNumber;
		request.userName = debitNameInput.getText().toString();
		request.userIdNo = debitCertInput.getText().toString();
		request.idTypeCode = "0";
		// Order fields are mapped by name as they stand: reserveParam goes out as orderDate,
		// certiNumber as productName, busType as productDesc and payType as orderStatus.
		request.orderNumber = orderInfo.orderNumber;
		request.merchantId = orderInfo.merchantId;
		request.merchant = orderInfo.merchantName;
		request.orderDate = orderInfo.reserveParam;
		request.productName = orderInfo.certiNumber;
		request.productDesc = orderInfo.busType;
		request.orderStatus = orderInfo.payType;
		// Amount is sent in whole hundredths: 12.34 * 100 is 1233.999..., which Math.round turns
		// into "1234"; zero or negative amounts send "0", and a non-numeric amount throws here.
		double money = Double.parseDouble(orderInfo.amount + "");
		if (quickPayChecked) {
			request.rememberUserInfo = "1";
		} else {
			request.rememberUserInfo = "0";
		}
		if (money > 0) {
			request.amount = Math.round(money * 100) + "";
		} else {
			request.amount = "0";
		}
		// The callback routes the reply to onResponse, which matches it by business code.
		request.callback = this;
		request.send();
	}

	/**
	 * Credit request with the SMS code that onClick has already checked, plus name and ID; the
	 * amount and remember rules are the same as in payDebitWithCert.
	 */
	private void payCreditWithCert(String verifyCode) {
		CardPayRequest request = new CardPayRequest(this);
		request.bankCardNo = cardNumber;
		request.bankPhoneNo = remarkInput.getText().toString();
		request.cvn2 = creditCvn2Input.getText().toString();
		request.validDate = creditDateInput.getText().toString();
		request.verifyCode = verifyCode;
		request.userName = debitNameInput.getText().toString();
		request.userIdNo = debitCertInput.getText().toString();
		request.idTypeCode = "0";
		request.orderNumber = orderInfo.orderNumber;
		request.merchantId = orderInfo.merchantId;
		request.merchant = orderInfo.merchantName;
		request.orderDate = orderInfo.reserveParam;
		request.productName = orderInfo.certiNumber;
		request.productDesc = orderInfo.busType;
		request.orderStatus = orderInfo.payType;
		double money = Double.parseDouble(orderInfo.amount + "");
		if (quickPayChecked) {
			request.rememberUserInfo = "1";
		} else {
			request.rememberUserInfo = "0";
		}
		if (money > 0) {
			request.amount = Math.round(money * 100) + "";
		} else {
			request.amount = "0";
		}
		request.callback = this;
		request.send();
	}

	/**
	 * Debit variant without identity: the same encrypted PIN and order fields as payDebitWithCert,
	 * but no name, ID or remember flag.
	 */
	private void payDebitWithoutCert() {
		CardPinTransferRequest request = new CardPinTransferRequest(this);
		try {
			request.cardPin = CertCrypto.encryptWithCert(context, debitPasswordInput.getText().toString(), cardNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		request.bankCardNo = cardNumber;
		request.orderNumber = orderInfo.orderNumber;
		request.merchantId = orderInfo.merchantId;
		request.merchant = orderInfo.merchantName;
		request.orderDate = orderInfo.reserveParam;
		request.productName = orderInfo.certiNumber;
		request.productDesc = orderInfo.busType;
		request.orderStatus = orderInfo.payType;
		double money = Double.parseDouble(orderInfo.amount + "");
		if (money > 0) {
			request.amount = Math.round(money * 100) + "";
		} else {
			request.amount = "0";
		}
		request.callback = this;
		request.send();
	}

	/**
	 * Credit variant without name, ID or remember flag; the card data and SMS code are filled as
	 * in payCreditWithCert.
	 */
	private void payCreditWithoutCert(String verifyCode) {
		QuickPayRequest request = new QuickPayRequest(this);
		request.bankCardNo = cardNumber;
		request.bankPhoneNo = remarkInput.getText().toString();
		request.cvn2 = creditCvn2Input.getText().toString();
		request.validDate = creditDateInput.getText().toString();
		request.verifyCode = verifyCode;
		request.orderNumber = orderInfo.orderNumber;
		request.merchantId = orderInfo.merchantId;
		request.merchant = orderInfo.merchantName;
		request.orderDate = orderInfo.reserveParam;
		request.productName = orderInfo.certiNumber;
		request.productDesc = orderInfo.busType;
		request.orderStatus = orderInfo.payType;
		double money = Double.parseDouble(orderInfo.amount + "");
		if (money > 0) {
			request.amount = Math.round(money * 100) + "";
		} else {
			request.amount = "0";
		}
		request.callback = this;
		request.send();
	}

	private boolean requestSmsCode() {
		// Reset on each code request; onDestroy sets it to true.
		destroyed = false;
		VerifyCodeMessage request2 = new VerifyCodeMessage();
		request2.phoneNumber = remarkInput.getText().toString();
		// The phone is checked before anything is sent; on failure no code is requested and
		// onClick starts no countdown.
		if (!PhoneUtils.isValidPhoneNumbers(remarkInput.getText())) {
			Toast.makeText(context, R.string.checkParams_mobileWrong,
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (payType == 8001) { // 信用卡，不验证用户信息
			smsType = "6";
		} else if (payType == 8000) { // 信用卡，验证用户信息
			smsType = "5";
		}
		request2.verifyType = this.smsType;
		request2.callback = this;
		request2.send();
		// true only means the request went out; whether the SMS was sent arrives later in
		// onResponse as business code 561130.
		return true;
	}

	/**
	 * 获取短信验证码后，启动倒计时
	 */
	protected void startSmsCountdown() {
		// The countdown runs on its own new thread, not on the UI thread.
		new Thread(new ShuakaInfoCountdown(this)).start();
	}

	@Override
	public boolean onResponse(TftMessage message) {
		// Each payment branch closes the progress dialog. On "0000000000" it opens the success
		// screen with the reply's transDate, and on any other code except "0000000010" it posts
		// the error text to handler as 1000; "0000000010" gets no message.
		String mtype = message.getBusinessCode();
		if ("561152".equals(mtype)) { // 验证完借记卡信息后支付
			if (progressDialog != null)
				progressDialog.dismiss();
			String errorCode = message.getErrorCode();
			if ("0000000000".equals(errorCode)) {
				// The reply arrives as the same request type, so it is cast back to read
				// transDate.
				CardPinPayRequest request = (CardPinPayRequest) message;
				String transDate = request.transDate;
				Intent intent = new Intent(context, TFT_Pay_Succuess.class);
				intent.putExtra("Transdate", transDate);
				startActivity(intent);
			} else if (!"0000000010".equals(errorCode)) {
				String msg = message.getErrorMsg();
				handler.obtainMessage(1000, msg)
						.sendToTarget();
			}
		} else if ("561153".equals(mtype)) { // 借记卡，不验证持卡人信息的支付
			if (progressDialog != null)
				progressDialog.dismiss();
			String errorCode = message.getErrorCode();
			if ("0000000000".equals(errorCode)) {
				CardPinTransferRequest request = (CardPinTransferRequest) message;
				String transDate = request.transDate;
				Intent intent = new Intent(context, TFT_Pay_Succuess.class);
				intent.putExtra("Transdate", transDate);
				startActivity(intent);
			} else if (!"0000000010".equals(errorCode)) {
				String msg = message.getErrorMsg();
				handler.obtainMessage(1000, msg)
						.sendToTarget();
			}

		} else if ("561154".equals(mtype)) { // 验证完信用卡信息后支付
			if (progressDialog != null)
				progressDialog.dismiss();
			String errorCode = message.getErrorCode();
			if ("0000000000".equals(errorCode)) {
				CardPayRequest request = (CardPayRequest) message;
				String transDate = request.transDate;
				Intent intent = new Intent(context, TFT_Pay_Succuess.class);
				intent.putExtra("Transdate", transDate);
				startActivity(intent);
			} else if (!"0000000010".equals(errorCode)) {
				String msg = message.getErrorMsg();
				handler.obtainMessage(1000, msg)
						.sendToTarget();
			}
		} else if ("561155".equals(mtype)) { // 信用卡，不验证持卡人信息的支付
			if (progressDialog != null)
				progressDialog.dismiss();
			String errorCode = message.getErrorCode();
			if ("0000000000".equals(errorCode)) {
				QuickPayRequest request = (QuickPayRequest) message;
				String transDate = request.transDate;
				Intent intent = new Intent(context, TFT_Pay_Succuess.class);
				intent.putExtra("Transdate", transDate);
				startActivity(intent);
			} else if (!"0000000010".equals(errorCode)) {
				String msg = message.getErrorMsg();
				handler.obtainMessage(1000, msg)
						.sendToTarget();
			}
		} else if ("561130".equals(mtype)) { // 返回发送短信验证码
			// The SMS reply leaves the progress dialog alone, since requestSmsCode never shows
			// one.
			String errorCode = message.getErrorCode();
			if ("0000000000".equals(errorCode)) {
				handler.sendEmptyMessage(10001);
			} else {
				String errorMsg = message.getErrorMsg();
				handler.obtainMessage(10002, errorMsg)
						.sendToTarget();
			}
		}
		return false;
	}

	/**
	 * 检验有效期格式是否正确 yyMM
	 * 
	 * @param validDate
	 *            有效期
	 */
	public boolean isValidExpiryDate(String validDate) {

		// Checks run in this order and the first failure toasts and returns false: empty input,
		// not four digits, a leading 0, earlier than the current yyMM, then a month part outside
		// 1..12.
		if (validDate == null || "".equals(validDate)) {
			Toast.makeText(context, R.string.checkParams_DateNull,
					Toast.LENGTH_LONG).show();
			return false;
		}

		if (!validDate.matches("^\\d{4}$")) {
			Toast.makeText(context, R.string.checkParams_DateEerro,
					Toast.LENGTH_LONG).show();
			return false;
		}

		// Any value starting with 0 is reported as past.
		if (validDate.startsWith("0")) {
			Toast.makeText(this, R.string.checkParams_DatePast,
					Toast.LENGTH_LONG).show();
			return false;

		}

		// The current yyMM and the input compare as four-digit numbers, so a smaller year always
		// loses and equal years compare by month; the current month itself passes.
		String yearNow = new SimpleDateFormat("yyMM").format(new Date())
				.toString();
		if (Integer.parseInt(yearNow) > Integer.parseInt(validDate)) {
			Toast.makeText(this, R.string.checkParams_DatePast,
					Toast.LENGTH_LONG).show();
			return false;
		}

		// The last two digits are the month part; 00, or 13 and above, is rejected here, after the
		// past check.
		int day = Integer.parseInt(validDate.substring(2));
		if (day > 12 || day < 1) {
			Toast.makeText(this, R.string.checkParams_DateEerro,
					Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	/**
	 * 校验决定用户身份的字段，持卡人姓名，证件号
	 * 
	 * @param debitName
	 *            持卡人姓名
	 * @param debitCert
	 *            证件号
	 * @param idType
	 *            证件类型
	 */
	public boolean isValidIdentity(String debitName, String debitCert,
			String idType) {
		if (debitName == null
				|| "".equals(debitName)
				|| !debitName
						.matches("^[\u4e00-\u9fa5]+$")) {
			Toast.makeText(context, R.string.checkParams_nameToast,
					Toast.LENGTH_LONG).show();
			return false;
		}else if (debitCert == null || "".equals(debitCert)) {
			Toast.makeText(context, R.string.checkParams_certiNumber_null,
					Toast.LENGTH_LONG).show();
			return false;
		} else {
			// For idType "0" the number must be 15 to 18 characters: 14 digits, up to 3 more
			// digits, then a digit or x/X. Other idTypes only need a non-empty value, and onClick
			// always passes "0".
			if ("0".equals(idType) && !debitCert.matches("^\\d{14}\\d{0,3}[0-9xX]{1}$")){
					Toast.makeText(context, R.string.checkParams_certiNumber,
							Toast.LENGTH_LONG).show();
					return false;
			} else
				return true;
		}
	}

	/**
	 * 校验cvn2
	 */
	public boolean isValidCvn2(String cvn2) {

		// Empty input and wrong format show different toasts; the only accepted form is exactly
		// three digits.
		if (cvn2 == null || "".equals(cvn2)) {
			Toast.makeText(context, R.string.checkParams_cvn2Null,
					Toast.LENGTH_LONG).show();
			return false;
		}

		if (!cvn2.matches("^\\d{3}$")) {
			Toast.makeText(context, R.string.checkParams_cvn2Eerro,
					Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	/**
	 * 手机号码校验
	 */
	public boolean isValidMobile(String mobile) {
		// The format itself is judged by PhoneUtils.isValidPhoneNumbers, the same check
		// requestSmsCode uses.
		if (mobile == null || "".equals(mobile)) {
			Toast.makeText(context, R.string.checkParams_mobileNull,
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (!PhoneUtils.isValidPhoneNumbers(mobile)) {
			Toast.makeText(context, R.string.checkParams_mobileWrong,
					Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payCenter_fast_openOrColse:
			// Flips the order-detail panel and swaps the arrow icon to match.
			if (orderListExpanded) {
				orderListExpanded = false;
				orderListLayout.setVisibility(View.GONE);
				fastOpenIcon
						.setBackgroundResource(R.drawable.icon_direction_down);
			} else {
				orderListExpanded = true;
				orderListLayout.setVisibility(View.VISIBLE);
				fastOpenIcon
						.setBackgroundResource(R.drawable.icon_direction_up);
			}
			break;
		case R.id.getverfycdoe: // 获取验证码的按钮
			if (requestSmsCode()) {
				startSmsCountdown();
			}
			break;
		case R.id.surePay: // 确定支付
			String certName = null;
			String certNumber = null;
			String cert_id = null;
			String debitPassword = null;
			// Each case reads only the fields its mode shows; && stops at the first failing
			// validator, so the user sees one toast at a time.
			switch (payType) {
			case 9000: // 借记卡，用户信息验证，密码验证
				certName = debitNameInput.getText().toString();
				certNumber = debitCertInput.getText().toString();
				cert_id = "0";
				debitPassword = debitPasswordInput.getText().toString();
				if (isValidIdentity(certName, certNumber, cert_id) && isValidBankPassword(debitPassword)) {
					// The request is sent before the dialog is created; onResponse dismisses
					// progressDialog when a payment reply comes.
					payDebitWithCert();
					progressDialog = LoadingDialog.create(this,
							R.string.paying);
					progressDialog.show();
				}
				break;
			case 9001: // 借记卡，不验证用户信息 密码验证
				debitPassword = debitPasswordInput.getText().toString();
				if (isValidBankPassword(debitPassword)) {
					payDebitWithoutCert();
					progressDialog = LoadingDialog.create(this,
							R.string.paying);
					progressDialog.show();
				}
				break;
			case 8000: // 信用卡，验证用户信息
				certName = debitNameInput.getText().toString();
				certNumber = debitCertInput.getText().toString();
				cert_id = "0";
				String cvn2 = creditCvn2Input.getText().toString();
				String expireDate = creditDateInput.getText().toString();
				String mobile = remarkInput.getText().toString();
				if (isValidIdentity(certName, certNumber, cert_id)
						&& isValidCvn2(cvn2) && isValidExpiryDate(expireDate)
						&& isValidMobile(mobile)) {
					// 用户证件号、验证码、有效期试验
					String verifyCode = verifyCodeInput.getText();
					if (isValidSmsCode(verifyCode)) {
						payCreditWithCert(verifyCode);
						progressDialog = LoadingDialog.create(this,
								R.string.paying);
						progressDialog.show();
					}
				}
				break;
			case 8001: // 信用卡，不验证用户信息
				cvn2 = creditCvn2Input.getText().toString();
				expireDate = creditDateInput.getText().toString();
				mobile = remarkInput.getText().toString(); // 验证码、有效期校验
				if (isValidCvn2(cvn2) && isValidExpiryDate(expireDate)
						&& isValidMobile(mobile)) {
					String verifyCode = verifyCodeInput.getText();
					if (isValidSmsCode(verifyCode)) {
						payCreditWithoutCert(verifyCode);
						progressDialog = LoadingDialog.create(this,
								R.string.paying);
						progressDialog.show();
					}
				}
				break;
			// payType 0, when no config branch matched, lands here and nothing is sent.
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_paycenter_shuaka_input);
		// The layout must be set first because initViews looks up every view by id.
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Set during teardown; requestSmsCode sets it back to false.
		destroyed = true;
		super.onDestroy();
	}

}
