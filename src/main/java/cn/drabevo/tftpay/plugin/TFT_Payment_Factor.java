/*
 * Collects the card-verification details a payment needs, checks them, and sends a payment
 * request. The details are name, ID number, card number, bank mobile, card PIN, CVN2, expiry, SMS
 * code and pay password. onCreate reads the card flags from the launching intent, builds the debit
 * or credit field set, and shows only the fields those flags require. A click on the cashier
 * button checks exactly the visible fields, then sends a mixed card payment, a transfer or a plain
 * bank card payment, depending on the mixed-payment extra, the selected cards and the channel.
 * Replies come back through onResponse, which posts result codes to resultHandler and opens the
 * success screen when a payment succeeds. View visibility is the shared state: it decides both
 * what is validated and, for the remember flag, what is sent.
 */
package cn.drabevo.tftpay.plugin;

import android.annotation.SuppressLint;
import cn.drabevo.tftpay.plugin.util.Logger;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.model.ExtendedAccountType;
import cn.drabevo.tftpay.plugin.card.CardCvnFields;
import cn.drabevo.tftpay.plugin.card.CardFieldFlags;
import cn.drabevo.tftpay.plugin.card.CardInfo;
import cn.drabevo.tftpay.plugin.card.CardPinFields;
import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.common.CertCrypto;
import cn.drabevo.tftpay.plugin.util.PhoneUtils;
import cn.drabevo.tftpay.plugin.message.BankCardPayMessage;
import cn.drabevo.tftpay.plugin.message.CardPayMessage;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.message.TransferMessage;
import cn.drabevo.tftpay.plugin.message.VerifyCodeMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 验证支付参数界面
 */
public class TFT_Payment_Factor extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, MessageCallback{
	
	/**
	 * Order taken from the application in initFastPayViews; its orderNumber, merchantId and amount
	 * go into the card payment requests.
	 */
	private RequestParams payInfo;
	private ImageView fastOpenArrow;
	private LinearLayout idInfoLayout, fastOpenLayout, orderListLayout, debitCardLayout, creditCardLayout, verifyCodeLayout;
	private TextView payNameView, goodsNameView, moneyView, 
		debitMobileLabel, creditMobileLabel, cvn2Label, dateLabel, 
		bankNameView, cardNumberView, titleView;
	private LinearLayout cardNumberLayout;
	private Button cashierButton;
	UI_EditText debitNameEdit, debitCertiEdit;
	private UI_EditText debitCardEdit, debitMobileEdit, debitPasswordEdit,
		creditCardEdit, creditCvn2Edit, creditDateEdit, creditMobileEdit, verifyCodeEdit, passwordEdit;
	private CheckBox quickCheckBox;
	/**
	 * Starts false, so the first click on the summary header expands the order list.
	 */
	private boolean fastPayExpanded;
	/**
	 * Flag object from the "PARAMATER_CLASS" extra; onCreate casts it to CardPinFields when type
	 * is 0 and to CardCvnFields when type is 1, so the extra must be of the matching subclass.
	 */
	private CardFieldFlags params;
	private CardPinFields debitParams;
	private CardCvnFields creditParams;
	/**
	 * Raw map used with Integer keys and CardInfo values; onClick fills it from the application
	 * just before submitting.
	 */
	private HashMap goodsMap;
	Button getVerifyCodeButton;
	LinearLayout rememberInfoLayout;
	/**
	 * payType is 0 for debit and 1 for credit. payChannel 2 or 3 hides the order summary and 4
	 * selects the transfer path. mixedPayment is 50 for mixed payment and -1 when the extra is
	 * absent.
	 */
	private int payType, payChannel, mixedPayment;
	private ExtendedAccountType bindingParams;
	/**
	 * Read from the "CARDTYPE" extra; 1002 and 1003 mark a bound debit or credit card, and any
	 * other value is replaced by payType at the end of onCreate.
	 */
	private int  cardType = -1;
	/**
	 * Defaults to "1" and is switched to "0" whenever the remember row is hidden; nothing in this
	 * class sets it back to "1".
	 */
	String rememberFlag = "1";
	/**
	 * Cleared before each SMS code request and set in onDestroy.
	 */
	boolean finished = false;
	/**
	 * Set only when the application's card number is 16 to 21 digits; it then hides the card entry
	 * field and makes submitDebitPay send the saved number.
	 */
	private boolean hasSavedCard = false;
	private String cardNumber;
	private TextView forgetPasswordView;
	/**
	 * Receives the posted result codes 6000, 1000, 10001 and 10002 from onResponse.
	 */
	@SuppressLint("HandlerLeak")
	Handler resultHandler = new PaymentFactorHandler(this);
	
	/**
	 * payType is copied from params.type only when the extra is present; otherwise it keeps its
	 * default of 0.
	 */
	private void readIntentExtras() {
		params = (CardFieldFlags) getIntent().getSerializableExtra("PARAMATER_CLASS");
		mixedPayment = getIntent().getIntExtra("mixedpayment_pay", -1);
		bindingParams = (ExtendedAccountType) getIntent().getSerializableExtra("BONGDING_CLASS");
		if (params != null) {
			payType = params.type;
		}
		cardType = getIntent().getIntExtra("CARDTYPE", -1);
	}
	
