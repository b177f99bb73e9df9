/*
 * Runs the cashier step of a payment. onCreate lays out the screen through initViews, which reads
 * the order and the pay-way list from the TFT_Application singleton. Every onResume then calls
 * refreshPayState to redraw the account area and refill payWayList from AppConfig. The spinner
 * position stored by onItemSelected and the count-pay flags decide what onClick does with the pay
 * button: submit a balance payment, open another pay screen, query the held card number, or check
 * a bound card. Each request names this activity as its callback, so every reply meets in
 * onResponse. onResponse closes the progress dialog, then opens the next screen or posts to
 * cashierHandler. The back key and onDestroy both reset AppConfig and call AppExitHelper.exit.
 */
package cn.drabevo.tftpay.plugin;

import android.annotation.SuppressLint;
import cn.drabevo.tftpay.plugin.util.Logger;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.card.CardFieldFlags;
import cn.drabevo.tftpay.plugin.card.OrderInfo;
import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.model.ExtendedAccountType;
import cn.drabevo.tftpay.plugin.message.BankCardQueryRequest;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.OrderPayMessage;
import cn.drabevo.tftpay.plugin.message.RiskGradeRequest;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.util.AppExitHelper;
import cn.drabevo.tftpay.plugin.common.CertCrypto;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Cashier screen for the current order. It shows the order summary, the account balance and a
 * pay-way spinner. It also receives message results, where code BNK001 is the order payment,
 * 561166 is the card risk check and 561151 is the query of a card number held from the caller.
 */
public class TFT_CashierActivity extends UpdateActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, MessageCallback {
	private Button payButton;// 下一步
	private TextView payCenterNameText, payCenterGoodsText,
			payCenterMoneyText;// 关于此次支付的信息栏显示
	private LinearLayout openCloseLayout, orderListLayout, countLayout;// 收起展开按钮
	LinearLayout payPasswordLayout;
	private Button myCountButton, settingsButton;// 账号
	private RelativeLayout balanceLayout;

	private UI_EditText payPasswordInput;// 支付密码
	private CheckBox useCountCheckBox;
	private ImageView expandArrow;
	
	private TextView totalMoneyText, forgetPasswordText;// 账户余额
	private boolean orderListExpanded;

	private Spinner payTypeSpinner;// 支付方式选择

	private RequestParams payInfo;
	private OrderPayMessage payRequest;
	/**
	 * userCardNo is read once in initViews from the application. If it holds 16 or more
	 * characters, a pay click that matches no named entry queries that card instead of using a
	 * bound card.
	 */
	private String selectedPayType, userCardNo;
	private boolean hasCountAccount;
	/**
	 * selectedPayIndex is the spinner position set in onItemSelected. startSelectedPay also uses
	 * it as an index into AppConfig.bankCards. That works because showCountPayMode puts one entry
	 * per bound card at the front of payWayList, in the same order.
	 */
	int selectedPayIndex;
	/**
	 * canPayWithCount is set by showCountPayMode only when count pay is enabled and the balance
	 * covers the order amount. Together with payPasswordEnabled it makes onClick submit a balance
	 * payment.
	 */
	boolean canPayWithCount, payPasswordEnabled = true;
	private ArrayAdapter payTypeAdapter;
	/**
	 * This is the list object the spinner adapter wraps. refreshPayState edits it in place and
	 * then notifies the adapter, so it must not be replaced after initViews has built the adapter.
	 */
	private List payWayList = new ArrayList();

