/*
 * Runs the credit-card payment form for the card number handed over by TFT_CreditActivity.
 * onCreate loads the current order, fills in the header and the masked card, and sends a card-info
 * query. onResponse turns each server reply into a numbered message on handler, and the card-info
 * reply is sent as 10001 or 10002 depending on its use state. The send-SMS button requests a code
 * and starts a countdown thread. The submit button validates the form, then sends a bind message
 * for a first payment or a verify message otherwise; isFirstPayment, which starts true, picks the
 * branch at each of these steps.
 */
package cn.drabevo.tftpay.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.PhoneUtils;
import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.message.CardBindMessage;
import cn.drabevo.tftpay.plugin.message.CardInfoMessage;
import cn.drabevo.tftpay.plugin.message.CardVerifyMessage;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.SendVerifyCodeMessage;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.card.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TFT_CreditDetailedActivity extends BaseActivity implements View.OnClickListener, MessageCallback {
	private TextView payNameText;
	private TextView payGoodsText;
	private TextView payMoneyText;

	private TextView monthText;
	private TextView yearText;

	private String expiryYear;
	private String expiryMonth;

	private EditText cvnInput;
	private EditText mobileInput;
	private UI_EditText nameInput;
	private UI_EditText idCardInput;
	private EditText smsCodeInput;

	TextView bankNameText;
	private TextView bankCardText;

	/**
	 * Holds the order taken from TFT_Application in onCreate; its merchant id, order number and
	 * amount go into every request sent here.
	 */
	RequestParams orderInfo;
	String bankId;

	private String cardNumber;
	/**
	 * Holds the full reserved phone number from the card-info reply, while the input field shows
	 * only a masked copy. Repeat payments send and verify against this value.
	 */
	String mobileNumber;
	String smsCode;

	boolean isFirstPayment = true;
	/**
	 * Set to false by requestSmsCode and to true by onDestroy.
	 */
	boolean destroyed = false;

	Button sendSmsButton;

	/**
	 * Receives the numbered messages that onResponse posts: 10000, 10001, 10002, 30001, 30002,
	 * 40001 and 40002.
	 */
	Handler handler = new CreditDetailedHandler(this);

	/**
	 * Keeps the first three and last three characters and puts one star for each character between
	 * them. A 16-digit number becomes 3 digits, 10 stars and 3 digits. The number must have at
	 * least 3 characters, or substring throws.
	 */
	private String maskCardNumber(String cardNumber) {
		String prefix = cardNumber.substring(0, 3);
		String suffix = cardNumber.substring(cardNumber.length() - 3,
				cardNumber.length());
		String middle = "";
		for (int i = 0; i < cardNumber.length() - 6; i++) {
			middle += "*";
		}
		return prefix + middle + suffix;
	}

	/**
	 * Fills the form from a card-info reply. The first character of the name is replaced by "*".
	 * cardValidity gives the month from its characters 0-1 and the year from 2-3, so "1225" shows
	 * month 12 and year 25. The phone number shows characters 0-2, then "****", then characters
	 * 7-10, so it needs at least 11 characters.
	 */
	void fillCardInfo(CardInfoMessage cardInfo) {
		bankNameText.setText(cardInfo.cardBankName);

		String name =  "*" + cardInfo.userName.substring(1, cardInfo.userName.length());
		nameInput.setText(name);
		idCardInput.setText(cardInfo.userId);
		monthText.setText(cardInfo.cardValidity.substring(0, 2));

		yearText.setText(cardInfo.cardValidity.substring(2, 4));

		mobileNumber = cardInfo.bankPhoneNo;
		mobileInput.setText(
				cardInfo.bankPhoneNo.subSequence(0, 3) +
				"****" +
				cardInfo.bankPhoneNo.substring(7, 11));
		mobileInput.addTextChangedListener(new MobileInputWatcher(this));

		// The bank, name and ID fields are locked because their values now come from the card-info
		// reply.
		bankNameText.setEnabled(false);
		nameInput.setEnabled(false);
		idCardInput.setEnabled(false);
	}

	/**
	 * matches() requires the whole input to fit the pattern, not just a part of it. The pattern is
	 * compiled again on every call.
	 */
	public static boolean matchesPattern(String regex, String input) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);

		return matcher.matches();

	}

	/**
	 * Must run after cardNumber and orderInfo are set, because it reads both. The goods line shows
	 * orderInfo.certiNumber.
	 */
	private void initViews() {
		monthText = (TextView) findViewById(R.id.credit_detailed_month);
		yearText = (TextView) findViewById(R.id.credit_detailed_year);
		cvnInput = (EditText) findViewById(R.id.credit_detailed_cvn);
		mobileInput = (EditText) findViewById(R.id.credit_detailed_mobile);
		smsCodeInput = (EditText) findViewById(R.id.credit_detailed_mobile_code);
		bankNameText = (TextView) findViewById(R.id.bank_name);
		bankCardText = (TextView) findViewById(R.id.bank_shuaka_number);
		bankCardText.setText(maskCardNumber(cardNumber));
		nameInput = (UI_EditText) findViewById(R.id.cfca_debit_name);
		idCardInput = (UI_EditText) findViewById(R.id.cfca_debit_certiNumber);
		sendSmsButton = (Button) findViewById(R.id.credit_detailed_save_mobile);
		sendSmsButton.setOnClickListener(this);
		payNameText = (TextView) findViewById(R.id.payCenter_name);
		payGoodsText = (TextView) findViewById(R.id.payCenter_goods);
		payMoneyText = (TextView) findViewById(R.id.payCenter_money);

		payNameText.setText(orderInfo.merchantName);
		payGoodsText.setText(orderInfo.certiNumber);
		payMoneyText.setText(orderInfo.amount + "");
		Log.d("orderNumbe", "测试订单金额=oncreate=payCenter_money" + "get" + "Text的时候=" + payMoneyText.getText().toString());
	}

	final void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Repeat-payment path. It sends the stored mobileNumber instead of the masked field text.
	 * validDate is the year followed by the month, so year 25 and month 12 give "2512".
	 */
	private void submitNonFirstPayment() {
		CardVerifyMessage req = new CardVerifyMessage(this);

		req.bankPhoneNo = mobileNumber;  //--银行预留手机
		req.cardNo = cardNumber;
		req.cvn2 = cvnInput.getText().toString().trim();   //--信用卡cvn
		req.merchantId = orderInfo.merchantId;  //商户号
		req.orderNumber = orderInfo.orderNumber;   //订单号
		// Amount in yuan times 100 gives fen, rounded: 12.5 becomes 1250.
		req.transAmount = Math.round(orderInfo.amount * 100);  //订单金额，单位为分
		Log.d("orderNumbe", "测试订单金额=oncreate=submitNOFirstInfo"+"的时候="+orderInfo.amount);
		req.verifyCode = smsCodeInput.getText().toString().trim();  //--验证码
		req.idTypeCode = "0";
		req.validDate = yearText.getText().toString().trim()
				+ monthText.getText().toString().trim();
		req.send();
	}

	private boolean isBlank(String str) {
		return str == null || "".equals(str.trim());
	}

	/**
	 * First-payment path. Everything is read from the form fields, including the phone number the
	 * user typed. The expiry is built the same way as in submitNonFirstPayment.
	 */
	private void submitFirstPayment() {
		CardBindMessage msg = new CardBindMessage(this);   //首次消息提交内容

		msg.bankPhoneNo = mobileInput.getText().toString().trim();  //--银行预留手机号
		msg.cardBankEn = bankId;  //--银行编号
		msg.cardBankName = bankNameText.getText().toString().trim();  //--银行名称
		msg.cardNo = cardNumber;  //信用卡号
		msg.cardType = "1";
		msg.cvn2 = cvnInput.getText().toString().trim();  //--信用卡cvn
		msg.idTypeCode = "0";  //--证件类型
		msg.merchantId = orderInfo.merchantId; //--商户号
		msg.orderNumber = orderInfo.orderNumber;  //--订单号
		msg.transAmount = Math.round(orderInfo.amount * 100);  //--订单金额，单位为分
		Log.d("orderNumbe", "测试订单金额=oncreate=submitFirstInfo"+"的时候="+orderInfo.amount);
		msg.userIdNo = idCardInput.getText().toString().trim();  //--身份证号
		msg.userName = nameInput.getText().toString().trim();  //--持卡人姓名（输入框）
		msg.validDate = yearText.getText().toString().trim()
				+ monthText.getText().toString().trim();  //--有效期
		msg.verifyCode = smsCodeInput.getText().toString().trim();  //--验证码
		msg.send();
	}

	/**
	 * Accepts 11 digits starting with 13 and any digit, with 15 and a digit other than 4, or with
	 * 18 and 0 or 5-9. "13812345678" matches.
	 */
	private boolean isValidMobile(String text) {
		return matchesPattern("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$", text);
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, which shows its own
	 * toast. validateSmsCode shows its own toasts, so its branch adds none.
	 */
	private boolean validateForm() {
		boolean ret = false;
		if (isBlank(nameInput.getText().toString().trim())) {   //姓名
			showToast("请输入真实姓名");
		} else if (isBlank(idCardInput.getText().toString().trim())) {  //证件号码
			showToast("请输入证件号码");
		} else if (!isValidIdNumber(idCardInput.getText().toString().trim())) {
			showToast("证件号格式不正确");
		} else if (isBlank(monthText.getText().toString().trim())) {
			showToast("请输入有效期");
		} else if (isBlank(yearText.getText().toString().trim())) {
			showToast("请输入有效期");
		} else if (isBlank(cvnInput.getText().toString().trim())) {
			showToast("请输入CVN");
		} else if (!validateSmsCode()) {
			// do nothing
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * The ID format is checked only for a first payment: exactly 15 digits, or 17 digits followed
	 * by a digit or an X.
	 */
	private boolean isValidIdNumber(String id) {
		if (isFirstPayment) {
			return matchesPattern("^\\d{15}|^\\d{17}([0-9]|X|x)$", id);
		} else {
			return true;
		}
	}

	/**
	 * When smsCode is blank, only the input's format is checked. Otherwise the input must equal
	 * smsCode exactly.
	 */
	private boolean validateSmsCode() {
		boolean ret = true;
		if (isBlank(smsCode)) {
			ret = checkSmsCodeFormat();
		} else {
			String expected = smsCodeInput.getText().toString();
			if (smsCode == expected || smsCode.equals(expected)) {//--短信验证码
				ret = true;
			} else {
				ret = false;
				showToast("短信验证码输入不正确");
			}
		}
		return ret;
	}

	/**
	 * Returns true only when PhoneUtils accepts the number and the request has been sent. Callers
	 * start the countdown only then, so an invalid number never starts a countdown.
	 */
	private boolean requestSmsCode(String phoneNumber) {
		boolean ret = false;
		destroyed = false;
		SendVerifyCodeMessage req = new SendVerifyCodeMessage(this);
		if (PhoneUtils.isValidPhoneNumbers(phoneNumber)) {
			req.phoneNumber = phoneNumber;
			// verifyType "5" marks a first payment and "6" a repeat one; it must agree with the
			// message chosen on submit.
			if (isFirstPayment) {  //--判断是不是首次
				req.verifyType = "5"; // 5首次支付   6非首次支付
			} else {
				req.verifyType = "6";
			}
			Log.d("orderNumbe", "测试订单金额=发送短信时候传递价格=" + orderInfo.amount*100);
			// The same yuan-to-fen rounding as the payment messages, sent as a decimal string.
			req.transAmount = new StringBuilder().append(
					Math.round(orderInfo.amount * 100f)).toString();
			req.merchantId = orderInfo.merchantId;   //--商户号
			req.orderNumber = orderInfo.orderNumber;   //--订单号
			req.send();
			ret = true;
		} else {
			Toast.makeText(context, R.string.checkParams_mobileWrong,
					Toast.LENGTH_LONG).show();
		}
		return ret;
	}

	/**
	 * The code passes only if it is exactly six ASCII digits. Otherwise a long toast is shown and
	 * false is returned.
	 */
	private boolean checkSmsCodeFormat() {
		boolean ret = true;

		String code = smsCodeInput.getText().toString();
		if (code == null || "".equals(code) || code.length() != 6
				|| !code.matches("[0-9]{6}")) {
			Toast.makeText(context, R.string.inputsmserror, Toast.LENGTH_LONG)
					.show();
			ret = false;
		}
		return ret;
	}

	/**
	 * The reply arrives in onResponse as business code 561179 and decides whether the
	 * first-payment or repeat-payment messages are used.
	 */
	private void queryCardState() {
		progressDialog = LoadingDialog.create(this, R.string.credit_tft_credit_state);
		//--查询信用卡使用状况
		CardInfoMessage req = new CardInfoMessage(this);
		req.merchantId = orderInfo.merchantId; // 商户号
		req.payeeBankNo = cardNumber; //--信用卡卡号
		req.send();
	}

	/**
	 * Each call starts a new thread running CreditDetailedCountdown with this activity.
	 */
	protected void startSmsCountdown() {
		new Thread(new CreditDetailedCountdown(this)).start();
	}

	/**
	 * Routes each reply by its business code. Only error code "0000000000" counts as success, and
	 * any other error code is posted as 10000 with the whole message. A successful bind (BNK0011)
	 * or verify (BNK0012) posts 40001 and also opens TFT_Pay_Succuess with the transaction date.
	 * An unknown business code posts nothing. The method always returns false.
	 */
	@Override
	public boolean onResponse(TftMessage m) {
		String businessCode = m.getBusinessCode();
		Log.d("submitFirstInfo", "onCallback==" + businessCode);
		Log.d("submitFirstInfo", "getErrorcode==" + m.getErrorCode());
		if ("0000000000" .equals(m.getErrorCode())) {
			if ("561179" .equals(businessCode)) {
				// 信用卡信息查询交易
				final CardInfoMessage response = (CardInfoMessage) m;
				Log.d("Local_Message_Order_Nofirst", "使用状态sUseState=" + response.useState);
				// A use state of "0" means the card has not been used before, so 10001 is posted;
				// any other value posts 10002.
				if ("0" == response.useState || "0" .equals(response.useState)) {
					Log.d("Local_Message_Order_Nofirst", "首次使用");
					handler.obtainMessage(10001, response).sendToTarget();
				} else {
					Log.d("Local_Message_Order_Nofirst", "非首次使用");
					handler.obtainMessage(10002, response).sendToTarget();
				}

			} else if ("561130" .equals(businessCode)) {
				if ("0000000000" .equals(m.getErrorCode())) {
					handler.obtainMessage(30001, m).sendToTarget();
				} else {
					handler.obtainMessage(30002, m.getErrorMsg()).sendToTarget();
				}
			} else if ("BNK0011" .equals(businessCode)) {
				Log.d("submitFirstInfo", "首次支付=getErrorcode=" + m.getErrorCode());

				if ("0000000000" .equals(m.getErrorCode())) {
					handler.obtainMessage(40001, m).sendToTarget();

					final CardBindMessage response = (CardBindMessage) m;
				    
	    	        Intent intent = new Intent(context, TFT_Pay_Succuess.class);
	    	        intent.putExtra("Transdate", response.transDate);
	    			startActivity(intent);
					
				} else {
					handler.obtainMessage(40002, m.getErrorMsg()).sendToTarget();
				}
			} else if ("BNK0012" .equals(businessCode)) {
				Log.d("submitFirstInfo", "非首次支付=getErrorcode=" + m.getErrorCode());
				if ("0000000000" .equals(m.getErrorCode())) {
					handler.obtainMessage(40001, m).sendToTarget();
					
					final CardVerifyMessage response = (CardVerifyMessage) m;
					Intent intent = new Intent(context, TFT_Pay_Succuess.class);
	    	        intent.putExtra("Transdate", response.transDate);
	    			startActivity(intent);
				} else {
					handler.obtainMessage(40002, m.getErrorMsg()).sendToTarget();
				}
			}

		} else {
			handler.obtainMessage(10000, m).sendToTarget();
		}
		return false;
	}

	/**
	 * Request 1124 comes from the date selector. Its "DATA" extra is "year;month", and "2027;3"
	 * becomes month "03" and year "27". The year needs at least 4 characters for substring(2, 4).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1124:
			if (resultCode == Activity.RESULT_OK) {
				String date = data.getStringExtra("DATA");
				expiryYear = date.split(";")[0];
				expiryMonth = date.split(";")[1];

				if (expiryMonth.length() < 2)
					expiryMonth = "0" + expiryMonth;

				monthText.setText(expiryMonth);
				yearText.setText(expiryYear.substring(2, 4));
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.credit_detailed_date_linear:
				startActivityForResult(new Intent(this,
				CicerdCardDateSelector.class), 1124);
			break;
		// For a first payment the typed number must be non-blank and pass isValidMobile. A repeat
		// payment uses the stored mobileNumber without those checks.
		case R.id.credit_detailed_save_mobile:
			if (isFirstPayment) {
				if (!isBlank(mobileInput.getText().toString().trim())) {
					if (isValidMobile(mobileInput.getText().toString().trim())) {
						if (requestSmsCode(mobileInput.getText().toString().trim())) {
							startSmsCountdown();
						}
					} else {
						showToast("手机号码不正确");
					}
				} else {
					showToast("请输入银行预留手机号");
				}
			} else {
				if (requestSmsCode(mobileNumber)) {
					startSmsCountdown();
				}
			}
			break;
		// The loading dialog is shown before sending, and the message type again follows
		// isFirstPayment.
		case R.id.credit_submit_bt:
			if (validateForm()) {
				progressDialog = LoadingDialog.create(this, R.string.pay);
				progressDialog.show();
				if (isFirstPayment) {
					submitFirstPayment();
				} else {
					submitNonFirstPayment();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_credit_detailed_main);
		// cardNumber and orderInfo must be set before initViews, which reads both.
		cardNumber = getIntent().getExtras().getString("cardNumber");
		orderInfo = TFT_Application.getInstance().getOrder();
		initViews();
		queryCardState();
		Log.d("orderNumbe", "测试订单金额=oncreate="+orderInfo.amount);
		// Replaces the dialog created in queryCardState. This one is shown while the card-state
		// query is pending.
		progressDialog = LoadingDialog.create(this, "获取信用卡使用状态中...");
		progressDialog.show();

		findViewById(R.id.credit_detailed_date_linear).setOnClickListener(this);
		findViewById(R.id.credit_submit_bt).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
}
