/*
 * Login screen. The user enters a phone number and a password of 6 to 18 characters. A valid pair
 * is sent as a UserInfoRequest, with the password passed through CertCrypto.encodeText, unless
 * AppConfig already shows that number logged in. On a successful reply onResponse saves the typed
 * login name to preferences when remember is set, copies the reply into AppConfig, stores the
 * number in the count_number table and posts 10000 to loginHandler. On failure it posts 10001 with
 * the server's error message.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import cn.drabevo.tftpay.plugin.util.Logger;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.db.DbManager;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.message.UserInfoRequest;
import cn.drabevo.tftpay.plugin.common.CertCrypto;
import cn.drabevo.tftpay.plugin.util.PhoneUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录
 */
public class TFT_LoginTFT extends BaseActivity implements View.OnClickListener,
		MessageCallback {

	private UI_EditText loginNameInput;
	private UI_EditText passwordInput;
	private TextView forgetPasswordView;
	private String loginMobile;
	private String loginPassword;
	private Button registerButton;
	private Button loginButton;
	private RelativeLayout paramLayout;
	private CheckBox rememberCheckBox;
	/**
	 * Set when a remembered name was restored. While it is true, a successful login overwrites the
	 * saved name with the current input.
	 */
	boolean rememberLogin = false;

	/**
	 * From the login_key extra, default 0; finishOnResult does not depend on its value.
	 */
	private int loginType;

	private Handler loginHandler = new LoginHandler(this);

	private void initViews() {
		loginType = getIntent().getIntExtra("login_key", 0);
		paramLayout = (RelativeLayout) findViewById(R.id.tft_loginParamLayout);
		LinearLayout layout = (LinearLayout) findViewById(R.id.padding_layout_linear);
		layout.setMinimumWidth(screenWidth);

		loginNameInput = (UI_EditText) findViewById(R.id.edit_loginName);
		loginNameInput.setInputType(InputType.TYPE_CLASS_PHONE);
		// The field caps are 11 characters for the phone number and 18 for the password, which
		// matches the upper limit validateInput enforces.
		loginNameInput.setmaxLength(11);

		passwordInput = (UI_EditText) findViewById(R.id.edit_loginPassword);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
		passwordInput.setPassword(false);
		passwordInput.setmaxLength(18);

		forgetPasswordView = (TextView) findViewById(R.id.forgetPassword);
		registerButton = (Button) findViewById(R.id.tft_register);
		loginButton = (Button) findViewById(R.id.tft_login);
		forgetPasswordView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		rememberCheckBox = (CheckBox) findViewById(R.id.remenberLoginName);

		// The preferences file remenberLoginName, opened in mode 0, holds the last remembered name
		// under loginNameKey.
		SharedPreferences sp = getSharedPreferences("remenberLoginName", 0);

		String lastLoginName = sp.getString("loginNameKey", "");
		if (lastLoginName != null && !"".equals(lastLoginName)) {

			loginNameInput.setText(lastLoginName);
			rememberCheckBox.setChecked(true);
			rememberLogin = true;
		}

		// A login_name extra replaces the remembered name in the field but leaves the checkbox and
		// rememberLogin as set above.
		String loginName = getIntent().getStringExtra("login_name");

		if (loginName != null) {
			loginNameInput.setText(loginName);
		}

		rememberCheckBox.setOnCheckedChangeListener(new LoginCheckListener(this));

	}

	boolean loginInProgress;

	/**
	 * Fills AppConfig the same way as the loading screen, except that the phone number is the
	 * typed loginMobile rather than a token prefix. A balance of "5" becomes 0.05, formatted as
	 * "0.05".
	 */
	private void saveLoginResult(UserInfoRequest result) {

		AppConfig.reset();
		AppConfig.activeTime = result.activeTime;
		String accountBalance = result.accountBalance;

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

		AppConfig.loginToken = result.loginToken;
		AppConfig.accountTime = result.accountTime;
		AppConfig.phoneNumber = loginMobile;

		AppConfig.userIdNo = result.userIdNo;
		AppConfig.userName = result.userName;
		AppConfig.idTypeCode = result.idTypeCode;
		String userStatus = result.userStatus;
		if (userStatus != null && !"".equals(userStatus)) {
			if ("1".equals(userStatus)) {
				AppConfig.userActive = true;
			} else {
				AppConfig.userActive = false;
			}
		}

		AppConfig.bankCards.clear();
		AppConfig.bankCards.addAll(result.userCards);

		List<String> arrs = new ArrayList<String>();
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
		// the value is written into the SQL unquoted, so only digits are allowed
		if (!arrs.contains(loginMobile) && loginMobile != null
				&& loginMobile.matches("[0-9]+")) {

			StringBuilder sql = new StringBuilder();
			sql.append("insert into count_number(_mobile) ");
			sql.append("values(");
			sql.append(loginMobile);
			sql.append(");");
			String sqls = sql.toString();
			DbManager.getInstance().execute(sqls);

		}

		return;
	}

	/**
	 * Shows a toast and returns false when the phone fails PhoneUtils.isValidPhoneNumbers, or when
	 * the password is null or outside 6 to 18 characters; e.g. "12345" fails on length.
	 */
	private boolean validateInput(String phone, String password) {

		final boolean checkPhoneNumber = PhoneUtils.isValidPhoneNumbers(phone);

		if (checkPhoneNumber == false) {
			Toast.makeText(context, R.string.register_wrongLoginNumber,
					Toast.LENGTH_LONG).show();

			return false;
		}

		if (password == null || "".equals(password) || password.length() < 6
				|| password.length() > 18) {
			Toast.makeText(context, R.string.register_wLogin, Toast.LENGTH_LONG)
					.show();
			return false;
		}

		return true;
	}

	/**
	 * The switch has only a default branch, so every login type simply finishes the activity.
	 */
	final void finishOnResult() {

		switch (loginType) {
		default:
			finish();
			return;
		}
	}

	/**
	 * Casts every reply to UserInfoRequest and always returns false.
	 */
	@Override
	public boolean onResponse(TftMessage msg) {

		final UserInfoRequest resp = (UserInfoRequest) msg;
		Logger.info("mTFT_UserLoginMessage.getBusinessCode()--"
				+ resp.getErrorCode());

		if ("0000000000".equals(resp.getErrorCode())) {
			if (rememberLogin) {
				SharedPreferences sp = getSharedPreferences(
						"remenberLoginName", 0);

				// commit writes synchronously. The saved name is read from the field when the
				// reply arrives, not taken from the number that was sent.
				sp.edit()
						.putString("loginNameKey",
								loginNameInput.getText().toString()).commit();
			}
			saveLoginResult(resp);
			// pending is cleared before loginHandler is told of success.
			pending = false;
			loginHandler.sendEmptyMessage(10000);
		} else {
			loginHandler.obtainMessage(10001,
					msg.getErrorMsg()).sendToTarget();

		}
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.forgetPassword:
			loginMobile = loginNameInput.getText().toString();
			Intent i = new Intent(context, TFT_Find_LoginPassword.class);
			// The number is passed to the password-reset screen only when it passes the phone
			// check.
			boolean checkPhone = PhoneUtils.isValidPhoneNumbers(loginMobile);

			if (checkPhone) {
				i.putExtra("loginNumber", loginMobile);
			}
			startActivity(i);
			break;
		case R.id.tft_register:
			loginMobile = loginNameInput.getText().toString();
			final Intent in = new Intent(context, TFT_RigisterTFT.class);

			startActivity(in);
			break;
		case R.id.tft_login:
			loginMobile = loginNameInput.getText().toString();
			loginPassword = passwordInput.getText().toString();

			if (validateInput(loginMobile, loginPassword)) {
				boolean isLogined = AppConfig.isLoggedIn();

				// No request is sent when AppConfig already reports a login for the same number.
				if (isLogined && loginMobile.equals(AppConfig.phoneNumber)) {

					Toast.makeText(context, R.string.logined,
							Toast.LENGTH_LONG).show();

				} else {

					final UserInfoRequest req = new UserInfoRequest(this);

					req.loginUserName = loginMobile;
					// Only the encoded password leaves the screen; loginPassword keeps the plain
					// text for validation.
					req.loginPassword = CertCrypto.encodeText(loginPassword);
					req.send();

					progressDialog = LoadingDialog.create(this,
							R.string.logining);
					progressDialog.show();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.tft_login);

		initViews();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