	/**
	 * onResponse posts to this handler: 1000 with the payment error text, 10000 with the
	 * parsed CardFieldFlags, and 10001 with the risk-check or card-query error text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler cashierHandler = new CashierHandler(this);

	/**
	 * Called once from onCreate after setContentView. It must finish before onResume, because
	 * refreshPayState uses the views and payInfo that it sets up.
	 */
	private void initViews() {
		userCardNo = TFT_Application.getInstance().getBankCardNumber();
		openCloseLayout = (LinearLayout) findViewById(R.id.payCenter_fast_openOrColse);
		orderListLayout = (LinearLayout) findViewById(R.id.showOrderList);
		// The order list starts visible with the up arrow. orderListExpanded starts false, and
		// onClick flips it on each tap of the open/close layout.
		orderListLayout.setVisibility(View.VISIBLE);
		expandArrow = (ImageView) findViewById(R.id.payCenter_fast_open);
		expandArrow.setBackgroundResource(R.drawable.icon_direction_up);
		settingsButton = (Button) findViewById(R.id.set);
		((LinearLayout) findViewById(R.id.loading_layout_linear))
				.setMinimumWidth(screenWidth);

		countLayout = (LinearLayout) findViewById(R.id.tft_count_linear);
		balanceLayout = (RelativeLayout) findViewById(R.id.balance_linear);
		myCountButton = (Button) findViewById(R.id.cashier_myCount);
		payPasswordLayout = (LinearLayout) findViewById(R.id.tft_paypassword_linear);			
		payPasswordInput = (UI_EditText) findViewById(R.id.edit_registerLoginPassword);
		forgetPasswordText = (TextView) findViewById(R.id.forgetPayPassword);
		useCountCheckBox = (CheckBox) findViewById(R.id.useCountPay);
		useCountCheckBox.setOnCheckedChangeListener(new CashierCheckListener(this));

		// 余额
		totalMoneyText = (TextView) findViewById(R.id.totalMoney);
		// AppConfig.balance may still be null or empty here. showCountPayMode replaces such a
		// value with "0.00" when the user is logged in.
		totalMoneyText.setText(AppConfig.balance);

		// Loads payInfo, which showCountPayMode and submitPay read later.
		initPayInfoViews();

		// 支付方式
		payTypeSpinner = (Spinner) findViewById(R.id.choosePayType);
		payTypeSpinner.setOnItemSelectedListener(this);
		// This replaces the initial empty list with the application's pay-way list. The adapter
		// below is built on this same reference, so the later in-place refills reach the spinner.
		payWayList = TFT_Application.getInstance().getPayWays();
		payTypeAdapter = new ArrayAdapter<Object>(context,
				android.R.layout.simple_spinner_item, payWayList);
		payTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		payTypeSpinner.setAdapter(payTypeAdapter);

		// "下一步"按钮
		payButton = (Button) findViewById(R.id.cashierPay);

		// 设置监听
		settingsButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		myCountButton.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		openCloseLayout.setOnClickListener(this);
	}

	/*
	 * 校验银行卡信息
	 */
	private void checkCardInfo(String merchantId, String bankId,
			String cardBankEn, int cardType) {
		// The reply arrives in onResponse under code 561166. The caller's bankId is sent
		// as riskGrade.
		RiskGradeRequest riskRequest = new RiskGradeRequest();
		riskRequest.merchantId = merchantId;
		riskRequest.cardBankEn = cardBankEn;
		riskRequest.riskGrade = bankId;
		riskRequest.cardType = cardType;
		riskRequest.callback = this;
		riskRequest.send();

		// onResponse dismisses this dialog for every reply.
		progressDialog = LoadingDialog.create(this,
				R.string.checkingCardInfo);
		progressDialog.show();
	}

	/**
	 * Reads the current order from the application and keeps it in payInfo. The screen shows the
	 * merchant name, the certiNumber as the goods text, and the amount turned into text by
	 * appending "".
	 */
	private void initPayInfoViews() {
		payCenterNameText = (TextView) findViewById(R.id.payCenter_name);
		payCenterGoodsText = (TextView) findViewById(R.id.payCenter_goods);
		payCenterMoneyText = (TextView) findViewById(R.id.payCenter_money);

		payInfo = TFT_Application.getInstance().getOrder();
		payCenterNameText.setText(payInfo.merchantName);
		payCenterGoodsText.setText(payInfo.certiNumber);
		payCenterMoneyText.setText(payInfo.amount + "");
	}