	/**
	 * Fills the order summary header. The values come from the transfer account map on channel 4
	 * and from the order otherwise; channels 2 and 3 hide the header.
	 */
	private void initFastPayViews() {
		fastOpenLayout = (LinearLayout) findViewById(R.id.payCenter_fast_openOrColse);
		orderListLayout = (LinearLayout) findViewById(R.id.showOrderList);
		fastOpenArrow = (ImageView) findViewById(R.id.payCenter_fast_open);
		fastOpenLayout.setOnClickListener(this);
		
		payNameView = (TextView) findViewById(R.id.payCenter_name);
		goodsNameView = (TextView) findViewById(R.id.payCenter_goods);
		moneyView = (TextView) findViewById(R.id.payCenter_money);
		payInfo = TFT_Application.getInstance().getOrder();
		payChannel = TFT_Application.getInstance().getPayType();
		// For channels 2 and 3 the header is hidden and its text views are left empty.
		if (payChannel == 2 || payChannel == 3) {
			fastOpenLayout.setVisibility(View.GONE);
		} else {
			fastOpenLayout.setVisibility(View.VISIBLE);
			if (payChannel == 4) {
				// On the transfer channel, the summary shows the map entries "Account", "Contant"
				// and "Transamt" in place of the order fields.
				HashMap acctMap = TFT_Application.getInstance().getAccountMap();
				payNameView.setText((CharSequence) acctMap.get("Account"));
				goodsNameView.setText((CharSequence) acctMap.get("Contant"));
				moneyView.setText((CharSequence) acctMap.get("Transamt"));
			} else {
				payNameView.setText(payInfo.merchantName);
				goodsNameView.setText(payInfo.certiNumber);
				moneyView.setText(payInfo.amount + "");
			}
		}
	}
	
