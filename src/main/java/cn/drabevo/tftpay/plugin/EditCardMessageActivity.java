/*
 * Shows one saved card read-only: the account holder's name from AccountManager.account, the first
 * entry of DataConstants.certificateTypes, a masked certificate number and the masked card number
 * taken from the "cardNumber" extra. Both buttons share a single CardActionClickListener. The
 * first two characters of the editCardMessage string become a black link that runs
 * NormalCardClickListener through ClickableSpanListenerWrapper. A DeleteCardHandler is created for
 * the activity when it is constructed.
 */
package cn.drabevo.tftpay.plugin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.util.AccountManager;
import cn.drabevo.tftpay.plugin.util.DataConstants;
import cn.drabevo.tftpay.plugin.util.PhoneUtils;

@SuppressWarnings("deprecation")
public class EditCardMessageActivity extends BaseChildActvity implements OnClickListener {
	private TextView agreementText;
	private TextView peopleNameView;
	private TextView certiTypeView;
	private TextView certiNumberView;
	private TextView normalCardNumberView;
	private TextView normalCardTypeView;
	private TextView specialCardNumberView;
	private TextView specialCardTypeView;
	private TextView specialCardDateView;
	private TextView specialCardCvn2View;
	private TextView specialCardMobileView;
	private Button setDefaultButton;
	private Button deleteCardButton;
	private Bundle extras;
	ProgressDialog progressDialog;
	/**
	 * One instance serves both setDefaultButton and deleteCardButton. It is built during field
	 * initialisation with this activity, before onCreate has looked up any view.
	 */
	OnClickListener buttonListener = new CardActionClickListener(this);
	Dialog dialog;
	/**
	 * Holds the full card number from the extras; only a masked form of it is ever put on screen.
	 */
	String cardNumber;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editcardmessage);
		this.extras = this.getIntent().getExtras();
		agreementText = (TextView) findViewById(R.id.editCardMessage);
		peopleNameView = (TextView) findViewById(R.id.edit_peopleName);
		certiTypeView = (TextView) findViewById(R.id.edit_certiType);
		certiNumberView = (TextView) findViewById(R.id.edit_certiNumber);
		normalCardNumberView = (TextView) findViewById(R.id.edit_normalCardNumber);
		normalCardTypeView = (TextView) findViewById(R.id.edit_normalCardType);
		// The normal card type row is always hidden here; nothing in this class sets its text.
		normalCardTypeView.setVisibility(View.GONE);
		specialCardNumberView = (TextView) findViewById(R.id.edit_specailCardNumber);
		specialCardTypeView = (TextView) findViewById(R.id.edit_specailCardType);
		specialCardDateView = (TextView) findViewById(R.id.edit_specailCardDate);
		specialCardCvn2View = (TextView) findViewById(R.id.edit_specailCardCVN2);
		specialCardMobileView = (TextView) findViewById(R.id.edit_specailCardMobile);
		setDefaultButton = (Button) findViewById(R.id.setDefaultCard);
		deleteCardButton = (Button) findViewById(R.id.deleteCard);
		setDefaultButton.setOnClickListener(buttonListener);
		deleteCardButton.setOnClickListener(buttonListener);
		peopleNameView.setText(AccountManager.account.userName);
		certiTypeView.setText(DataConstants.certificateTypes[0]);
		String certiNumber = AccountManager.account.idNo;
		// A null value, or one of four characters or fewer, is not shown, so the view keeps its
		// layout text. Longer values go through PhoneUtils.maskPhoneNumber.
		if ((certiNumber != null) && (certiNumber.length() > 4)) {
			certiNumberView.setText(PhoneUtils.maskPhoneNumber(certiNumber));
		}
		cardNumber = this.extras.getString("cardNumber");
		if (null != cardNumber && cardNumber.length() > 4) {
			normalCardNumberView.setText(PhoneUtils.maskPhoneNumber(cardNumber));
		}
		// The span runs from 0 to 2 and is exclusive at both ends, so exactly characters 0 and 1
		// become clickable and black. The string needs at least two characters, or setSpan throws.
		SpannableString ss = new SpannableString(getString(R.string.editCardMessage));
		ss.setSpan(new ClickableSpanListenerWrapper(this, new NormalCardClickListener(this)), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.setText(ss);
		// Without LinkMovementMethod the ClickableSpan would be styled but would not react to
		// taps.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	Handler handler = new DeleteCardHandler(this);

	/**
	 * The buttons are wired to buttonListener rather than to this, so this method is not their
	 * handler.
	 */
	public void onClick(View v) {
	}
}