	/**
	 * The password is encoded with CertCrypto.encodeText before it goes into the request. verifyType is
	 * always "0".
	 */
	private void submitPay(String password) {
		payRequest = new OrderPayMessage();
		payRequest.payPassword = CertCrypto.encodeText(password);
		payRequest.phoneNumber=AppConfig.phoneNumber;
		payRequest.loginToken=AppConfig.loginToken;
		payRequest.merchantId = payInfo.merchantId;
		payRequest.merchant = payInfo.merchantName;
		// Order fields are copied into message fields under different names: reserveParam becomes
		// orderDate, payType becomes orderStatus, certiNumber becomes productName, and busType
		// becomes productDesc.
		payRequest.orderDate = payInfo.reserveParam;
		payRequest.orderStatus = payInfo.payType;
		payRequest.orderNumber = payInfo.orderNumber;
		payRequest.productName = payInfo.certiNumber;
		payRequest.productDesc = payInfo.busType;
		payRequest.verifyType = "0";
		// 报文提交单位为分
		double money = Double.parseDouble(payInfo.amount + "");

		// The amount is sent in fen, rounded, so 12.5 becomes "1250"; a zero or negative amount is
		// sent as "0".
		if (money > 0) {
			payRequest.transAmount = (Math.round(100 * money) + "");
		} else {
			payRequest.transAmount ="0";
		}
		// The reply arrives in onResponse under code BNK001. The caller in onClick has already
		// shown the progress dialog that onResponse dismisses.
		payRequest.callback = this;
		payRequest.send();
	}

	/**
	 * Runs on every onResume, so coming back from the login or account screens redraws the account
	 * area with the current AppConfig state.
	 */
	private void refreshPayState() {
		if (AppConfig.isLoggedIn()) {
			showCountPayMode();
		} else {// 未登录
			showNonCountMode();
		}
	}

	/**
	 * Rebuilds payWayList as one entry per bound card followed by the R.array.payWays strings. It
	 * then decides from the balance whether count pay is possible. For example, with 2 cards and a
	 * 5-string array the list holds 7 entries, and entries 0 and 1 are the cards.
	 */
	private void showCountPayMode() {
		hasCountAccount = true;
		countLayout.setVisibility(View.VISIBLE);
		myCountButton.setText(AppConfig.phoneNumber);
		balanceLayout.setVisibility(View.VISIBLE);
		String balance = AppConfig.balance;
		if (balance == null || "".equals(balance)) {
			balance = "0.00";
		}
		totalMoneyText.setText(balance);

		List<ExtendedAccountType> cards = AppConfig.bankCards;
		if (cards.size() > 0) {
			payWayList.clear();

			for (ExtendedAccountType cs : cards) {
				// Each card entry reads name(label借记卡) for type 0, and name(label信用卡) for any
				// other type.
				String text = cs.name + "(" + cs.label + (cs.type == 0 ? "借记卡" : "信用卡")
						+ ")";
				payWayList.add(text);
			}
			String[] s = getResources().getStringArray(R.array.payWays);
			for (String str : s) {
				payWayList.add(str);
			}
		} else {
			// Refilled in place too, so card entries of an earlier login don't stay in the list.
			payWayList.clear();
			String[] s = getResources().getStringArray(R.array.payWays);
			for (String str : s) {
				payWayList.add(str);
			}
		}

		if (AppConfig.countPayEnabled) {
			// The balance string is parsed as a float and compared with the order amount. For
			// example, a balance of "50.00" against an amount of 30 enables count pay, while
			// "20.00" does not.
			if (Float.parseFloat(balance) >= payInfo.amount) {
				canPayWithCount = true;
				useCountCheckBox.setChecked(true);
				// Selects the third entry from the end of the list. For example, with 7 entries
				// the spinner moves to index 4, and the spinner can then report the change through
				// onItemSelected.
				payTypeSpinner.setSelection(payWayList.size() - 3);
				if (payPasswordEnabled) {
					payPasswordLayout.setVisibility(View.VISIBLE);
				} else {
					payPasswordLayout.setVisibility(View.GONE);
				}
			} else {
				canPayWithCount = false;
				useCountCheckBox.setChecked(false);
				payPasswordLayout.setVisibility(View.GONE);
			}
		} else {
			useCountCheckBox.setChecked(false);
			payPasswordLayout.setVisibility(View.GONE);
		}
		// Needed because payWayList was cleared and refilled in place rather than given to a new
		// adapter.
		payTypeAdapter.notifyDataSetChanged();
	}

