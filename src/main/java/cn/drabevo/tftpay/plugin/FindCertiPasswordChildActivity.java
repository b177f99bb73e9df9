/*
 * Password lookup form that chooses between two layouts from the account state, checks the input
 * when the next-step button is pressed and hands the work to a FindCertiPasswordRunnable thread
 * while a progress dialog is shown. Tapping the password field goes through
 * FindCertiPasswordClickListener. The text returned in the "content" extra, the key
 * KeyboardActivity sets, fills that field in onActivityResult. Several fields are package-visible,
 * within reach of the runnable, handler and listener classes built with this activity.
 */
package cn.drabevo.tftpay.plugin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.AccountManager;
import cn.drabevo.tftpay.plugin.util.DataConstants;

/**
 * Collects the card password, plus name, certificate number and card number unless the account has
 * cards and activeState "1", then runs the lookup on a background thread.
 */
@SuppressWarnings("deprecation")
public class FindCertiPasswordChildActivity extends BaseChildActvity implements OnClickListener,
		OnItemSelectedListener {
	private EditText normalCardNameInput;
	private EditText normalCardMobileInput;
	private EditText cardPasswordInput;
	EditText normalCardNumberInput;
	EditText cardNameInput;
	EditText certiNumberInput;
	private Spinner normalCardSpinner;
	private Spinner certiTypeSpinner;
	String selectedNormalCard;
	private Button nextStepButton;
	String returnedContent;
	private LinearLayout registeredLayout;
	private LinearLayout unregisteredLayout;
	String selectedCertiType;
	ProgressDialog progressDialog;
	/**
	 * Created while the activity is constructed, so it is bound to the thread that builds the
	 * activity.
	 */
	Handler responseHandler = new FindCertiPasswordHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any requestCode and resultCode. A missing extra gives null, which passes the
		// check; an empty string leaves the field as it was.
		returnedContent = data.getStringExtra("content");
		if (!"".equals(returnedContent)) {
			cardPasswordInput.setText(returnedContent);
		}
	}

	public void onClick(View v) {
		// Only the length test decides: exactly six characters pass, so for example "12345" or
		// "1234567" shows the toast and stops.
		if ((cardPasswordInput.getText().toString() == null)
				|| (cardPasswordInput.getText().length() != 6)) {
			Toast.makeText(context, "银行卡密码输入有误！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The extra fields are validated when they are shown and sent: unless the account has
		// cards and activeState "1". The first failing field shows its tip and takes focus.
		// Certificate and card numbers need at least 7 characters.
		if (AccountManager.account.getCardNumbers().length == 0 || !"1".equals(AccountManager.account.activeState)) {
			boolean flag = true;
			if (cardNameInput.getText().toString().length() == 0) {
				Toast.makeText(this, R.string.name_error_tip, Toast.LENGTH_SHORT).show();
				cardNameInput.requestFocus();
				flag = false;
			} else if (certiNumberInput.getText().toString().length() <= 6) {
				Toast.makeText(this, R.string.id_error_tip, Toast.LENGTH_SHORT).show();
				certiNumberInput.requestFocus();
				flag = false;
			} else {
				if (normalCardNumberInput.getText().toString().length() <= 6) {
					Toast.makeText(this, "银行卡输入有误！", Toast.LENGTH_SHORT).show();
					normalCardNumberInput.requestFocus();
					flag = false;
				}
			}
			if (!flag) {
				return;
			}
		}
		// the password checked above is the one sent
		returnedContent = cardPasswordInput.getText().toString();
		// The dialog is indeterminate and cancelable, so the user can dismiss it with back while
		// the thread keeps running.
		progressDialog = ProgressDialog.show(context, "", this.getString(R.string.please_waite), true,
				true);
		// onClick returns right away; the lookup runs off the main thread with this activity
		// passed to it.
		new Thread(new FindCertiPasswordRunnable(this)).start();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findcertipassowrdlayout);
		registeredLayout = (LinearLayout) findViewById(R.id.RegisterLayout);
		unregisteredLayout = (LinearLayout) findViewById(R.id.noRegisterLayout);
		normalCardNameInput = (EditText) findViewById(R.id.normalCardName);
		normalCardMobileInput = (EditText) findViewById(R.id.normalCardMoblile);
		cardNameInput = (EditText) findViewById(R.id.card_name);
		certiNumberInput = (EditText) findViewById(R.id.card_certiNumber);
		normalCardNumberInput = (EditText) findViewById(R.id.inputNormalCard);
		cardPasswordInput = (EditText) findViewById(R.id.inputCardPassword);
		cardPasswordInput.setOnClickListener(new FindCertiPasswordClickListener(this));
		// The name and mobile fields of the registered layout are filled from the current account.
		normalCardNameInput.setText(AccountManager.account.userName);
		normalCardMobileInput.setText(AccountManager.account.phoneNumber);
		nextStepButton = (Button) findViewById(R.id.nextStep);
		nextStepButton.setOnClickListener(this);
		certiTypeSpinner = (Spinner) findViewById(R.id.chooseCertiType);
		certiTypeSpinner.setOnItemSelectedListener(this);
		// selectedCertiType is read from DataConstants.certificateCodes at the same position, so
		// the two arrays must line up by index.
		ArrayAdapter<CharSequence> adapter0 = new ArrayAdapter<CharSequence>(context,
				android.R.layout.simple_spinner_item, DataConstants.certificateTypes);
		adapter0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		certiTypeSpinner.setAdapter(adapter0);
		normalCardSpinner = (Spinner) findViewById(R.id.chooseNormalCard);
		normalCardSpinner.setOnItemSelectedListener(this);
		// The adapter is always built but attached only in the registered case, so an unattached
		// spinner never sets selectedNormalCard.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
				android.R.layout.simple_spinner_item, AccountManager.account.getCardNumbers());
		// The registered layout needs both at least one card and activeState "1". Otherwise the
		// unregistered inputs are shown, even if cards exist.
		if (AccountManager.account.getCardNumbers().length > 0
				&& "1".equals(AccountManager.account.activeState)) {
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			normalCardSpinner.setAdapter(adapter);
			registeredLayout.setVisibility(View.VISIBLE);
			unregisteredLayout.setVisibility(View.GONE);
		} else {
			registeredLayout.setVisibility(View.GONE);
			unregisteredLayout.setVisibility(View.VISIBLE);
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (view != null) {
			TextView textResult = (TextView) view;
			textResult.setTextSize(15.0f);
			textResult.setPadding(5, 0, 0, 0);
		}
		switch (parent.getId()) {
		case R.id.chooseCertiType:
			// Position 0, which a Spinner reports once its adapter is set, gives
			// certificateCodes[0] without the user choosing anything.
			selectedCertiType = DataConstants.certificateCodes[position];
			break;
		case R.id.chooseNormalCard:
			// Uses the same index as the adapter built from getCardNumbers() in onCreate, so the
			// card list must not change in between.
			selectedNormalCard = AccountManager.account.getCardNumbers()[position];
			break;
		default:
			break;
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