	/**
	 * 判断银行卡号的首位和末位是否和配置的卡号相匹配
	 */
	final boolean matchesCardPrefix(String card) {
		if (card != null && !"".equals(card) && card.length() >= 15 && AppConfig.userIdNo != null && !"".equals(AppConfig.userIdNo)) {
			String configCardNo = AppConfig.userIdNo;
			String configCardPre = card.substring(0, 1);
			String configCardTail = configCardNo.substring(configCardNo.length() - 1);
			String cardPre = configCardNo.substring(0, 1);
			String cardTail = card.substring(card.length() - 1);
			if (cardPre.startsWith(configCardPre) 
					&& cardTail.equals(configCardTail)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up the shared views and decides whether a saved card is shown. For example, a saved
	 * 19-digit number is displayed and sets hasSavedCard. A 15-digit number or null hides the row
	 * and leaves hasSavedCard false.
	 */
	private void initCardViews() {
		titleView = (TextView) findViewById(R.id.title);
		bankNameView = (TextView) findViewById(R.id.bank_name);
		cardNumberLayout = (LinearLayout) findViewById(R.id.show_cardNumber);
		cardNumberView = (TextView) findViewById(R.id.bank_shuaka_number);
		cardNumber = TFT_Application.getInstance().getBankCardNumber();
		if (cardNumber != null && cardNumber.matches("^\\d{16,21}$")) {
			hasSavedCard = true;
			cardNumberView.setText(cardNumber);
		} else {
			cardNumberLayout.setVisibility(View.GONE);
		}
		
		idInfoLayout = (LinearLayout) findViewById(R.id.idInfoMessage);
		
		debitCardLayout = (LinearLayout) findViewById(R.id.debitCardInfo);
		creditCardLayout = (LinearLayout) findViewById(R.id.creditCardInfo);
		
		// The verify-code button and layout are looked up here because both field initializers and
		// both validators read verifyCodeLayout.
		getVerifyCodeButton = (Button) findViewById(R.id.getverfycdoe);
		getVerifyCodeButton.setOnClickListener(this);
		verifyCodeLayout = (LinearLayout) findViewById(R.id.verfycode_add);
		verifyCodeEdit = (UI_EditText) findViewById(R.id.verfycode);
		// Six characters, matching the exactly-six-digit check in validateDebitFields and
		// validateCreditFields.
		verifyCodeEdit.setmaxLength(6);
		verifyCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		
		quickCheckBox = (CheckBox) findViewById(R.id.quick_checkbox);
		// Tick changes on the quick-pay box go to a listener built with this activity.
		quickCheckBox.setOnCheckedChangeListener(new PaymentFactorCheckListener(this));
		
		cashierButton = (Button) findViewById(R.id.cashierPay);//收银台按钮
		cashierButton.setOnClickListener(this);
	}
	
	/**
	 * 布局身份验证页面
	 */
	private void initDebitViews() {
		// Both identity fields start hidden and are shown only by the flags below. This method
		// also assigns debitCardEdit and creditCardEdit, so it must run before initDebitCardFields
		// or initCreditCardFields.
		debitNameEdit = (UI_EditText) findViewById(R.id.cfca_debit_name);
		debitNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		debitNameEdit.setVisibility(View.GONE);
		bindNameWatcher();
		debitCertiEdit = (UI_EditText) findViewById(R.id.cfca_debit_certiNumber);
		debitCertiEdit.setmaxLength(18);
		debitCertiEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		debitCertiEdit.setVisibility(View.GONE);
		bindCertiWatcher();
		TextView textView = (TextView) findViewById(R.id.id_certi_type);
		textView.setVisibility(View.GONE);
		
		debitCardEdit = (UI_EditText) findViewById(R.id.cfca_debit_bankCard);
		creditCardEdit = (UI_EditText) findViewById(R.id.cfca_credit_bankCardNumber);
		//params.userNameRequired若为true，显示姓名；已有姓名时不能改动
		if (params.userNameRequired) {
			debitNameEdit.setVisibility(View.VISIBLE);
			String hint = TFT_Application.getInstance().getMerchantName();
			if (hint != null && hint.length() > 0) {
				debitNameEdit.setText(hint);
				debitNameEdit.setEnabled(false);
				//获取焦点，方便用户操作,显示软键盘
				debitCertiEdit.requestFocus();
			}
		} else {
			debitNameEdit.setVisibility(View.GONE);
		}
		
		// A known ID number is likewise shown read-only. Focus then jumps to the card field of the
		// active card type: debit for 0, credit for 1.
		if (params.idNoRequired) {
			debitCertiEdit.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			String hint1 = TFT_Application.getInstance().getCertiNumber();
			if (hint1 != null && hint1.length() > 0) {
				debitCertiEdit.setText(hint1);
				debitCertiEdit.setEnabled(false);
				if (payType == 0) {
					debitCardEdit.requestFocus();
				} else if (1 == payType) {
					creditCardEdit.requestFocus();
				}
			}
		} else {
			debitCertiEdit.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Checks only the identity fields that are visible and stops at the first failure with a
	 * toast. The name must consist solely of characters in the range U+4E00 to U+9FA5. The ID
	 * pattern is 14 digits, then up to 3 digits, then a digit or X/x, so it accepts 15 to 18
	 * characters; 17 digits followed by "X" passes, while 14 characters fail.
	 */
	private boolean validateIdentity() {
		if (debitNameEdit.getVisibility() == View.VISIBLE) {
			String name = debitNameEdit.getText();
			if (name == null || "".equals(name) || !name.matches("^[\u4e00-\u9fa5]+$")) {
				Toast.makeText(context, R.string.checkParams_nameToast, Toast.LENGTH_LONG).show();
				return false;
			}
		}
		if (debitCertiEdit.getVisibility() == View.VISIBLE) {
			String certi = debitCertiEdit.getText();
			if (certi == null || "".equals(certi)) {
				Toast.makeText(context, R.string.checkParams_certiNumber_null, Toast.LENGTH_LONG).show();
				return false;
			} else if (!certi.matches("^\\d{14}\\d{0,3}[0-9xX]{1}$")) {
				Toast.makeText(context, R.string.checkParams_certiNumber, Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 为姓名输入框添加输入事件
	 */
	private void bindNameWatcher() {
		// The watcher gets this activity so it can act on edits to the name field.
		debitNameEdit.setAddTextChangeListener(new PaymentFactorAccountWatcher(this));
	}
	
	/**
	 * 为身份证输入框添加输入事件
	 */
	private void bindCertiWatcher() {
		// The ID number field gets a watcher built the same way.
		debitCertiEdit.setAddTextChangeListener(new PaymentFactorSecondWatcher(this));
	}
	
	/**
	 * 借记卡认证
	 */
	private void initDebitCardFields() {
		// This local value shadows the cardNumber field. It is logged only as "****" or null, so
		// the number itself never reaches the log.
		String cardNumber = TFT_Application.getInstance().getBankCardNumber();
		Logger.debug("cardNumber---" + (cardNumber == null ? null : "****"));
		debitCardEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		debitMobileEdit = (UI_EditText) findViewById(R.id.cfca_debit_mobile);
		// Any non-empty number pre-fills and locks the field, even one that did not set
		// hasSavedCard in initCardViews.
		if (cardNumber != null && cardNumber.length() > 0) {
			debitCardEdit.setText(cardNumber);
			debitCardEdit.setEnabled(false);
			debitMobileEdit.requestFocus();
		} 
		
		debitMobileEdit.setmaxLength(11);
		debitMobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		debitMobileLabel = (TextView) findViewById(R.id.debit_mobile);
		debitPasswordEdit = (UI_EditText) findViewById(R.id.cfca_debit_password);
		debitPasswordEdit.setmaxLength(6);
		debitPasswordEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		
		// The card field is shown only when the bank requires a card number and no saved card is
		// on file.
		if (debitParams.bankCardNoRequired) {
			if (!hasSavedCard) {
				debitCardEdit.setVisibility(View.VISIBLE);
			} else {
				debitCardEdit.setVisibility(View.GONE);
			}
		} else {
			debitCardEdit.setVisibility(View.GONE);
		}
		if (debitParams.bankPhoneNoRequired) {
			debitMobileEdit.setVisibility(View.VISIBLE);
			debitMobileLabel.setVisibility(View.VISIBLE);
		} else {
			debitMobileEdit.setVisibility(View.GONE);
			debitMobileLabel.setVisibility(View.GONE);
		}
		if (debitParams.cardPinRequired) {
			debitPasswordEdit.setVisibility(View.VISIBLE);
		} else {
			debitPasswordEdit.setVisibility(View.GONE);
		}
		// The SMS code row is shared with the credit path, so whichever initializer runs decides
		// its visibility.
		if (debitParams.verifyCodeRequired) {
			verifyCodeLayout.setVisibility(View.VISIBLE);
		} else {
			verifyCodeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * First checks identity, then the visible debit fields in order: card number, mobile, PIN and
	 * SMS code. The first failure shows a toast and returns false. Card numbers must be 13 to 22
	 * digits, the PIN exactly 6 digits and the code exactly 6 digits.
	 */
	private boolean validateDebitFields() {
		if (validateIdentity()) {
			if (debitCardEdit.getVisibility() == View.VISIBLE) {
				String card = debitCardEdit.getText();
				// A 12-digit entry fails here even though 12 characters is not empty.
				if (card == null || "".equals(card) || !card.matches("^\\d{13,22}$")) {
					Toast.makeText(context, R.string.checkParams_cardNumber, Toast.LENGTH_LONG).show();
					return false;
				}
			}
			if (debitMobileEdit.getVisibility() == View.VISIBLE) {
				String moble = debitMobileEdit.getText();
				if (moble == null || "".equals(moble)) {
					Toast.makeText(context, R.string.checkParams_mobileNull, Toast.LENGTH_LONG).show();
					return false;
				} else if (!PhoneUtils.isValidPhoneNumbers(moble)) {
					Toast.makeText(context, R.string.checkParams_mobileWrong, Toast.LENGTH_LONG).show();
					return false;
				}
			}
			if (debitPasswordEdit.getVisibility() == View.VISIBLE) {
				String password = debitPasswordEdit.getText();
				if (password == null || "".equals(password) || !password.matches("^\\d{6}$")) {
					Toast.makeText(context, R.string.checkParams_bankPassword, Toast.LENGTH_LONG).show();
					return false;
				}
			}
			if(verifyCodeLayout.getVisibility() == View.VISIBLE){
				String vcode = verifyCodeEdit.getText();
				if (vcode == null || "".equals(vcode) || vcode.length() != 6 || !vcode.matches("[0-9]{6}")) {
					Toast.makeText(context, R.string.inputsmserror, Toast.LENGTH_LONG).show();
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * init credit card payment fields
	 */
	private void initCreditCardFields() {
		// Card, CVN2, expiry and mobile fields take phone-style numeric input. CVN2 is capped at 3
		// characters and expiry at 4, the yyMM form that isValidExpiry parses.
		creditCardEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		String cardNumber = TFT_Application.getInstance().getBankCardNumber();
		Logger.debug("cardNumber---" + (cardNumber == null ? null : "****"));
		creditCvn2Edit = (UI_EditText) findViewById(R.id.cfca_credit_cvn2);
		// As on the debit path, only a non-empty number pre-fills and locks the field.
		if (cardNumber != null && cardNumber.length() > 0) {
			creditCardEdit.setText(cardNumber);
			creditCardEdit.setEnabled(false);
			creditCvn2Edit.requestFocus();
		} 
		creditCvn2Edit.setmaxLength(3);
		creditCvn2Edit.setInputType(InputType.TYPE_CLASS_PHONE);
		cvn2Label = (TextView) findViewById(R.id.valCvn2);
		creditDateEdit = (UI_EditText) findViewById(R.id.cfca_credit_date);
		dateLabel = (TextView) findViewById(R.id.valDate);
		creditDateEdit.setmaxLength(4);
		creditDateEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		creditMobileEdit = (UI_EditText) findViewById(R.id.cfca_credit_mobile);
		creditMobileEdit.setmaxLength(11);
		creditMobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		creditMobileLabel = (TextView) findViewById(R.id.valMobile);
		// This uses the same show rule as the debit card field: required and no saved card.
		if (creditParams.bankCardNoRequired) {
			if (!hasSavedCard) {
				creditCardEdit.setVisibility(View.VISIBLE);
			} else {
				creditCardEdit.setVisibility(View.GONE);
			}
		} else {
			creditCardEdit.setVisibility(View.GONE);
		}
		if (creditParams.cvn2Required) {
			creditCvn2Edit.setVisibility(View.VISIBLE);
			cvn2Label.setVisibility(View.VISIBLE);
		} else {
			creditCvn2Edit.setVisibility(View.GONE);
			cvn2Label.setVisibility(View.GONE);
		}
		if (creditParams.valDateRequired) {
			creditDateEdit.setVisibility(View.VISIBLE);
			dateLabel.setVisibility(View.VISIBLE);
		} else {
			creditDateEdit.setVisibility(View.GONE);
			dateLabel.setVisibility(View.GONE);
		}
		if (creditParams.bankPhoneNoRequired) {
			creditMobileEdit.setVisibility(View.VISIBLE);
			creditMobileLabel.setVisibility(View.VISIBLE);
		} else {
			creditMobileEdit.setVisibility(View.GONE);
			creditMobileLabel.setVisibility(View.GONE);
		}
		if (creditParams.verifyCodeRequired) {
			verifyCodeLayout.setVisibility(View.VISIBLE);
		} else {
			verifyCodeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same structure as the debit check, but in the order card, mobile, CVN2, expiry and SMS code.
	 * isValidExpiry shows its own toast, so this method only returns false when that check fails.
	 */
	private boolean validateCreditFields() {
		if (validateIdentity()) {
			if (creditCardEdit.getVisibility() == View.VISIBLE) {
				String creditCard = creditCardEdit.getText();
				if (creditCard == null || "".equals(creditCard) || !creditCard.matches("^\\d{13,22}$")) {
					Toast.makeText(context, R.string.checkParams_cardNumber, Toast.LENGTH_LONG).show();
					return false;
				}
			}
			if (creditMobileEdit.getVisibility() == View.VISIBLE) {
				String creditMobile = creditMobileEdit.getText();
				if (creditMobile == null || "".equals(creditMobile)) {
					Toast.makeText(context, R.string.checkParams_mobileNull, Toast.LENGTH_LONG).show();
					return false;
				} else if (!PhoneUtils.isValidPhoneNumbers(creditMobile)) {
					Toast.makeText(context, R.string.checkParams_mobileWrong, Toast.LENGTH_LONG).show();
					return false;
				}
			}
			if (creditCvn2Edit.getVisibility() == View.VISIBLE) {
				String creditCvn2 = creditCvn2Edit.getText();
				if (creditCvn2 == null || "".equals(creditCvn2)) {
					Toast.makeText(context, R.string.checkParams_cvn2Null, Toast.LENGTH_LONG).show();
					return false;
				} else if (!creditCvn2.matches("^\\d{3}$")) {
					Toast.makeText(context, R.string.checkParams_cvn2Eerro, Toast.LENGTH_LONG).show();
					return false;
				}
			}
			if (creditDateEdit.getVisibility() == View.VISIBLE) {
				if (!isValidExpiry(creditDateEdit.getText())) {
					return false;
				}
			}
			if(verifyCodeLayout.getVisibility() == View.VISIBLE){
				String vcode = verifyCodeEdit.getText();
				if (vcode == null || "".equals(vcode) || vcode.length() != 6 || !vcode.matches("[0-9]{6}")) {
					Toast.makeText(context, R.string.inputsmserror, Toast.LENGTH_LONG).show();
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 发送手机验证码
	 */
	private boolean requestSmsCode() {
		// finished is cleared before each request and set only in onDestroy.
		finished = false;
		VerifyCodeMessage verifyMessage = new VerifyCodeMessage(TFT_Payment_Factor.this);
		String mobile = null;
		// The mobile is read from the field matching payType, whether or not that field is
		// visible.
		if (payType == 0) {
			mobile = debitMobileEdit.getText();
		} else {
			mobile = creditMobileEdit.getText();
		}
		// An invalid number returns false before sending anything, so onClick does not start the
		// countdown. The reply arrives in onResponse under business code 561130.
		if (!PhoneUtils.isValidPhoneNumbers(mobile)) {
			Toast.makeText(context, R.string.checkParams_mobileWrong, Toast.LENGTH_LONG).show();
			return false;
		}
		verifyMessage.phoneNumber = mobile; // 用户手机号码
		verifyMessage.verifyType = "3";
		verifyMessage.send();
		return true;
	}
	
	/**
	 * 混合支付提交
	 */
	private void submitCardPay() {
		// Builds the mixed payment request. Fields are read from their views even when those views
		// are hidden, so hidden fields contribute whatever text they hold.
		CardPayMessage cardPayMes = new CardPayMessage(TFT_Payment_Factor.this);
		cardPayMes.loginToken = AppConfig.loginToken;
		cardPayMes.userName = debitNameEdit.getText();
		cardPayMes.userIdNo = debitCertiEdit.getText();
		//用户证件类型
		cardPayMes.idType = "0";
		cardPayMes.phoneNumber = AppConfig.phoneNumber;
		if (payType == 0) {
			cardPayMes.cardBankName = debitParams.name;
			cardPayMes.cardBankEn = debitParams.code; // 卡银行对应的英文简称
			cardPayMes.cardNo = debitCardEdit.getText(); // 卡号
			//银行预留手机号码
			cardPayMes.bankPhoneNo = debitMobileEdit.getText();
			//卡件类型  0表示借记卡  1 表示信用卡
			cardPayMes.cardType = 0 + "";
			// The PIN is encrypted together with the debit card field text. If encryption throws,
			// the stack trace is printed and the request goes out without cardPin being set here.
			if (debitPasswordEdit.getText() != null && !"".equals(debitPasswordEdit.getText())) {
				try {
					//借记卡独有，密码加密
					cardPayMes.cardPin = CertCrypto.encryptWithCert(context, debitPasswordEdit.getText(), debitCardEdit.getText());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// A card index is attached only for bound cards that also have a binding object from
			// the intent.
			if (cardType == 1002 && bindingParams != null) {//银行卡绑定借记卡
				cardPayMes.cardIndex = bindingParams.cardIndex;
			}
		} else {
			cardPayMes.cardBankName = creditParams.name;
			cardPayMes.cardBankEn = creditParams.code; // 卡银行对应的英文简称
			cardPayMes.cardNo = creditCardEdit.getText();
			cardPayMes.bankPhoneNo = creditMobileEdit.getText();
			cardPayMes.cvn2 = creditCvn2Edit.getText();
			cardPayMes.validDate = creditDateEdit.getText();
			cardPayMes.cardType = 1 + "";
			if (cardType == 1003 && bindingParams != null) {//银行卡绑定信用卡
				cardPayMes.cardIndex = bindingParams.cardIndex;
			}
		}
		cardPayMes.orderNumber = payInfo.orderNumber; //请求流水号
		cardPayMes.merchantId = payInfo.merchantId;// string 商户号
		// The amount is in yuan and is sent in fen: it is multiplied by 100 and rounded, so 12.5
		// becomes "1250".
		cardPayMes.transAmount = Math.round(payInfo.amount * 100) + "";// 交易金额（分）
		//如果隐藏则默认为否
		if (rememberInfoLayout.getVisibility() == View.INVISIBLE || rememberInfoLayout.getVisibility() == View.GONE) {
			rememberFlag = "0";
		}
		cardPayMes.rememberPayInfo = rememberFlag;
		//如果资金密码被隐藏，则不校验  
		if(AppConfig.isPayPasswordEnabled()){
			cardPayMes.payPassword = CertCrypto.encodeText(passwordEdit.getText());
		}
		cardPayMes.verifyCode = verifyCodeEdit.getText();
		
		//支持混合
		//取选中的内置卡
		Iterator iterator = goodsMap.keySet().iterator();
		while (iterator.hasNext()) {
			int key = (Integer) iterator.next();
			CardInfo info = (CardInfo) goodsMap.get(key);
			//内置卡支付金额大于0，才可参与支付
			if (info.amount > 0) {
				cardPayMes.meCardList.add(info);
			}
		}
		
		cardPayMes.send();//发送请求
	}
	
	/**
	 * 转账提交
	 */
	private void submitBankPay() {
		// Builds the transfer request. onClick calls it only when payChannel is 4, so transferType
		// is sent as "4". It always uses the debit card and PIN fields and carries no order number
		// or SMS code.
		TransferMessage transferMes = new TransferMessage(TFT_Payment_Factor.this);
		transferMes.loginToken = AppConfig.loginToken;
		transferMes.userName = debitNameEdit.getText();
		transferMes.userIdNo = debitCertiEdit.getText();
		transferMes.idType = "0";
		transferMes.phoneNumber = AppConfig.phoneNumber;
		HashMap debitTempMap;
		debitTempMap = TFT_Application.getInstance().getAccountMap();
		// Account and contact come from the same map entries shown in the order summary.
		transferMes.account = (String) debitTempMap.get("Account");
		transferMes.contact = (String) debitTempMap.get("Contant");
		String amountTemp = (String) debitTempMap.get("Transamt");
		// Transamt must be a numeric string, because Float.parseFloat throws on null or
		// non-numeric text. The float result is scaled to fen and rounded, so "8.5" becomes
		// "850".
		transferMes.transAmount = Math.round(Float.parseFloat(amountTemp)*100)+"";
		transferMes.transferType = payChannel+"";
		transferMes.cardNo = debitCardEdit.getText();
		// The PIN is encrypted the same way as on the mixed path; an exception leaves cardPin
		// unset.
		if (debitPasswordEdit.getText() != null && !"".equals(debitPasswordEdit.getText())) {
			try {
				transferMes.cardPin = CertCrypto.encryptWithCert(context, debitPasswordEdit.getText(), debitCardEdit.getText());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cardType == 1002 && bindingParams != null) {//银行卡绑定借记卡
			transferMes.cardIndex = bindingParams.cardIndex;
		}
		
		//如果隐藏则默认为否
		if (rememberInfoLayout.getVisibility() == View.INVISIBLE || rememberInfoLayout.getVisibility() == View.GONE) {
			rememberFlag = "0";
		}
		transferMes.rememberPayInfo = rememberFlag;
		//如果资金密码被隐藏，则不校验
		if(AppConfig.isPayPasswordEnabled()){
			transferMes.payPassword = CertCrypto.encodeText(passwordEdit.getText());
		}
		
		transferMes.send();
	}
	
	/**
	 * 收银台提交
	 */
	private void submitDebitPay() {
		// Builds the plain bank card payment, using the same fields as the mixed request but with
		// no card list.
		BankCardPayMessage bankCardPayMessage = new BankCardPayMessage(TFT_Payment_Factor.this);
		bankCardPayMessage.loginToken = AppConfig.loginToken;
		bankCardPayMessage.userName = debitNameEdit.getText();
		bankCardPayMessage.userIdNo = debitCertiEdit.getText();
		//用户证件类型
		bankCardPayMessage.idType = "0";
		bankCardPayMessage.phoneNumber = AppConfig.phoneNumber;
		if (payType == 0) {
			bankCardPayMessage.cardBankName = debitParams.name;
			bankCardPayMessage.cardBankEn = debitParams.code; // 卡银行对应的英文简称
			// With a saved card, the stored number is sent in place of the hidden card field.
			if (hasSavedCard) {
				bankCardPayMessage.cardNo = cardNumber;
			} else {
				bankCardPayMessage.cardNo = debitCardEdit.getText();
			}
			bankCardPayMessage.bankPhoneNo = debitMobileEdit.getText();
			bankCardPayMessage.cardType = 0 + "";//借记卡
			//卡密码，用户输入数字加密
			if (debitPasswordEdit.getText() != null && !"".equals(debitPasswordEdit.getText())) {
				try {
					// The PIN is encrypted with the debit card field text, not with the saved
					// number chosen above.
					bankCardPayMessage.cardPin = CertCrypto.encryptWithCert(context, debitPasswordEdit.getText(), debitCardEdit.getText());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (cardType == 1002 && bindingParams != null) {//银行卡绑定借记卡信息
				bankCardPayMessage.cardIndex = bindingParams.cardIndex;
			}
		} else {
			bankCardPayMessage.cardBankName = creditParams.name;
			bankCardPayMessage.cardBankEn = creditParams.code; // 卡银行对应的英文简称
			// The credit path picks between the saved number and the card field in the same way.
			if (hasSavedCard) {
				bankCardPayMessage.cardNo = cardNumber;
			} else {
				bankCardPayMessage.cardNo = creditCardEdit.getText();
			}
			bankCardPayMessage.bankPhoneNo = creditMobileEdit.getText();
			bankCardPayMessage.cvn2 = creditCvn2Edit.getText();
			bankCardPayMessage.validDate = creditDateEdit.getText();
			bankCardPayMessage.cardType = 1 + "";//信用卡
			
			if (cardType == 1003 && bindingParams != null) {//银行卡绑定信用卡信息
				bankCardPayMessage.cardIndex = bindingParams.cardIndex;
			}
		}
		// 请求流水号
		bankCardPayMessage.orderNumber = payInfo.orderNumber;
		// string 商户号
		bankCardPayMessage.merchantId = payInfo.merchantId;
		// 交易金额（分）
		bankCardPayMessage.transAmount = Math.round(payInfo.amount*100) + "";
		//如果隐藏则默认为否
		if (rememberInfoLayout.getVisibility() == View.INVISIBLE || rememberInfoLayout.getVisibility() == View.GONE) {
			rememberFlag = "0";
		}
		bankCardPayMessage.rememberPayInfo = rememberFlag;
		//如果资金密码被隐藏，则不校验
		if(AppConfig.isPayPasswordEnabled()){
			bankCardPayMessage.payPassword = CertCrypto.encodeText(passwordEdit.getText());
		}
		bankCardPayMessage.verifyCode = verifyCodeEdit.getText();

		bankCardPayMessage.send();//发送请求
	}
	
	/**
	 * The countdown runs on its own thread. onClick starts it only after requestSmsCode has sent a
	 * request.
	 */
	protected void startVerifyCountdown() {
		//调用倒数计时代码
		new Thread(new PaymentFactorCountdown(this)).start();
	}
	
	/**
	 * Dispatches replies by business code. A success error code of "0000000000" on a payment reply
	 * posts 6000 after 500 ms and opens the success screen with the transaction date. A payment
	 * failure posts 1000 carrying the error message. An SMS code reply posts 10001 on success or
	 * 10002 with the message. Returns false in every case.
	 */
	@Override
	public boolean onResponse(TftMessage paymentMessage) {
		String businessCode = paymentMessage.getBusinessCode();
		Logger.debug("Rigister---"+businessCode);
		if ("BNK0005".equals(businessCode)) {//BankCardPayMessage对应BNK0005
			if ("0000000000".equals(paymentMessage.getErrorCode())) {//当前交易成功
				String date = ((BankCardPayMessage) paymentMessage).transDate;
				resultHandler.sendEmptyMessageDelayed(6000, 500L);
				Intent intent = new Intent(context, TFT_Pay_Succuess.class);
				intent.putExtra("Transdate", date);
				startActivity(intent);
			} else {
				resultHandler.obtainMessage(1000, paymentMessage.getErrorMsg()).sendToTarget();
			}
		} else if ("BNK0007".equals(businessCode)) {//CardPayMessage
			if ("0000000000".equals(paymentMessage.getErrorCode())) {//当前交易成功
				// A successful mixed payment empties the application's selected-card collection.
				TFT_Application.getInstance().getSelectedCards().clear();
				String date = ((CardPayMessage) paymentMessage).transDate;
				resultHandler.sendEmptyMessageDelayed(6000, 500L);
				Intent intent = new Intent(context, TFT_Pay_Succuess.class);
				intent.putExtra("Transdate", date);
				startActivity(intent);
			} else {
				resultHandler.obtainMessage(1000, paymentMessage.getErrorMsg()).sendToTarget();
			}
		} else if ("561130".equals(businessCode)) {//VerifyCodeMessage
			if ("0000000000".equals(paymentMessage.getErrorCode())) {//当前交易成功
				resultHandler.sendEmptyMessage(10001);
			} else {
				resultHandler.obtainMessage(10002, paymentMessage.getErrorMsg()).sendToTarget();
			}
		} else if ("BNK010".equals(businessCode)) {//TransferMessage
			// The cast is safe here because only TransferMessage replies carry business code
			// BNK010.
			TransferMessage transferRes = (TransferMessage) paymentMessage;
			if ("0000000000".equals(paymentMessage.getErrorCode())) {//当前交易成功
				resultHandler.sendEmptyMessageDelayed(6000, 500L);
				Intent intent = new Intent(context, TFT_Pay_Succuess.class);
				intent.putExtra("Transdate", transferRes.transDate);
				startActivity(intent);
			} else {
				resultHandler.obtainMessage(1000, paymentMessage.getErrorMsg()).sendToTarget();
			}
		}
		return false;
	}
	
	/**
	 * Rejects, in order: empty text, anything but 4 digits, a leading "0", a yyMM earlier than the
	 * current one, and a month outside 1 to 12, each with its own toast. Both sides are read as
	 * yyMM integers, so comparing them compares the year first and then the month. For example,
	 * "9913" passes the not-past check and then fails on month 13.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean isValidExpiry(String date) {
		if (date == null || "".equals(date)) {
			Toast.makeText(context, R.string.checkParams_DateNull, Toast.LENGTH_LONG).show();
			return false;
		} else if (!date.matches("^\\d{4}$")) {
			Toast.makeText(context, R.string.checkParams_DateEerro, Toast.LENGTH_LONG).show();
			return false;
		} else {
			if (date.startsWith("0")) {
				Toast.makeText(this, R.string.checkParams_DatePast, Toast.LENGTH_LONG).show();
				return false;
			} 
			SimpleDateFormat format = new SimpleDateFormat("yyMM");
	    	int today = Integer.parseInt(format.format(new Date()));
	    	int input = Integer.parseInt(date);
	    	if (today > input) {
	    		Toast.makeText(this, R.string.checkParams_DatePast, Toast.LENGTH_LONG).show();
				return false;
	    	} else {
	    		int month = Integer.parseInt(date.substring(2));
	    		if (month <= 12 && month >= 1) {
	    			return true;
	    		} else {
	    			Toast.makeText(this, R.string.checkParams_DateEerro, Toast.LENGTH_LONG).show();
	    			return false;
	    		}
	    	}
		}
	}
	
	/**
	 * 判断密码
	 */
	public boolean isValidPassword(String password) {
		// Accepts 6 to 18 letters or digits. "abc12" is too short and shows PAY_WRONG; "abc-1234"
		// has a valid length but contains "-", so it shows PASSWORD_TT.
		if (password == null || "".equals(password)|| password.length()<6 || password.length()>18) {
			Toast.makeText(context, R.string.PAY_WRONG, Toast.LENGTH_LONG).show();
		} else if (!password.matches("^[0-9a-zA-Z]{6,18}$")) {
			Toast.makeText(context, R.string.PASSWORD_TT, Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 所有的点击 提交按钮
	 */
	@Override
	public void onClick(View v) {
		// Handles the summary toggle, the forgotten-password link, the SMS code button and the
		// cashier submit.
		switch (v.getId()) {
			case R.id.payCenter_fast_openOrColse:
				if (fastPayExpanded) {
					fastPayExpanded = false;
					orderListLayout.setVisibility(View.GONE);
					fastOpenArrow.setBackgroundResource(R.drawable.icon_direction_down);
				} else {
					fastPayExpanded = true;
					orderListLayout.setVisibility(View.VISIBLE);
					fastOpenArrow.setBackgroundResource(R.drawable.icon_direction_up);
				}
				break;
			case R.id.forgetPayPassword:
				startActivity(new Intent(context, TFT_Find_PayPassword.class));
				break;
			case R.id.getverfycdoe:
				if (requestSmsCode()) {
					startVerifyCountdown();
				}
				break;
			case R.id.cashierPay://收银台界面提交
				// The pay password is read before validation but checked only if its field is
				// visible.
				String payPassword = passwordEdit.getText();
				// cardType here is 0, 1, 1002 or 1003 after onCreate. Bound debit uses the debit
				// check and bound credit uses the credit check.
				switch (cardType) {
					case 0://借记卡
						if (!validateDebitFields()) {
							return;
						}
						break;
					case 1://信用卡
						if (!validateCreditFields()) {
							return;
						}
						break;
					case 1002://银行卡绑定借记卡
						if (!validateDebitFields()) {
							return;
						}
						break;
					case 1003://银行卡绑定信用卡
						if (!validateCreditFields()) {
							return;
						}
						break;
				}
				
				if (passwordEdit.getVisibility() == View.VISIBLE) {
					if (!isValidPassword(payPassword)) {
						return;
					}
				}
				//如果记住密码隐藏，则赋值“否”
				if (rememberInfoLayout.getVisibility() == View.INVISIBLE) {
					rememberFlag = "0";
				}
				//提示框
				progressDialog = LoadingDialog.create(this, R.string.pay);
				progressDialog.show();
				// Selected cards are fetched just before submitting because submitCardPay iterates
				// goodsMap and takes only entries with a positive amount.
				goodsMap = TFT_Application.getInstance().getSelectedCards();
				// Mixed payment needs both the mixed extra 50 and at least one selected card.
				// Otherwise channel 4 transfers and every other case sends a bank card payment.
				if (mixedPayment == 50 && goodsMap.size() > 0) {//混合支付
					submitCardPay();
				} else if (payChannel == 4) {//转账
					submitBankPay();
				} else {//银行卡支付
					submitDebitPay();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_payment_factor);
		LinearLayout paddingLin=(LinearLayout)this.findViewById(R.id.padding_layout_linear);
		// screenWidth is the minimum width of the padding layout.
		paddingLin.setMinimumWidth(screenWidth);
		
		readIntentExtras();
		initFastPayViews();
		initCardViews();
		initDebitViews();//认证身份证、姓名
		// The flags object is cast to the debit or credit subclass. The matching layout is shown,
		// and the title depends on whether this is a mixed payment.
		if (payType == 0) {//借记卡
			debitParams = (CardPinFields) params;
			bankNameView.setText(debitParams.name);
			if (hasSavedCard) {
				hasSavedCard = true;
			}
			if (mixedPayment == 50) {
				titleView.setText(R.string.tft_debit_mixpayways);
			} else {
				titleView.setText(R.string.tft_debit_payways);
			}
			debitCardLayout.setVisibility(View.VISIBLE);
			creditCardLayout.setVisibility(View.GONE);
			initDebitCardFields();
		} else if (1 == payType) {
			creditParams = (CardCvnFields) params;
			//信用卡验证界面
			bankNameView.setText(creditParams.name);
			if (hasSavedCard) {
				hasSavedCard = true;
			}
			if (mixedPayment == 50) {
				titleView.setText(R.string.tft_credit_mixpayways);
			} else {
				titleView.setText(R.string.tft_credit_payways);
			}
			creditCardLayout.setVisibility(View.VISIBLE);
			debitCardLayout.setVisibility(View.GONE);
			initCreditCardFields();
		}
		
		// The pay password field, remember row and forgotten-password link are shown or hidden
		// together, according to whether pay passwords are enabled.
		passwordEdit = (UI_EditText) findViewById(R.id.cfca_credit_password);
		passwordEdit.setmaxLength(18);
		forgetPasswordView = (TextView) findViewById(R.id.forgetPayPassword);
		rememberInfoLayout = (LinearLayout) findViewById(R.id.remenberInfoLin);
		//只有密码隐藏，下面的几个属性才隐藏
		if(!AppConfig.isPayPasswordEnabled()){
			passwordEdit.setVisibility(View.GONE);
			rememberInfoLayout.setVisibility(View.GONE);
			forgetPasswordView.setVisibility(View.GONE);
		}else{
			passwordEdit.setVisibility(View.VISIBLE);
			rememberInfoLayout.setVisibility(View.VISIBLE);
			forgetPasswordView.setVisibility(View.VISIBLE);
		}
		// Bound cards hide the remember row and the identity section and force the flag to "0".
		// Any other card type is replaced by payType so onClick's switch sees 0 or 1.
		if (cardType == 1003 || cardType == 1002) {
			rememberInfoLayout.setVisibility(View.INVISIBLE);
			idInfoLayout.setVisibility(View.GONE);
			rememberFlag = "0";
		} else {
			cardType = payType;
		}
		forgetPasswordView.setOnClickListener(this);
	}
	
	
	@Override
	protected void onDestroy() {
		// The flag is set before the base class tears down.
		finished= true;
		super.onDestroy();
	}

	/**
	 * Required by OnItemSelectedListener; a selection change does nothing here.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
	
}
