/*
 * Base screen that lists payment choices in a ListView backed by CompositeAdapter and routes each
 * tap by the item's runtime type. A bound account opens TFT_TixianActivity or TFT_EnterActivity,
 * depending on payType, or else goes to payment. A card opens TFT_Payment_Factor once its field
 * list is parsed; otherwise a risk grade request is sent, and onResponse parses the returned
 * fields before opening that screen. selectedPosition and isBongdingPay carry the tap's context
 * until the asynchronous reply arrives. Errors and dismissal of the progress dialog go through
 * PayTypeChooseHandler.
 */
package cn.drabevo.tftpay.plugin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.adapter.CompositeAdapter;
import cn.drabevo.tftpay.plugin.card.CardFieldFlags;
import cn.drabevo.tftpay.plugin.card.NoteItem;
import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.model.ExtendedAccountType;
import cn.drabevo.tftpay.plugin.util.AppExitHelper;
import cn.drabevo.tftpay.plugin.util.DialogUtils;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.RiskGradeRequest;
import cn.drabevo.tftpay.plugin.message.TftMessage;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public abstract class PayTypeChooseActivity extends UpdateActivity implements AdapterView.OnItemClickListener, MessageCallback {
	protected CompositeAdapter adapter;
	protected ListView listView;
	/**
	 * Read from the application in onCreate. The value 3 selects TFT_TixianActivity and 2 selects
	 * TFT_EnterActivity for bound accounts; any other value takes the payment path.
	 */
	protected int payType;

	/**
	 * Lets onResponse read back the tapped bound account after the reply arrives.
	 */
	private int selectedPosition;
	/**
	 * True only when the last tap was a bound account on the payment path. onResponse uses it to
	 * drop the name, ID and card number fields and to attach the account.
	 */
	private boolean isBongdingPay = false;
	/**
	 * Set to -1 when the intent lacks the extra, and forwarded unchanged to TFT_Payment_Factor.
	 */
	private int mixedPaymentPay;//是否为组合支付过来

	/**
	 * Responses are posted through this handler, so dialog changes happen on the thread that
	 * created the activity.
	 */
	private Handler payTypeChooseHandler = new PayTypeChooseHandler(this);

	/**
	 * Items of any type other than the four checked below are ignored.
	 */
	private void onPayItemSelected(int position) {
		selectedPosition = position;
		Object object = adapter.getItem(position);
		if (object instanceof ExtendedAccountType) {
			logger.debug("payType---------" + payType);
			if (payType == 3) {
				ExtendedAccountType ci = (ExtendedAccountType) object;
				Intent intent = new Intent(context, TFT_TixianActivity.class);
				intent.putExtra("BONGDING_CLASS", ci);
				startActivity(intent);
			} else if (payType == 2) {
				ExtendedAccountType ci = (ExtendedAccountType) object;
				Intent intent = new Intent(context, TFT_EnterActivity.class);
				intent.putExtra("BONGDING_CLASS", ci);
				startActivity(intent);
			} else {
				// Set before the lookup so that a later onResponse knows the request came from a
				// bound account.
				isBongdingPay = true;
				ExtendedAccountType ci = (ExtendedAccountType) object;
				RequestParams order = TFT_Application.getInstance().getOrder();
				// Looks up the order's card definition matching the account's type and code. A
				// null result means the order offers no such card, which shows the
				// selectBankPayError dialog.
				CardFieldFlags cf = order.findCard(ci.type, ci.code);
				if (cf == null) {
					alertDialog = DialogUtils.createMessageDialog(this, getString(R.string.selectBankPayError), null, false);
				} else if (cf.parsed) {
					Intent intent = new Intent(context, TFT_Payment_Factor.class);
					intent.putExtra("PARAMATER_CLASS", cf);
					intent.putExtra("BONGDING_CLASS", ci);
					intent.putExtra("mixedpayment_pay", mixedPaymentPay);
					// Card type 0 is sent as CARDTYPE 1002, and every other type as 1003.
					if (cf.type == 0) {
						intent.putExtra("CARDTYPE", 1002);
					} else {
						intent.putExtra("CARDTYPE", 1003);
					}
					startActivity(intent);
				} else {
					// In this branch the package name goes out as-is. The card branch below
					// replaces an empty value with "00" first.
					requestCardInfo(order.merchantId, order.packageName, ci.code, ci.type);
				}
			}
		} else if (object instanceof CardFieldFlags) {
			isBongdingPay = false;
			CardFieldFlags cf = (CardFieldFlags) object;

			// The "more banks" entry is recognised by its exact display name rather than by its
			// type, and it opens TFT_MoreBankActivity with the card type.
			if ("更多银行...".equals(cf.name)) {
				Intent intent = new Intent(context, TFT_MoreBankActivity.class);
				intent.putExtra("CARDTYPE", cf.type);
				startActivity(intent);
			} else {
				if (cf.parsed) {
					Intent intent = new Intent(context, TFT_Payment_Factor.class);
					intent.putExtra("PARAMATER_CLASS", cf);
					intent.putExtra("mixedpayment_pay", mixedPaymentPay);
					startActivity(intent);
				} else {
					RequestParams order = TFT_Application.getInstance().getOrder();
					String pkgName = order.packageName;
					// A null or empty package name becomes "00" before being sent in the riskGrade
					// field.
					if (pkgName == null || "".equals(pkgName)) {
						pkgName = "00";
					}

					requestCardInfo(order.merchantId, pkgName, cf.code, cf.type);
				}
			}

		} else if (object instanceof String) {
			// String items open TFT_BusinessPayways and NoteItem items open TFT_PayCenter_Shuaka.
			// Both clear isBongdingPay so that a later reply is not treated as bound-account pay.
			isBongdingPay = false;
			// 跳转到其他支付方式
			Intent idCardIntent = new Intent(context, TFT_BusinessPayways.class);
			startActivity(idCardIntent);
		} else if (object instanceof NoteItem) {
			isBongdingPay = false;
			Intent idCardIntent = new Intent(context, TFT_PayCenter_Shuaka.class);
			startActivity(idCardIntent);
		}
	}

	/**
	 * 风险等级查询
	 */
	private void requestCardInfo(String merchantId, String riskGrade, String cardBankEn, int cardType) {
		// The caller's package name travels in the riskGrade field. This activity is set as the
		// callback, so the reply arrives in onResponse.
		RiskGradeRequest req = new RiskGradeRequest();
		req.merchantId = merchantId;
		req.cardBankEn = cardBankEn;
		req.riskGrade = riskGrade;
		req.cardType = cardType;
		req.callback = this;
		req.send();

		// The progress dialog opens after sending. PayTypeChooseHandler closes it on an error
		// reply, or 800 ms after the next screen is started.
		progressDialog = LoadingDialog.create(this, R.string.checkingCardInfo);
		progressDialog.show();
	}

	@Override
	public boolean onResponse(TftMessage message) {
		String code = message.getBusinessCode();
		String errorCode = message.getErrorCode();
		logger.debug("recv rsp， BusinessCode:---" + code + ", Errorcode:---" + errorCode);
		// Any error code other than this success string posts what 10001 with the server's error
		// text, which closes the progress dialog and shows the message.
		if (!"0000000000".equals(message.getErrorCode())) {
			payTypeChooseHandler.obtainMessage(10001, message.getErrorMsg()).sendToTarget();
			return false;
		}

		// Only business code 561166 is acted on; other successful replies change nothing. The
		// reply is cast to RiskGradeRequest to read the card keys and payParameters.
		if ("561166".equals(code)) {
			RequestParams order = TFT_Application.getInstance().getOrder();
			RiskGradeRequest request = (RiskGradeRequest) message;
			CardFieldFlags flag = order.findCard(request.cardType, request.cardBankEn);
			if (flag != null) {
				// Example: "UserName,BankCardNo,CVN2" splits into three fields. In bound-account
				// mode, UserName and BankCardNo are removed, leaving only CVN2 for parseFields.
				// trim affects only the ends, so spaces after commas stay in the field names.
				String payParams = request.payParameters.trim();
				String[] strings = payParams.split(",");
				if (strings == null) {
					return false;
				}
				List<String> fields = new ArrayList<String>();
				for (String field : strings) {
					fields.add(field);
				}
				if (fields != null && fields.size() > 0) {
					if (isBongdingPay) {
						if (fields.contains("UserName")) {
							fields.remove("UserName");
						}
						if (fields.contains("UseridNo")) {
							fields.remove("UseridNo");
						}
						if (fields.contains("BankCardNo")) {
							fields.remove("BankCardNo");
						}
					}
				}
				// The fields are parsed into the card object held by the order, the same object a
				// later tap would find through findCard.
				flag.parseFields(fields);
			}

			// The screen is started even when no matching card was found. In that case
			// PARAMATER_CLASS carries null.
			Intent intent = new Intent(context, TFT_Payment_Factor.class);
			intent.putExtra("PARAMATER_CLASS", flag);
			intent.putExtra("mixedpayment_pay", mixedPaymentPay);
			if (isBongdingPay) {
				// Reads the tapped account back by position, so the adapter's contents must not
				// change between the tap and the reply.
				ExtendedAccountType getCI = (ExtendedAccountType) adapter.getItem(selectedPosition);
				intent.putExtra("BONGDING_CLASS", getCI);
				if (flag.type == 0) {
					intent.putExtra("CARDTYPE", 1002);
				} else {
					intent.putExtra("CARDTYPE", 1003);
				}
			}
			startActivity(intent);
			// The progress dialog is left over the new screen and dismissed 800 ms after it is
			// started.
			payTypeChooseHandler.sendEmptyMessageDelayed(10000, 800);
		}

		// Every path through this method returns false.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_choose_card);

		listView = (ListView) findViewById(R.id.carList);
		listView.setDivider(this.getResources().getDrawable(R.drawable.line_1));
		listView.setOnItemClickListener(this);
		adapter = new CompositeAdapter(context);

		payType = TFT_Application.getInstance().getPayType();
		// Set to -1 when the launching intent carries no mixedpayment_pay extra.
		mixedPaymentPay = getIntent().getIntExtra("mixedpayment_pay", -1);

		LinearLayout layout = (LinearLayout) this.findViewById(R.id.padding_layout_linear);
		// Gives the padding layout a minimum width of screenWidth.
		layout.setMinimumWidth(screenWidth);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		// Only clicks from the carList view are routed; other lists are ignored.
		switch (parent.getId()) {
		case R.id.carList:
			onPayItemSelected(index);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		// For pay types 2, 3 or 4, or pay mode 5, Back resets AppConfig and exits through
		// AppExitHelper. Returning true consumes the key, while other keys and modes use normal
		// handling.
		if (payType == 3 || payType == 2 || payType == 4 || TFT_Application.getInstance().getPayMode() == 5) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				AppConfig.reset();
				AppExitHelper.exit(context);
				return true;
			}
		}
		return super.onKeyDown(keyCode, keyevent);
	}
}