	/**
	 * payWayList is left as it is here. hasCountAccount being false sends the settings button and
	 * the count-pay entry to the login screen.
	 */
	private void showNonCountMode() {
		hasCountAccount = false;
		countLayout.setVisibility(View.GONE);
		balanceLayout.setVisibility(View.GONE);
		payPasswordLayout.setVisibility(View.GONE);
	}

	/**
	 * 查询卡信息
	 */
	private void queryCardInfo() {
		progressDialog = LoadingDialog.create(this,
				R.string.checkingCardInfo);
		progressDialog.show();
		BankCardQueryRequest request = new BankCardQueryRequest(this);
		request.bankCardNo = userCardNo;
		request.callback = this;
		request.send();
	}

	/*
	 * 跳转支付
	 */
	private void startSelectedPay() {
		// Reached only when the selected entry matches none of the named pay ways, which leaves
		// the card entries at the front of payWayList.
		ExtendedAccountType binding = (ExtendedAccountType) AppConfig.bankCards.get(selectedPayIndex);
		RequestParams orderParams = TFT_Application.getInstance().getOrder();
		CardFieldFlags cardFlags = orderParams.findCard(binding.type,
				binding.code);

		// If the order has no matching card, an error alert is shown. If the card's fields are
		// already parsed, the factor screen opens with CARDTYPE 1002 for debit (type 0) or
		// 1003 otherwise. If not, a risk check runs first.
		if (cardFlags == null) {
			alertDialog = DialogUtils.createMessageDialog(this, getString(R.string.selectBankPayError), null, false);
		} else if (cardFlags.parsed) {
			Intent intent = new Intent(context, TFT_Payment_Factor.class);// 支付因子输入
			intent.putExtra("PARAMATER_CLASS", cardFlags);
			intent.putExtra("BONGDING_CLASS", binding);
			if (cardFlags.type == 0) {
				intent.putExtra("CARDTYPE", 1002);// 借记支付
			} else {
				intent.putExtra("CARDTYPE", 1003);
			}
			startActivity(intent);
		} else {
			// The order's packageName is passed as bankId, which checkCardInfo sends as riskGrade.
			// The binding's code and type come back in the reply, and onResponse uses them to find
			// the same card again.
			checkCardInfo(orderParams.merchantId, orderParams.packageName, binding.code,
					binding.type);
		}
	}

