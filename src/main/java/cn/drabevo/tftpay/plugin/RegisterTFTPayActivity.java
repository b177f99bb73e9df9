/*
 * RegisterMessageHandler and the listener and thread helpers built with this activity read and
 * write its package-private fields. The steps chain through onOpenSuccess, onPinResult and
 * onCertResult. currentStep records how far registration has got, and returnErrorResult sends it
 * back to the form. A background countdown posts 2001 messages to handler while the SMS dialog is
 * open.
 */
package cn.drabevo.tftpay.plugin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.AccountManager;
import cn.drabevo.tftpay.plugin.util.DataConstants;
import cn.drabevo.tftpay.plugin.util.DialogUtils;
import cn.drabevo.tftpay.plugin.util.Logger;

/**
 * Opening the wallet account (started by OpenTFTpayActivity with extra "mobile"). Step 1 asks for
 * the SMS code (561101, 60 s countdown), step 2 checks it with the phone and the ID's last four
 * characters (561102), step 3 registers the certificate user with name, ID, card and the
 * certificate request (561110), step 4 has the request signed (561116, with the card PIN typed on
 * KeyboardActivity); the signed certificate goes to CertificateInputActivity.
 */
public class RegisterTFTPayActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	static final Logger logger = new Logger();

	/**
	 * Gets the replies of the request threads and the countdown's 2001 ticks on the UI thread.
	 */
	Handler handler = new RegisterMessageHandler(this);
	String phoneNumber;
	/**
	 * Starts at the first code, matching the spinner's initial item.
	 */
	String certiType = DataConstants.certificateCodes[0];
	boolean testMode = false;
	String inputVerifyCode = "";
	String signFlag;
	String pinFlag;
	/**
	 * 0 is the form, 1 the SMS code requested, 2 the code being checked, 3 the account being
	 * registered, and 4 the certificate being signed.
	 */
	int currentStep = 0;
	/**
	 * Volatile because the UI thread sets it and the countdown thread reads it. true means that no
	 * countdown runs.
	 */
	volatile boolean stopCountdown = true;
	EditText nameEdit; // 姓名
	EditText idNumberEdit; // 证件号码
	EditText cardNumberEdit; // 银行卡号
	EditText cardPasswordEdit; // 银行卡密码
	TextView countdownText;
	Dialog inputDialog, verifyDialog, timeoutDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registertftpay);
		// Shown read-only here; onOpenSuccess later makes it the account's phone.
		phoneNumber = getIntent().getStringExtra("mobile");
		((TextView) findViewById(R.id.registerMobile)).setText(phoneNumber);
		nameEdit = (EditText) findViewById(R.id.card_name);
		idNumberEdit = (EditText) findViewById(R.id.card_certiNumber);
		cardNumberEdit = (EditText) findViewById(R.id.inputNormalCard);
		cardPasswordEdit = (EditText) findViewById(R.id.inputCardPassword);
		// Clicking the PIN field opens the keyboard screen, and the PIN comes back through
		// onActivityResult.
		cardPasswordEdit.setOnClickListener(new RegisterKeyboardClickListener(this));
		Spinner certiTypeSpinner = (Spinner) findViewById(R.id.chooseCertiType);
		// certificateTypes and certificateCodes are parallel arrays, so the selected position
		// picks the matching code in onItemSelected.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
				android.R.layout.simple_spinner_item, DataConstants.certificateTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		certiTypeSpinner.setAdapter(adapter);
		certiTypeSpinner.setOnItemSelectedListener(this);
		((Button) findViewById(R.id.sureOpen)).setOnClickListener(this);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		certiType = DataConstants.certificateCodes[position];
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	// The keyboard screen returns the card PIN under "content"
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent or an empty "content" leaves the PIN field as it was.
		if (data != null && !"".equals(data.getStringExtra("content"))) {
			cardPasswordEdit.setText(data.getStringExtra("content"));
		}
	}

	// 立即开通: checks the form, then asks for the SMS code
	public void onClick(View v) {
		// The first check that fails is the only one reported. The ID and the card number need at
		// least 7 characters, so a 6-character ID is refused.
		if (nameEdit.getText().length() == 0) {
			Toast.makeText(this, R.string.name_error_tip, Toast.LENGTH_SHORT).show();
		} else if (idNumberEdit.getText().length() <= 6) {
			Toast.makeText(this, R.string.id_error_tip, Toast.LENGTH_SHORT).show();
		} else if (cardNumberEdit.getText().length() <= 6) {
			Toast.makeText(this, "银行卡输入有误！", Toast.LENGTH_SHORT).show();
		} else {
			retryRegister();
		}
	}

	void retryRegister() {
		// Clearing the old code first means a code typed for an earlier SMS is not carried into
		// the new attempt.
		currentStep = 1;
		resetVerify();
		new VerifyCodeRequestThread(this).start();
		verifyDialog = DialogUtils.createMessageDialog(this, getString(R.string.reg_verify_sent), null, false);
		countdownText = new TextView(this);
		((LinearLayout) verifyDialog.findViewById(R.id.layout)).addView(countdownText);
		verifyDialog.findViewById(R.id.suredialog).setOnClickListener(new ConfirmDialogListener(this, verifyDialog));
		// Set before the thread starts, or the loop would end at once.
		stopCountdown = false;
		new Thread() {
			public void run() {
				// Posts 61 ticks, from 60 down to 0, one second apart. It stops early when
				// stopCountdown is set or the activity is finishing.
				for (int sec = 60; sec >= 0 && !stopCountdown && !isFinishing(); sec--) {
					handler.sendMessage(handler.obtainMessage(2001, Integer.valueOf(sec)));
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt ends the countdown without sending any further ticks.
						return;
					}
				}
			}
		}.start();
	}

	/**
	 * Builds the cancellable SMS-code dialog. VerifyCodeSubmitListener gets both the dialog and
	 * its code field.
	 */
	Dialog showInputDialog() {
		Dialog dialog = DialogUtils.createMessageDialog(this, getString(R.string.label_sms), null, true);
		EditText codeEdit = new EditText(this);
		codeEdit.setHint(R.string.hint_sms);
		((LinearLayout) dialog.findViewById(R.id.layout)).addView(codeEdit);
		dialog.findViewById(R.id.suredialog).setOnClickListener(new VerifyCodeSubmitListener(this, dialog, codeEdit));
		dialog.findViewById(R.id.canceldialog).setOnClickListener(new DismissDialogListener(this, dialog));
		return dialog;
	}

	/**
	 * Reuses the message dialog's two buttons, relabelled: the confirm button asks for a new code,
	 * and the cancel button goes back to entering it.
	 */
	Dialog showTimeoutDialog() {
		Dialog dialog = DialogUtils.createMessageDialog(this, getString(R.string.reg_verify_timeout), null, true);
		((Button) dialog.findViewById(R.id.suredialog)).setText(R.string.reg_verify_again);
		((Button) dialog.findViewById(R.id.canceldialog)).setText(R.string.label_sms);
		dialog.findViewById(R.id.suredialog).setOnClickListener(new RetryRegisterListener(this, dialog));
		dialog.findViewById(R.id.canceldialog).setOnClickListener(new DismissAndRefreshListener(this, dialog));
		return dialog;
	}

	void resetVerify() {
		inputVerifyCode = "";
	}

	void doRegister() {
		currentStep = 2;
		// The dialog cannot be cancelled, and onCertResult dismisses it.
		progressDialog = ProgressDialog.show(context, "", getString(R.string.please_waite), true, false);
		new RegisterVerifyThread(this).start();
	}

	// The verified phone becomes the account's; CreateAccountRunnable stores it
	void onOpenSuccess() {
		// The shared account takes the phone number only once the code has been verified.
		AccountManager.account.phoneNumber = phoneNumber;
		currentStep = 3;
		new RegisterAccountThread(this).start();
	}

	void onPinResult() {
		currentStep = 4;
		new RegisterCertThread(this).start();
	}

	/**
	 * The PEM from the step-4 reply is handed on under the same key. The activity then finishes,
	 * so back does not return to the filled-in form.
	 */
	void onCertResult(Message msg) {
		progressDialog.dismiss();
		Intent intent = new Intent(context, CertificateInputActivity.class);
		intent.putExtra("signCertPem", msg.getData().getString("signCertPem"));
		startActivity(intent);
		finish();
	}

	// A failed step starts over from the form
	void returnErrorResult() {
		// Only the step is reset; the form keeps its entries for another try.
		currentStep = 0;
	}
}
