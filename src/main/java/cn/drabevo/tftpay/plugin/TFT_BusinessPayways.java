/*
 * Lets the user pay an order with up to five stored-value cards, each entered in its own inflated
 * row. When a row holds a 16-character number and a 6-character pin, the screen sends a balance
 * query. A successful reply writes the balance into the row, and refreshPayState compares the sum
 * of balances with the order amount to show the shortfall or surplus. The cashier button either
 * submits a payment with every card that has a positive balance, or hands the cards to
 * TFT_ChoosePayWaysActivity to cover the rest by bank card. onResponse posts server replies to
 * paywaysHandler, and the package-private success and failure methods apply the query and payment
 * results to the rows.
 */
package cn.drabevo.tftpay.plugin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.card.CardInfo;
import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.componet.EditTextChangeListener;
import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.message.MeCardListMessage;
import cn.drabevo.tftpay.plugin.message.MeCardListRequest;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.common.CertCrypto;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TFT_BusinessPayways extends UpdateActivity implements
		View.OnClickListener, EditTextChangeListener, MessageCallback {
	private Button cashierButton;
	private Button addButton;
	private LinearLayout fastOpenLayout;
	private LinearLayout orderListLayout;

	private RequestParams orderInfo;
	private LayoutInflater inflater;
	/**
	 * Keyed by row view id, valued by the card typed in that row; a row gets an entry only after
	 * its number and pin are complete and a query is sent, and loses it on any edit.
	 */
	private HashMap cardMap;
	// View ids of the card rows count up from here; at most five rows are added
	private int nextCardId = 200000;

	private LinearLayout rememberInfoLayout;
	private TextView totalMoneyText;
	private TextView titleText;
	private CheckBox mixedPayCheck;

	/**
	 * Set by refreshPayState to true whenever balances do not exceed the order amount; onClick
	 * uses it to decide whether a partial payment goes to the bank-card screen.
	 */
	boolean useBankCard = false;

	private TextView nameText;
	private TextView goodsText;
	private TextView moneyText;
	private boolean expanded;
	private ImageView fastOpenArrow;

	/**
	 * onResponse posts each reply here under a numeric code instead of touching views itself.
	 */
	private Handler paywaysHandler = new PaywaysHandler(
			this);

	/**
	 * Takes the current id and then increments it, so the first row is 200000; the add button
	 * stays disabled until a query succeeds and refreshPayState(true) re-enables it.
	 */
	private void addCardRow() {
		LinearLayout view = (LinearLayout) this.inflater.inflate(
				R.layout.tft_buniess_item, null);

		// Ids must be unique because cardMap keys and findViewById both locate rows by this value.
		view.setId(this.nextCardId++);

		((LinearLayout) findViewById(R.id.buniess_card_content))
				.addView(view);

		bindCardRow(view);

		this.addButton.setEnabled(false);
	}

	/**
	 * The length limits match the 16- and 6-character checks in onTextChanged, and registering
	 * this activity makes every edit re-validate the row.
	 */
	private void bindCardRow(LinearLayout row) {
		UI_EditText uiCardNo = (UI_EditText) row
				.findViewById(R.id.cardNo);
		uiCardNo.setmaxLength(16);
		UI_EditText uiCardPin = (UI_EditText) row
				.findViewById(R.id.cardPin);
		uiCardPin.setmaxLength(6);
		uiCardNo.setmUpperTw(this);
		uiCardPin.setmUpperTw(this);
	}

	void onPaySuccess(MeCardListMessage message) {
		// Marks the shared order's pay type before opening the success screen with the transaction
		// date.
		this.orderInfo.payType = "01";
		Intent intent = new Intent(this.context,
				TFT_Pay_Succuess.class);
		intent.putExtra("Transdate", message.transDate);
		startActivity(intent);
	}

	/**
	 * For each returned card, finds the row with the same number, copies its balance, hides the
	 * spinner (4 is INVISIBLE), locks the pin field and shows the balance; break stops at the
	 * first match, and onTextChanged keeps numbers unique across rows.
	 */
	void onCardQuerySuccess(MeCardListRequest request) {
		for (CardInfo returnedCard : (ArrayList<CardInfo>) request.meCardCounts) {
			for (Integer localInteger : (Set<Integer>) this.cardMap.keySet()) {
				CardInfo rowCard = (CardInfo) this.cardMap
						.get(localInteger);
				if (rowCard.cardNo.equals(returnedCard.cardNo)) {
					rowCard.amount = returnedCard.amount;

					View localView = findViewById(localInteger.intValue());

					((ProgressBar) localView.findViewById(R.id.progressBar))
							.setVisibility(4);

					TextView localTextView = (TextView) localView
							.findViewById(R.id.acounttxt);

					((UI_EditText) localView.findViewById(R.id.cardPin))
							.setEnabled(false);

					localTextView.setText(getString(R.string.busscardAccount)
							+ rowCard.amount + getString(R.string.yuan));

					break;
				}
			}

		}

		refreshPayState(true);
	}

	/**
	 * Sends one card per request; the caller has already encoded the pin.
	 */
	private void queryCard(String cardNo, String cardPin) {
		MeCardListRequest localMeCardListRequest = new MeCardListRequest(this);

		localMeCardListRequest.merchantId = this.orderInfo.merchantId;

		CardInfo localCardInfo = new CardInfo();
		localCardInfo.cardNo = cardNo;
		localCardInfo.cardPin = cardPin;

		localMeCardListRequest.meCards.add(localCardInfo);

		localMeCardListRequest.send();
	}

	/**
	 * Example: balances 30.00 and order 50.00 give (3000 - 5000) / 100 = -20.0, so the shortfall
	 * branch shows 20.0, shows the mixed-pay option and sets useBankCard; balances 60.00 give 10.0
	 * and the enough branch.
	 */
	private void refreshPayState(boolean updateAddButton) {

		float totalPaid = getTotalPaid();

		// Card balances minus the order amount, computed in cents
		float difference = (Math.round(100.0F * totalPaid) - Math.round(100.0F * this.orderInfo.amount)) / 100.0F;

		// The test is strict, so balances exactly equal to the amount give 0 and take the
		// shortfall branch, showing 0.0.
		if (difference > 0.0D) {
			this.titleText.setText(R.string.buniess_pay_enough);

			this.totalMoneyText.setText(totalPaid + getString(R.string.yuan));

			if (updateAddButton) {
				this.addButton.setEnabled(false);
			}

			// 8 is View.GONE and 0 is View.VISIBLE.
			this.rememberInfoLayout.setVisibility(8);
			useBankCard = false;
		} else {
			this.titleText.setText(R.string.buniess_pay_lack);

			this.totalMoneyText.setText(Math.abs(difference) + getString(R.string.yuan));

			if (updateAddButton) {
				this.addButton.setEnabled(true);
			}

			// The mixed-pay option appears only once some card contributes a balance.
			if (totalPaid > 0.0F) {
				this.rememberInfoLayout.setVisibility(0);
			} else {
				this.rememberInfoLayout.setVisibility(8);
			}

			useBankCard = true;

			// The shortfall is wrapped in red bold markup before the bank-card tip.
			String tipHtml = getString(R.string.shenyu) + "<font color='red'><b>"
					+ " " + Math.abs(difference) + " " + "</b></font>"
					+ getString(R.string.use_bank_card);

			this.mixedPayCheck.setText(Html.fromHtml(tipHtml));
		}
	}

	/**
	 * Adds the amount of every card in cardMap, including rows whose query has not answered yet;
	 * float sums are inexact, and refreshPayState rounds them to cents.
	 */
	private float getTotalPaid() {
		float total = 0.0F;
		for (Integer localInteger : (Set<Integer>) this.cardMap.keySet()) {
			CardInfo localCardInfo = (CardInfo) this.cardMap.get(localInteger);
			total += localCardInfo.amount;
		}

		return total;
	}

	void onPayFailure(MeCardListMessage message) {
		// Falls back to the generic text when the server sent no error message.
		String str = getString(R.string.payException);
		if (message.getErrorMsg() != null) {
			str = message.getErrorMsg();
		}
		DialogUtils.createMessageDialog(this, str, null, false);
	}

	/**
	 * Marks the failure on the matching row; the card's entry is left in cardMap.
	 */
	void onCardQueryFailure(MeCardListRequest request) {
		Iterator cardIterator = request.meCards.iterator();
		while (cardIterator.hasNext()) {
			CardInfo localCardInfo = (CardInfo) cardIterator.next();
			Iterator rowIterator = this.cardMap.keySet().iterator();
			while (rowIterator.hasNext()) {
				Integer localInteger = (Integer) rowIterator.next();
				if (!((CardInfo) this.cardMap.get(localInteger)).cardNo
						.equals(localCardInfo.cardNo)) {
					continue;
				}
				View localView = findViewById(localInteger.intValue());
				((ProgressBar) localView.findViewById(R.id.progressBar))
						.setVisibility(4);

				TextView localTextView = (TextView) localView
						.findViewById(R.id.acounttxt);

				String str = getString(R.string.busscardAccountQueryFailure);
				if (request.getErrorMsg() != null) {
					str = request.getErrorMsg();
				}
				localTextView.setText(str);
				break;
			}
		}
	}

	private void submitPay() {
		MeCardListMessage localMeCardListMessage = new MeCardListMessage(this);

		localMeCardListMessage.merchantId = this.orderInfo.merchantId;

		localMeCardListMessage.orderNumber = this.orderInfo.orderNumber;

		// The amount is sent in cents as a string, e.g. 12.5 becomes "1250".
		localMeCardListMessage.transAmount = (Math.round(100.0F * this.orderInfo.amount) + "");

		Iterator localIterator = this.cardMap.keySet().iterator();
		while (localIterator.hasNext()) {
			Integer localInteger = (Integer) localIterator.next();
			CardInfo localCardInfo = (CardInfo) this.cardMap.get(localInteger);

			// Cards with no positive balance are left out of the payment.
			if (localCardInfo.amount > 0.0F) {
				localMeCardListMessage.meCardList.add(localCardInfo);
			}
		}

		// Login phone and token are attached only when the app reports a logged-in user.
		if (AppConfig.isLoggedIn()) {
			localMeCardListMessage.phoneNumber = AppConfig.phoneNumber;
			localMeCardListMessage.loginToken = AppConfig.loginToken;
		}

		localMeCardListMessage.send();
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void onTextChanged(UI_EditText editText,
			Editable editable) {
		// The edited field's parent is taken as the card row, whose id keys cardMap.
		View localView = (View) editText.getParent();

		UI_EditText cardNoInput = (UI_EditText) localView
				.findViewById(R.id.cardNo);
		UI_EditText cardPinInput = (UI_EditText) localView
				.findViewById(R.id.cardPin);
		TextView localTextView = (TextView) localView
				.findViewById(R.id.acounttxt);

		// Any edit drops the row's previous card, so a stale number or balance is not counted
		// until a fresh query re-adds it.
		this.cardMap.remove(Integer.valueOf(localView.getId()));

		String cardNo = cardNoInput.getText().trim();
		if (cardNo.length() == 16) {
			cardPinInput.requestFocus();

			// The row's own entry was just removed, so only other rows count as duplicates; a
			// duplicate returns with the row left out of cardMap.
			Iterator localIterator = this.cardMap.keySet().iterator();
			while (localIterator.hasNext()) {
				Integer localInteger = (Integer) localIterator.next();
				if (!((CardInfo) this.cardMap.get(localInteger)).cardNo
						.equals(cardNo)) {
					continue;
				}
				localTextView.setText(R.string.busscardSameTip);
				return;
			}

			cardPinInput.setEnabled(true);

			// Until the pin has 6 characters, the row prompts for it and the totals are recomputed
			// without it.
			if (cardPinInput.getText().trim().length() != 6) {
				localTextView.setText(R.string.busscardAccounTipCardPin);

				refreshPayState(false);

				this.addButton.setEnabled(false);
				return;
			}

			((ProgressBar) localView.findViewById(R.id.progressBar))
					.setVisibility(0);

			localTextView.setText(R.string.busscardAccountQuery);

			CardInfo localCardInfo = new CardInfo();
			localCardInfo.cardNo = cardNoInput.getText().trim();

			// The pin is lower-cased and passed through CertCrypto.encodeText, and only the
			// encoded form is sent and stored.
			localCardInfo.cardPin = CertCrypto.encodeText(cardPinInput.getText()
					.trim().toLowerCase());

			queryCard(localCardInfo.cardNo, localCardInfo.cardPin);

			// The entry is added before the reply arrives, so totals count this card at the
			// default amount of a new CardInfo until onCardQuerySuccess fills it in.
			this.cardMap.put(Integer.valueOf(localView.getId()),
					localCardInfo);

			return;
		}
		// Reached when the trimmed number is not exactly 16 characters.
		localTextView.setText(R.string.busscardAccounTipCardNo);
		refreshPayState(false);

		this.addButton.setEnabled(false);
	}

	@Override
	public boolean onResponse(TftMessage tftMessage) {
		String businessCode = tftMessage.getBusinessCode();
		String errorCode = tftMessage.getErrorCode();
		logger.log("recv rsp， BusinessCode:---" + businessCode + ", Errorcode:---"
				+ errorCode);

		// An error code of "0000000000" means success; BNK0006 maps to 20001/20002, 580001 to
		// 10001/10002, and other transaction codes are ignored.
		if ("0000000000".equals(tftMessage.getErrorCode())) {
			if ("BNK0006".equals(tftMessage.getTransCode())) {
				paywaysHandler.obtainMessage(20001, tftMessage).sendToTarget();
			} else if ("580001".equals(tftMessage.getTransCode())) {
				paywaysHandler.obtainMessage(10001, tftMessage).sendToTarget();
			}
		} else {
			if ("BNK0006".equals(tftMessage.getTransCode())) {
				paywaysHandler.obtainMessage(20002, tftMessage).sendToTarget();
			} else if ("580001".equals(tftMessage.getTransCode())) {
				paywaysHandler.obtainMessage(10002, tftMessage).sendToTarget();
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// In pay mode 3, backing out reports -1 with the cancel text to the callback, if one is
		// set, and also shows it as a toast.
		if (3 == TFT_Application.getInstance().getPayMode()) {
			PayCallback localPayCallback = TFT_Application.getInstance().getCallback();

			String str = getString(R.string.user_cancel_pay);

			if (localPayCallback != null) {
				localPayCallback.onResult(-1, str);
			}

			Toast.makeText(this.context, R.string.user_cancel_pay, 0).show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cashierPay:
			// Checks run in this order: full coverage (>= amount) submits; otherwise any row
			// without an entry (rows created = nextCardId - 200000) blocks and gets focus;
			// otherwise any balance goes to the bank-card route; otherwise a no-balance toast.
			float totalPaid = getTotalPaid();
			if (totalPaid >= this.orderInfo.amount) {
				submitPay();

				this.progressDialog = LoadingDialog
						.create(this, R.string.paying);
				this.progressDialog.show();
			} else if (this.cardMap.size() != this.nextCardId - 200000) {
				int j = 200000;
				while (j < 200005) {
					if (this.cardMap.get(Integer.valueOf(j)) == null) {
						View localView = findViewById(j);
						if (localView == null) {
							break;
						}
						UI_EditText localEditText = (UI_EditText) localView
								.findViewById(R.id.cardNo);

						localEditText.requestFocus();
						break;
					}
					j++;
				}
				Toast.makeText(this, R.string.busscardAccountNotAleady, 0)
						.show();
			} else if (totalPaid > 0) {
				if (useBankCard) {
					Intent intent = new Intent(this.context,
							TFT_ChoosePayWaysActivity.class);
					intent.putExtra("ISBANKBARDPAY", true);
					intent.putExtra("mixedpayment_pay", 50);
					// The live cardMap is shared, so the next screen sees these exact card
					// objects.
					TFT_Application.getInstance().setSelectedCards(
							this.cardMap);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.busscardAccountNotEnough_ch,
							0).show();
				}
			} else {
				Toast.makeText(this, R.string.busscardAccountNotEnough, 0).show();
			}
			break;
		case R.id.add:
			float total = getTotalPaid();
			// Rows are added only while there is a shortfall and ids 200001 to 200004 remain,
			// giving five rows at most.
			if ((total < this.orderInfo.amount) && (this.nextCardId < 200005)) {
				addCardRow();
			}

			break;
		case R.id.payCenter_fast_openOrColse:
			// Toggles the order details and swaps the arrow icon to match.
			if (this.expanded) {
				this.expanded = false;

				this.orderListLayout.setVisibility(8);

				this.fastOpenArrow
						.setBackgroundResource(R.drawable.icon_direction_down);

			} else {

				this.expanded = true;

				this.orderListLayout.setVisibility(0);

				this.fastOpenArrow
						.setBackgroundResource(R.drawable.icon_direction_up);
			}
		}
	}

	@Override
	@SuppressLint("UseSparseArrays")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tft_buniess_ways);

		LinearLayout localLinearLayout = (LinearLayout) findViewById(R.id.padding_layout_linear);
		// screenWidth comes from UpdateActivity.
		localLinearLayout.setMinimumWidth(this.screenWidth);

		// Must exist before the first row is bound, because row listeners write into it.
		this.cardMap = new HashMap<Integer, CardInfo>();

		this.fastOpenLayout = ((LinearLayout) findViewById(R.id.payCenter_fast_openOrColse));

		this.orderListLayout = ((LinearLayout) findViewById(R.id.showOrderList));

		this.fastOpenArrow = ((ImageView) findViewById(R.id.payCenter_fast_open));

		this.nameText = ((TextView) findViewById(R.id.payCenter_name));

		this.goodsText = ((TextView) findViewById(R.id.payCenter_goods));

		this.moneyText = ((TextView) findViewById(R.id.payCenter_money));

		// The order is the shared object from TFT_Application; the goods line shows its
		// certiNumber.
		this.orderInfo = TFT_Application.getInstance().getOrder();

		this.nameText.setText(this.orderInfo.merchantName);

		this.goodsText.setText(this.orderInfo.certiNumber);

		this.moneyText.setText(this.orderInfo.amount + "");

		this.cashierButton = ((Button) findViewById(R.id.cashierPay));
		this.cashierButton.setOnClickListener(this);

		this.addButton = ((Button) findViewById(R.id.add));
		this.addButton.setOnClickListener(this);

		this.titleText = ((TextView) findViewById(R.id.title));

		this.totalMoneyText = ((TextView) findViewById(R.id.totalMoney));

		String str = this.orderInfo.amount + getString(R.string.yuan);
		this.totalMoneyText.setText(str);

		this.rememberInfoLayout = ((LinearLayout) findViewById(R.id.remenberInfoLin));

		this.mixedPayCheck = ((CheckBox) findViewById(R.id.use_hunhe_pay));
		this.mixedPayCheck.setOnCheckedChangeListener(new PaywaysCheckListener(
				this));

		this.fastOpenLayout.setOnClickListener(this);

		this.inflater = LayoutInflater.from(this);

		// The first card row gets id 200000.
		addCardRow();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