	@Override
	public boolean onResponse(TftMessage transaction) {
		String code = transaction.getBusinessCode();
		Logger.debug("Rigister---" + code);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if ("BNK001".equals(code)) {
			if ("0000000000".equals(transaction.getErrorCode())) {
				// 交易成功
				OrderPayMessage orderPay = (OrderPayMessage) transaction;

				String transDate = orderPay.transDate;

				
					// The new local balance is the old balance minus the order amount, formatted
					// to two decimals. For example, "50.00" minus 12.5 gives "37.50", and a result
					// of zero or less is stored as "0.00".
					double balance = Double.parseDouble(AppConfig.balance);
					DecimalFormat df = new DecimalFormat("#0.00");
					double rest = balance
							- Double.parseDouble(payInfo.amount + "");
					if (rest > 0) {
						df.format(rest);
						AppConfig.balance = df.format(rest)+"";
					} else {
						AppConfig.balance = "0.00";
					}
					Intent intent = new Intent(context,
							TFT_Pay_Succuess.class);
					intent.putExtra("Transdate", transDate);
					startActivity(intent);

			} else {
				cashierHandler.obtainMessage(1000, transaction.getErrorMsg())
						.sendToTarget();
			}
		} else if ("561166".equals(code)) {// 选择银行卡支付
			if ("0000000000".equals(transaction.getErrorCode())) {
				RequestParams orderParams = TFT_Application
						.getInstance().getOrder();
				// The reply carries the cardType and cardBankEn that checkCardInfo set. These are
				// used to look up the same card in the order.
				RiskGradeRequest riskRequest = (RiskGradeRequest) transaction;
				CardFieldFlags cardFields = orderParams.findCard(riskRequest.cardType,
						riskRequest.cardBankEn);

				if (cardFields != null) {
					// The comma-separated field names, minus UserName, UseridNo and BankCardNo,
					// are handed to parseFields. For example, "UserName,X,BankCardNo" leaves
					// ["X"]. remove(Object) drops only the first copy of each name.
					String[] parameters = riskRequest.payParameters
							.split(",");
					if (parameters != null) {
						List<String> uncontainedFields = new ArrayList<String>();

						for (String s : parameters) {
							uncontainedFields.add(s);
						}
						if (uncontainedFields != null && uncontainedFields.size() > 0 ) {
							if ( uncontainedFields.contains("UserName") ) {
								uncontainedFields.remove("UserName");
							} 

							if ( uncontainedFields.contains("UseridNo") ) {
								uncontainedFields.remove("UseridNo");
							} 
							
							if ( uncontainedFields.contains("BankCardNo") ) {
								uncontainedFields.remove("BankCardNo");
							}
						}						
						cardFields.parseFields(uncontainedFields);
						cashierHandler.obtainMessage(10000, cardFields)
								.sendToTarget();
					}
				}
			} else {
				cashierHandler.obtainMessage(10001, transaction.getErrorMsg())
						.sendToTarget();
			}
		} else if ("561151".equals(code)) {// 查询卡信息，同刷卡界面
			if ("0000000000".equals(transaction.getErrorCode())) {
				// The query reply's fields are copied into OrderInfo under different names:
				// cardType becomes cardNo, isAuthentication becomes phoneNo, isPay becomes
				// userName, and rememberUserInfo becomes idNo. The result is stored with
				// setChannel before the swipe-info screen opens with the held card number.
				BankCardQueryRequest query = (BankCardQueryRequest) transaction;
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.cardNo = query.cardType;
				orderInfo.phoneNo = query.isAuthentication;
				orderInfo.userName = query.isPay;
				orderInfo.idNo = query.rememberUserInfo;
				TFT_Application.getInstance().setChannel(orderInfo);

				Intent intent = new Intent(context, TFT_PayCenter_Shuaka_Info.class);
				intent.putExtra("cardNumber", userCardNo);
				startActivity(intent);
			} else {
				cashierHandler.obtainMessage(10001, transaction.getErrorMsg())
						.sendToTarget();
			}
		}
		return false;
	}

