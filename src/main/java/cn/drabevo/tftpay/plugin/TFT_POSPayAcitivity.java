/*
 * Runs a card-payment screen: it shows the current order from the application, hides a shuffled
 * on-screen keyboard for the PIN, and signs in as soon as it is created. The sign-in result
 * arrives through onNetConnectFinish, which loads the two returned work keys into sdkInstance and
 * then clears them from the response. Pressing pay then starts the consume request with the typed
 * PIN and card number, unless there is no card reader and no card number yet. Touches outside a
 * control, a tap on the card image, and the back key all close the keyboard.
 */
package cn.drabevo.tftpay.plugin;

import cn.drabevo.tftpay.plugin.util.Logger;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.AppExitHelper;
import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.config.ScreenConfig;
import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.pos.response.BaseResponse;
import cn.drabevo.tftpay.plugin.pos.response.LoginResponse;
import cn.drabevo.tftpay.plugin.pos.ui.LoadingDialog;
import cn.drabevo.tftpay.plugin.pos.ui.TFT_MySafeKeyBoard;

import android_serialport_api.card.CardReader;
import android_serialport_api.codec.BcdUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TFT_POSPayAcitivity extends SelfCheckActivity implements OnClickListener {
	UI_EditText cardNumberEdit, passwordEdit;
	private CheckBox hasPasswordCheckBox;
	Button payButton;
	TFT_MySafeKeyBoard keyboard;
	private ImageView fastOpenIcon;
	private LinearLayout fastOpenToggle, orderListLayout;
	private TextView nameText, goodsText;
	TextView moneyText;
	private boolean fastOpenExpanded;
	ImageView cardImage;
	/**
	 * The sign-in step compares these two fields with "123" and stops with an error toast when
	 * either differs.
	 */
	private String loginName = "123";
	private String loginPassword = "123";
	private RequestParams payOrderInfo;
	/**
	 * Shared with the listener and callback classes, which get this activity passed in and can
	 * post back to the UI thread through it.
	 */
	Handler payHandler = new PosPayHandler(this);
	CardInfoWaitThread cardWaitThread;
	protected CardReader cardReader;
	private LoginResponse mSignResponse;

	private void initViews() {
		((RelativeLayout) findViewById(R.id.padding_layout_linear)).setMinimumWidth(screenWidth);
		fastOpenToggle = (LinearLayout) findViewById(R.id.payCenter_fast_openOrColse);
		fastOpenIcon = (ImageView) findViewById(R.id.payCenter_fast_open);
		fastOpenToggle.setOnClickListener(this);
		orderListLayout = (LinearLayout) findViewById(R.id.showOrderList);

		nameText = (TextView) findViewById(R.id.payCenter_name);
		goodsText = (TextView) findViewById(R.id.payCenter_goods);
		moneyText = (TextView) findViewById(R.id.payCenter_money);

		payOrderInfo = TFT_Application.getInstance().getOrder();

		nameText.setText(payOrderInfo.merchantName);
		goodsText.setText(payOrderInfo.certiNumber);

		// Appending an empty string turns the amount into text, so setText shows the number rather
		// than reading it as a resource id.
		moneyText.setText(payOrderInfo.amount + "");
		cardImage = (ImageView) findViewById(R.id.shuaka_image);
		cardImage.setOnClickListener(this);

		cardNumberEdit = (UI_EditText) findViewById(R.id.merchant_shouk_cardNumber);
		cardNumberEdit.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		// The card number field stays disabled until startPay enables it for manual entry when
		// there is no reader.
		cardNumberEdit.setEnabled(false);

		passwordEdit = (UI_EditText) findViewById(R.id.merchant_shouk_pw);
		// TYPE_NULL keeps the system input method from opening, so PIN digits come only from the
		// safe keyboard bound in initKeyboard.
		passwordEdit.setInputType(EditorInfo.TYPE_NULL);
		passwordEdit.setmaxLength(6);

		hasPasswordCheckBox = (CheckBox) findViewById(R.id.hasPw);
		hasPasswordCheckBox.setOnCheckedChangeListener(new HasPasswordCheckListener(this));

		payButton = (Button) findViewById(R.id.tft_pay_action);
		payButton.setOnClickListener(this);
		// The pay button starts out disabled and nothing in this class enables it.
		payButton.setEnabled(false);

		initKeyboard();
	}

	// Sets up the safe keyboard with the digits in random order
	private void initKeyboard() {
		// Needs exactly ten keys, because indices 0 to 9 are read below; randomKeys(10) returns
		// each digit "0" to "9" once.
		List randomKeys = randomKeys(10);
		ScreenConfig.keyLabels = new String[] { ".", (String) randomKeys.get(0), (String) randomKeys.get(1),
				(String) randomKeys.get(2), "del", "-", (String) randomKeys.get(3), (String) randomKeys.get(4),
				(String) randomKeys.get(5), "*", "+", (String) randomKeys.get(6), (String) randomKeys.get(7),
				(String) randomKeys.get(8), "/", (String) randomKeys.get(9), "keyboard", "done" };
		TextView mPopUpKey = (TextView) findViewById(R.id.safe_keyboard_popkey);
		keyboard = (TFT_MySafeKeyBoard) findViewById(R.id.mykeyboard);
		keyboard.setLetterLayout(true);
		keyboard.setmTextView(mPopUpKey);
		keyboard.setmEditText(passwordEdit);
		passwordEdit.getmEditText().setOnTouchListener(new PosPayTouchListener(this));
		passwordEdit.getmEditText().setOnFocusChangeListener(new PasswordFocusListener(this));
	}

	/**
	 * Gives up without a message if either key string is empty; otherwise it checks the stored
	 * name and password and then shows a loading dialog whose PosCheckinCallback sends the sign-in
	 * request.
	 */
	private void login() {
		String amkString = "AMK_KEY_PLACEHOLDER";
		String t_wString = "TW_KEY_PLACEHOLDER";
		if (TextUtils.isEmpty(amkString) || TextUtils.isEmpty(t_wString)) {
			return;
		}
		if (!loginPassword.equals("123") || !loginName.equals("123")) {
			Toast.makeText(context, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
			return;
		}
		Logger.log("intitntnnt-------");

		new LoadingDialog(getString(R.string.qiandaozhong), this, new PosCheckinCallback(this)).show();
	}

	private void startPay() {
		String password = passwordEdit.getText().toString();
		String cardNumber = cardNumberEdit.getText();
		// With a reader present the consume request goes ahead even when the card number is empty;
		// without one, an empty number prompts the user to swipe and enables the field instead.
		if (cardReader == null) {
			if (TextUtils.isEmpty(cardNumber)) {
				cardNumberEdit.setHint(R.string.pls_swipe_card);
				cardNumberEdit.setEnabled(true);
				return;
			}
		}
		new LoadingDialog(getString(R.string.loading_tips1), this, new PosConsumeCallback(this, password, cardNumber))
				.show();
	}

	@Override
	protected void onNetConnectFinish(BaseResponse posBaseResponse) {
		super.onNetConnectFinish(posBaseResponse);
		if (posBaseResponse instanceof LoginResponse) {
			if (posBaseResponse.isSuccess()) {
				mSignResponse = (LoginResponse) posBaseResponse;
				// A failure to update the work keys and a failed sign-in both lead to
				// showMessage with a reason message.
				if (!sdkInstance.updateWorkKeys(BcdUtils.hexToBytes(mSignResponse.workKey1), BcdUtils.hexToBytes(mSignResponse.workKey2))) {
					showMessage(getResources().getString(R.string.workKey_update_fail));
				}
			} else {
				showMessage(getResources().getString(R.string.sign_fail) + posBaseResponse.getMessage());
			}
			// Runs for both outcomes, so work keys from a successful sign-in are dropped from
			// memory once sdkInstance has them, even if updateWorkKeys failed.
			if (mSignResponse != null) {
				mSignResponse.workKey1 = null;
				mSignResponse.workKey2 = null;
			}
		}
	}

	/**
	 * Draws random numbers below count and keeps only unseen ones, retrying on duplicates, so the
	 * result is a random ordering of "0" to count-1. For example, count 3 might yield "2","0","1".
	 * A count of 0 returns an empty list, and a negative count makes nextInt throw.
	 */
	public List randomKeys(int count) {
		List list = new ArrayList();
		Random random = new SecureRandom();
		// The counter only advances when a new value is added, so the loop runs until count
		// distinct strings are collected.
		for (int i = 1; i <= count;) {
			int num = random.nextInt(count);
			if (!list.contains(num + "")) {
				list.add(num + "");
				i++;
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payCenter_fast_openOrColse:
			// fastOpenExpanded records whether the order list is shown; each tap flips it and
			// swaps the arrow icon to match.
			if (fastOpenExpanded) {
				fastOpenExpanded = false;
				orderListLayout.setVisibility(View.GONE);
				fastOpenIcon.setBackgroundResource(R.drawable.icon_direction_down);
			} else {
				fastOpenExpanded = true;
				orderListLayout.setVisibility(View.VISIBLE);
				fastOpenIcon.setBackgroundResource(R.drawable.icon_direction_up);
			}
			break;

		case R.id.shuaka_image:
			if (keyboard.getVisibility() == View.VISIBLE) {
				keyboard.setVisibility(View.GONE);
			}
			break;
		case R.id.tft_pay_action:
			startPay();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_pos_pay);
		initViews();
		login();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The wait thread is interrupted before the reference is dropped, and sdkInstance is
		// released after that.
		if (cardWaitThread != null) {
			cardWaitThread.interrupt();
		}
		cardWaitThread = null;
		sdkInstance.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the pay mode is 6, the first back press only closes an open keyboard; the next one
		// resets AppConfig and exits the app instead of leaving just this screen. Other modes keep
		// the default back handling.
		if (6 == TFT_Application.getInstance().getPayMode()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (keyboard.getVisibility() == View.VISIBLE) {
					keyboard.setVisibility(View.GONE);
					return true;
				}
				AppConfig.reset();
				AppExitHelper.exit(context);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An activity only gets touches that no view consumed, so a tap on empty space closes the
		// keyboard.
		if (keyboard.getVisibility() == View.VISIBLE) {
			keyboard.setVisibility(View.GONE);
		}
		return super.onTouchEvent(event);
	}
}
