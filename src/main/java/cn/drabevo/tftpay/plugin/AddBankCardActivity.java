/*
 * Collects the card holder's name, ID number, card number and a six-character card password,
 * checks them when Next Step is tapped, and then hands the binding to a BindBankCardThread while a
 * progress dialog shows. The radio group switches between the debit-card and credit-card input
 * layouts. The certificate-type spinner sets certiType from DataConstants.certificateCodes by
 * position. Clicks on the password field go to a KeyboardClickListener, and onActivityResult
 * copies a returned "content" extra into that field. Fields left without private are reachable
 * from the thread and the handler, which both receive this activity.
 */
package cn.drabevo.tftpay.plugin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.api.result.CardInfoResult;
import cn.drabevo.tftpay.plugin.api.result.PinResult;
import cn.drabevo.tftpay.plugin.util.AccountManager;
import cn.drabevo.tftpay.plugin.util.PhoneUtils;
import cn.drabevo.tftpay.plugin.util.DataConstants;

/**
 * 绑定银行卡界面
 */
public class AddBankCardActivity extends BaseChildActvity implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

	// 普通卡
	private LinearLayout normalCardLayout;
	/**
	 * Once either radio button is checked, exactly one of this layout and normalCardLayout is
	 * visible.
	 */
	private LinearLayout specialCardLayout;// 信用卡

	private EditText cardNameEdit; // 持卡人姓名
	private EditText certiNumberEdit; // 证件号码
	private EditText bankNumberEdit; // 卡号
	private EditText specialCardNumberEdit;// 信用卡卡号
	private EditText passwordEdit; // 密码
	private EditText dateEdit; // 有效期
	private EditText cvnEdit; // cvn;
	private EditText mobileEdit; // 手机号

	private Spinner certiTypeSpinner; // 证件类型
	private Spinner bankSpinner; // 银行
	private Spinner bankSpinner2; // 银行名称

	private RadioGroup cardTypeGroup;

	private Button nextStepButton;

	// 卡信息
	private String userName;
	/**
	 * Filled from DataConstants.certificateCodes at the certificate-type spinner's position, and
	 * null until onItemSelected fires for that spinner.
	 */
	private String certiType;
	private String certiNumber;
	/**
	 * Read from the form on each Next Step tap; bankPassword is also overwritten by
	 * onActivityResult.
	 */
	String bankCardNumber;
	String bankPassword;

	ProgressDialog progressDialog;

	PinResult cardPinResult;
	CardInfoResult cardCheckResult;

	/**
	 * Built during activity construction, so it is bound to the main thread's looper.
	 */
	Handler handler = new BindBankCardHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads the "content" extra whatever the requestCode or resultCode.
		bankPassword = data.getStringExtra("content");
		// Only a non-empty value replaces the field text, so an empty return keeps what was typed.
		if (!"".equals(bankPassword)) {
			passwordEdit.setText(bankPassword);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Every button is reset to black first, so only the newly checked one ends up white.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			((RadioButton) radioGroup.getChildAt(i)).setTextColor(Color.BLACK);
		}
		switch (checkedId) {
		case R.id.nomarlCard:
			((RadioButton) radioGroup.getChildAt(0)).setTextColor(Color.WHITE);
			normalCardLayout.setVisibility(View.VISIBLE);
			specialCardLayout.setVisibility(View.GONE);
			break;

		case R.id.creditCard:
			((RadioButton) radioGroup.getChildAt(1)).setTextColor(Color.WHITE);
			normalCardLayout.setVisibility(View.GONE);
			specialCardLayout.setVisibility(View.VISIBLE);
			break;

		// Any other id leaves both layouts as they were, with all buttons black.
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Only Next Step acts; bankNumberEdit also routes clicks here and falls through to
		// default.
		switch (view.getId()) {
		case R.id.nextStep:

			userName = cardNameEdit.getText().toString();
			certiNumber = certiNumberEdit.getText().toString();
			bankCardNumber = bankNumberEdit.getText().toString();
			bankPassword = passwordEdit.getText().toString();

			// The checks run in the order name, ID number, card number, password, and the first
			// empty field shows its own toast and stops the rest.
			if (userName != null && !"".equals(userName)) {

				if (certiNumber != null && !"".equals(certiNumber)) {

					if (bankCardNumber != null && !"".equals(bankCardNumber)) {

						if (bankPassword != null && !"".equals(bankPassword)) {
							// Only the character count is checked here: "12345" gets the six-digit
							// toast, while any six characters pass.
							if (bankPassword.length() == 6) {
								// Indeterminate and cancelable; stored in a field so code outside
								// this method can dismiss it.
								progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.please_waite), true, true);

								// The bind request runs off the main thread, and onClick returns
								// at once.
								new BindBankCardThread(this).start();

							} else {
								Toast.makeText(context, "银行卡密码为6位，请重新输入!", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(context, "请输入银行卡密码!", Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(context, "请输入银行卡号!", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(context, "请输入证件号码!", Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(context, "请输入真实姓名!", Toast.LENGTH_LONG).show();
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcardlayout);

		cardTypeGroup = (RadioGroup) findViewById(R.id.radioGroup);
		normalCardLayout = (LinearLayout) findViewById(R.id.nomalCardLayout);
		specialCardLayout = (LinearLayout) findViewById(R.id.spesialCardLayout);

		nextStepButton = (Button) findViewById(R.id.nextStep);
		nextStepButton.setOnClickListener(this);

		cardTypeGroup.setOnCheckedChangeListener(this);

		certiTypeSpinner = (Spinner) findViewById(R.id.chooseCertiType);
		bankSpinner = (Spinner) findViewById(R.id.chooseBank);
		bankSpinner2 = (Spinner) findViewById(R.id.chooseBank1);

		certiTypeSpinner.setOnItemSelectedListener(this);
		bankSpinner.setOnItemSelectedListener(this);
		bankSpinner2.setOnItemSelectedListener(this);

		// 下拉框的adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
				DataConstants.certificateTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		certiTypeSpinner.setAdapter(adapter);
		certiTypeSpinner.setClickable(false); // 不可选

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, DataConstants.smallBankNames);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bankSpinner.setAdapter(adapter1);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, DataConstants.bankNames);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bankSpinner2.setAdapter(adapter2);

		cardNameEdit = (EditText) findViewById(R.id.card_name);
		certiNumberEdit = (EditText) findViewById(R.id.card_certiNumber);
		bankNumberEdit = (EditText) findViewById(R.id.card_bankNumber);
		bankNumberEdit.setOnClickListener(this);
		passwordEdit = (EditText) findViewById(R.id.card_passwrod);
		// Password clicks go to KeyboardClickListener instead of this class's onClick.
		passwordEdit.setOnClickListener(new KeyboardClickListener(this));

		bankNumberEdit.setOnClickListener(this);

		specialCardNumberEdit = (EditText) findViewById(R.id.specialCardNumber);
		dateEdit = (EditText) findViewById(R.id.card_date);
		cvnEdit = (EditText) findViewById(R.id.card_cvn);
		mobileEdit = (EditText) findViewById(R.id.card_mobile);

		// AccountManager.account must be non-null by the time this screen is created.
		cardNameEdit.setText(AccountManager.account.userName);

		// This local hides the field of the same name, so the field stays unset until Next Step.
		String certiNumber = AccountManager.account.idNo;
		// IDs of four characters or fewer leave the field empty; an 18-character ID passes its
		// last 14 characters to PhoneUtils.maskPhoneNumber.
		if (certiNumber != null && certiNumber.length() > 4) {
			// Unless the user edits it, this displayed text is what onClick later reads as
			// certiNumber.
			certiNumberEdit.setText(PhoneUtils.maskPhoneNumber(certiNumber.substring(4)));
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Styling applies only when an item view is supplied, and it assumes a TextView, which
		// simple_spinner_item gives.
		if (view != null) {
			TextView v = (TextView) view;
			v.setTextSize(15);
			v.setPadding(5, 0, 0, 0);
		}
		switch (parent.getId()) {
		case R.id.chooseCertiType:
			// Only the certificate-type spinner records a value; certificateCodes must be at least
			// as long as certificateTypes for the position to be valid.
			certiType = DataConstants.certificateCodes[position];
			break;

		default:
			break;
		}

	}

	/**
	 * Nothing is cleared, so certiType keeps its last value.
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {

	}

}