	/**
	 * Accepts 6 to 18 characters, all ASCII letters or digits. Null, empty or out-of-range lengths
	 * show PAY_WRONG, and other characters show PASSWORD_TT. For example, "abc123" passes, "abc12"
	 * shows PAY_WRONG, and "abc 123" shows PASSWORD_TT.
	 */
	public boolean isValidPassword(String text) {
		boolean valid = false;
		if (text == null || "".equals(text) || text.length() < 6
				|| text.length() > 18) {
			Toast.makeText(context, R.string.PAY_WRONG, Toast.LENGTH_LONG).show();
		} else if (!text.matches("^[0-9a-zA-Z]{6,18}$")) {
			Toast.makeText(context, R.string.PASSWORD_TT, Toast.LENGTH_LONG)
					.show();
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payCenter_fast_openOrColse:
			if (orderListExpanded) {
				orderListExpanded = false;
				orderListLayout.setVisibility(View.GONE);
				expandArrow.setBackgroundResource(R.drawable.icon_direction_down);
			} else {
				orderListExpanded = true;
				orderListLayout.setVisibility(View.VISIBLE);
				expandArrow.setBackgroundResource(R.drawable.icon_direction_up);
			}
			break;
		case R.id.cashierPay:
			// The selected entry's text is compared with string resources in turn. The first
			// branch that matches decides the action.
			selectedPayType = ((CharSequence)payWayList.get(selectedPayIndex)).toString();

				
				// A possible balance payment with a password comes first, whatever entry the
				// spinner shows. The progress dialog is shown only after the password passes
				// isValidPassword.
				if (canPayWithCount && payPasswordEnabled) {// 账户余额支付
					String payPassword = payPasswordInput.getText();
					if (isValidPassword(payPassword)) {
						progressDialog = LoadingDialog.create(this,
								R.string.pay);
						progressDialog.show();
						submitPay(payPassword);
					}
				} else if (getString(R.string.tft_otherPayways).equals(
						selectedPayType)) {// 其他支付方式
					Intent intent = new Intent(context,
							TFT_ChoosePayWaysActivity.class);
					// TFT_ChoosePayWaysActivity reads this flag, and true leaves out its
					// business-card and swipe sections.
					intent.putExtra("ISBANKBARDPAY", false);
					startActivity(intent);
				} else if (getString(R.string.tft_bankPay).equals(
						selectedPayType)) {
					Intent intent = new Intent(context,
							TFT_ChoosePayWaysActivity.class);
					intent.putExtra("ISBANKBARDPAY", true);
					startActivity(intent);
				} else if (getString(R.string.tft_businessPay).equals(
						selectedPayType)) {
					startActivity(new Intent(context,TFT_BusinessPayways.class));
				} else if (getString(R.string.tft_countPay).equals(
						selectedPayType)) {// 余额支付
					if (hasCountAccount) {
						if (canPayWithCount && !payPasswordEnabled) {
							
							alertDialog = DialogUtils.createMessageDialog(this, getString(R.string.choos_ff) , null, false);
						} else {
							alertDialog = DialogUtils.createMessageDialog(this, getString(R.string.un_support_he) , null, false);
						}
						
					} else {
						startActivity(new Intent(context,TFT_LoginTFT.class));
					}
				} else if (getString(R.string.shuaka_payways).equals(
						selectedPayType)) {
					startActivity(new Intent(context, TFT_PayCenter_Shuaka.class));
				} else if (userCardNo != null && userCardNo.length() >= 16) {
					queryCardInfo();
				} else {// 选择银行卡支付
					startSelectedPay();
				}
			break;
		case R.id.set:
			if (hasCountAccount) {
				startActivity(new Intent(context,TFT_CountManager.class));
			} else {// 重新登录
				startActivity(new Intent(context,TFT_LoginTFT.class));
			}
			break;
		case R.id.cashier_myCount:
			startActivity(new Intent(context, TFT_ChangeMyCount.class));
			break;
		case R.id.forgetPayPassword:
			startActivity(new Intent(context, TFT_Find_PayPassword.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int location,
			long id) {
		switch (parent.getId()) {
		case R.id.choosePayType:
			selectedPayIndex = location;
			selectedPayType = ((CharSequence)payWayList.get(location)).toString();
			if (getString(R.string.tft_countPay).equals(selectedPayType)) {
				if (!AppConfig.isLoggedIn()) {
					startActivity(new Intent(context,TFT_LoginTFT.class));
				}
				if (canPayWithCount) {
					useCountCheckBox.setChecked(true);
				} else {
					useCountCheckBox.setChecked(false);
				}
			} else {
				useCountCheckBox.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_cashier);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Does the same as the back key in onKeyDown, so the AppConfig state is cleared however
		// the screen ends.
		AppConfig.reset();
		AppExitHelper.exit(context);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Refreshes the account area before the superclass resume runs.
		refreshPayState();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Returning true keeps the default back handling from running. Leaving goes through
		// AppConfig.reset and AppExitHelper.exit instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppConfig.reset();
			AppExitHelper.exit(context);
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
}
